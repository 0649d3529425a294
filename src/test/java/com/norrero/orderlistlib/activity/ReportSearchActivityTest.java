/*
 * Tests the forecast list's filter screen, opened from the order list's search icon. Setup adds
 * two colleagues to the salesman's department, one of them on a phone that submits an order, so
 * the department list has people to tick. The tests set dates through WheelViewDateActivity and
 * tick employees in the department popup, then run the search and read the shown list with
 * OrderListActivityTest.listOf.
 */
package com.norrero.orderlistlib.activity;

import static com.norrero.orderlistlib.OrderTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.norrero.orderlistlib.wheelView.WheelViewDateActivity;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The filter of the forecast list (status, dates through the date wheel, department, keyword). */
@RunWith(RobolectricTestRunner.class)
public class ReportSearchActivityTest extends AppTestCase {

	private String phone;
	/**
	 * Phone of the colleague 王五, who submits an order in the second test.
	 */
	private String colleague;

	/** The salesman's department also holds two colleagues. */
	@Before
	public void salesmanWithMasterData() throws Exception {
		phone = newPhone();
		colleague = newPhone();
		loggedIn(server, phone);
		// Both colleagues hang under parent code D1 as non-owners; 赵六's phone is not kept.
		row(server, "uSyncOrganization", "id", "3", "code", "E2", "parentCode", "D1", "name", "王五", "deviceId", colleague, "isOwner", "0");
		row(server, "uSyncOrganization", "id", "4", "code", "E3", "parentCode", "D1", "name", "赵六", "deviceId", newPhone(), "isOwner", "0");
		masterData(server, phone);
	}

	@Test
	public void filterRefusesAnEndBeforeTheBeginAndListsTheOrdersMatching() throws Exception {
		submittedElsewhere(server, phone, "济南单");
		submittedElsewhere(server, phone, "青岛单", "C002", "青岛食品");

		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		list.search_iv.performClick();
		ReportSearchActivity filter = open(ReportSearchActivity.class);
		assertEquals("销售一部", text(filter.getWindow().getDecorView(), R.id.department_tv));
		// Ticks the department box, which starts unticked.
		filter.findViewById(R.id.department_cb).performClick();

		Calendar tenDaysAgo = Calendar.getInstance();
		tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
		// An end date ten days back falls before the begin date, so the search is refused and the
		// keyword field stays editable.
		pickDate(filter, R.id.endTime, tenDaysAgo);
		filter.top_right_name.performClick();
		assertEquals("结束日期不能早于开始日期", dialogMessage());
		clickInDialog(R.id.tv_confirm);
		assertTrue(filter.key_et.isEnabled());

		pickDate(filter, R.id.endTime, Calendar.getInstance());
		// With today as the end date, the keyword 青岛 leaves only the order of 青岛食品.
		filter.key_et.setText("青岛");
		filter.top_right_name.performClick();
		ListView found = OrderListActivityTest.listOf(filter, PreOrderFragment.class);
		assertTrue(waitFor(() -> rows(found) == 1));
		assertEquals("青岛食品", text(rowView(found, 0), R.id.name));
	}

	/** Going back from the department's list without 确定 keeps the employees confirmed before. */
	@Test
	public void leavingTheDepartmentListWithoutConfirmingKeepsTheEmployeesConfirmed() throws Exception {
		submittedElsewhere(server, phone, "济南单");
		submittedElsewhere(server, colleague, "青岛单", "C002", "青岛食品");

		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		list.search_iv.performClick();
		ReportSearchActivity filter = open(ReportSearchActivity.class);
		// 测试员 is ticked and confirmed with right_name, then 王五 is ticked and the popup is left
		// with left_text; only the confirmed salesman's order is listed, so the colleague's order
		// is absent.
		ticked(filter, "测试员").findViewById(R.id.right_name).performClick();
		ticked(filter, "王五").findViewById(R.id.left_text).performClick();
		filter.top_right_name.performClick();
		ListView found = OrderListActivityTest.listOf(filter, PreOrderFragment.class);
		assertTrue(waitFor(() -> rows(found) > 0));
		assertEquals(CUSTOMER_NAME, text(rowView(found, 0), R.id.name));
		assertEquals(1, rows(found));
	}

	/** Opens the department's list and ticks the employee of that name; returns the list's window. */
	private static View ticked(ReportSearchActivity filter, String name) {
		filter.findViewById(R.id.department_rl).performClick();
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView staff = (ListView) pop.findViewById(R.id.department_lv);
		for (int i = 0; i < staff.getCount(); i++) {
			View row = staff.getAdapter().getView(i, null, staff);
			// The trailing line break keeps a name from matching inside a longer text of the row;
			// if no row matches, the test fails.
			if (texts(row).contains(name + "\n")) {
				row.findViewById(R.id.cb_department).performClick();
				return pop;
			}
		}
		throw new AssertionError("no " + name + " in the department");
	}

	/** Taps the date field and turns the date wheel to that day. */
	private static void pickDate(ReportSearchActivity filter, int field, Calendar day) {
		filter.findViewById(field).performClick();
		// The date field starts the wheel for a result; the wheel is built from that intent, and
		// its result is fed back to the filter.
		ShadowActivity.IntentForResult picking = Shadows.shadowOf(filter).getNextStartedActivityForResult();
		// Calendar months count from 0 and the wheel's from 1, so a day in March has MONTH 2 and
		// turns the wheel to 3.
		WheelViewDateActivity wheel = Robolectric.buildActivity(WheelViewDateActivity.class, picking.intent).setup().get();
		((NumberPicker) wheel.findViewById(R.id.wheel_year)).setValue(day.get(Calendar.YEAR));
		((NumberPicker) wheel.findViewById(R.id.wheel_month)).setValue(day.get(Calendar.MONTH) + 1);
		((NumberPicker) wheel.findViewById(R.id.wheel_date)).setValue(day.get(Calendar.DAY_OF_MONTH));
		wheel.findViewById(R.id.wheel_sure).performClick();
		Shadows.shadowOf(filter).receiveResult(picking.intent, Shadows.shadowOf(wheel).getResultCode(),
				Shadows.shadowOf(wheel).getResultIntent());
		// The field then shows the day as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()),
				text(filter.getWindow().getDecorView(), field));
	}
}
