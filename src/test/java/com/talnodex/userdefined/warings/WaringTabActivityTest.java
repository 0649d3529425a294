/*
 * Exercises the warning module against the test server, with shadows that run real tab hosts and
 * embedded activities. The first test seeds an organization and a warning issued by the manager,
 * logs the user in, opens module 1000 through ClassManager and replies, then finds the reply in
 * the server's warning row and in the manager's issued-notice sync. The other tests reach the
 * issue screen through the location or visit charts. There, rangeSet carries a value through the
 * range screen and back as a result, and the tests check the threshold text, the receiver count
 * and the sent warning, and that no activity starts after the voice timeout once the screen is
 * gone.
 */
package com.talnodex.userdefined.warings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.activity.GPSCollectChartActivity;
import com.talnodex.activity.GrayChatActivity;
import com.talnodex.activity.VisitChartActivity;
import com.talnodex.activity.VisitCollectChartActivity;
import com.talnodex.config.ClassManager;
import com.talnodex.convertible.FormSteps;
import com.talnodex.convertible.ShadowEmbeddedActivities;
import com.talnodex.convertible.ShadowRealTabs;
import com.talnodex.exreport.view.LocationActivityEx;
import com.talnodex.report.ReportSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.workinfo.CircleSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import cn.talnodex.fuda.salemap.R;

