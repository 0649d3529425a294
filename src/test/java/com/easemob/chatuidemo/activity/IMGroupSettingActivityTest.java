/*
 * Exercises the group settings screen, reached through a chat's top-right button, in two roles. As
 * creator, the user renames the group, pins it and adds the third colleague through the grid's add
 * cell. The test checks the server's stored group and per-user settings, the IM store's members
 * and the list order. As a plain member, the user searches the history and leaves; the test checks
 * that the dissolve button is hidden, that both member lists shrink to the creator and that the
 * conversation disappears.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ImPeer;
import com.google.gson.JsonObject;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.talnodex.fuda.salemap.R;

import java.util.Arrays;

/** The group settings: rename, pin and add a member as the group's manager; search and leave as a member. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupSettingActivityTest extends ImTestCase {

	private static final String ME = "13700000301";
	private static final String PEER = "13700000302";
	private static final String THIRD = "13700000303";

	@Before
	public void colleagues() throws Exception {
		// Each test starts from an empty IM store with the same three colleagues registered.
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		MessagesSteps.colleague(server, THIRD, "王五");
	}

	@Test
	public void managerRenamesPinsAndAddsAMember() throws Exception {
		// ME creates the group here and so acts as manager; the second test reverses the roles.
		String groupId = MessagesSteps.groupCreatedBy(server, ME, PEER);
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		ListView list = MessagesSteps.conversations(main);
		IMGroupSettingActivity settings = settingsOf(MessagesSteps.open(list, "张三、李四"));
		// The title counts the members, 2 before any are added, and an unnamed group shows a
		// placeholder name.
		assertEquals("聊天信息(2)", text(settings, R.id.top_activity_name));
		assertEquals("未命名", text(settings, R.id.change_group_name));

		settings.findViewById(R.id.rl_group_name).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.group_change_value)).setText("周例会");
		rename.findViewById(R.id.group_setting_dialog_ok).performClick();
		// The rename and pin reach the server later, so the checks that follow wait for them.
		settings.findViewById(R.id.rl_switch_ahead_group).performClick();
		assertTrue(waitFor(() -> "周例会".equals(held(groupId).get("group_name").getAsString())));
		// Per-user settings are keyed by the user and the group id joined with a slash.
		assertTrue(waitFor(() -> server.store().imGroupSettings.containsKey(ME + "/" + groupId)));
		assertTrue(server.store().imGroupSettings.get(ME + "/" + groupId).get("is_top").getAsBoolean());

		// the grid: the members, then the add and the remove cells
		GridView grid = (GridView) settings.findViewById(R.id.group_gridview);
		// Two members plus the add and remove cells make 4, so position 2 is the add cell.
		assertEquals(4, grid.getAdapter().getCount());
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.button_avatar).performClick();
		Intent pick = Shadows.shadowOf(settings).getNextStartedActivity();
		GroupMemberSelectActivity select = Robolectric.buildActivity(GroupMemberSelectActivity.class, pick).setup().get();
		ListView friends = (ListView) select.findViewById(R.id.pick_friends);
		// The picker offers only colleagues not yet in the group, which leaves THIRD alone.
		assertEquals(1, friends.getAdapter().getCount());
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.friend_item).performClick();
		select.findViewById(R.id.top_right_text).performClick();
		// The picker's result code and intent are handed back to the settings screen by hand.
		Shadows.shadowOf(settings).receiveResult(pick, Shadows.shadowOf(select).getResultCode(),
				Shadows.shadowOf(select).getResultIntent());
		assertTrue(waitFor(() -> "聊天信息(3)".equals(text(settings, R.id.top_activity_name))));
		assertEquals(ME + "," + PEER + "," + THIRD + ",", held(groupId).get("non_fixed_members").getAsString());
		assertTrue(waitFor(() -> Arrays.asList(ME, PEER, THIRD).equals(ImPeer.membersOf(groupId))));

		// back in the list the pinned group comes first, by its new name
		settings.finish();
		// Both the settings screen and the chat beneath it are finished before the list order is
		// checked.
		ChatActivity.instance.finish();
		assertTrue(waitFor(() -> MessagesSteps.position(list, "周例会") == 1));
	}

	@Test
	public void memberSearchesTheHistoryAndLeavesTheGroup() throws Exception {
		String groupId = MessagesSteps.groupCreatedBy(server, PEER, ME);
		// Two texts from the creator give the search one to match and one to skip.
		ImPeer.send(PEER, groupId, true, "本周销量汇总");
		ImPeer.send(PEER, groupId, true, "下周计划");
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		ListView list = MessagesSteps.conversations(main);
		IMGroupSettingActivity settings = settingsOf(MessagesSteps.open(list, "李四、张三"));

		settings.findViewById(R.id.group_search_records).performClick();
		SearchRecordActivity search = Robolectric.buildActivity(SearchRecordActivity.class,
				Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_record_edit)).setText("销量");
		ListView found = (ListView) search.findViewById(R.id.search_record_list);
		// Only the text containing the search word matches, so one row remains.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("本周销量汇总", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.msg_content)).getText().toString());

		// a member may leave, not dissolve
		assertEquals(View.GONE, settings.findViewById(R.id.btn_exitdel_grp).getVisibility());
		// Leaving asks for confirmation in a dialog, and its OK button performs the exit.
		settings.findViewById(R.id.btn_exit_grp).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_setting_dialog_ok).performClick();
		assertTrue(waitFor(settings::isFinishing));
		// Only the creator is left, both in the server's string and in the IM store's member list.
		assertEquals(PEER + ",", held(groupId).get("non_fixed_members").getAsString());
		assertEquals(Arrays.asList(PEER), ImPeer.membersOf(groupId));
		// The left group's row is removed, so position finds no row with that title and returns
		// -1.
		assertTrue(waitFor(() -> MessagesSteps.position(list, "李四、张三") == -1));
	}

	/**
	 * Opens the settings through the chat's top-right button and builds the activity from the
	 * recorded intent.
	 */
	private static IMGroupSettingActivity settingsOf(ChatActivity chat) {
		chat.findViewById(R.id.top_right_text).performClick();
		Intent open = Shadows.shadowOf(chat).getNextStartedActivity();
		return Robolectric.buildActivity(IMGroupSettingActivity.class, open).setup().get();
	}

	/**
	 * The group as the test server stores it, keyed by group id.
	 */
	private JsonObject held(String groupId) {
		return server.store().imGroups.get(groupId);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
