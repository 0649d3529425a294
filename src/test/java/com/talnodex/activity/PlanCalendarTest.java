/*
 * Works the plan calendar against three synced customers and one server route that holds C2. The
 * first test adds a plan for tomorrow from the route plus a ticked customer, checks the row the
 * server holds and the calendar title, then takes one customer out. The second test checks that
 * returning to today dates a new plan for today. The third opens the calendar as the work diary's
 * date picker and checks the zero-padded day it hands on.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.talnodex.standin.server.Request;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.workdaily.FilterDiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.talnodex.fuda.salemap.R;

import java.util.Calendar;

/** The plan calendar: a plan added for tomorrow reaches the server and shows; unticking a customer changes it. */
@RunWith(RobolectricTestRunner.class)
public class PlanCalendarTest extends AppTestCase {

	@Before
	public void customersSynced() throws Exception {
		VisitSteps.loggedIn(server);
		VisitSteps.customer(server, "1", "C1", "张记粮油", 39.91288, 116.41082);
		VisitSteps.customer(server, "2", "C2", "李家超市", 39.91550, 116.41170);
		VisitSteps.customer(server, "3", "C3", "王氏农资", 39.91720, 116.41040);
		// A route row that lists only C2 is stored on the server for the phone, with actionType
		// "1".
		JsonObject route = new JsonObject();
		route.addProperty("id", "R1");
		route.addProperty("code", "R1");
		route.addProperty("name", "城东线");
		route.addProperty("customerCodes", "C2");
		route.addProperty("actionType", "1");
		server.store().addRow("v40SyncVisitRoute", VisitSteps.PHONE, route);
		// Customers and routes are both synced before any screen opens, so the pickers can list
		// them.
		VisitSteps.sync("v30_md_customer", "ixnofen_route");
	}

