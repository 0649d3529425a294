/*
 * Tests applications started from the approvals screen's + menu: the leave form with its type,
 * photo and approver pickers, the general form, and the start-date picker. Each picker is a screen
 * started for a result, which ApprovalSteps.forResult runs with an action on it, so the form gets
 * the result as it would in use. Submissions are checked on the server with ApprovalSteps.held and
 * polled, since the send is asynchronous. Setup creates the colleagues and puts the applicant on
 * this phone.
 */
package com.talnodex.activity;

import static com.talnodex.activity.ApprovalSteps.APPLICANT;
import static com.talnodex.activity.ApprovalSteps.APPROVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.GroupMemberSelectActivity;
import com.google.gson.JsonObject;
import com.talnodex.camera.CameraActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** Apply for leave through the "+" menu; the server keeps it for the approver. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalApplyTest extends AppTestCase {

	@Before
	public void applicantOnThisPhone() throws Exception {
		ApprovalSteps.colleagues(server);
		ApprovalSteps.onThisPhone(APPLICANT);
	}

	@Test
	public void leaveWithTypePhotoAndApproverIsSentAndAMissingTimeIsRefused() {
		// The + button shows a popup whose leave row starts ApplyDetailActivity; the started
		// intent builds the form with the extras the menu sent.
		ApplyAndApproveActivity screen = ApprovalSteps.openApprovals(new Intent());
		screen.findViewById(R.id.top_right_btn).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.leave_ll).performClick();
		Intent started = AccountSteps.started(ApplyDetailActivity.class);
		ApplyDetailActivity form = Robolectric.buildActivity(ApplyDetailActivity.class, started).setup().get();

		form.findViewById(R.id.apply_type).performClick();
		// Choosing sick leave shows 病假 on the form and is sent as leave_type 2.
		ApprovalSteps.forResult(form, ApplyTypeActivity.class, pick -> pick.findViewById(R.id.apply_pick_sick).performClick());
		assertEquals("病假", ((TextView) form.findViewById(R.id.apply_type)).getText().toString());
		// Tapping the photo grid's last cell starts the camera, and take presses its 拍照 button.
		tapLast((GridView) form.findViewById(R.id.apply_photo_list));
		ApprovalSteps.forResult(form, CameraActivity.class, camera -> take(camera));
		// The persons grid's last cell opens the member picker; 李四 is chosen and confirmed with
		// the top-right text.
		tapLast((GridView) form.findViewById(R.id.apply_persons));
		ApprovalSteps.forResult(form, GroupMemberSelectActivity.class, picker -> {
			ApprovalSteps.tapFriend(picker, "李四");
			picker.findViewById(R.id.top_right_text).performClick();
		});
		((EditText) form.findViewById(R.id.apply_pick_reason)).setText("看病");

		// no duration: refused with its message, nothing sent
		TextView period = (TextView) form.findViewById(R.id.apply_pick_period);
		String day = period.getText().toString();
		// The period is blanked to test the refusal, and its text is kept so it can be restored.
		period.setText("");
		form.findViewById(R.id.top_right_btn_text).performClick();
		assertEquals(form.getString(R.string.apply_time_is_null_tips), ShadowToast.getTextOfLatestToast());
		// After the refusal the send button stays enabled, so the form can be sent again.
		assertTrue(form.findViewById(R.id.top_right_btn_text).isEnabled());

		period.setText(day);
		form.findViewById(R.id.top_right_btn_text).performClick();
		assertEquals(form.getString(R.string.apply_dealwith_success_tips), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// A one-cell array lets the lambda store the record it finds; held returns null until the
		// server has the record.
		JsonObject[] held = new JsonObject[1];
		assertTrue(waitFor(() -> (held[0] = ApprovalSteps.held(server, "examine", "reason", "看病")) != null));
		assertEquals("1", held[0].get("type").getAsString());
		assertEquals("2", held[0].get("leave_type").getAsString());
		assertEquals("24", held[0].get("out_day_num").getAsString());
		// The approver's code is sent in flow, with flow_state 0.
		assertEquals(ApprovalSteps.code(server, APPROVER), held[0].get("flow").getAsString());
		assertEquals("0", held[0].get("flow_state").getAsString());
		// The photo path carries a prefix; stripping it gives the key under which the server's
		// store keeps the uploaded file.
		assertNotNull(server.store().files.get(held[0].get("photo").getAsString().substring("/mobile-0.0.1-SNAPSHOT/".length())));
	}

	/** The menu's "general" row passes ApplyObject(3): initView knows 0..2 only and falls back to the general form. */
	@Test
	public void generalApplicationNeedsATitleAndHasNoTimes() {
		ApplyAndApproveActivity screen = ApprovalSteps.openApprovals(new Intent());
		screen.findViewById(R.id.top_right_btn).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.general_ll).performClick();
		ApplyDetailActivity form = Robolectric.buildActivity(ApplyDetailActivity.class,
				AccountSteps.started(ApplyDetailActivity.class)).setup().get();
		tapLast((GridView) form.findViewById(R.id.apply_persons));
		ApprovalSteps.forResult(form, GroupMemberSelectActivity.class, picker -> {
			ApprovalSteps.tapFriend(picker, "李四");
			picker.findViewById(R.id.top_right_text).performClick();
		});
		((EditText) form.findViewById(R.id.apply_pick_reason)).setText("申请一台笔记本");

		// Sending without content is refused with apply_content_tips; once the content is set, it
		// is sent as out_address.
		form.findViewById(R.id.top_right_btn_text).performClick();
		assertEquals(form.getString(R.string.apply_content_tips), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.apply_common_content)).setText("办公设备");
		form.findViewById(R.id.top_right_btn_text).performClick();

		JsonObject[] held = new JsonObject[1];
		assertTrue(waitFor(() -> (held[0] = ApprovalSteps.held(server, "examine", "out_address", "办公设备")) != null));
		assertEquals("4", held[0].get("type").getAsString());
		// The general form sends no times, so start_time is 0, and the reason is kept.
		assertEquals("0", held[0].get("start_time").getAsString());
		assertEquals("申请一台笔记本", held[0].get("reason").getAsString());
	}

	/** The start-date picker opens on today: confirming it unturned keeps the day the form shows. */
	@Test
	public void startDatePickerOpensOnToday() {
		ApplyAndApproveActivity screen = ApprovalSteps.openApprovals(new Intent());
		screen.findViewById(R.id.top_right_btn).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.leave_ll).performClick();
		ApplyDetailActivity form = Robolectric.buildActivity(ApplyDetailActivity.class,
				AccountSteps.started(ApplyDetailActivity.class)).setup().get();
		TextView start = (TextView) form.findViewById(R.id.apply_start_date);
		String today = start.getText().toString();

		form.findViewById(R.id.apply_pick_data_start).performClick();
		// The dialog is confirmed with the wheel unturned, and the looper is idled so its callback
		// runs; the start date must stay unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(today, start.getText().toString());
	}

	private static void tapLast(GridView grid) {
		// Taps the last cell, passing a freshly drawn view together with its position and id.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
	}

	private static void take(CameraActivity camera) {
		// The camera's layout is the first child of the content view; each button there labelled
		// 拍照 is clicked.
		ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button && "拍照".contentEquals(((Button) v).getText())) {
				v.performClick();
			}
		}
	}
}
