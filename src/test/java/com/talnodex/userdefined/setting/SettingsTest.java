package com.talnodex.userdefined.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.service.LoginService;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.db.SharedPreferenceTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

/** Job 2: settings: the changed password keeps the login valid at the next re-validation; work-circle rights. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {

	private static final String PHONE = "13900000402";

	@Test
	public void changedPasswordIsKeptForTheNextRevalidation() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1", true);
		SelfInfoActivity settings = MoreSteps.open(main, R.id.setting, SelfInfoActivity.class);
		VerifyPasswordActivity verify = MoreSteps.open(settings, R.id.login_password, VerifyPasswordActivity.class);
		((EditText) verify.findViewById(R.id.old_password)).setText("secret1");
		verify.findViewById(R.id.splash_next).performClick();
		ResetPasswordActivity reset = (ResetPasswordActivity) waitAndOpen(ResetPasswordActivity.class);
		((EditText) reset.findViewById(R.id.splash_input_passwords)).setText("secret2");
		reset.findViewById(R.id.splash_next).performClick();
		assertTrue(waitFor(() -> "重置密码成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(SplashUtils.getMD5Str("secret2"), server.store().accounts.get(PHONE).password);

		LoginService service = Robolectric.buildService(LoginService.class).create().startCommand(0, 1).get();
		assertTrue(waitFor(() -> Shadows.shadowOf(service).isStoppedBySelf()));
		assertFalse(SplashUtils.isKickingOut);
		assertEquals(2, PersistentSharedConfig.LoginConfig.getLoginMode());
	}

	/** The work-circle rights chosen on leaving the screen reach the server and survive the next IM sync. */
	@Test
	public void workCircleRightsReachTheServerAndSurviveTheImSync() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1", true);
		SelfInfoActivity settings = MoreSteps.open(main, R.id.setting, SelfInfoActivity.class);
		WorkRingManagerActivity rights = MoreSteps.open(settings, R.id.info_work_ring, WorkRingManagerActivity.class);
		rights.findViewById(R.id.rl_own).performClick();
		rights.findViewById(R.id.top_left_text).performClick();
		assertTrue(rights.isFinishing());
		assertTrue(waitFor(() -> server.store().rows("circleAuth", PHONE, 0).size() == 1));

		String key = PHONE + "_selfAuthType";
		Boolean[] synced = new Boolean[1];
		new AutoSynczation(main, (ok, type) -> synced[0] = ok).initalSyncIM("im");
		assertTrue(waitFor(() -> Boolean.TRUE.equals(synced[0])));
		assertEquals("2", SharedPreferenceTools.getInstance(main).getCache(key));
	}

	private static android.app.Activity waitAndOpen(Class<? extends android.app.Activity> c) {
		return Robolectric.buildActivity(c, com.talnodex.user.AccountSteps.started(c)).setup().get();
	}
}
