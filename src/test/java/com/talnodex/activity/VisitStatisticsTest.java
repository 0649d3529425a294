/*
 * Checks the visit statistics once both of today's planned customers have been visited. The setup
 * syncs three customers and today's plan (C1, C2), begins and ends a visit for each through
 * CustomerVisitHandler, and waits for the four uplinks. The test checks that both rows show 已完成,
 * that one plan-complete reward is stored for today, and which counts the new-plan screen shows.
 * It then replaces the local database and expects C1's count again from a sync alone.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.config.Config;
import com.talnodex.convertible.FormSteps;
import com.talnodex.dao.PointInfo;
import com.talnodex.entity.IntegralReward;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.server.CustomerVisitHandler;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

/** Visit statistics: counts, days since the last visit, today's plan done, and the server's counts on another phone. */
@RunWith(RobolectricTestRunner.class)
public class VisitStatisticsTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void bothPlannedCustomersVisited() throws Exception {
		VisitSteps.loggedIn(server);
		VisitSteps.customer(server, "1", "C1", "张记粮油", 39.91288, 116.41082);
		VisitSteps.customer(server, "2", "C2", "李家超市", 39.91550, 116.41170);
		VisitSteps.customer(server, "3", "C3", "王氏农资", 39.91720, 116.41040);
		VisitSteps.plan(server, "P1", VisitSteps.day(0), "C1,C2");
		VisitSteps.sync("v30_md_customer", "v30_visitplan_tb");
		PointInfo here = new PointInfo();
		here.setLatitude(39.9116);
		here.setLongitude(116.4046);
		CustomerVisitHandler visits = new CustomerVisitHandler(app);
		for (String code : new String[] { "C1", "C2" }) {
			visits.uploadVisit(here, visits.queryVisitCustomerByCode(code), null); // begin
			visits.uploadVisit(here, visits.queryVisitCustomerByCode(code), null); // end
		}
		// There is one begin and one end per customer, and all four must be on the server before
		// the database is replaced below.
		assertTrue(waitFor(() -> VisitSteps.uplinks(server, "visit").size() == 4));
	}

	@Test
	public void visitsAreCountedThePlanIsDoneAndAnotherPhoneGetsTheCounts() {
		TodayCustomVisitActivity today = Robolectric.buildActivity(TodayCustomVisitActivity.class).setup().get();
		ListView list = (ListView) today.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertTrue(VisitSteps.texts(VisitSteps.row(list, "张记粮油")).contains("已完成"));
		assertTrue(VisitSteps.texts(VisitSteps.row(list, "李家超市")).contains("已完成"));

		// The reward is looked up by today's yyyy-MM-dd date and the COMPLETE_TODAY_PLAN code, and
		// exactly one must exist.
		new CustomerVisitHandler(app).checkCompleteTodayVisitPlan();
		int done = IntegralRewardEnum.COMPLETE_TODAY_PLAN.getCode();
		String date = DeviceTools.format(System.currentTimeMillis(), "yyyy-MM-dd");
		assertTrue(waitFor(() -> new IntegralReward.IntegralRewardDao(app).getAllTodayIntegralRewards(date, done).size() == 1));

		// C1 has one ended visit, made today, which gives 累计:1 and 0 days; C3 has never been
		// visited and shows a total of 0.
		assertEquals("累计:1 0日未拜访", counts("张记粮油"));
		assertEquals("累计:0 0日未拜访", counts("王氏农资"));

		// the same account on another phone: a new database, its visit counts from the server
		DbOperator.removeDbInstance(Config.getDbName(app));
		app.deleteDatabase(Config.getDbName(app));
		DbOperator.getInstance(app).initTableInfo();
		// No visit was uploaded from this database, so C1's total of 1 can only come from the
		// synced visit info.
		VisitSteps.sync("v30_md_customer", "v30_visit_info");
		assertEquals("累计:1 0日未拜访", counts("张记粮油"));
	}

	/** The visit counts the new-plan screen shows for a customer. */
	private String counts(String name) {
		// Tomorrow's date is passed in, and the screen's list must hold all three synced customers
		// before a row is read.
		Intent add = new Intent(app, PlanAddPlanActivity.class).putExtra(PlanAddPlanActivity.INTENT_PLAN_DATE, String.valueOf(VisitSteps.day(1)));
		PlanAddPlanActivity picker = Robolectric.buildActivity(PlanAddPlanActivity.class, add).setup().get();
		ListView customers = (ListView) picker.findViewById(R.id.list_plan);
		assertTrue(waitFor(() -> customers.getAdapter().getCount() == 3));
		View row = VisitSteps.row(customers, name);
		// con2 holds the total and con3 the days text; joined with a space they read as 累计:1
		// 0日未拜访.
		return ((TextView) row.findViewById(R.id.title_item_calendar_con2)).getText() + " "
				+ ((TextView) row.findViewById(R.id.title_item_calendar_con3)).getText();
	}
}
