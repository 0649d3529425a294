/*
 * Tests the contacts screens after an IM login. Colleagues and a group are set up on the server,
 * and the main screen opens the contacts, where filtering narrows the list. The details screen
 * fetches the colleague from the server, and its buttons start chat, voice call, the image view
 * and the dialler. The group list then opens the chosen group. A second test drives the
 * single-select friend picker straight from an intent and reads the answer it finishes with.
 * Screens started by a tap are built by hand from the recorded intent.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.IMFriendSelectActivity;
import com.easemob.chatuidemo.activity.VoiceCallActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.ImTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.Arrays;

/** The contacts: find a colleague, see the server's details, message or call; the group chats; the friend picker. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends ImTestCase {

	private static final String ME = "13700000401";
	private static final String PEER = "13700000402";

	@Test
	public void colleagueFoundInTheContactsIsShownMessagedAndCalled() throws Exception {
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MessagesSteps.colleague(server, "13700000403", "王五");
		// The colleague creates a group that includes this phone's account; its id is used later
		// to find that group in the group list.
		String groupId = MessagesSteps.groupCreatedBy(server, PEER, ME);
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		// the IM service has told of both groups (the enterprise's group comes with the first sync)
		ListView conversations = MessagesSteps.conversations(main);
		// Waits until both group conversations appear below the first row before the contacts are
		// opened, so the group list checked later already holds both groups.
		assertTrue(waitFor(() -> MessagesSteps.position(conversations, "测试企业") > 0
				&& MessagesSteps.position(conversations, "李四、张三") > 0));
		main.findViewById(R.id.address_book_layout).performClick();
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class,
				AccountSteps.started(ContactActivity.class)).setup().get();

		ListView people = (ListView) contacts.findViewById(R.id.country_lvcountry);
		// the group chats entry, then everyone of the enterprise by pinyin
		assertEquals(4, people.getAdapter().getCount());
		((EditText) contacts.findViewById(R.id.filter_edit)).setText("lisi");
		// Filtering by pinyin keeps the group chats entry at position 0 and leaves the single
		// match at position 1.
		assertEquals(2, people.getAdapter().getCount());
		View li = people.getAdapter().getView(1, null, people);
		assertEquals("李四", ((TextView) li.findViewById(R.id.name_of_friend)).getText().toString());

		// the details come from the server: the colleague has given an e-mail address since
		server.store().accounts.get(PEER).email = "lisi@example.com";
		// The e-mail is set only after the list has loaded, so the details screen can show it only
		// by fetching the colleague again.
		people.performItemClick(li, 1, 1);
		Intent details = AccountSteps.started(ContactInfoActivity.class);
		// The details screen receives the colleague's IM id, which equals his phone number.
		assertEquals(PEER, details.getStringExtra("im_contact_id"));
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
		// Waits for the server's answer to fill the mail field.
		assertTrue(waitFor(() -> "lisi@example.com".equals(text(info, R.id.mail))));
		assertEquals("李四", text(info, R.id.contact_name));
		assertEquals(PEER, text(info, R.id.phone));

		info.findViewById(R.id.send_msg_btn).performClick();
		Intent chat = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by userId and the call below by username, both holding the
		// colleague's phone.
		assertEquals(PEER, chat.getStringExtra("userId"));
		info.findViewById(R.id.send_voice_call_btn).performClick();
		Intent call = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(PEER, call.getStringExtra("username"));
		info.findViewById(R.id.head_img).performClick();
		assertEquals(ImageActivity.class.getName(), Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.tel_layout).performClick();
		// The phone row starts a dial intent whose data is a tel: URI of the colleague's number.
		assertEquals("tel:" + PEER, Shadows.shadowOf(info).getNextStartedActivity().getData().toString());

		// the group chats: the enterprise's group and the one the colleague made
		contacts.findViewById(R.id.re_chatroom).performClick();
		SelectGroupActivity groups = Robolectric.buildActivity(SelectGroupActivity.class,
				Shadows.shadowOf(contacts).getNextStartedActivity()).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.listview_select_group);
		// There are two groups: the enterprise's group and the one the colleague created.
		assertEquals(2, list.getAdapter().getCount());
		// The order of the groups is not relied on; the created group's position is chosen by
		// comparing ids.
		int mine = groupId.equals(((com.talnodex.im.dao.IMGroup) list.getAdapter().getItem(0)).getIm_group_Id()) ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(mine, null, list), mine, mine);
		// Tapping the group starts a screen that receives its id as groupId.
		assertEquals(groupId, Shadows.shadowOf(groups).getNextStartedActivity().getStringExtra("groupId"));
	}

	/** The friend picker, as the location report opens it: one tap answers with that colleague. */
	@Test
	public void friendPickerAnswersWithTheTappedColleague() {
		ArrayList<IMFriend> friends = new ArrayList<IMFriend>();
		friends.add(friend(PEER, "李四"));
		friends.add(friend("13700000403", "王五"));
		// With multi_select_enabled set to false, a single tap finishes the picker.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), IMFriendSelectActivity.class)
				.putParcelableArrayListExtra("friend_list", friends).putExtra("multi_select_enabled", false)
				.putExtra("title", "选择人员");
		IMFriendSelectActivity picker = Robolectric.buildActivity(IMFriendSelectActivity.class, open).setup().get();
		assertEquals("选择人员", text(picker, R.id.top_activity_name));
		ListView list = (ListView) picker.findViewById(R.id.pick_friends);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		// The answer holds one-element id and name lists for the tapped row, here the second
		// friend.
		assertEquals(Arrays.asList("13700000403"), result.getStringArrayListExtra("idList"));
		assertEquals(Arrays.asList("王五"), result.getStringArrayListExtra("nameList"));
	}

	/**
	 * Only the login id and the name are set, and the picker shows and returns just these.
	 */
	private static IMFriend friend(String loginId, String name) {
		IMFriend friend = new IMFriend();
		friend.setLoginId(loginId);
		friend.setName(name);
		return friend;
	}

	/**
	 * Reads a TextView's text by id; a missing view throws NullPointerException and a view of
	 * another type throws ClassCastException.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
