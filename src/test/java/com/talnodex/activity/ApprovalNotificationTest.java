/*
 * Follows an application from submission to the approver's notification. This phone logs in to IM
 * as the approver and starts the push service, and then the application is posted for the
 * approver. The test waits for notification 1 and checks its ticker text. It also checks that the
 * notification's content intent opens the approval screen with the application on the waiting
 * page.
 */
package com.talnodex.activity;

import static com.talnodex.activity.ApprovalSteps.APPROVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnofen.push.service.PushService;
import com.talnodex.im.ImTestCase;
import com.talnodex.im.MessagesSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The applicant submits on his phone; the server pushes it through its broker to the
 * approver's phone, whose notification opens the approval screen with the application waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalNotificationTest extends ImTestCase {

	private PushService push;

	@Before
	public void approverOnThisPhone() throws Exception {
		// Clears the IM store before logging in, so no earlier test's messages or contacts remain.
		MessagesSteps.freshImStore();
		ApprovalSteps.colleagues(server);
		MessagesSteps.loggedIn(server, APPROVER);
		push = MessagesSteps.pushService(server);
	}

	@After
	public void stopPush() {
		// Stops the push service this test started, so it does not keep running into the next
		// test.
		push.onDestroy();
	}

	@Test
	public void submittedApplicationIsPushedAndTheNotificationOpensTheList() throws Exception {
		ApprovalSteps.appliedElsewhere(server, "看病", APPROVER);

		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until the pushed application has become notification id 1; the test fails if it
		// never appears.
		assertTrue(waitFor(() -> Shadows.shadowOf(nm).getNotification(1) != null));
		Notification shown = Shadows.shadowOf(nm).getNotification(1);
		assertEquals(app.getString(cn.talnodex.fuda.salemap.R.string.apply_nofication_title), shown.tickerText.toString());

		Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		assertNotNull(opens.getComponent());
		assertEquals(ApplyAndApproveActivity.class.getName(), opens.getComponent().getClassName());
		// The screen is built from the notification's own intent, which shows that this intent
		// alone is enough to reach the waiting list.
		assertEquals("张三的请假 / 等待审批", ApprovalSteps.row(ApprovalSteps.page(ApprovalSteps.openApprovals(opens), 1), 0));
	}
}
