/*
 * Runs registration screen by screen. A phone number on GetVerifyCodeActivity makes the server
 * issue an SMS code, and the code leads to SettingPasswordActivity. The password leads to
 * SettingSelfInformationActivity, whose submit registers the account and starts the gesture
 * editor. Each screen is built from the intent the previous one started, found with
 * AccountSteps.started. The second test gives a wrong code straight to the last screen, and the
 * server must refuse it and store no account.
 */
package com.talnodex.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talnodex.activity.GestureEditActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

/** Registration with the SMS code the server sent, to a trial account, the gesture and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestCase {

	private static final String PHONE = "13912345678";

	@Before
	public void loggedOut() {
		AccountSteps.loggedOut();
	}

	@After
	public void leaveLoggedOut() {
		AccountSteps.loggedOut();
	}

	@Test
	public void registersTrialAccountWithTheServersCode() {
		// SKIP_ACTIVITY_FLAG 0 is the registration mode of this screen; ResetPasswordTest reaches
		// it with 1 for a password reset.
		GetVerifyCodeActivity code = Robolectric.buildActivity(GetVerifyCodeActivity.class,
				new Intent().putExtra("SKIP_ACTIVITY_FLAG", 0)).setup().get();
		text(code, R.id.register_tel_numbers, PHONE);
		code.findViewById(R.id.register_get_identifying).performClick();
		// The SMS request is asynchronous, and the code is read back from the server's store,
		// since no real message is sent.
		assertTrue(waitFor(() -> server.lastSmsCode(PHONE) != null));

		// without the code the next step is refused
		code.findViewById(R.id.splash_next).performClick();
		assertEquals("验证码不能为空", ((TextView) code.findViewById(R.id.register_identifying_tv)).getText().toString());
		// No activity is started, so the empty-code check stops the flow on this screen before any
		// request is made.
		assertNull(Shadows.shadowOf(code).getNextStartedActivity());

		text(code, R.id.register_input_numbers, server.lastSmsCode(PHONE));
		code.findViewById(R.id.splash_next).performClick();
		SettingPasswordActivity password = Robolectric.buildActivity(SettingPasswordActivity.class,
				AccountSteps.started(SettingPasswordActivity.class)).setup().get();
		text(password, R.id.splash_input_passwords, "secret1");
		password.findViewById(R.id.splash_password_next).performClick();

		SettingSelfInformationActivity info = Robolectric.buildActivity(SettingSelfInformationActivity.class,
				AccountSteps.started(SettingSelfInformationActivity.class)).setup().get();
		text(info, R.id.info_name, "张三");
		text(info, R.id.info_company, "测试企业");
		info.findViewById(R.id.splash_info_next).performClick();

		Intent gesture = AccountSteps.started(GestureEditActivity.class);
		// The gesture editor is started with from = 4 on this path.
		assertEquals(4, gesture.getIntExtra("from", -1));
		Store.Account account = server.store().accounts.get(PHONE);
		assertNotNull(account);
		assertEquals("张三", account.name);
		// The server keeps the lower-case MD5 of the password, so the test compares hashes rather
		// than the typed text.
		assertEquals(SplashUtils.getMD5Str("secret1").toLowerCase(), account.password);
		// Mode 1 is the trial mode, the same value LoginTest asserts after a normal first login.
		assertEquals(1, PersistentSharedConfig.LoginConfig.getLoginMode());

		GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class, gesture).setup().get();
		// The editor takes the gesture twice, entry and confirmation, before it starts the main
		// screen; the main screen is matched by its class name string.
		AccountSteps.draw(edit, "1478");
		AccountSteps.draw(edit, "1478");
		AccountSteps.started("com.talnodex.activity.MainFragmentActivity");
	}

	@Test
	public void wrongCodeIsRefusedByTheServer() throws Exception {
		GetVerifyCodeActivity code = Robolectric.buildActivity(GetVerifyCodeActivity.class).setup().get();
		text(code, R.id.register_tel_numbers, PHONE);
		code.findViewById(R.id.register_get_identifying).performClick();
		assertTrue(waitFor(() -> server.lastSmsCode(PHONE) != null));
		// The wrong code adds one to the real code, wraps at 1000000 and pads to six digits, so it
		// always differs and keeps the format. For example, 004211 becomes 004212 and 999999
		// becomes 000000.
		String wrong = String.format("%06d", (Integer.parseInt(server.lastSmsCode(PHONE)) + 1) % 1000000);

		// The extras stand in for what the password screen would pass, so the wrong code reaches
		// the server without the earlier screens.
		SettingSelfInformationActivity info = Robolectric.buildActivity(SettingSelfInformationActivity.class,
				new Intent().putExtra("ACCOUNT_NUMBER", PHONE).putExtra("IDENTIFY_CODE", wrong)
						.putExtra("PASSWORD", "secret1")).setup().get();
		text(info, R.id.info_name, "张三");
		text(info, R.id.info_company, "测试企业");
		info.findViewById(R.id.splash_info_next).performClick();

		Intent back = AccountSteps.started(GetVerifyCodeActivity.class);
		// After the refusal the app returns to the code screen in registration mode with the
		// server's error toast, and the server holds no account.
		assertEquals(0, back.getIntExtra("SKIP_ACTIVITY_FLAG", -1));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store().accounts.containsKey(PHONE));
	}

	/**
	 * The id must name an EditText on that screen, or the cast throws ClassCastException.
	 */
	private static void text(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}
}
