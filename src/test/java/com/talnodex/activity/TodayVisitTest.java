package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talnodex.convertible.FormSteps;
import com.talnodex.dao.PointInfo;
import com.talnodex.standin.server.Request;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.util.List;

/** Today's visits list the day's planned customers, and a visit starts at the place picked. */
@RunWith(RobolectricTestRunner.class)
public class TodayVisitTest extends AppTestCase {

	@Before
	public void planForToday() throws Exception {
		// Runs first, because the plans below are stored under the phone number this step logs in
		// with.
		VisitSteps.loggedIn(server);
		VisitSteps.customer(server, "1", "C1", "张记粮油", 39.91288, 116.41082);
		VisitSteps.customer(server, "2", "C2", "李家超市", 39.91550, 116.41170);
		VisitSteps.customer(server, "3", "C3", "王氏农资", 39.91720, 116.41040);
		// Keyed to today's local midnight. P2 is keyed to tomorrow, so C3 must stay off today's
		// list.
		VisitSteps.plan(server, "P1", VisitSteps.day(0), "C2,C1");
		VisitSteps.plan(server, "P2", VisitSteps.day(1), "C3");
		VisitSteps.sync("v30_md_customer");
	}

	@Test
	public void todaysPlannedCustomersAreListedAndAVisitStartsAtThePickedPlace() {
		TodayCustomVisitActivity today = Robolectric.buildActivity(TodayCustomVisitActivity.class).setup().get();
		ListView list = (ListView) today.findViewById(R.id.listview);
		today.onRefreshBegin(null); // pulling the list down syncs the plans
		// Waiting for exactly 2 rows proves the plan sync ran; a null adapter means the list has
		// not been filled yet.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		String shown = VisitSteps.texts(list);
		assertTrue(shown, shown.contains("张记粮油") && shown.contains("李家超市") && !shown.contains("王氏农资"));

		// row lays the list out first so its child views exist; the visit button then leads to the
		// position screen that pickPlace answers.
		VisitSteps.row(list, "张记粮油").findViewById(R.id.visit_btn).performClick();
		VisitSteps.pickPlace(today, "王府井书店");

		Intent visiting = AccountSteps.started(CustomerVisitIngActivity.class);
		assertEquals("C1", visiting.getStringExtra("code"));
		assertEquals("王府井书店", ((PointInfo) visiting.getParcelableExtra("pointInfo")).getPoiName());
		// The uplink arrives asynchronously, so the test waits for exactly one before reading its
		// data object.
		assertTrue(waitFor(() -> VisitSteps.uplinks(server, "visit").size() == 1));
		JsonObject start = VisitSteps.uplinks(server, "visit").get(0);
		assertEquals("C1", Request.str(start, "code"));
		assertEquals("0", Request.str(start, "signType"));
		assertEquals("0", Request.str(start, "temp_visit_falg"));
		assertEquals("王府井书店", Request.str(start, "poiName"));
	}

	@Test
	public void visitingEveryPlannedCustomerCountsTheOnTimeAchievement() {
		TodayCustomVisitActivity today = Robolectric.buildActivity(TodayCustomVisitActivity.class).setup().get();
		ListView list = (ListView) today.findViewById(R.id.listview);
		today.onRefreshBegin(null);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// Each pass starts a visit, submits the visit screen and confirms its dialog, then passes
		// the visit's result back to today's screen.
		for (String name : new String[] {"张记粮油", "李家超市"}) {
			VisitSteps.row(list, name).findViewById(R.id.visit_btn).performClick();
			VisitSteps.pickPlace(today, "王府井书店");
			Intent visiting = AccountSteps.started(CustomerVisitIngActivity.class);
			CustomerVisitIngActivity visit = Robolectric.buildActivity(CustomerVisitIngActivity.class, visiting).setup().get();
			visit.findViewById(R.id.top_right_text).performClick();
			FormSteps.confirm(FormSteps.alert());
			assertTrue(waitFor(visit::isFinishing));
			Shadows.shadowOf(today).receiveResult(visiting, Shadows.shadowOf(visit).getResultCode(), Shadows.shadowOf(visit).getResultIntent());
		}
		// 准时到达 (1003): its count goes from 0 to 1 and the server is told so
		assertTrue(waitFor(() -> server.store().achievements.values().stream()
				.anyMatch(held -> held.containsKey("1003") && "1".equals(held.get("1003").get("achieveNumber").getAsString()))));
	}
}
