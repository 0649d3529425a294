package com.ixnofen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixnofen.push.service.PushService;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;
import com.talnodex.standin.server.PushArea;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

/**
 * Job 6: push. The stand-in server's broker runs where the app's push setting (assets
 * PushConfig.properties) points; the push service started at login subscribes to this device's
 * topics, and what the server publishes there reaches the app: a notice the back office publishes
 * is stored and shown, a newer login elsewhere logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends ImTestCase {

	private static final String ME = "13700000601";

	private PushService push;

	@Before
	public void colleague() throws Exception {
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
	}

	@After
	public void stopPush() {
		if (push != null) {
			push.onDestroy();
		}
	}

	@Test
	public void noticeOfTheBackOfficeIsStoredAndShown() throws Exception {
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		push = MessagesSteps.pushService(server);
		MessagesSteps.conversations(main);

		PushArea.of(server).notice("国庆放假", "十月一日至七日放假");
		assertTrue(waitFor(() -> "十月一日至七日放假".equals(text(main, R.id.message))));
		assertEquals("1", text(main, R.id.unread_msg_number));
	}

	@Test
	public void logoutForANewerLoginElsewhereEndsTheSession() throws Exception {
		MessagesSteps.loggedIn(server, ME);
		push = MessagesSteps.pushService(server);

		AccountSteps.loginElsewhere(server, ME, MessagesSteps.PASSWORD);
		Intent welcome = AccountSteps.started(MainWelcomeActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.log_in_another_device), welcome.getStringExtra("MSG"));
	}

	private static String text(MainFragmentActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
