package com.talnodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ImPeer;
import com.easemob.chatuidemo.activity.ChatActivity;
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

/** Job 1: a colleague's message shows in the conversation list; the chat opens from it and answers. */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest extends ImTestCase {

	private static final String ME = "13700000101";
	private static final String PEER = "13700000102";

	@Test
	public void colleaguesMessageIsListedAndAnsweredInTheChat() throws Exception {
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		main.findViewById(R.id.rl_maintab_im).performClick();

		ListView list = MessagesSteps.conversations(main);

		ImPeer.send(PEER, ME, false, "明天九点开会");
		// below the list header (contacts, work circle, notices, warnings) the newest conversation
		// comes first, before the enterprise's group
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("测试企业", text(list.getAdapter().getView(2, null, list), R.id.name));
		assertEquals("李四", text(row, R.id.name));
		assertEquals("明天九点开会", text(row, R.id.message));
		assertEquals("1", text(row, R.id.unread_msg_number));

		list.performItemClick(row, 1, 1);
		Intent open = AccountSteps.started(ChatActivity.class);
		assertEquals(PEER, open.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("李四", ((TextView) chat.findViewById(R.id.top_activity_name)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
		assertEquals("明天九点开会", text(messages.getAdapter().getView(0, null, messages), R.id.msg_content));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(Arrays.asList(PEER + ">" + ME + ": 明天九点开会", ME + ">" + PEER + ": 收到"), ImPeer.textsOf(PEER));
		// read: the list shows no unread count any more
		chat.finish();
		assertTrue(waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.message).equals("收到")));
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.unread_msg_number).getVisibility());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
