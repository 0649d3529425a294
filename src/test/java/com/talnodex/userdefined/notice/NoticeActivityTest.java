/*
 * Checks notice delivery from server to screen. The server holds a colleague account and two
 * notices, the user logs in, and the push service is started. The test then waits until the notice
 * database holds two unread notices and notification 1 shows their count. It opens the class
 * mapped to module "27", waits for both rows and clicks the first notice's row. Finally it checks
 * the shown text, the unread count falling to one, and the status intent sent to PushService. The
 * push field is shared with the @After hook, which destroys the service whatever the test's
 * outcome.
 */
package com.talnodex.userdefined.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.ixnofen.push.service.PushService;
import com.talnodex.config.ClassManager;
import com.talnodex.convertible.FormSteps;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.im.ImTestCase;
import com.talnodex.im.MessagesSteps;
import com.talnodex.standin.server.PushArea;
import com.talnodex.workinfo.CircleSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;



/**
 * Notices (module 27): notices come only by push (the notice topic; the sync does not ask
 * for them). Two notices the back office published before the login reach the list once the push
 * service subscribes, with a notification that counts them; opening one shows its text, marks it
 * read and reports the read status
 * through the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends ImTestCase {

	/**
	 * Set only once pushService returns, so it stays null if the test fails earlier.
	 */
	private PushService push;

	@After
	public void stopPush() {
		// Guards the case where the test failed before the service was started, leaving nothing to
		// destroy.
		if (push != null) {
			push.onDestroy();
		}
	}

	@Test
	public void noticesHeldByTheServerAreListedAfterLoginAndOpeningOneMarksItRead() throws Exception {
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, "13900000721", "张三");
		// Both notices are stored on the server before login, so they are already held when the
		// push service subscribes.
		PushArea.of(server).notice("五一放假通知", "5月1日至3日放假");
		PushArea.of(server).notice("安全生产月", "六月为安全生产月");
		MessagesSteps.loggedIn(server, "13900000721");
		push = MessagesSteps.pushService(server);

		NoticeDataManager db = new NoticeDataManager(RuntimeEnvironment.getApplication());
		// Delivery is asynchronous, so this polls. Two unread means both notices were stored and
		// neither has been read.
		assertTrue("notices pushed", waitFor(() -> db.getUnReadNotice() == 2));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> Shadows.shadowOf(nm).getNotification(1) != null));
		Notification shown = Shadows.shadowOf(nm).getNotification(1);
		assertEquals("消息提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您有2条未读公告", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass("27");
		Activity screen = Robolectric.buildActivity(module).setup().get();
		ListView list = (ListView) screen.findViewById(cn.talnodex.fuda.salemap.R.id.publize_list);
		// Checks both the adapter count and the child count, because the row clicks and text
		// lookups below need laid-out rows, not only adapter data.
		assertTrue("notices listed", waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2));
		// Row order is not assumed. `may` is the index of the first notice's row: 0 if row 0 shows
		// its title, otherwise 1. For example, if row 0 shows the second notice, may = 1, and row
		// 1 - may = 0 must show the second title.
		int may = CircleSteps.find(list.getChildAt(0), "五一放假通知") != null ? 0 : 1;
		assertTrue(CircleSteps.find(list.getChildAt(1 - may), "安全生产月") != null);
		// Clears the services recorded so far, so the next started service read below is the one
		// caused by opening the notice.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		list.performItemClick(list.getChildAt(may), may, may);
		AlertActivity alert = FormSteps.alert();
		assertEquals("5月1日至3日放假", FormSteps.message(alert));
		// Falls from 2 to 1, so only the opened notice was marked read.
		assertEquals(1, db.getUnReadNotice());
		// The read status leaves as an intent started on the push service, with the send action
		// and a status extra.
		Intent status = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), status.getComponent().getClassName());
		assertEquals("talnodex.intent.action.pushService.clientSend", status.getAction());
		assertEquals("30", status.getStringExtra("pushService_key_msg_status"));
	}
}
