/*
 * Checks that the applicant can withdraw an application that is still waiting. The application is
 * posted as if from another phone, and this phone logs in as the applicant. The detail screen's
 * withdraw button must set the server's flow_state to -1 and change the status shown in the list.
 */
package com.talnodex.activity;

import static com.talnodex.activity.ApprovalSteps.APPLICANT;
import static com.talnodex.activity.ApprovalSteps.APPROVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

/** The applicant withdraws an application still waiting for approval. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalCancelTest extends AppTestCase {

	@Before
	public void applicantOnThisPhone() throws Exception {
		ApprovalSteps.colleagues(server);
		ApprovalSteps.onThisPhone(APPLICANT);
	}

	@Test
	public void applicantWithdrawsHisWaitingApplication() throws Exception {
		String code = ApprovalSteps.appliedElsewhere(server, "家中有事", APPROVER);
		// Page 0 lists this phone's own applications, and the summary names the approver the
		// application waits on.
		ListView mine = ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 0);
		assertEquals("请假 / 等待审批：李四", ApprovalSteps.row(mine, 0));

		ApproveDetailActivity detail = ApprovalSteps.openRow(mine, 0);
		// The applicant gets no agree, refuse or transfer actions, only the withdraw button.
		assertEquals(View.GONE, detail.findViewById(R.id.approve_detail_actions).getVisibility());
		detail.findViewById(R.id.approve_detail_cancel).performClick();

		assertTrue(waitFor(detail::isFinishing));
		// -1 is the flow_state a withdrawal leaves, distinct from the 1 that agreement and refusal
		// both set.
		assertEquals("-1", ApprovalSteps.held(server, "examine", "code", code).get("flow_state").getAsString());
		ListView again = ApprovalSteps.page(ApprovalSteps.openApprovals(new Intent()), 0);
		assertEquals("请假 / 已撤销", ApprovalSteps.row(again, 0));
	}
}
