package com.talnodex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.ImPeer;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.io.File;

/**
 * When the IM service can't be reached at login, AutoLoginImService logs in on its timer
 * once it can; a message waiting meanwhile then shows, and the IM tab's dot (IMBarTipsBroadcast) lights.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginImServiceTest extends ImTestCase {

	private static final String ME = "13700000711";
	private static final String PEER = "13700000712";

	@Test
	public void imLoginThatFailedIsRetriedByTheService() throws Exception {
		File store = MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
		MessagesSteps.colleague(server, PEER, "李四");
		// the IM service is out of reach: its place is taken by a plain file
		File unreachable = File.createTempFile("easemob-unreachable", "");
		System.setProperty("easemob.standin.dir", unreachable.getPath());
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		ListView list = MessagesSteps.conversations(main);
		assertFalse(EMChatManager.getInstance().isConnected());
		Intent retry = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AutoLoginImService.class.getName(), retry.getComponent().getClassName());

		System.setProperty("easemob.standin.dir", store.getPath());
		ImPeer.send(PEER, ME, false, "在吗");
		AutoLoginImService service = Robolectric.buildService(AutoLoginImService.class, retry).create().get();
		service.onStartCommand(retry, 0, 1);
		assertTrue(waitFor(() -> EMChatManager.getInstance().isConnected()));
		assertTrue(waitFor(() -> MessagesSteps.position(list, "李四") > 0));
		assertTrue(waitFor(() -> main.findViewById(R.id.im_tips).getVisibility() == View.VISIBLE));
	}
}
