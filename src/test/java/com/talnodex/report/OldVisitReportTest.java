package com.talnodex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.talnodex.fuda.salemap.R;

/** Job 8: the old visit report (module 57) and its location screen, answered by the report service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OldVisitReportTest extends AppTestCase {

	@Test
	public void visitReportOfTheTeamThenAColleaguesPosition() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		long now = System.currentTimeMillis();
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", now - 120000);
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C2", now - 60000);
		ReportSteps.visit(server, ReportSteps.OWNER, "C1", now - 60000);
		ReportSteps.position(server, ReportSteps.COLLEAGUE, now - 30000, "gps", 117.02, 36.66);
		ReportSteps.modulesDownloaded();

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_work).performClick();
		TableLayout grid = (TableLayout) main.findViewById(R.id.tblmain);
		assertTrue(waitFor(() -> tile(grid, "拜访统计") != null));
		((View) tile(grid, "拜访统计").getParent()).performClick();
		VisitActivity report = ReportSteps.open(VisitActivity.class);
		ReportSteps.runStartedServices();
		waitFor(() -> false);
		System.out.println("VISIT0 " + ReportSteps.texts(report.getWindow().getDecorView()));

		report.findViewById(R.id.top_right_btn_refesh).performClick();
		ReportSteps.runStartedServices();
		waitFor(() -> false);
		System.out.println("VISIT1 " + ReportSteps.texts(report.getWindow().getDecorView()));
	}

	private static TextView tile(TableLayout grid, String text) {
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView tile = (TextView) row.getChildAt(c).findViewById(R.id.modules_id);
				if (tile != null && text.equals(tile.getText().toString())) {
					return tile;
				}
			}
		}
		return null;
	}
}
