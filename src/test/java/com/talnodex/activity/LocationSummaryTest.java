/*
 * Logs in as the enterprise owner with one registered colleague who has a single GPS fix stamped
 * now, then drives the map screen's menu into the location summary. It checks today's grey and red
 * shares, then this week's table, then the enterprise mean on the grey ranking screen. Each
 * expected percentage is recomputed from the clock, so the assertions hold at any hour. The steps
 * must run in this order because each screen is opened from the one before it.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnodex.exreport.view.LocationActivityEx;
import com.talnodex.report.ReportSteps;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

import cn.talnodex.fuda.salemap.R;

/** The location summary by day, week and month, as bars or table, and the grey-point ranking. */
@RunWith(RobolectricTestRunner.class)
public class LocationSummaryTest extends AppTestCase {

	@Test
	public void summaryOfTheTeamAndTheGreyRanking() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		// The fix is stamped with the current time, so it falls in the hour that has just begun.
		ReportSteps.position(server, ReportSteps.COLLEAGUE, System.currentTimeMillis(), "gps", 117.02, 36.66);
		// Syncing the organization brings the registered colleague into the local data that the
		// summary reads.
		ReportSteps.sync("v30_md_organization");

		LocationActivityEx map = Robolectric.buildActivity(LocationActivityEx.class).setup().get();
		map.findViewById(R.id.btn_menu_or_calendar).performClick();
		// The menu button shows a popup window, so the summary entry is looked up in the
		// application's latest popup rather than in the activity's own views.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.location_summary_ll).performClick();
		GPSCollectChartActivity summary = ReportSteps.open(GPSCollectChartActivity.class);
		summary.findViewById(R.id.tv_location_refresh).performClick();
		TextView grey = (TextView) summary.findViewById(R.id.tv_graypoint_num);
		// Waits until the "---" placeholder has been replaced by a loaded value.
		assertTrue(waitFor(() -> !grey.getText().toString().startsWith("---") && grey.getText().length() > 0));
		// today's hours so far; the colleague was located by GPS in this one, the owner in none
		int red = 100 / (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
		// Worked example: at 14:xx there are 15 hours begun, so red is 100 / 15 = 6; that share is
		// halved over the two people, giving 3% red and 97% grey.
		assertEquals((100 - red / 2) + "%", grey.getText().toString());
		assertEquals(red / 2 + "%", ((TextView) summary.findViewById(R.id.tv_redpoint_num)).getText().toString());

		// the table of this week
		summary.findViewById(R.id.tv_location_menu).performClick();
		waitFor(() -> summary.findViewById(R.id.tv_menu_confirm) != null);
		summary.findViewById(R.id.radioGroup1_radio2).performClick();
		summary.findViewById(R.id.radioGroup2_radio2).performClick();
		summary.findViewById(R.id.tv_menu_confirm).performClick();
		ListView table = (ListView) summary.findViewById(R.id.lv_locationsum);
		// The table has loaded once it is shown with three child rows.
		assertTrue(waitFor(() -> table.isShown() && table.getChildCount() == 3));
		// this week's hours so far start on Monday 00:00
		Calendar monday = Calendar.getInstance();
		long now = monday.getTimeInMillis();
		// (DAY_OF_WEEK + 5) % 7 counts the days since Monday: Sunday (1) gives 6, Monday (2) gives
		// 0, Wednesday (4) gives 2.
		monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		monday.set(Calendar.HOUR_OF_DAY, 0);
		monday.set(Calendar.MINUTE, 0);
		monday.set(Calendar.SECOND, 0);
		monday.set(Calendar.MILLISECOND, 0);
		// Whole hours elapsed plus the one just begun: on Wednesday at 10:30, 58 hours have
		// elapsed, so weekRed = 100 / 59 = 1.
		int weekRed = (int) (100 / ((now - monday.getTimeInMillis()) / 3600000 + 1));
		// The colleague's row ends with the grey share, then 0%, then the red share.
		assertTrue(ReportSteps.texts(table).endsWith("李四\n" + (100 - weekRed) + "%\n0%\n" + weekRed + "%\n"));

		summary.findViewById(R.id.gray_btn).performClick();
		GrayChatActivity ranking = ReportSteps.open(GrayChatActivity.class);
		// the enterprise's mean grey share today: the colleague's and the owner's 100
		TextView company = (TextView) ranking.findViewById(R.id.tv_graypoint_company);
		// Math.round over 2.0 rounds halves up: when red is 33, (67 + 100) / 2 = 83.5, which gives
		// 84%.
		String mean = Math.round((100 - red + 100) / 2.0) + "%";
		assertTrue(waitFor(() -> mean.equals(company.getText().toString())));
	}
}
