/*
 * Runs the forgot-password path from the login screen. The code screen opens in reset mode, the
 * server's SMS code is entered, a new password is set and the app returns to login. The server's
 * stored hash must then match the new password. A login with the old password must show the
 * password error toast, and a login with the new one must reach gesture verification. The account
 * is registered on the server before the test, and the settings are cleared before and after.
 */
package com.talnodex.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talnodex.activity.GestureVerifyActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

/** Forgot password: a reset SMS code, the new password; afterwards the new one logs in and the old one does not. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AppTestCase {

	private static final String PHONE = "13900000002";

	@Before
	public void registered() throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, PHONE, "oldpass1");
	}

	@After
	public void leaveLoggedOut() {
		AccountSteps.loggedOut();
	}

	@Test
	public void newPasswordLogsInAndTheOldOneNoLonger() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.log_in_forget_password).performClick();

		Intent forgot = AccountSteps.started(GetVerifyCodeActivity.class);
		// Flag 1 puts the shared code screen in reset mode; registration opens it with 0.
		assertEquals(1, forgot.getIntExtra("SKIP_ACTIVITY_FLAG", -1));
		GetVerifyCodeActivity code = Robolectric.buildActivity(GetVerifyCodeActivity.class, forgot).setup().get();
		((EditText) code.findViewById(R.id.register_tel_numbers)).setText(PHONE);
		code.findViewById(R.id.register_get_identifying).performClick();
		assertTrue(waitFor(() -> server.lastSmsCode(PHONE) != null));
		((EditText) code.findViewById(R.id.register_input_numbers)).setText(server.lastSmsCode(PHONE));
		code.findViewById(R.id.splash_next).performClick();

		SettingPasswordActivity reset = Robolectric.buildActivity(SettingPasswordActivity.class,
				AccountSteps.started(SettingPasswordActivity.class)).setup().get();
		((EditText) reset.findViewById(R.id.splash_input_passwords)).setText("newpass1");
		reset.findViewById(R.id.splash_password_next).performClick();
		AccountSteps.started(LoginActivity.class);
		// This hash check shows the reset reached the server before either login is tried.
		assertEquals(SplashUtils.getMD5Str("newpass1").toLowerCase(), server.store().accounts.get(PHONE).password);

		login(PHONE, "oldpass1");
		// The login answer arrives asynchronously, so the toast is awaited.
		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		login(PHONE, "newpass1");
		// Reaching gesture verification is the pass condition for the new password; the test finds
		// that start and asserts nothing more.
		AccountSteps.started(GestureVerifyActivity.class);
	}

	private static void login(String phone, String password) {
		// Each attempt builds a fresh LoginActivity, so the second login does not reuse state left
		// by the first.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(phone);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText(password);
		login.findViewById(R.id.log_in_btn).performClick();
	}
}
