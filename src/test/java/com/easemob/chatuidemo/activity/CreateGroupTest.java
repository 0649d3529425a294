/*
 * Drives group creation under Robolectric. Three colleagues are registered on the test server, the
 * user logs in, taps the group chat icon, picks one colleague in the member picker and confirms.
 * The test then checks the ChatActivity intent, the group as both the server and the IM store hold
 * it, the title built from member names, and that a sent text reaches the picked colleague.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ImPeer;
import com.google.gson.JsonObject;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

import java.util.Arrays;

/** Start a group chat with colleagues picked from the contacts; the group's chat opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest extends ImTestCase {

	private static final String ME = "13700000201";
	private static final String PEER = "13700000202";

	@Test
	public void pickedColleaguesGetAGroupWhoseChatOpens() throws Exception {
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MessagesSteps.colleague(server, "13700000203", "王五");
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		MessagesSteps.conversations(main);

		main.findViewById(R.id.imageview_group_chat).performClick();
		// Robolectric only records started activities, so each screen is built from its recorded
		// intent.
		Intent pick = AccountSteps.started(GroupMemberSelectActivity.class);
		assertEquals("createGroup", pick.getStringExtra("action"));
		GroupMemberSelectActivity select = Robolectric.buildActivity(GroupMemberSelectActivity.class, pick).setup().get();
		ListView friends = (ListView) select.findViewById(R.id.pick_friends);
		// the colleagues without oneself, by pinyin: 李四, 王五
		assertEquals(2, friends.getAdapter().getCount());
		View li = friends.getAdapter().getView(0, null, friends);
		assertEquals("李四", ((TextView) li.findViewById(R.id.name_of_friend)).getText().toString());
		li.findViewById(R.id.friend_item).performClick();
		TextView submit = (TextView) select.findViewById(R.id.top_right_text);
		// The confirm label counts the picked members, here 1.
		assertEquals("确定(1)", submit.getText().toString());
		submit.performClick();

		Intent open = AccountSteps.started(ChatActivity.class);
		String groupId = open.getStringExtra("groupId");
		assertEquals(ChatActivity.CHATTYPE_GROUP, open.getIntExtra("chatType", -1));
		assertTrue(select.isFinishing());
		JsonObject held = server.store().imGroups.get(groupId);
		// The server keeps members as a comma-joined string with a trailing comma, creator first.
		assertEquals(ME + "," + PEER + ",", held.get("non_fixed_members").getAsString());
		assertEquals(Arrays.asList(ME, PEER), ImPeer.membersOf(groupId));

		// an unnamed group is called after its members
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		// An unnamed group's title joins the member names with 、 in member order.
		assertEquals("张三、李四", ((TextView) chat.findViewById(R.id.top_activity_name)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
		chat.findViewById(R.id.btn_send).performClick();
		// The peer's messages hold only this text, addressed from ME to the group id.
		assertEquals(Arrays.asList(ME + ">" + groupId + ": 大家好"), ImPeer.textsOf(PEER));
	}
}
