/*
 * Exercises the customer detail screen against the server for a formal account. The setup puts one
 * customer and a visit plan dated today on the server and syncs customers, so today's visit list
 * holds exactly one row. One test opens the detail from that row, checks the server's info, then
 * marks the place by passing the select screen's result and then the locate screen's result back
 * to the detail screen. It expects the new place on screen and in the server's row. The other test
 * starts a visit from the same row through the same two hand-offs, then finds it in the detail's
 * history list.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.activity.CustomerDetailActivity;
import com.talnodex.activity.InitiativeLocationActivity;
import com.talnodex.activity.SelectUsedActivity;
import com.talnodex.activity.TodayCustomVisitActivity;
import com.talnodex.dao.PointInfo;
import com.talnodex.standin.server.Request;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.DeviceTools;
import com.talnodex.workinfo.CircleSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/**
 * A customer's detail screen, opened from today's visits (tile 29), shows what the server
 * holds, marking its place reaches the server, and a visit shows on its history page.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest extends AppTestCase {

	/**
	 * The row object the server store holds for C1. The test keeps it so it can read back the
	 * fields the app later changes on the server.
	 */
	private JsonObject customer;

	@Before
	public void customerPlannedForToday() throws Exception {
		// Passing true logs in as a formal account.
		CustomerSteps.loggedIn(server, true);
		customer = CustomerSteps.customer(server, "C1", "张记粮油");
		// planDate is today's millis from DeviceTools, which puts the plan on today's list; its
		// customerCodes value links it to C1.
		CustomerSteps.row(server, "v40SyncVisitPlan", "id", "P1", "code", "P1",
				"planDate", String.valueOf(DeviceTools.getTodayMills()), "customerCodes", "C1");
		// Only the customer table is synced; todaysRow pulls the list down before it reads it.
		CustomerSteps.sync("v30_md_customer");
	}

	@Test
	public void detailShowsTheServersInfoAndMarkingThePlaceReachesTheServer() {
		TodayCustomVisitActivity today = Robolectric.buildActivity(TodayCustomVisitActivity.class).setup().get();
		// Tapping the row's info area starts the detail screen; CustomerSteps.open then builds it
		// from the intent the app started.
		todaysRow(today).findViewById(R.id.custom_info).performClick();
		CustomerDetailActivity detail = CustomerSteps.open(CustomerDetailActivity.class);
		assertEquals("张记粮油", ((TextView) detail.findViewById(R.id.customer_name)).getText().toString());
		// Waits until the info layout's visible texts include the address that
		// CustomerSteps.customer gave the customer.
		assertTrue(waitFor(() -> CustomerSteps.texts(detail.findViewById(R.id.ll_info_layout)).contains("历下区泉城路1号")));
		// each row of the server's info is laid out one under another, the address too
		View address = CircleSteps.find(detail.findViewById(R.id.ll_info_layout), "历下区泉城路1号");
		// A width above zero means the row was actually laid out, not only added to the layout.
		assertTrue(waitFor(() -> address.getWidth() > 0));

		// Marking the place is a chain: the detail starts SelectUsedActivity, answering it with
		// loc=true makes the detail start InitiativeLocationActivity, and that answer carries the
		// picked PointInfo.
		detail.findViewById(R.id.ll_loc_address).performClick();
		Intent select = AccountSteps.started(SelectUsedActivity.class);
		Shadows.shadowOf(detail).receiveResult(select, 0, new Intent().putExtra("loc", true));
		Intent locate = AccountSteps.started(InitiativeLocationActivity.class);
		Shadows.shadowOf(detail).receiveResult(locate, 0, new Intent().putExtra("pointInfo", square()));

		TextView place = (TextView) detail.findViewById(R.id.tv_address);
		// The shown place is the POI name followed by the address in parentheses: "泉城广场" +
		// "(济南市历下区)".
		assertTrue(waitFor(() -> "泉城广场(济南市历下区)".equals(place.getText().toString())));
		// The server's coordinate is longitude then latitude from the PointInfo, 117.02 and 36.67,
		// joined by a comma.
		assertTrue(waitFor(() -> "117.02,36.67".equals(Request.str(customer, "coordinate"))));
		// Once the coordinate has arrived the description is read without waiting.
		assertEquals("泉城广场(济南市历下区)", Request.str(customer, "loc_desc"));
	}

	@Test
	public void visitBegunFromTodaysVisitsIsOnTheCustomersHistoryPage() {
		TodayCustomVisitActivity today = Robolectric.buildActivity(TodayCustomVisitActivity.class).setup().get();
		View row = todaysRow(today);
		// The visit button goes through the same select-then-locate chain, but the today screen
		// receives the results.
		row.findViewById(R.id.visit_btn).performClick();
		Intent select = AccountSteps.started(SelectUsedActivity.class);
		Shadows.shadowOf(today).receiveResult(select, 0, new Intent().putExtra("loc", true));
		// the position screen answers with the intent it was given and the place picked
		Intent locate = AccountSteps.started(InitiativeLocationActivity.class);
		Shadows.shadowOf(today).receiveResult(locate, Activity.RESULT_OK, new Intent(locate).putExtra("pointInfo", square()));
		// Exactly one uplink of type "visit" must reach the server before the history is checked.
		assertTrue(waitFor(() -> uplinks(server, "visit").size() == 1));

		// The row view built by todaysRow is reused to open the detail.
		row.findViewById(R.id.custom_info).performClick();
		CustomerDetailActivity detail = CustomerSteps.open(CustomerDetailActivity.class);
		ListView history = (ListView) detail.findViewById(R.id.visits_listview);
		// The first history row must show the sign name and the address of the place picked for
		// the visit.
		assertTrue(waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0
				&& CustomerSteps.texts(history.getAdapter().getView(0, null, history)).contains("开始拜访 济南市历下区")));
	}

	/** The customer's row of today's visits, after pulling the list down. */
	private static View todaysRow(TodayCustomVisitActivity today) {
		// Passing null to onRefreshBegin starts the pull-down refresh without a layout; the wait
		// expects exactly the one planned customer.
		ListView list = (ListView) today.findViewById(R.id.listview);
		today.onRefreshBegin(null);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		return list.getAdapter().getView(0, null, list);
	}

	/**
	 * longitude and latitude match the coordinate string the first test expects; the POI name and
	 * address build the shown place text.
	 */
	private static PointInfo square() {
		PointInfo here = new PointInfo();
		here.setLongitude(117.02);
		here.setLatitude(36.67);
		here.setPoiName("泉城广场");
		here.setAddress("济南市历下区");
		return here;
	}
}
