/*
 * Tests the IM tab of the main activity and ChatActivity against ImTestCase's fake server. ImPeer
 * sends messages as another user and reports a user's conversation as lines of the form
 * sender>receiver: text. Both tests start from a fresh IM store with the colleagues registered.
 * The first receives a message, checks its conversation row, opens the chat from it, answers and
 * then sees the row marked read. The second forwards a message from the chat's long-press menu
 * through ContactActivity and checks that rebuilding the forwarding chat from saved state sends
 * nothing more.
 */
package com.talnodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ImPeer;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.talnodex.activity.ContactActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.talnodex.fuda.salemap.R;

import java.util.Arrays;

/** A colleague's message shows in the conversation list; the chat opens from it and answers. */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest extends ImTestCase {

	/**
	 * Account ids that also serve as IM user ids; each is registered as a colleague before it is
	 * used.
	 */
	private static final String ME = "13700000101";
	private static final String PEER = "13700000102";
	private static final String THIRD = "13700000103";

	@Test
	public void colleaguesMessageIsListedAndAnsweredInTheChat() throws Exception {
		// A fresh store, so that no conversation from another test is counted.
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		// Switches the main activity to the IM tab.
		main.findViewById(R.id.rl_maintab_im).performClick();

		ListView list = MessagesSteps.conversations(main);

		ImPeer.send(PEER, ME, false, "明天九点开会");
		// below the list header (contacts, work circle, notices, warnings) the newest conversation
		// comes first, before the enterprise's group
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		// Row 1 is kept, so the same view can be clicked further down.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("测试企业", text(list.getAdapter().getView(2, null, list), R.id.name));
		assertEquals("李四", text(row, R.id.name));
		assertEquals("明天九点开会", text(row, R.id.message));
		// One message not yet read gives an unread count of 1.
		assertEquals("1", text(row, R.id.unread_msg_number));

		list.performItemClick(row, 1, 1);
		// Clicking the row starts ChatActivity with the peer's id under "userId".
		Intent open = AccountSteps.started(ChatActivity.class);
		assertEquals(PEER, open.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("李四", ((TextView) chat.findViewById(R.id.top_activity_name)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
		// The received message is the first entry in the chat list.
		assertEquals("明天九点开会", text(messages.getAdapter().getView(0, null, messages), R.id.msg_content));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到");
		chat.findViewById(R.id.btn_send).performClick();
		// The peer's conversation now holds both texts in the order they were sent, each written
		// as sender>receiver: text.
		assertEquals(Arrays.asList(PEER + ">" + ME + ": 明天九点开会", ME + ">" + PEER + ": 收到"), ImPeer.textsOf(PEER));
		// read: the list shows no unread count any more
		chat.finish();
		// Waits until row 1 shows the reply as its last message.
		assertTrue(waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.message).equals("收到")));
		// The unread badge is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.unread_msg_number).getVisibility());
	}

	@Test
	public void forwardedMessageIsSentOnceWhenTheChatIsTurned() throws Exception {
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MessagesSteps.colleague(server, THIRD, "王五");
		// Sent before the login, so the message is already there when the conversation list first
		// loads.
		ImPeer.send(PEER, ME, false, "明天九点开会");
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		ChatActivity chat = MessagesSteps.open(MessagesSteps.conversations(main), "李四");
		ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
		// The long-click listener is called directly for message 0, which opens its menu as an
		// alert dialog.
		messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getAdapter().getView(0, null, messages), 0, 0);
		// The menu's first item starts ContactActivity to choose a person to forward the message
		// to.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class,
				Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView people = (ListView) contacts.findViewById(R.id.country_lvcountry);
		((EditText) contacts.findViewById(R.id.filter_edit)).setText("wangwu");
		// With the filter text typed in, the last row of the list is expected to be the matching
		// contact.
		int i = people.getAdapter().getCount() - 1;
		assertEquals("王五", text(people.getAdapter().getView(i, null, people), R.id.name_of_friend));
		// Picking the contact starts ChatActivity with the forward intent.
		people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
		Intent forward = Shadows.shadowOf(contacts).getNextStartedActivity();
		ActivityController<ChatActivity> turned = Robolectric.buildActivity(ChatActivity.class, forward).setup();
		// Setting up the forwarding chat sends the message exactly once.
		assertEquals(Arrays.asList(ME + ">" + THIRD + ": 明天九点开会"), ImPeer.textsOf(THIRD));

		// the phone is turned: the chat screen is made anew from its saved state and sends nothing more
		Bundle state = new Bundle();
		// Pause, save, stop and destroy follow the order of a configuration change, and the saved
		// state is kept in the Bundle.
		turned.pause().saveInstanceState(state).stop().destroy();
		// The chat is rebuilt from the same intent and the saved state, and it must not send the
		// forward again.
		Robolectric.buildActivity(ChatActivity.class, forward).setup(state);
		assertEquals(Arrays.asList(ME + ">" + THIRD + ": 明天九点开会"), ImPeer.textsOf(THIRD));
	}

	/**
	 * Reads the text of the child with the given id; a child that is not a TextView fails the
	 * cast.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
