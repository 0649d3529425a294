/*
 * Robolectric tests of the gesture lock for a trial account: setting it, asking for it when the
 * app starts again, freezing it after five wrong gestures, and resetting it with the login
 * password. Setup writes a logged-in trial account straight into PersistentSharedConfig, and
 * teardown logs out again so stored account state does not leak into other tests.
 * GesturePasswordUtil reads and writes the stored gesture directly, while screens are chained by
 * building each one from the intent the previous one started. Delays after each draw are run by
 * advancing the paused main looper.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.exreport.widget.DialogContent;
import com.talnodex.splash.SplashActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.GesturePasswordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

import java.time.Duration;

/** The gesture lock of a trial account: set it, verify it at the next start, the freeze, forget it. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest extends AppTestCase {

	private static final String PHONE = "13900000003";
	/**
	 * Shared by setup helpers and assertions to reach the stored gesture and its failure count
	 * through the application context.
	 */
	private final GesturePasswordUtil gesture = new GesturePasswordUtil();

	@Before
	public void trialAccountLoggedIn() throws Exception {
		// Logging out first clears any account left by an earlier test before this one is stored.
		AccountSteps.loggedOut();
		AccountSteps.register(server, PHONE, "secret1");
		PersistentSharedConfig.AccountInfo.setAccount(PHONE);
		// The password is stored as the MD5 string from SplashUtils, not as the plain text.
		PersistentSharedConfig.AccountInfo.setPassword(SplashUtils.getMD5Str("secret1"));
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
	}

	@After
	public void leaveLoggedOut() {
		AccountSteps.loggedOut();
	}

	@Test
	public void setThenVerifiedAtTheNextStart() {
		// from=4 opens the editor in the mode used right after login; the forget path below opens
		// it with from=1 instead.
		GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class,
				new Intent().putExtra("from", 4)).setup().get();
		// Three points are refused because a gesture must join at least four.
		AccountSteps.draw(edit, "123");
		assertEquals("最少链接4个点, 请重新绘制", tip(edit));
		// The same gesture drawn twice in a row is accepted, stored and leads to the main screen.
		AccountSteps.draw(edit, "1235");
		AccountSteps.draw(edit, "1235");
		AccountSteps.started(MainFragmentActivity.class);
		assertEquals("1235", gesture.getGesturePassword(RuntimeEnvironment.getApplication()));

		// A fresh start through the splash screen goes to the verify screen with request code 10
		// instead of the main screen, because a gesture is now set.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = AccountSteps.started(GestureVerifyActivity.class);
		assertEquals(10, next.getIntExtra("PARAM_INTENT_CODE", -1));
		GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class, next).setup().get();
		// The right gesture leads on to the main screen and closes the verify screen.
		AccountSteps.draw(verify, "1235");
		AccountSteps.started(MainFragmentActivity.class);
		assertTrue(verify.isFinishing());
	}

	@Test
	public void fiveWrongTriesFreezeTheLockForTenMinutes() {
		// The lock is stored directly, so the test skips the editor. The calls run start, set,
		// then enable.
		lockSetTo("1235");
		GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class,
				new Intent().putExtra("PARAM_INTENT_CODE", 10)).setup().get();
		// Each wrong try is followed by 400 ms of main-looper time, so work posted with a delay
		// after a draw runs before the next draw.
		for (int i = 1; i <= 4; i++) {
			AccountSteps.draw(verify, "9874");
			idle(400);
		}
		// After four failures one try is left, which puts the limit at five.
		assertEquals("密码错误,还可以输入1 次", tip(verify));
		// The fifth wrong gesture shows the freeze alert, which gives a wait of 10 minutes.
		AccountSteps.draw(verify, "9874");
		idle(400);
		AccountSteps.started(AlertActivity.class);
		assertEquals("手机密码错误次数过多，你可以通过忘记手势密码来验证身份或10分钟后再试",
				DialogContent.getInstances().getMsg().toString());

		// while frozen even the right gesture is refused
		AccountSteps.draw(verify, "1235");
		// While frozen, drawing the stored gesture brings the alert up again instead of the main
		// screen.
		AccountSteps.started(AlertActivity.class);
		assertFalse(verify.isFinishing());
		// The count stays at 5: a refused draw during the freeze is neither counted nor resets it.
		assertEquals(5, gesture.getGesturePasswordFailedCount(verify));
	}

	@Test
	public void forgottenGestureIsResetWithTheLoginPassword() {
		lockSetTo("1235");
		GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class,
				new Intent().putExtra("PARAM_INTENT_CODE", 10)).setup().get();
		// The forget link leads to a screen that checks the account's login password.
		verify.findViewById(R.id.text_forget_gesture).performClick();

		GestureForgetActivity forget = Robolectric.buildActivity(GestureForgetActivity.class,
				AccountSteps.started(GestureForgetActivity.class)).setup().get();
		((EditText) forget.findViewById(R.id.password)).setText("wrong-password");
		// A wrong password only shows a toast and stays on this screen.
		forget.findViewById(R.id.verify).performClick();
		// Polled because the toast appears only once the password check has finished.
		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));

		((EditText) forget.findViewById(R.id.password)).setText("secret1");
		forget.findViewById(R.id.verify).performClick();
		// The right password opens the gesture editor with from=1 to set a new gesture.
		Intent edit = AccountSteps.started(GestureEditActivity.class);
		assertEquals(1, edit.getIntExtra("from", -1));
	}

	/**
	 * Stores and enables a gesture without any screen.
	 */
	private void lockSetTo(String code) {
		gesture.startGesturePassword(RuntimeEnvironment.getApplication());
		gesture.setGesturePassword(RuntimeEnvironment.getApplication(), code);
		gesture.setGesturePasswordEnabled(RuntimeEnvironment.getApplication(), true);
	}

	/**
	 * Reads the tip line that the gesture screens use for prompts and error counts.
	 */
	private static String tip(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.text_tip)).getText().toString();
	}

	/**
	 * Robolectric's main looper is paused, so posted and delayed work runs only when its clock is
	 * advanced.
	 */
	private static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