/**
 * Warnings (module 1000): a warning the manager issued to the user is listed under
 * "接收"; the user's reply reaches the server and is among the replies the manager syncs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEmbeddedActivities.class, ShadowRealTabs.RealTabActivity.class,
		ShadowRealTabs.RealTabHost.class, ShadowRealTabs.RealTabSpec.class})
public class WaringTabActivityTest extends AppTestCase {

	// The user who receives and answers the warning.
	private static final String ME = "13900000781";
	// The manager whose device issues the warning and later syncs the reply.
	private static final String MANAGER = "13900000782";

	@Test
	public void receivedWarningIsListedAndAnswered() throws Exception {
		// The manager is registered so the warning below can be posted from that device.
		AccountSteps.register(server, MANAGER, "secret2");
		// Department D1 has no parent and no device; the last two arguments are the isOwner and
		// isEmployee flags, both 0 here.
		organization("D1", "", "销售一部", "", "0", "0");
		// E1 is the manager under D1, flagged as owner and employee; E2 is the user, an employee
		// only, and is the code the warning targets.
		organization("E1", "D1", "王经理", MANAGER, "1", "1");
		organization("E2", "D1", "测试员", ME, "0", "1");
		// the manager's phone issues a location warning to E2 (as IssueWaringActivity sends it)
		String id = String.valueOf(System.currentTimeMillis());
		// Posted from the manager's device with an id made from the current time in milliseconds;
		// the data array names E2 as the only receiver.
		CircleSteps.post(server, "downlinkdata/downlink.do", "downlinkReqStr", new JSONObject().put("type", "warningSender")
				.put("noticeType", 1).put("responseType", 1).put("id", id).put("deviceId", MANAGER)
				.put("content", "本周定位点偏少").put("grayRange", 20).put("pointType", 1).put("warningType", 0)
				.put("data", new JSONArray().put(new JSONObject().put("code", "E2").put("isReceiver", 0))));
		CircleSteps.loggedIn(server, ME, true);
		// The organization rows seeded above reach the device here; the sender name checked below
		// is E1's.
		CircleSteps.sync("v30_md_organization");

		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass("1000");
		TabActivity tabs = (TabActivity) Robolectric.buildActivity(module).setup().get();
		// The current tab's view belongs to the embedded received-list activity, so its context is
		// that activity.
		Activity received = (Activity) tabs.getTabHost().getCurrentView().getContext();
		ListView list = (ListView) received.findViewById(R.id.waring_receive_list);
		// Rows load asynchronously, so the test polls until the first child shows the warning type
		// prefix followed by the content.
		assertTrue("warning listed", waitFor(() -> list.getChildCount() > 0
				&& CircleSteps.find(list.getChildAt(0), "定位警告:本周定位点偏少") != null));
		assertTrue(CircleSteps.find(list.getChildAt(0), "王经理") != null);

		// Tapping the first row starts the location reply screen, which is built from that started
		// intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = AccountSteps.started(WaringLocationReplyActivity.class);
		Activity reply = Robolectric.buildActivity(WaringLocationReplyActivity.class, open).setup().get();
		((EditText) reply.findViewById(R.id.waring_content_et)).setText("收到，本周补上");
		// The top-right text submits the typed reply.
		reply.findViewById(R.id.top_right_text).performClick();

		// The reply is stored inside the single warning row on the server, so its replies array
		// grows to one.
		assertTrue("reply kept", waitFor(() -> warning().getAsJsonArray("replies").size() == 1));
		JsonObject answer = warning().getAsJsonArray("replies").get(0).getAsJsonObject();
		assertEquals("E2", answer.get("code").getAsString());
		assertEquals("收到，本周补上", answer.get("content").getAsString());
		// the manager's sync of issued warnings carries the reply
		JSONObject issued = CircleSteps.post(server, "downlinkdata/downlink.do", "downlinkReqStr",
				new JSONObject().put("type", "issueNotice").put("deviceId", MANAGER).put("lastUpdateTime", ""));
		// The first issued notice in the manager's sync carries the reply's employee code and
		// content, and its unread-employee field is empty.
		JSONObject mine = issued.getJSONArray("data").getJSONObject(0);
		assertEquals("E2", mine.getString("reEmployeeCode"));
		assertEquals("收到，本周补上", mine.getString("reContent"));
		assertEquals("", mine.getString("unReadEmployeeCode"));
	}

	/** The grey-rate threshold typed after the field's "0" (as "05") is kept as 5 and shown on the warning screen. */
	@Test
	public void greyRateTypedAfterTheZeroIsKept() throws Exception {
		toLocationWarning();
		IssueWaringActivity issue = ReportSteps.open(IssueWaringActivity.class);
		// The field starts with 0, so typing after it gives 05; the label must then read 5.
		rangeSet(issue, "05");
		assertEquals("灰点率大于5%", ((TextView) issue.findViewById(R.id.waring_rote_range)).getText().toString());
	}

	/** Leaving the warning screen while the voice input waits for its result: no "无法识别" alert 20 s later. */
	@Test
	public void voiceTimeoutEndsWithTheScreen() throws Exception {
		toLocationWarning();
		// The controller is kept so the screen can later be taken through pause, stop and destroy.
		ActivityController<IssueWaringActivity> issue = Robolectric.buildActivity(IssueWaringActivity.class,
				AccountSteps.started(IssueWaringActivity.class)).setup();
		View voice = issue.get().findViewById(R.id.xunfei_btn);
		// A touch down at (1, 1) starts voice input; with no speech service an alert appears and
		// is confirmed before the touch is released.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		FormSteps.confirm(FormSteps.alert()); // no speech service here
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Top-left back asks for confirmation; once it is confirmed, the controller pauses, stops
		// and destroys the activity.
		issue.get().findViewById(R.id.top_left_Btn).performClick();
		FormSteps.confirm(FormSteps.alert());
		issue.pause().stop().destroy();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Discards every activity started so far, so that only one started after the wait is
		// caught.
		while (app.getNextStartedActivity() != null) {
		}
		// A real sleep past the 20-second voice timeout, then idling the main looper runs anything
		// posted for it; any activity started then fails the assertNull.
		Thread.sleep(21000);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getNextStartedActivity());
	}

	/** A visit limit raised from no colleague under it to one lets the visit warning go to that colleague. */
	@Test
	public void visitWarningGoesToTheReceiversOfTheRaisedLimit() throws Exception {
		// The owner is logged in and a colleague is registered so that the visit warning has
		// someone to reach.
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		ReportSteps.sync("v30_md_organization");
		VisitCollectChartActivity summary = Robolectric.buildActivity(VisitCollectChartActivity.class).setup().get();
		summary.findViewById(R.id.tv_location_refresh).performClick();
		// Refreshing sets the department's visit count to 0 before the chart is opened.
		assertTrue(waitFor(() -> "0".equals(((TextView) summary.findViewById(R.id.tv_visitpoint_dept)).getText().toString())));
		summary.findViewById(R.id.gray_btn).performClick();
		ReportSteps.open(VisitChartActivity.class).findViewById(R.id.tv_location_warning).performClick();
		IssueWaringActivity issue = ReportSteps.open(IssueWaringActivity.class);
		TextView receivers = (TextView) issue.findViewById(R.id.issued_waring_receiver);
		// With the initial limit no colleague qualifies, so the receiver label starts at 0.
		assertTrue(waitFor(() -> "接收人(0)".equals(receivers.getText().toString())));
		// Raising the limit to 1 brings the registered colleague under it, so the count becomes 1.
		rangeSet(issue, "1");
		assertEquals("接收人(1)", receivers.getText().toString());
		issue.findViewById(R.id.top_right_btn).performClick();
		// Exactly one warning row, addressed to the colleague, shows that the send used the raised
		// limit's receivers.
		assertTrue("warning sent", waitFor(() -> server.store().rows("warning", null, 0).size() == 1));
		assertEquals(ReportSteps.COLLEAGUE, warning().getAsJsonArray("receivers").get(0).getAsJsonObject().get("code").getAsString());
	}

	/** Taps the warning's range and sets it to that value on the range screen. */
	private static void rangeSet(IssueWaringActivity issue, String value) {
		// The range screen is started for a result; the test runner only records the request, so
		// the test builds that screen from the recorded intent.
		issue.findViewById(R.id.waring_rote_range).performClick();
		Intent toRange = Shadows.shadowOf(issue).getNextStartedActivityForResult().intent;
		WaringRangeActivity range = Robolectric.buildActivity(WaringRangeActivity.class, toRange).setup().get();
		((EditText) range.findViewById(R.id.waring_range_receiver_tv)).setText(value);
		range.findViewById(R.id.top_right_btn).performClick();
		// The range screen's result code and intent are delivered to the issue screen by hand,
		// which updates its range text and receivers as a device would.
		Shadows.shadowOf(issue).receiveResult(toRange, Shadows.shadowOf(range).getResultCode(), Shadows.shadowOf(range).getResultIntent());
	}

	/** The owner opens the location summary's grey chart and taps its warning button. */
	private void toLocationWarning() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.sync("v30_md_organization");
		LocationActivityEx map = Robolectric.buildActivity(LocationActivityEx.class).setup().get();
		map.findViewById(R.id.btn_menu_or_calendar).performClick();
		// The menu button shows a popup window; its summary row opens the location summary chart.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.location_summary_ll).performClick();
		ReportSteps.open(GPSCollectChartActivity.class).findViewById(R.id.gray_btn).performClick();
		ReportSteps.open(GrayChatActivity.class).findViewById(R.id.tv_location_warning).performClick();
	}

	// Assumes at least one warning row: get(0) throws when the store holds none, so callers first
	// wait for one.
	private JsonObject warning() {
		return server.store().rows("warning", null, 0).get(0).getAsJsonObject();
	}

	private void organization(String code, String parent, String name, String device, String owner, String employee) {
		JsonObject o = new JsonObject();
		// Ids are positions counted from 1: the number of existing organization rows plus one, so
		// the third row added gets id 3.
		o.addProperty("id", String.valueOf(server.store().rows("uSyncOrganization", null, 0).size() + 1));
		o.addProperty("code", code);
		o.addProperty("parentCode", parent);
		o.addProperty("name", name);
		o.addProperty("deviceId", device);
		o.addProperty("isOwner", owner);
		o.addProperty("isEmployee", employee);
		// Every seeded row gets status 0.
		o.addProperty("status", "0");
		server.store().addRow("uSyncOrganization", null, o);
	}
}
