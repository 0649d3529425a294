package com.talnodex.activity;

import android.content.Intent;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.FormSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitScratchTest extends AppTestCase {
	private void login() {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount("13900000011");
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
		FormSteps.freshDatabases();
	}

	@Test public void today() { login(); Robolectric.buildActivity(TodayCustomVisitActivity.class).setup(); waitFor(() -> false); }
	@Test public void temp() { login(); Robolectric.buildActivity(TempCustomerVisitActivity.class).setup(); waitFor(() -> false); }
	@Test public void plan() { login(); Robolectric.buildActivity(PlanActivity.class).setup(); }
	@Test public void route() { login(); Robolectric.buildActivity(PlanRouteActivity.class).setup(); }
	@Test public void addRoute() { login(); Robolectric.buildActivity(PlanAddRouteActivity.class).setup(); }
	@Test public void workplan() { login(); Robolectric.buildActivity(WorkPlanActivity.class).setup(); waitFor(() -> false);}
	@Test public void visiting() { login(); Robolectric.buildActivity(CustomerVisitIngActivity.class, new Intent().putExtra("code", "C1")).setup(); }
	@Test public void addPlan() { login(); Robolectric.buildActivity(PlanAddPlanActivity.class, new Intent().putExtra("planDate", "" + (System.currentTimeMillis()/86400000*86400000 + 86400000*2))).setup(); }
}
