package com.talnodex.report;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchReportTabTest extends AppTestCase {
	@Test
	public void opens() {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount("13900000005");
		PersistentSharedConfig.LoginConfig.setLoginMode(2);
		com.talnodex.util.db.DbOperator.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).initTableInfo();
		com.talnodex.report.firstpage.ReportSubscription.clean();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitFor(() -> false);
	}
}