	@Test
	public void planAddedForTomorrowReachesTheServerAndShowsThenACustomerIsTakenOut() {
		ActivityController<PlanActivity> controller = Robolectric.buildActivity(PlanActivity.class).setup();
		PlanActivity plans = controller.get();
		ViewFlipper months = (ViewFlipper) plans.findViewById(R.id.gridviewFillper);
		// Robolectric's ViewAnimator shadow keeps the index ViewAnimator.addView passes on when the
		// first page goes in at index 0 (1, which the real class wraps to 0) and so hides that page
		months.setDisplayedChild(0);
		GridView month = (GridView) months.getChildAt(0);
		// A month grid is complete when it holds 42 cells, six rows of seven.
		assertTrue(waitFor(() -> month.getChildCount() == 42));
		// The static today position is read only after the grid has filled; the cell after it is
		// tomorrow.
		int tomorrow = PlanActivity.mTodayPostion + 1;
		month.performItemClick(month.getChildAt(tomorrow), tomorrow, tomorrow);
		plans.findViewById(R.id.btn_addplan).performClick();

		// The plan date travels as a string of epoch milliseconds, the same form as
		// VisitSteps.day.
		Intent add = AccountSteps.started(PlanAddPlanActivity.class);
		assertEquals(String.valueOf(VisitSteps.day(1)), add.getStringExtra(PlanAddPlanActivity.INTENT_PLAN_DATE));
		PlanAddPlanActivity picker = Robolectric.buildActivity(PlanAddPlanActivity.class, add).setup().get();
		ListView customers = (ListView) picker.findViewById(R.id.list_plan);
		assertTrue(waitFor(() -> customers.getAdapter().getCount() == 3));
		// a route's customers join the plan at once
		picker.findViewById(R.id.btn_addcustomer).performClick();
		// The route picker is started for a result.
		Intent insert = AccountSteps.started(PlanInstertRouteActivity.class);
		PlanInstertRouteActivity routes = Robolectric.buildActivity(PlanInstertRouteActivity.class, insert).setup().get();
		ListView routeList = (ListView) routes.findViewById(R.id.list_route);
		assertTrue(waitFor(() -> routeList.getAdapter().getCount() == 1));
		VisitSteps.tick(routeList, "城东线");
		routes.findViewById(R.id.top_right_text).performClick();
		// Robolectric records the result but does not deliver it, so the route screen's result is
		// handed to the picker by hand; without this step the route's customers never join the
		// plan.
		Shadows.shadowOf(picker).receiveResult(insert, Shadows.shadowOf(routes).getResultCode(), Shadows.shadowOf(routes).getResultIntent());
		VisitSteps.tick(customers, "张记粮油");
		// C2 from the route plus the ticked C1 gives a count of 2.
		assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.top_right_text)).getText().toString());
		picker.findViewById(R.id.top_right_text).performClick();

		assertTrue(waitFor(() -> server.store().rows("v40SyncVisitPlan", VisitSteps.PHONE, 0).size() == 1));
		JsonObject held = server.store().rows("v40SyncVisitPlan", VisitSteps.PHONE, 0).get(0).getAsJsonObject();
		assertEquals(String.valueOf(VisitSteps.day(1)), Request.str(held, "planDate"));
		// The route's customer comes first and the ticked customer after it.
		assertEquals("C2,C1", Request.str(held, "customerCodes"));

		// Pausing and resuming makes the calendar reload, so the title reflects the saved plan.
		controller.pause().resume();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(VisitSteps.day(1));
		// Calendar months are zero-based, hence the + 1; neither part is padded, as in 3月7日.
		String day = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日";
		assertEquals(day + " - 计划2家", ((TextView) plans.findViewById(R.id.list_title)).getText().toString());

		// This button opens the edit screen, where ticked customers are taken out of the plan.
		plans.findViewById(R.id.btn_deleteplan).performClick();
		Intent edit = AccountSteps.started(PlanEditPlanActivity.class);
		PlanEditPlanActivity editor = Robolectric.buildActivity(PlanEditPlanActivity.class, edit).setup().get();
		ListView planned = (ListView) editor.findViewById(R.id.list_route);
		assertTrue(waitFor(() -> planned.getAdapter().getCount() == 2));
		VisitSteps.tick(planned, "李家超市");
		editor.findViewById(R.id.btn_delete).performClick();
		// The same server row remains after the change, now holding only C1.
		assertTrue(waitFor(() -> "C1".equals(Request.str(
				server.store().rows("v40SyncVisitPlan", VisitSteps.PHONE, 0).get(0).getAsJsonObject(), "customerCodes"))));
		controller.pause().resume();
		assertEquals(day + " - 计划1家", ((TextView) plans.findViewById(R.id.list_title)).getText().toString());
	}

	@Test
	public void aPlanAddedAfterGoingBackToTodayIsForToday() {
		PlanActivity plans = Robolectric.buildActivity(PlanActivity.class).setup().get();
		ViewFlipper months = (ViewFlipper) plans.findViewById(R.id.gridviewFillper);
		months.setDisplayedChild(0); // see above
		GridView month = (GridView) months.getChildAt(0);
		assertTrue(waitFor(() -> month.getChildCount() == 42));
		int tomorrow = PlanActivity.mTodayPostion + 1;
		// Tomorrow is picked first, so the test can show that the today button resets the chosen
		// day.
		month.performItemClick(month.getChildAt(tomorrow), tomorrow, tomorrow);
		plans.findViewById(R.id.btn_today).performClick();
		plans.findViewById(R.id.btn_addplan).performClick();
		Intent add = AccountSteps.started(PlanAddPlanActivity.class);
		assertEquals(String.valueOf(VisitSteps.day(0)), add.getStringExtra(PlanAddPlanActivity.INTENT_PLAN_DATE));
	}

	@Test
	public void theWorkDiarysDatePickerHandsOnThePickedDayZeroPadded() {
		// The "calendar" extra opens the activity in picker mode: a tapped day is handed to the
		// diary filter and the picker finishes.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("calendar", true);
		PlanActivity picker = Robolectric.buildActivity(PlanActivity.class, pick).setup().get();
		ViewFlipper months = (ViewFlipper) picker.findViewById(R.id.gridviewFillper);
		months.setDisplayedChild(0); // see above
		GridView month = (GridView) months.getChildAt(0);
		assertTrue(waitFor(() -> month.getChildCount() == 42));
		// the first cell: the Sunday before the Monday of the week that holds the 1st
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Days back from the 1st to the Sunday before its week's Monday: if the 1st is a Wednesday
		// (4), this is 2 + 1 = 3; if it is a Monday, it is 0 + 1 = 1.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		c.add(Calendar.DATE, -back);
		month.performItemClick(month.getChildAt(0), 0, 0);

		Intent diary = AccountSteps.started(FilterDiaryActivity.class);
		// Month and day are zero-padded, as in 03月07日.
		assertEquals(String.format("%02d月%02d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)), diary.getStringExtra("time"));
		assertTrue(picker.isFinishing());
	}
}
