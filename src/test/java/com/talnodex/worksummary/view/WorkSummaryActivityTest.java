/*
 * Checks the work summary screen against twelve stored operation records. The records are written
 * straight through MyOperatorRecordHandler, each a daily report one minute newer than the last.
 * The test then opens WorkSummaryActivity and expects a first page of ten rows, the screen title
 * and the row text. A click on the list footer should bring all twelve rows, and the first row
 * should open a dialog holding the newest record's submitted field.
 */
package com.talnodex.worksummary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.FormSteps;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.talnodex.fuda.salemap.R;

/** The work summary lists the operation records, newest first, ten at a time. */
@RunWith(RobolectricTestRunner.class)
public class WorkSummaryActivityTest extends AppTestCase {

	/**
	 * Each test starts from a stored trial account instead of a login through the screen: account
	 * 13900000015, login mode 1 (the mode CircleSteps.loggedIn waits for when the account is not
	 * paid) and freshly made databases.
	 */
	@Before
	public void trialAccountLoggedIn() {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount("13900000015");
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
		FormSteps.freshDatabases();
	}

	@Test
	public void operationRecordsAreListedPageByPageAndOpenTheirDetail() throws Exception {
		// twelve saves of the daily report, as the forms record them
		MyOperatorRecordHandler records = new MyOperatorRecordHandler(RuntimeEnvironment.getApplication());
		// Starting an hour back keeps every creation time in the past: record i gets start + i
		// minutes, so record 12 is the newest at start + 720000 ms.
		long start = System.currentTimeMillis() - 3600000L;
		for (int i = 1; i <= 12; i++) {
			// The item's value and infoValue carry the text "第i次巡店", which the detail check looks
			// for later for i = 12.
			String xml = "<module id=\"581\" parentModulesId=\"58\" type=\"cus_module\" actionType=\"add\" name=\"日常上报\">"
					+ "<item id=\"5812\" type=\"tsEditText\" value=\"第" + i + "次巡店\" original=\"{&quot;text&quot;:&quot;主题&quot;}\" infoValue=\"第" + i + "次巡店\"/></module>";
			MyOperatorRecord record = new MyOperatorRecord();
			record.setContent("日常上报");
			record.setCreatetime(String.valueOf(start + i * 60000L));
			record.setRecordsId(String.valueOf(i));
			record.setType("2");
			record.setFunctionType("581");
			// The form XML travels as a JSON string under params.tsclientdata, so the detail
			// dialog has fields to show.
			record.setRequestData(new JSONObject().put("params", new JSONObject().put("tsclientdata", xml)).toString());
			records.insertOperRecords(record);
		}

		WorkSummaryActivity summary = Robolectric.buildActivity(WorkSummaryActivity.class).setup().get();
		ListView list = (ListView) summary.findViewById(R.id.xListView);
		// Polls until the adapter is set and shows the first page, ten of the twelve records.
		assertTrue(waitFor(() -> list.getAdapter() != null && count(list) == 10));
		assertEquals("工作总结", ((TextView) summary.findViewById(R.id.top_activity_name)).getText().toString());
		assertEquals("日常上报, 查看详情", content(list, 0));

		// A click on the footer hint asks for the next page, which holds the remaining two
		// records, so the count grows from 10 to 12.
		summary.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		assertTrue(waitFor(() -> count(list) == 12));

		// the newest record opens its detail: the submitted fields
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertNotNull(detail);
		assertNotNull(FormSteps.row(detail.getWindow().getDecorView(), "第12次巡店"));
	}

	/**
	 * The list's adapter counts its footer views as well, so they are subtracted to leave the
	 * record rows; with one footer, an adapter count of 11 gives 10.
	 */
	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * The row is built fresh with no view to reuse, so the text comes straight from the adapter's
	 * data at that position.
	 */
	private static String content(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
	}
}
