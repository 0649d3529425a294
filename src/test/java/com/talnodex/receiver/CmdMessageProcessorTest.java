package com.talnodex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImPeer;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

/** A member's read receipt (a command message) turns "1人未读" of one's group message into "全部已读". */
@RunWith(RobolectricTestRunner.class)
public class CmdMessageProcessorTest extends ImTestCase {

	private static final String ME = "13700000701";
	private static final String PEER = "13700000702";

	@Test
	public void readReceiptOfAMemberMarksTheGroupMessageRead() throws Exception {
		// The IM SDK and the server share an empty store, so the sent text is the chat's only
		// message.
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MessagesSteps.groupCreatedBy(server, ME, PEER);
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		// The group is listed under its members' names joined by "、".
		ChatActivity chat = MessagesSteps.open(MessagesSteps.conversations(main), "张三、李四");
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请查收报表");
		chat.findViewById(R.id.btn_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
		assertEquals("1人未读", unread(messages));

		// Item 0 is the text just sent, since the store started empty.
		EMMessage sent = (EMMessage) messages.getAdapter().getItem(0);
		ImPeer.readReceipt(PEER, ME, sent.getMsgId());
		// The receipt reaches the list only after a delay, so the label is polled.
		assertTrue(waitFor(() -> "全部已读".equals(unread(messages))));
	}

	private static String unread(ListView messages) {
		// A fresh row is built for position 0, so the label reflects the adapter's current state
		// rather than a stale child view.
		return ((TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.msg_unread)).getText().toString();
	}
}
