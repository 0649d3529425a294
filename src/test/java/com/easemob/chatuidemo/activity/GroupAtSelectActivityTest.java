/*
 * Checks mentions in a group chat. Typing @ starts GroupAtSelectActivity for a result; picking the
 * first member inserts an @-name plus a space, and the sent message carries an at attribute with
 * that member's id. After the chat is destroyed, a colleague's message whose at list names ME must
 * show up in the conversation list with the mention prefix.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImPeer;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.talnodex.fuda.salemap.R;

/** "@" in a group chat picks a member to mention; a colleague's mention of oneself is flagged in the list. */
@RunWith(RobolectricTestRunner.class)
public class GroupAtSelectActivityTest extends ImTestCase {

	private static final String ME = "13700000111";
	private static final String PEER = "13700000112";

	@Test
	public void memberPickedAfterAtIsMentionedAndAMentionOfMeIsFlagged() throws Exception {
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		// The group is created by PEER with ME as a member, so the chat title lists PEER's name
		// first.
		String groupId = MessagesSteps.groupCreatedBy(server, PEER, ME);
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		ListView list = MessagesSteps.conversations(main);
		ActivityController<ChatActivity> controller = MessagesSteps.chat(list, "李四、张三");
		ChatActivity chat = controller.get();

		EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
		edit.append("@");
		// Appending @ is what starts the picker; the test reads the recorded for-result intent and
		// later hands the picker's result back with receiveResult.
		Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupAtSelectActivity select = Robolectric.buildActivity(GroupAtSelectActivity.class, pick).setup().get();
		ListView members = (ListView) select.findViewById(R.id.pick_friends);
		// the group's members by pinyin: 李四, 张三
		assertEquals(2, members.getAdapter().getCount());
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(select).getResultIntent());
		assertEquals("@李四 ", edit.getText().toString());
		edit.append("看下报表");
		chat.findViewById(R.id.btn_send).performClick();
		// lastOf reads the newest message in the peer's view of the store, which is the one just
		// sent.
		JSONArray at = ImPeer.lastOf(PEER).getJSONArrayAttribute("at");
		assertEquals(PEER, at.getJSONObject(0).getString("id"));
		assertEquals("@李四 看下报表", ((com.easemob.chat.TextMessageBody) ImPeer.lastOf(PEER).getBody()).getMessage());

		// out of the chat, a colleague's message mentioning me is flagged in the list
		controller.pause().stop().destroy();
		// In the at entry, offsets 0 and 3 cover the three characters of the @-name at the start
		// of the text.
		EMMessage mention = ImPeer.text(PEER, groupId, true, "@张三 明天交");
		mention.setAttribute("at", new JSONArray().put(new JSONObject().put("id", ME).put("s", 0).put("e", 3)));
		ImPeer.send(mention);
		// The list updates asynchronously, so waitFor polls until the row shows the prefix ahead
		// of the text.
		assertTrue(waitFor(() -> ("[有人@我]@张三 明天交").equals(message(list, MessagesSteps.position(list, "李四、张三")))));
	}

	/**
	 * A negative position, as returned for a missing title, yields null instead of an adapter
	 * lookup.
	 */
	private static String message(ListView list, int position) {
		return position < 0 ? null
				: ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.message)).getText().toString();
	}
}
