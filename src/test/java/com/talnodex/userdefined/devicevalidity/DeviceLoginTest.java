package com.talnodex.userdefined.devicevalidity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

/**
 * Device ("V30") login. Device validation is a licence check that the stand-in always
 * refuses; the path behind it (the loading screen's first sync to the main screen) is tried from
 * the state the app keeps after a validation that succeeded.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest extends AppTestCase {

	@Before
	public void loggedOut() {
		AccountSteps.loggedOut();
	}

	@After
	public void leaveLoggedOut() {
		AccountSteps.loggedOut();
	}

	@Test
	public void deviceValidationIsRefused() {
		deviceLogin();

		assertTrue(waitFor(() -> "该设备未开通终端接入".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, PersistentSharedConfig.LoginConfig.getLoginMode());
	}

	@Test
	public void validatedDeviceRunsTheFirstSyncToTheMainScreen() {
		// what the login screen keeps after a validation that succeeded, before it opens the loading screen
		PersistentSharedConfig.LoginConfig.setLoginMode(3);
		PersistentSharedConfig.AccountInfo.setAccount("");

		// the loading text pulses without end: frames only as the clock moves, or idling never ends
		ShadowChoreographer.setPaused(true);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AccountSteps.started("com.talnodex.activity.MainFragmentActivity");
		assertTrue(loading.isFinishing());
		assertTrue(CommonConfig.isFirstSyncComplete());
	}

	private void deviceLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.log_in_check_v30).performClick();
	}
}
