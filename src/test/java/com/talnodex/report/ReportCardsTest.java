package com.talnodex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.exreport.view.LocationActivityEx;
import com.talnodex.report.view.ChartHorizontalScrollView;
import com.talnodex.service.AutoReportSyncService;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.talnodex.fuda.salemap.R;

/** The report cards of tab 0, from the tables the report sync fills; pull to refresh and the background report sync; a card opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReportCardsTest extends AppTestCase {

	@Test
	public void cardsShowTheTeamAndRefreshAndOpenTheirScreens() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		ReportSteps.position(server, ReportSteps.COLLEAGUE, System.currentTimeMillis(), "gps", 117.02, 36.66);
		ReportSteps.customer(server, "C1", "泉城超市", "");
		ReportSteps.sync("v30_md_organization", "v30_md_customer");

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.report_lsv);
		// the colleague is located by GPS (red), the owner has no position (grey)
		assertTrue(waitFor(() -> card(list, "随时定位").contains("红点 \n1\n蓝点 \n0\n灰点 \n1")));
		assertTrue(card(list, "客户总量-全部").contains("月净增客户: 1"));

		// a colleague adds a customer; pulling the list down syncs the reports again
		ReportSteps.customer(server, "C2", "历下批发部", "");
		((PtrFrameLayout) main.findViewById(R.id.report_ptr)).startOnRefresh();
		assertTrue(waitFor(() -> card(list, "客户总量-全部").contains("月净增客户: 2")));

		// the colleague begins a visit; the background report sync brings it to the open tab
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", System.currentTimeMillis());
		Robolectric.buildService(AutoReportSyncService.class).create().startCommand(0, 1);
		assertTrue(card(list, "客户拜访").contains("人均拜访:0.0"));
		assertTrue(waitFor(() -> card(list, "客户拜访").contains("人均拜访:1.0")));

		// the location card's chart opens the staff positions
		View row = row(list, "随时定位");
		((ChartHorizontalScrollView) row.findViewById(R.id.openview_bottom)).getChartView().performClick();
		assertEquals(LocationActivityEx.class.getName(), AccountSteps.started(LocationActivityEx.class).getComponent().getClassName());
	}

	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ReportSteps.texts(list.getChildAt(i)).startsWith(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String card(ListView list, String title) {
		View row = row(list, title);
		return row == null ? "" : ReportSteps.texts(row);
	}
}
