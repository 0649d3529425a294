package com.talnodex.activity;

import static com.talnodex.activity.ApprovalSteps.APPROVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.db.DbOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;

/** Job 4: an approval push message shows a notification that opens the approval screen. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalNotificationTest extends AppTestCase {

	@Before
	public void approverOnThisPhone() throws Exception {
		ApprovalSteps.colleagues(server);
		ApprovalSteps.onThisPhone(APPROVER);
	}

	@Test
	public void approvalPushNotifiesAndTheNotificationOpensTheApprovalScreen() throws Exception {
		String code = ApprovalSteps.appliedElsewhere(server, "看病", APPROVER);
		Context app = RuntimeEnvironment.getApplication();
		// the push service hands each message it receives to the app's receiver as this broadcast
		Intent push = new Intent("talnodex.intent.action.MESSAGE_RECEIVE")
				.putExtra("pushMessageBaseReceiver_key_topicName", "approval/" + AccountSteps.DEVICE_ID)
				.putExtra("pushMessageBaseReceiver_key_message",
						("{\"examineCode\":\"" + code + "\",\"type\":\"1\"}").getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(push);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> Shadows.shadowOf(nm).getNotification(1) != null));
		Notification shown = Shadows.shadowOf(nm).getNotification(1);
		assertEquals(app.getString(cn.talnodex.fuda.salemap.R.string.apply_nofication_title), shown.tickerText.toString());
		// the message also brings the application into this phone's table
		assertTrue(waitFor(() -> count(code) == 1));

		Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		assertNotNull(opens.getComponent());
		assertEquals(ApplyAndApproveActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("张三的请假 / 等待审批", ApprovalSteps.row(ApprovalSteps.page(ApprovalSteps.openApprovals(opens), 1), 0));
	}

	private static int count(String code) {
		Cursor c = DbOperator.getInstance(RuntimeEnvironment.getApplication())
				.querySql("select count(*) from v40_apply_info where code=?", new String[] { code });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
