package com.talnodex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbar.map.MapRenderer;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.report.model.VisitInfo;
import com.talnodex.report.view.ListHeaderView;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.talnodex.fuda.salemap.R;

/** The old visit report (module 57) and its location screen, answered by the report service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowImplicitServices.class)
public class OldVisitReportTest extends AppTestCase {

	@Test
	public void visitReportOfTheTeamThenAColleaguesPosition() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		long now = System.currentTimeMillis();
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", now - 2000);
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C2", now - 1000);
		ReportSteps.visit(server, ReportSteps.OWNER, "C1", now - 1000);
		ReportSteps.position(server, ReportSteps.COLLEAGUE, now - 30000, "gps", 117.02, 36.66);
		ReportSteps.modulesDownloaded();

		VisitActivity report = openFromTheWorkTab();
		// the service answers from the local tables: nothing synced yet
		assertEquals(1, ReportSteps.runStartedServices());
		TextView tip = (TextView) report.findViewById(R.id.report_updatetime_tip);
		assertTrue(waitFor(() -> "暂无拜访记录".equals(tip.getText().toString())));

		// refreshing syncs this month's visits: 3 visits on 2 working days, the colleague's 2 on 1
		report.findViewById(R.id.top_right_btn_refesh).performClick();
		ReportSteps.runStartedServices();
		ListView list = (ListView) report.findViewById(R.id.listview_visit);
		assertTrue(waitFor(() -> ReportSteps.texts(list).contains("李四")));
		String shown = ReportSteps.texts(list);
		assertTrue(shown, shown.contains("测试企业\n日均拜访: 1.5\n"));
		assertTrue(shown, shown.contains("李四\n日均拜访: 2.0\n"));

		// the colleague's position: the one the report tab synced, then refreshed from the server
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ReportSteps.texts(list.getChildAt(i)).startsWith("李四")) {
				row = list.getChildAt(i);
			}
		}
		row.findViewById(R.id.imageview_visit_location).performClick();
		LocationActivity where = ReportSteps.open(LocationActivity.class);
		ReportSteps.runStartedServices();
		MapRenderer map = ((MyMapView) where.findViewById(R.id.bmapView)).getMapRenderer();
		View progress = where.findViewById(R.id.location_progress);
		assertTrue(waitFor(() -> map.getAnnotations().size() == 1 && progress.getVisibility() == View.GONE));
		// once the screen has loaded (what it asked for meanwhile has run), refresh asks once more
		ReportSteps.runStartedServices();
		where.findViewById(R.id.top_right_btn_refesh).performClick();
		assertEquals(1, ReportSteps.runStartedServices());
		assertTrue(waitFor(() -> progress.getVisibility() == View.GONE));
		assertEquals(1, map.getAnnotations().size());
		assertTrue(((TextView) where.findViewById(R.id.report_updatetime_tip)).getText().toString().startsWith("更新时间："));
	}

	@Test
	public void changingTheOrderHasSortedTheRowsWhenTheTapReturns() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		long now = System.currentTimeMillis();
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", now - 2000);
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C2", now - 1000);
		ReportSteps.visit(server, ReportSteps.OWNER, "C1", now - 1000);
		ReportSteps.modulesDownloaded();
		VisitActivity report = openFromTheWorkTab();
		ReportSteps.runStartedServices();
		report.findViewById(R.id.top_right_btn_refesh).performClick();
		ReportSteps.runStartedServices();
		ListView list = (ListView) report.findViewById(R.id.listview_visit);
		assertTrue(waitFor(() -> ReportSteps.texts(list).contains("李四")));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<VisitInfo> rows = ((VisitListViewAdapter) adapter.getWrappedAdapter()).getData();
		// the rows come sorted by daily visits, ascending: the owner's 1.0 before the colleague's 2.0
		assertTrue(waitFor(() -> "王经理,李四".equals(rows.get(0).getName() + "," + rows.get(1).getName())));

		// a second tap on the daily-visits column turns the order round before the tap returns
		for (int i = 0; i < adapter.getHeadersCount(); i++) {
			if (adapter.getView(i, null, list) instanceof ListHeaderView) {
				((ViewGroup) adapter.getView(i, null, list)).getChildAt(0).performClick();
			}
		}
		assertEquals("李四,王经理", rows.get(0).getName() + "," + rows.get(1).getName());
	}

	/** The work tab's 拜访统计 tile opens the report. */
	private static VisitActivity openFromTheWorkTab() throws Exception {
		ReportSteps.tapOnTheWorkTab("拜访统计");
		return ReportSteps.open(VisitActivity.class);
	}
}
