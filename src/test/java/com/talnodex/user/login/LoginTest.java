package com.talnodex.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.GesturePasswordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

/** Log in with phone and password; the server answers from the accounts it holds. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

	private static final String PHONE = "13900000001";

	@Before
	public void registered() throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, PHONE, "secret1");
	}

	@After
	public void leaveLoggedOut() {
		AccountSteps.loggedOut();
	}

	/** A first login: the gesture is set on the way (verify, edit, verify), then the main screen. */
	@Test
	public void registeredAccountLogsInAsTrial() {
		login("secret1");

		Intent main = AccountSteps.firstGesture(MainFragmentActivity.class);
		Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
		assertEquals("1235", new GesturePasswordUtil().getGesturePassword(RuntimeEnvironment.getApplication()));
		assertEquals(1, PersistentSharedConfig.LoginConfig.getLoginMode());
		assertEquals(PHONE, PersistentSharedConfig.AccountInfo.getAccount());
		assertEquals(AccountSteps.DEVICE_ID, server.store().accounts.get(PHONE).lastDeviceId);
		assertEquals(server.store().accounts.get(PHONE).entCode, PersistentSharedConfig.AccountInfo.getEntCode());
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		login("wrong-password");

		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, PersistentSharedConfig.LoginConfig.getLoginMode());
		assertNull(server.store().accounts.get(PHONE).lastDeviceId);
	}

	/** The formal-account status is a licence check: only an account that test code marks paid gets it. */
	@Test
	public void accountMarkedPaidLogsInAsFormal() {
		PaidAccounts.markPaid(server, PHONE);
		login("secret1");

		Intent loading = AccountSteps.firstGesture(LoadingActivity.class);
		// the loading text pulses without end: frames only as the clock moves, or idling never ends
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(LoadingActivity.class, loading).setup();
		Robolectric.buildActivity(MainFragmentActivity.class, AccountSteps.started(MainFragmentActivity.class)).setup();
		assertEquals(2, PersistentSharedConfig.LoginConfig.getLoginMode());
		assertTrue(CommonConfig.isFirstSyncComplete());
	}

	private void login(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(PHONE);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText(password);
		login.findViewById(R.id.log_in_btn).performClick();
	}
}
