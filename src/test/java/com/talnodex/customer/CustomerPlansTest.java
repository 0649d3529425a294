/*
 * Adds a visit plan for a trial account's one customer and deletes it again. The detail screen is
 * opened straight from a "code" extra, and its plans button opens the plan list, which starts
 * empty. The list's top-right button starts CalendarDialog carrying the customer code. laterDay
 * finds a day that takes a plan, and the dialog's result is handed back to the list. After
 * deleting in edit mode, the test expects a count of 0 on leaving and on a fresh list.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.talnodex.activity.CustomerDetailActivity;
import com.talnodex.activity.CustomerDetailVisitPlanListActivity;
import com.talnodex.dao.CalendarItem;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.widget.CalendarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.text.SimpleDateFormat;

/** A plan for the customer is added through the calendar dialog and deleted again. */
@RunWith(RobolectricTestRunner.class)
public class CustomerPlansTest extends AppTestCase {

	@Test
	public void planAddedInTheCalendarIsListedAndDeleted() throws Exception {
		CustomerSteps.loggedIn(server);
		CustomerSteps.customer(server, "C1", "张记粮油");
		CustomerSteps.sync("v30_md_customer");
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("code", "C1")).setup().get();
		detail.findViewById(R.id.ll_do_visit).performClick();
		CustomerDetailVisitPlanListActivity plans = CustomerSteps.open(CustomerDetailVisitPlanListActivity.class);
		ListView list = (ListView) plans.findViewById(R.id.listview);
		assertEquals(0, list.getAdapter().getCount());

		plans.findViewById(R.id.top_right_text).performClick();
		Intent pick = AccountSteps.started(CalendarDialog.class);
		assertEquals("C1", pick.getStringExtra(CalendarDialog.INTENT_CUSCODE));
		CalendarDialog calendar = Robolectric.buildActivity(CalendarDialog.class, pick).setup().get();
		// The wait's result is not asserted here; the assertNotNull below fails the test if no
		// later day appears.
		waitFor(() -> laterDay(calendar.getWindow().getDecorView()) != null);
		Object[] day = laterDay(calendar.getWindow().getDecorView());
		assertNotNull(day);
		GridView grid = (GridView) day[0];
		int position = (Integer) day[1];
		// The item click passes the same value for position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		calendar.findViewById(R.id.btn_ok).performClick();
		// The dialog returns its plan request code as the result code, and the same code is passed
		// to the list with its result intent.
		assertEquals(CalendarDialog.INTENT_PLAN_REQUEST_CODE, Shadows.shadowOf(calendar).getResultCode());
		Shadows.shadowOf(plans).receiveResult(pick, CalendarDialog.INTENT_PLAN_REQUEST_CODE,
				Shadows.shadowOf(calendar).getResultIntent());

		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		// The expected date is the picked CalendarItem's date in yyyy-MM-dd, so the check holds
		// whatever day was picked.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(((CalendarItem) grid.getAdapter().getItem(position)).getDate());
		assertTrue(CustomerSteps.texts(list.getAdapter().getView(0, null, list)).contains(date));

		// Edit mode lets a tap select row 0, and delete removes it.
		plans.findViewById(R.id.btn_edit).performClick();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		plans.findViewById(R.id.btn_del).performClick();
		assertEquals(0, list.getAdapter().getCount());
		plans.findViewById(R.id.top_left_text).performClick();
		// -1 as the default tells a missing "count" extra apart from a real 0.
		assertEquals(0, Shadows.shadowOf(plans).getResultIntent().getIntExtra("count", -1));
		CustomerDetailVisitPlanListActivity again = Robolectric.buildActivity(CustomerDetailVisitPlanListActivity.class,
				new Intent().putExtra("customerCode", "C1")).setup().get();
		// waitFor is used here as a one-second pause, so the fresh screen's load has time to
		// finish and its zero count is not just an empty list that has not loaded yet.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** A calendar grid and the position of a day after today in it (only later days take a plan). */
	private static Object[] laterDay(View view) {
		// Searches depth first: a grid with an adapter is scanned for its first item that accepts
		// an event, and the first grid found wins.
		if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
			GridView grid = (GridView) view;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				Object item = grid.getAdapter().getItem(i);
				if (item instanceof CalendarItem && ((CalendarItem) item).isAddEvent()) {
					return new Object[] { grid, i };
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Object[] found = laterDay(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		// null when no grid in this subtree has such a day.
		return null;
	}
}
