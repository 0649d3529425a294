/*
 * Checks the order in which the visit screens list customers. The setup syncs four customers and
 * today's plan (C2, C1), and C4 has no coordinate. The first test records visits through
 * CustomerVisitHandler and opens today's screen. It expects the in-progress planned C1 first, then
 * the planned C2, then C3, which was visited outside the plan. The second test opens the
 * temporary-visit screen's nearby filter and expects only the two closest customers, nearest
 * first.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talnodex.dao.PointInfo;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.server.CustomerVisitHandler;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/** The order in which visits list customers. */
@RunWith(RobolectricTestRunner.class)
public class VisitRulesTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void customersSynced() throws Exception {
		VisitSteps.loggedIn(server);
		VisitSteps.customer(server, "1", "C1", "张记粮油", 39.91288, 116.41082);   // about 10 m from the device
		VisitSteps.customer(server, "2", "C2", "天安门商店", 39.90872, 116.39748); // about 1.2 km
		VisitSteps.customer(server, "3", "C3", "通州农资", 39.95000, 116.45000);   // about 5 km
		VisitSteps.customer(server, "4", "C4", "新开门店", 39.91300, 116.41080).remove("coordinate"); // not placed yet
		VisitSteps.plan(server, "P1", VisitSteps.day(0), "C2,C1");
		// Plans are synced here too, so today's screen lists them without a pull-down.
		VisitSteps.sync("v30_md_customer", "v30_visitplan_tb");
	}

	@Test
	public void todaysListShowsTheVisitInProgressThenThePlanThenTodaysOtherVisits() {
		PointInfo here = new PointInfo();
		CustomerVisitHandler visits = new CustomerVisitHandler(app);
		// Two calls for one customer are a begin and an end, so C3's visit is ended while C1,
		// called once, stays in progress.
		visits.uploadVisit(here, visits.queryVisitCustomerByCode("C3"), null); // a visit outside the plan, ended
		visits.uploadVisit(here, visits.queryVisitCustomerByCode("C3"), null);
		visits.uploadVisit(here, visits.queryVisitCustomerByCode("C1"), null); // a planned visit, in progress

		TodayCustomVisitActivity today = Robolectric.buildActivity(TodayCustomVisitActivity.class).setup().get();
		ListView list = (ListView) today.findViewById(R.id.listview);
		// Three rows: C1 and C2 come from the plan and C3 from its visit; C4 has neither.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		VisitCustomer first = item(list.getAdapter(), 0), second = item(list.getAdapter(), 1), third = item(list.getAdapter(), 2);
		assertEquals("C1", first.getCustomer().getCode());
		// The planned C1 carries "0" here, while C3, visited outside the plan, carries "1".
		assertEquals("0", first.getTempVisitFalg());
		assertTrue(first.isVisit());
		assertEquals("C2", second.getCustomer().getCode());
		assertFalse("no second visit while one is in progress", second.isVisit());
		assertEquals("C3", third.getCustomer().getCode());
		assertEquals("1", third.getTempVisitFalg());
	}

	@Test
	public void nearbyCustomersAreTheOnesWithin2000MetresNearestFirst() {
		TempCustomerVisitActivity temp = Robolectric.buildActivity(TempCustomerVisitActivity.class).setup().get();
		temp.findViewById(R.id.near_layout).performClick();
		PopupWindow choice = Shadows.shadowOf(app).getLatestPopupWindow();
		// The filter's options sit in the popup that near_layout opened; getLatestPopupWindow
		// returns that popup so near_customer_text can be clicked.
		choice.getContentView().findViewById(R.id.near_customer_text).performClick();
		ListView list = (ListView) temp.findViewById(R.id.listview);
		// the list's adapter holds the customers and the load-more footer
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && item(list.getAdapter(), 0).getCustomer().getDistance() != null));
		assertEquals("C1", item(list.getAdapter(), 0).getCustomer().getCode());
		assertEquals("C2", item(list.getAdapter(), 1).getCustomer().getCode());
		// Distances are whole metres as text: C1, about 10 m away, is under 50, and C2, about 1.2
		// km away, is over 1000.
		assertTrue(Integer.parseInt(item(list.getAdapter(), 0).getCustomer().getDistance()) < 50);
		assertTrue(Integer.parseInt(item(list.getAdapter(), 1).getCustomer().getDistance()) > 1000);
	}

	private static VisitCustomer item(ListAdapter adapter, int i) {
		return (VisitCustomer) adapter.getItem(i);
	}
}
