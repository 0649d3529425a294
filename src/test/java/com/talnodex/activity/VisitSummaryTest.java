/*
 * Checks the team visit summary and the visit ranking, both reached from the visit card in the
 * main screen's report list. The server holds three visits from yesterday (two by the colleague,
 * one by the owner) and one by the colleague today. The test reads the per-day averages on the
 * summary screen. It then opens the ranking, picks the second option of its menu, and checks both
 * rows in order.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.report.ReportSteps;
import com.talnodex.report.view.ChartHorizontalScrollView;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import cn.talnodex.fuda.salemap.R;

/** The visit summary of the team and the visit ranking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VisitSummaryTest extends AppTestCase {

	@Test
	public void yesterdaysVisitsPerDayAndTheRanking() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		Calendar noon = Calendar.getInstance();
		// Setting noon keeps the visit an hour later within yesterday.
		noon.add(Calendar.DAY_OF_MONTH, -1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		long yesterday = noon.getTimeInMillis();
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", yesterday);
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C2", yesterday + 3600000);
		ReportSteps.visit(server, ReportSteps.OWNER, "C1", yesterday);
		// A visit made today, which yesterday's figures must leave out.
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C3", System.currentTimeMillis());
		ReportSteps.sync("v30_md_organization");

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView cards = (ListView) main.findViewById(R.id.report_lsv);
		assertTrue(waitFor(() -> ReportSteps.texts(cards).contains("客户拜访")));
		for (int i = 0; i < cards.getChildCount(); i++) {
			// Clicking the chart of the card starting 客户拜访 starts the summary screen that
			// ReportSteps.open builds.
			if (ReportSteps.texts(cards.getChildAt(i)).startsWith("客户拜访")) {
				((ChartHorizontalScrollView) cards.getChildAt(i).findViewById(R.id.openview_bottom)).getChartView().performClick();
			}
		}
		VisitCollectChartActivity summary = ReportSteps.open(VisitCollectChartActivity.class);
		summary.findViewById(R.id.tv_location_refresh).performClick();
		// yesterday: three visits on two people's working days
		TextView perDay = (TextView) summary.findViewById(R.id.tv_visitpoint_dept);
		// Three visits over two people's days: 3 / 2 = 1.5, for the department and the company
		// alike.
		assertTrue(waitFor(() -> "1.5".equals(perDay.getText().toString())));
		assertEquals("1.5", ((TextView) summary.findViewById(R.id.tv_visitpoint_company)).getText().toString());
		summary.findViewById(R.id.gray_btn).performClick();
		VisitChartActivity ranking = ReportSteps.open(VisitChartActivity.class);
		ranking.findViewById(R.id.tv_location_menu).performClick();
		waitFor(() -> ranking.findViewById(R.id.tv_menu_confirm) != null);
		ranking.findViewById(R.id.radioGroup1_radio2).performClick();
		ranking.findViewById(R.id.tv_menu_confirm).performClick();
		ListView table = (ListView) ranking.findViewById(R.id.lv_visitranking);
		assertTrue(waitFor(() -> table.isShown() && table.getChildCount() == 2));
		// 李四 ranks first with 2, not 3, so today's visit is not counted; 王经理 follows with 1.
		assertEquals("李四\n测试企业\n2\n王经理\n测试企业\n1\n", ReportSteps.texts(table));
	}
}
