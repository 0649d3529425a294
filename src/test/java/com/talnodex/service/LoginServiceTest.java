/*
 * Covers a formal login found invalid and the logout that follows. Before each test an account is
 * registered, marked paid and logged in through the login screen. It is logged out afterwards, so
 * no login state carries into the next test.
 */
package com.talnodex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.exreport.widget.DialogContent;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

/** The periodic re-validation of a formal login and the kick-out it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest extends AppTestCase {

	private static final String PHONE = "13900000004";

	@Before
	public void formalAccountLoggedIn() throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, PHONE, "secret1");
		// The paid mark makes this a formal account, the kind whose login the service
		// re-validates.
		PaidAccounts.markPaid(server, PHONE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(PHONE);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText("secret1");
		login.findViewById(R.id.log_in_btn).performClick();
		// The login answer is handled in the background; mode 2 marks the formal login.
		assertTrue(waitFor(() -> PersistentSharedConfig.LoginConfig.getLoginMode() == 2));
	}

	@After
	public void leaveLoggedOut() {
		AccountSteps.loggedOut();
	}

	@Test
	public void loginOnAnotherDeviceKicksThisOneOut() throws Exception {
		AccountSteps.loginElsewhere(server, PHONE, "secret1");
		// A single start command runs one re-validation pass, which meets the newer login.
		Robolectric.buildService(LoginService.class).create().startCommand(0, 1);

		Intent welcome = AccountSteps.started(MainWelcomeActivity.class);
		// TYPE tells the welcome screen to open in logout mode; MSG carries the reason shown.
		assertEquals(GlobalConstant.WELCOME_ACTIVITY_LOGOUT_MODE, welcome.getIntExtra("TYPE", -1));
		assertEquals("您的账号已在其他设备登录", welcome.getStringExtra("MSG"));

		// Building the welcome screen from that intent is what starts the alert.
		Robolectric.buildActivity(MainWelcomeActivity.class, welcome).setup();
		AccountSteps.started(AlertActivity.class);
		assertEquals("您的账号已在其他设备登录", DialogContent.getInstances().getMsg().toString());
		// Mode 0 is the logged-out state the kick-out leaves.
		assertTrue(waitFor(() -> PersistentSharedConfig.LoginConfig.getLoginMode() == 0));
	}
}
