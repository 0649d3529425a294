/*
 * Logs a user in, submits a promotion application form through the work module, and checks where
 * the resulting work record arrives. The colleague must receive one text that starts with the
 * sender's account and ">D". The enterprise group's conversation row must show "[工作记录]", and the
 * group chat must show the record as clickable. Clicking it must start the detail screen with
 * functionType "31", titled with the form's name. The conversation list fetched after login is
 * reused throughout, so its rows are looked up again on each poll.
 */
package com.easemob.chatuidemo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.easemob.chat.ImPeer;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.talnodex.activity.IMCustomMessageDetailActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/** A submitted form goes as a work record to the enterprise's group, whose chat shows its detail. */
@RunWith(RobolectricTestRunner.class)
public class OperateRecordReceiverTest extends ImTestCase {

	/**
	 * ME is the account logged in on this device; PEER is the colleague whose received texts
	 * ImPeer records.
	 */
	private static final String ME = "13700000501";
	private static final String PEER = "13700000502";

	@Test
	public void submittedFormReachesTheGroupAsAWorkRecord() throws Exception {
		// Clearing the IM store keeps conversations and messages from earlier tests out of the
		// counts asserted below.
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		ListView list = MessagesSteps.conversations(main);
		assertTrue(waitFor(() -> MessagesSteps.position(list, "测试企业") > 0));

		// the work tab loads the modules; the promotion application, as the promotion list opens it
		main.findViewById(R.id.rl_maintab_work).performClick();
		// Waits until the work tab has filled its module table, so module data is loaded before
		// the form is opened.
		assertTrue(waitFor(() -> ((TableLayout) main.findViewById(R.id.tblmain)).getChildCount() > 0));
		// The module ids match the ones the promotion list passes; "31" reappears below as the
		// detail screen's functionType.
		Intent add = new Intent(RuntimeEnvironment.getApplication(), DynamicIncreasedActivity.class)
				.putExtra("moduleid", "51").putExtra("modulesid", "31").putExtra("titleName", "促销申请")
				.putExtra("btnName", "提交");
		DynamicIncreasedActivity form = Robolectric.buildActivity(DynamicIncreasedActivity.class, add).setup().get();
		FormSteps.type(form, "促销主题", "夏季促销");
		FormSteps.date(form, "开始日期", "2026/06/01");
		FormSteps.date(form, "结束日期", "2026/06/30");
		// The top-right text acts as the submit button; the alert it raises must be confirmed
		// before anything is sent.
		form.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());

		// the colleague gets the record in the group; here the group's conversation shows it
		assertTrue(waitFor(() -> ImPeer.textsOf(PEER).size() == 1));
		assertTrue(ImPeer.textsOf(PEER).get(0).startsWith(ME + ">D"));
		// The group's row is looked up on every poll because it may move or not exist yet;
		// message() then returns null, which equals() rejects.
		assertTrue(waitFor(() -> "[工作记录]".equals(message(list, MessagesSteps.position(list, "测试企业")))));
		ChatActivity chat = MessagesSteps.open(list, "测试企业");
		ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
		// Builds the first message row afresh with no recycled view, so it reflects the adapter's
		// current data.
		View record = messages.getAdapter().getView(0, null, messages);
		assertEquals("[工作记录] 点击查看详情", ((TextView) record.findViewById(R.id.msg_content)).getText().toString());

		messages.performItemClick(record, 0, 0);
		// Robolectric does not launch the activity on click; it records the intent, which is read
		// back here.
		Intent open = Shadows.shadowOf(chat).getNextStartedActivity();
		assertEquals("31", open.getStringExtra("functionType"));
		IMCustomMessageDetailActivity detail = Robolectric.buildActivity(IMCustomMessageDetailActivity.class, open).setup().get();
		assertEquals("促销申请", ((TextView) detail.findViewById(R.id.top_activity_name)).getText().toString());
	}

	/**
	 * Returns null for a negative position, meaning the conversation is not listed; otherwise it
	 * returns the text of a freshly built row.
	 */
	private static String message(ListView list, int position) {
		if (position < 0) {
			return null;
		}
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.message)).getText().toString();
	}
}
