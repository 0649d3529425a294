/*
 * Robolectric tests for the two work-history screens, run against the fake server that AppTestCase
 * provides. The @Before step logs in, puts two work types and one dictionary entry on the server
 * and syncs them, so the history rows' "type" and "desc" codes can be resolved to names. The first
 * test seeds rows of two types, starts a refresh by hand and expects only the survey row in the
 * list. The second test syncs one visit itself and opens the screen that ClassManager maps to
 * "8901", which must show a day header followed by that visit.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.talnodex.activity.MarketSurveyActivity;
import com.talnodex.config.ClassManager;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.talnodex.fuda.salemap.R;

/** Work history by type (market survey, 8902): the records of that type, refreshed from the server. */
@RunWith(RobolectricTestRunner.class)
public class WorkHistoryTest extends AppTestCase {

	@Before
	public void workTypesSynced() throws Exception {
		CustomerSteps.loggedIn(server);
		// Work type 1 links its name to content code T2, which the survey rows carry; type 2 with
		// T3 gives a row of another type that the survey list has to leave out.
		CustomerSteps.row(server, "workType", "id", "1", "code", "P1", "name", "市场调查", "work_content", "T2");
		CustomerSteps.row(server, "workType", "id", "2", "code", "P2", "name", "市场推广", "work_content", "T3");
		// Each history row's "desc" of W1 points at this entry under the work_desc parent.
		CustomerSteps.row(server, "dictionary", "id", "1", "code", "W1", "text", "走访市场", "parentCode", "work_desc");
		// Only these two tables are synced here; the first test relies on its refresh to bring the
		// history rows.
		CustomerSteps.sync("v30_bd_plan_item", "v30_md_ent_dictionary");
	}

	@Test
	public void refreshShowsOnlyTheSurveys() {
		// H1 is of type T2 and carries the agency and farmer counts that the list row prints; H2
		// is of type T3.
		CustomerSteps.row(server, "historyList", "id", "1", "code", "H1", "type", "T2", "date", "1765900800000",
				"address", "章丘区", "agencyNum", "2", "farmerNum", "5", "desc", "W1");
		CustomerSteps.row(server, "historyList", "id", "2", "code", "H2", "type", "T3", "date", "1765900800000",
				"address", "长清区", "desc", "W1");
		// setup() takes the activity through create, start and resume. The refresh below is
		// started by calling the screen's own pull-to-refresh listener with its frame, as a pull
		// gesture would.
		MarketSurveyActivity surveys = Robolectric.buildActivity(MarketSurveyActivity.class).setup().get();
		ListView list = (ListView) surveys.findViewById(R.id.xListView);
		((PtrFrameLayout.OnPtrRefreshListener) surveys).onRefreshBegin(
				(PtrFrameLayout) surveys.findViewById(R.id.xListView_ptr));

		// waitFor polls until the adapter holds exactly one row, so a list that also showed the T3
		// row fails here.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		String row = CustomerSteps.texts(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("章丘区") && row.contains("经销商:2") && row.contains("养殖户:5"));
		// A sync that succeeded shows no network-error alert: the last dialog is the dismissed progress.
		Dialog last = ShadowDialog.getLatestDialog();
		// A null latest dialog also passes, since then no alert was shown at all.
		assertTrue(last == null || !last.isShowing());
	}

	/** Work history by visits (module 8901): the day's header, then each farmer or agency visit of that day. */
	@Test
	public void visitHistoryShowsTheDayThenItsVisits() {
		// Work type 3 maps content code T5 to the visit's name, and customer F1 gives the farm
		// name that the visit row shows.
		CustomerSteps.row(server, "workType", "id", "3", "code", "P3", "name", "拜访养殖户", "work_content", "T5");
		CustomerSteps.customer(server, "F1", "王家猪场");
		// Start and end are one hour apart (1765861200000 − 1765857600000 = 3600000 ms), and the
		// row's date is the same instant as its start.
		CustomerSteps.row(server, "historyList", "id", "3", "code", "H3", "customer_code", "F1", "type", "T5",
				"date", "1765857600000", "startTime", "1765857600000", "endTime", "1765861200000", "desc", "W1");
		// This test syncs the history table itself, because it does not refresh the 8901 screen by
		// hand.
		CustomerSteps.sync("v30_bd_plan_item", "v30_md_customer", "ixnofen_workplan_history");
		@SuppressWarnings("unchecked")
		Activity visits = Robolectric.buildActivity((Class<? extends Activity>) ClassManager.getExeClass("8901")).setup().get();
		ListView list = (ListView) visits.findViewById(R.id.xListViewVisitHistory);

		// Two rows: index 0 is the day header and index 1 the one visit.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		// The header view holds only the day text and a newline, with no other label.
		assertEquals("12.16\n", CustomerSteps.texts(list.getAdapter().getView(0, null, list)));
		String visit = CustomerSteps.texts(list.getAdapter().getView(1, null, list));
		assertTrue(visit, visit.contains("拜访养殖户") && visit.contains("王家猪场"));
	}
}
