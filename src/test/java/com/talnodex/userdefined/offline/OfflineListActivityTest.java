/*
 * Checks that the offline list shows only unsent data. A first screen, built over an empty table,
 * must show the no-record tip. Two daily-report rows are then written straight into the local
 * table, and a second screen must list exactly one entry, with the title, type and time of the
 * unsent row. Each test starts from a logged-out state with a trial account set and fresh
 * databases.
 */
package com.talnodex.userdefined.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.FormSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.db.DbOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

/** The offline list shows what is still waiting to be sent, per kind of data. */
@RunWith(RobolectricTestRunner.class)
public class OfflineListActivityTest {

	/**
	 * Logs out first so that the account and login mode written next land on a cleared state. The
	 * databases are reset after the account is set.
	 */
	@Before
	public void trialAccountLoggedIn() {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount("13900000017");
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
		FormSteps.freshDatabases();
	}

	@Test
	public void listsTheDataNotSentYet() {
		// Built before any row exists, so the tip must become visible for an empty queue.
		OfflineListActivity empty = Robolectric.buildActivity(OfflineListActivity.class).setup().get();
		assertTrue(AppTestCase.waitFor(() -> empty.findViewById(R.id.offline_no_record_tips).getVisibility() == View.VISIBLE));

		// a daily report that could not be sent (-1) and one that was (0)
		DbOperator db = DbOperator.getInstance(RuntimeEnvironment.getApplication());
		db.insertSql("ixnofen_workdaily_tb", null, daily("2026-03-01 18:00:00", "-1"));
		db.insertSql("ixnofen_workdaily_tb", null, daily("2026-03-02 18:00:00", "0"));

		// A new screen is built so that it reads the table with both rows already present.
		OfflineListActivity offline = Robolectric.buildActivity(OfflineListActivity.class).setup().get();
		ListView list = (ListView) offline.findViewById(R.id.offline_listview);
		assertTrue(AppTestCase.waitFor(() -> list.getAdapter() != null));
		// One entry, not two: the row flagged 0 is left out.
		assertEquals(1, list.getAdapter().getCount());
		// Asks the adapter for the row view directly, so the check does not depend on the list's
		// layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("工作日志", text(row, R.id.title_lable));
		assertEquals("工作日报", text(row, R.id.offline_type));
		// The time is the renderTime of the row flagged -1, which identifies the listed entry.
		assertEquals("2026-03-01 18:00:00", text(row, R.id.offline_time));
	}

	/**
	 * Builds a daily-report row with only content, renderTime and the offline flag set. Any other
	 * columns are left to the table's defaults.
	 */
	private static ContentValues daily(String renderTime, String offline) {
		ContentValues cv = new ContentValues();
		cv.put("content", "今日拜访三家客户");
		cv.put("renderTime", renderTime);
		cv.put("off_line_identification", offline);
		return cv;
	}

	/**
	 * Throws if the id is missing from the row or is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
