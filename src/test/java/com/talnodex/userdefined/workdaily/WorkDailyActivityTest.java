package com.talnodex.userdefined.workdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.activity.PlanActivity;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.convertible.FormSteps;
import com.talnodex.report.ReportSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.workinfo.CircleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The work diary (module 53, opened from its tile on the work tab): a written diary is
 * uploaded (uplink type daily) and a second one written after it too, each once and recorded as
 * done; they are listed, and the day picked on the plan calendar lists that day's diaries.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkDailyActivityTest extends AppTestCase {

	private static final String USER = "13900000761";

	@Test
	public void writtenDiaryIsUploadedListedAndFoundByItsDay() throws Exception {
		CircleSteps.loggedIn(server, USER, true);
		ReportSteps.modulesDownloaded();
		// the work tab's tile of module 53 opens the diary
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_work).performClick();
		assertTrue(waitFor(() -> CircleSteps.find(main.findViewById(R.id.tblmain), "工作日志") != null));
		((View) CircleSteps.find(main.findViewById(R.id.tblmain), "工作日志").getParent()).performClick();
		Activity diary = ReportSteps.open(WorkDailyActivity.class);
		write(diary, "拜访三家门店，补货两单");

		assertTrue("diary uploaded", waitFor(() -> uplinks().length == 1));
		JsonObject data = JsonParser.parseString(server.store().uplinks.get(0).body).getAsJsonObject().getAsJsonObject("data");
		assertEquals(USER, data.get("deviceId").getAsString());
		assertEquals("拜访三家门店，补货两单", data.get("content").getAsString());

		diary.findViewById(R.id.rl_write_workdaily).performClick();
		write(diary, "整理周报");
		assertTrue("second diary uploaded", waitFor(() -> uplinks().length == 2));
		assertEquals("[拜访三家门店，补货两单, 整理周报]", java.util.Arrays.toString(uplinks()));
		// the work summary's records of both show them done (status "0"), not failed
		MyOperatorRecordHandler records = new MyOperatorRecordHandler(RuntimeEnvironment.getApplication());
		assertTrue("recorded as done", waitFor(() -> records.queryOperRecords("0").size() == 2));

		ListView list = (ListView) diary.findViewById(R.id.lv_workdaily);
		assertTrue("diary listed", waitFor(() -> list.getChildCount() > 0
				&& CircleSteps.find(list.getChildAt(0), "整理周报") != null));

		// the calendar opens the plan screen to pick a day, which shows that day's diaries
		diary.findViewById(R.id.top_right_calendar).performClick();
		assertTrue(AccountSteps.started(PlanActivity.class).getBooleanExtra("calendar", false));
		Intent day = new Intent(RuntimeEnvironment.getApplication(), FilterDiaryActivity.class)
				.putExtra("time", new SimpleDateFormat("MM月dd日").format(new Date()));
		ListView ofDay = (ListView) Robolectric.buildActivity(FilterDiaryActivity.class, day).setup().get().findViewById(R.id.rl_list_other);
		assertEquals(2, ofDay.getAdapter().getCount());
	}

	/** The user writes a diary and submits it, confirming the question and the result. */
	private static void write(Activity diary, String text) {
		((EditText) diary.findViewById(R.id.workdaily_content)).setText(text);
		diary.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		FormSteps.confirm(FormSteps.alert());
	}

	/** The contents of the diaries the server received, in order. */
	private String[] uplinks() {
		return server.store().uplinks.stream().filter(up -> "daily".equals(up.type))
				.map(up -> JsonParser.parseString(up.body).getAsJsonObject().getAsJsonObject("data").get("content").getAsString())
				.toArray(String[]::new);
	}
}
