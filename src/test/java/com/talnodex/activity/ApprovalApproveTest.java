/*
 * Drives the approver's side of a leave application from start to finish. An application is posted
 * to the server as if from the applicant's phone, and this phone logs in as the approver. Each
 * test then opens the waiting list and acts on the detail screen. Afterwards it checks both the
 * rows the server stores and the list rebuilt by a fresh sync.
 */
package com.talnodex.activity;

import static com.talnodex.activity.ApprovalSteps.APPROVER;
import static com.talnodex.activity.ApprovalSteps.COLLEAGUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.GroupMemberSelectActivity;
import com.google.gson.JsonObject;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

/** The approver finds the application in his list and agrees, refuses or passes it on. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalApproveTest extends AppTestCase {

	@Before
	public void approverOnThisPhone() throws Exception {
		// The accounts must exist on the server before onThisPhone logs in through the login
		// screen and syncs colleagues.
		ApprovalSteps.colleagues(server);
		ApprovalSteps.onThisPhone(APPROVER);
	}

	@Test
	public void approverAgreesAndTheApplicationIsDone() throws Exception {
		// Only one approver here, so a single agreement completes the flow; the returned code is
		// the application's key among the server's rows.
		String code = ApprovalSteps.appliedElsewhere(server, "看病", APPROVER);
		ListView list = ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 1);
		// Page 1 is the list waiting for this phone's approval; row gives the title and the status
		// joined by " / ".
		assertEquals("张三的请假 / 等待审批", ApprovalSteps.row(list, 0));

		ApproveDetailActivity detail = ApprovalSteps.openRow(list, 0);
		String shown = ApprovalSteps.texts(detail.getWindow().getDecorView());
		// The collected text doubles as the failure message; texts joins visible TextViews with
		// newlines, so the approver's name followed directly by a pending status means those two
		// views sit next to each other.
		assertTrue(shown, shown.contains("看病") && shown.contains("事假") && shown.contains("李四\n待审批"));
		// The withdraw button is for the applicant and stays hidden on the approver's detail
		// screen.
		assertEquals(View.GONE, detail.findViewById(R.id.approve_detail_cancel).getVisibility());
		((EditText) detail.findViewById(R.id.approve_detail_remark)).setText("同意，注意休息");
		detail.findViewById(R.id.approve_detail_agree).performClick();

		// The screen finishing is what the test waits on before it reads the server's rows.
		assertTrue(waitFor(detail::isFinishing));
		// The approver's reply is an examineFlow row keyed by the application's code; state 1 is
		// the agreement, and the remark typed above must be carried over.
		JsonObject reply = ApprovalSteps.held(server, "examineFlow", "examine_code", code);
		assertEquals("1", reply.get("state").getAsString());
		assertEquals("同意，注意休息", reply.get("remark").getAsString());
		// With its only approver agreeing, the application's own flow_state becomes 1.
		assertEquals("1", ApprovalSteps.held(server, "examine", "code", code).get("flow_state").getAsString());
		// A freshly built approval screen syncs again, so the status shown comes from the server
		// and not from the old list.
		ListView again = ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 1);
		assertEquals("张三的请假 / 审批通过", ApprovalSteps.row(again, 0));
	}

	@Test
	public void aRefusalEndsTheFlow() throws Exception {
		// Two approvers: the first one's refusal must close the application without it ever
		// reaching the second.
		String code = ApprovalSteps.appliedElsewhere(server, "探亲", APPROVER, COLLEAGUE);
		ApproveDetailActivity detail = ApprovalSteps.openRow(ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 1), 0);
		detail.findViewById(R.id.approve_detail_refuse).performClick();

		assertTrue(waitFor(detail::isFinishing));
		// flow_state is 1 here, just as after an agreement, so only the list's status text tells a
		// refusal from an approval.
		assertEquals("1", ApprovalSteps.held(server, "examine", "code", code).get("flow_state").getAsString());
		ListView again = ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 1);
		assertEquals("张三的请假 / 审批未通过", ApprovalSteps.row(again, 0));
	}

	@Test
	public void passingItOnMakesTheColleagueTheNextApprover() throws Exception {
		String code = ApprovalSteps.appliedElsewhere(server, "出差补假", APPROVER);
		ApproveDetailActivity detail = ApprovalSteps.openRow(ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 1), 0);
		detail.findViewById(R.id.approve_detail_transfer).performClick();
		// Transfer starts the member picker for a result; forResult runs the picker, taps the
		// colleague and hands the answer back to the detail screen.
		ApprovalSteps.forResult(detail, GroupMemberSelectActivity.class, picker -> ApprovalSteps.tapFriend(picker, "王五"));

		assertTrue(waitFor(detail::isFinishing));
		// Codes equal phone numbers, so the expected flow is the approver's and the colleague's
		// phones joined by a comma, with the colleague appended last.
		String flow = ApprovalSteps.code(server, APPROVER) + "," + ApprovalSteps.code(server, COLLEAGUE);
		JsonObject held = ApprovalSteps.held(server, "examine", "code", code);
		assertEquals(flow, held.get("flow").getAsString());
		// Still 0, so the application stays open for the new approver.
		assertEquals("0", held.get("flow_state").getAsString());
		// The transfer itself is recorded as a reply row with state 2.
		assertNotNull(ApprovalSteps.held(server, "examineFlow", "state", "2"));
		ApproveDetailActivity reopened = ApprovalSteps.openRow(ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 1), 0);
		String shown = ApprovalSteps.texts(reopened.getWindow().getDecorView());
		assertTrue(shown, shown.contains("李四\n已转交") && shown.contains("王五\n待审批"));
		// The approver has already acted, so the action bar is hidden when he reopens the
		// application.
		assertEquals(View.GONE, reopened.findViewById(R.id.approve_detail_actions).getVisibility());
	}
}
