package com.ixnofen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnofen.push.service.PushService;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;
import com.talnodex.standin.server.PushArea;
import com.talnodex.standin.server.Store;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.warings.tab.WaringTabActivity;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;
import com.talnodex.workinfo.CircleSteps;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/**
 * Push. The stand-in server's broker runs where the app's push setting (assets
 * PushConfig.properties) points; the push service started at login subscribes to this device's
 * topics, and what the server publishes there reaches the app: a notice the back office publishes
 * is stored and shown, a warning the manager issues is notified, a newer login elsewhere logs out.
 * The app reports a notice or warning received through its push service, and the server holds
 * that state.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends ImTestCase {

	private static final String ME = "13700000601";
	private static final String MANAGER = "13700000602";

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
		assertTrue("received state reported", waitFor(() -> reported(ME, "notice")));
	}

	@Test
	public void warningTheManagerIssuesIsNotifiedWithTheWarningsScreen() throws Exception {
		MessagesSteps.colleague(server, MANAGER, "王经理");
		MessagesSteps.loggedIn(server, ME);
		push = MessagesSteps.pushService(server);

		// the manager's phone issues a location warning to me (as IssueWaringActivity sends it)
		CircleSteps.post(server, "downlinkdata/downlink.do", "downlinkReqStr", new JSONObject().put("type", "warningSender")
				.put("noticeType", 1).put("responseType", 1).put("id", "W1").put("deviceId", MANAGER)
				.put("content", "本周定位点偏少").put("grayRange", 20).put("pointType", 1).put("warningType", 0)
				.put("data", new JSONArray().put(new JSONObject().put("code", ME).put("isReceiver", 0))));
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> Shadows.shadowOf(nm).getNotification(1) != null));
		Notification shown = Shadows.shadowOf(nm).getNotification(1);
		assertEquals(String.format(app.getString(R.string.notification_waring_content), "1"), shown.tickerText.toString());
		assertEquals(WaringTabActivity.class.getName(), Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue("received state reported", waitFor(() -> reported(AccountSteps.DEVICE_ID, "warning")));
	}

	@Test
	public void logoutForANewerLoginElsewhereEndsTheSession() throws Exception {
		MessagesSteps.loggedIn(server, ME);
		push = MessagesSteps.pushService(server);

		AccountSteps.loginElsewhere(server, ME, MessagesSteps.PASSWORD);
		Intent welcome = AccountSteps.started(MainWelcomeActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.log_in_another_device), welcome.getStringExtra("MSG"));
	}

	/**
	 * Runs the state reports the app started (clientSend) through its push service, as the host
	 * does; then whether the server holds the received state ("20") of a message of that type from
	 * that user (the account for a notice, the device for a warning).
	 */
	private boolean reported(String user, String type) {
		Intent send;
		while ((send = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if ("talnodex.intent.action.pushService.clientSend".equals(send.getAction())) {
				push.onStartCommand(send, 0, 2);
			}
		}
		for (Store.Uplink up : uplinks(server, "msgStatus")) {
			JsonObject s = JsonParser.parseString(up.body).getAsJsonObject().getAsJsonArray("data").get(0)
					.getAsJsonObject().getAsJsonObject("data_msg_status");
			if (user.equals(up.user) && "20".equals(s.get("msg_status").getAsString()) && type.equals(s.get("msg_type").getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static String text(MainFragmentActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
