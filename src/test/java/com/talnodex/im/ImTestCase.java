package com.talnodex.im;

import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.LogoutUtil;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the messages tests, which log a formal account in through the first sync: each test
 * ends as the user logs out, with the app's own logout (it ends the IM session and drops what the
 * session loaded for the process, such as the report subscription).
 */
public abstract class ImTestCase extends AppTestCase {

	@After
	public void userLogsOut() {
		LogoutUtil.logout(RuntimeEnvironment.getApplication());
	}
}
