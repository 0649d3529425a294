package com.talnodex.userdefined.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixnofen.push.service.PushService;
import com.talnodex.config.ClassManager;
import com.talnodex.convertible.FormSteps;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.workinfo.CircleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;


/**
 * Job 2, notices (module 27): a notice the enterprise published reaches the list by the sync;
 * opening it shows its text, marks it read and reports the read status through the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends AppTestCase {

	@Test
	public void syncedNoticeIsListedAndOpeningItMarksItRead() throws Exception {
		CircleSteps.loggedIn(server, "13900000721", true);
		JsonObject notice = new JsonObject();
		notice.addProperty("code", "N1");
		notice.addProperty("noticeTitle", "五一放假通知");
		notice.addProperty("noticeContent", "5月1日至3日放假");
		notice.addProperty("noticeType", "notice");
		notice.addProperty("noticeSendTime", String.valueOf(System.currentTimeMillis() - 60000));
		server.store().addRow("noticeTitle", null, notice);
		CircleSteps.sync("ixnofen_notice_tb");

		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass("27");
		Activity screen = Robolectric.buildActivity(module).setup().get();
		ListView list = (ListView) screen.findViewById(cn.talnodex.fuda.salemap.R.id.publize_list);
		assertTrue("notice listed", waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1));
		assertTrue(CircleSteps.find(list.getChildAt(0), "五一放假通知") != null);
		NoticeDataManager db = new NoticeDataManager(screen);
		assertEquals(1, db.getUnReadNotice());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertActivity shown = FormSteps.alert();
		assertEquals("5月1日至3日放假", FormSteps.message(shown));
		assertEquals(0, db.getUnReadNotice());
		Intent status = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), status.getComponent().getClassName());
		assertEquals("talnodex.intent.action.pushService.clientSend", status.getAction());
		assertEquals("N1", status.getStringExtra("pushService_key_msg_code"));
		assertEquals("30", status.getStringExtra("pushService_key_msg_status"));
	}

	/** A notice pushed to this phone shows a notification that counts the unread notices. */
	@Test
	public void pushedNoticeIsCountedInTheNotification() throws Exception {
		CircleSteps.loggedIn(server, "13900000722", true);
		Context app = RuntimeEnvironment.getApplication();
		String notice = "{\"code\":\"N2\",\"noticeTitle\":\"盘点通知\",\"noticeContent\":\"月底盘点\",\"noticeType\":\"notice\","
				+ "\"noticeSendTime\":\"" + System.currentTimeMillis() + "\"}";
		// the push service hands each message it receives to the app's receiver as this broadcast
		app.sendBroadcast(new Intent("talnodex.intent.action.MESSAGE_RECEIVE")
				.putExtra("pushMessageBaseReceiver_key_topicName", "notice/" + AccountSteps.DEVICE_ID)
				.putExtra("pushMessageBaseReceiver_key_message", notice.getBytes(StandardCharsets.UTF_8)));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> Shadows.shadowOf(nm).getNotification(1) != null));
		Notification shown = Shadows.shadowOf(nm).getNotification(1);
		assertEquals("消息提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您有1条未读公告", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
