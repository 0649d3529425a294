package com.talnodex.im;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.ixnofen.push.service.PushService;
import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.standin.server.PushArea;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.user.register.SplashUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import cn.talnodex.fuda.salemap.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Steps the messages tests share: colleagues on the server, a formal account logged in to the IM tab. */
public final class MessagesSteps {

	public static final String PASSWORD = "secret1";

	private MessagesSteps() {
	}

	/**
	 * A fresh IM store directory that the app's IM SDK and the stand-in server share (the system
	 * property both read).
	 */
	public static File freshImStore() throws IOException {
		File dir = Files.createTempDirectory("easemob-standin").toFile();
		System.setProperty("easemob.standin.dir", dir.getPath());
		return dir;
	}

	/** Registers an account of the test enterprise with its own name, as another phone would. */
	public static void colleague(StandInServer server, String phone, String name) throws Exception {
		post(server, "userlogin/sendSmsCode.do", new JSONObject().put("account", phone).put("reqType", "register"));
		JSONObject answer = post(server, "userlogin/registerEmplInfo.do", new JSONObject()
				.put("account", phone).put("password", SplashUtils.getMD5Str(PASSWORD))
				.put("deviceId", "another-phone").put("verificationCode", server.lastSmsCode(phone))
				.put("name", name).put("entName", "测试企业").put("email", "").put("apkType", "")
				.put("sysType", "0"));
		if (!"0".equals(answer.getString("result"))) {
			throw new IllegalStateException("registration refused: " + answer);
		}
	}

	/**
	 * From the login screen to the main screen: a formal account (marked paid by the test) logs in,
	 * sets its gesture, the loading screen runs the first sync (with the IM step), and the main
	 * screen opens.
	 */
	public static MainFragmentActivity loggedIn(StandInServer server, String phone) {
		Application app = RuntimeEnvironment.getApplication();
		// the phone's IMEI, which names its push topics
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(AccountSteps.DEVICE_ID);
		// an earlier session in this JVM (an earlier test) has logged out of IM, as logging out does
		EMChatManager.getInstance().logout();
		PaidAccounts.markPaid(server, phone);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(phone);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText(PASSWORD);
		login.findViewById(R.id.log_in_btn).performClick();
		Intent next = AccountSteps.firstGesture(LoadingActivity.class);

		// the loading text pulses without end: frames only as the clock moves
		ShadowChoreographer.setPaused(true);
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, next).setup();
		Intent main = AccountSteps.started(MainFragmentActivity.class);
		// the loading screen has finished itself: the host destroys it (its pulsing text stops)
		loading.pause().stop().destroy();
		return Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
	}

	/**
	 * The push service that the loading screen started, run until the server's broker has its
	 * subscriptions. The caller destroys it.
	 */
	public static PushService pushService(StandInServer server) {
		ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent start;
		do {
			start = shadow.getNextStartedService();
		} while (start != null && !"talnodex.intent.action.pushService.connect".equals(start.getAction()));
		if (start == null || !PushService.class.getName().equals(start.getComponent().getClassName())) {
			throw new AssertionError("the push service was not started");
		}
		PushService push = Robolectric.buildService(PushService.class, start).create().get();
		push.onStartCommand(start, 0, 1);
		PushArea broker = PushArea.of(server);
		if (!AppTestCase.waitFor(() -> Stream.of("notice/", "logout/", "warning/", "approval/")
				.allMatch(topic -> broker.isSubscribed(topic + AccountSteps.DEVICE_ID)))) {
			throw new AssertionError("the push service did not subscribe");
		}
		return push;
	}

	/** The IM tab's conversation list, once the tab is shown. */
	public static ListView conversations(MainFragmentActivity main) {
		main.findViewById(R.id.rl_maintab_im).performClick();
		AppTestCase.waitFor(() -> main.findViewById(R.id.im_fragment_listview) != null);
		return (ListView) main.findViewById(R.id.im_fragment_listview);
	}

	/** The position of the conversation with this name in the IM tab's list, -1 when it is not listed. */
	public static int position(ListView list, String name) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** The names of the conversations listed in the IM tab. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	/** Opens the conversation with this name from the IM tab's list: the chat screen it starts. */
	public static ChatActivity open(ListView list, String name) {
		return chat(list, name).get();
	}

	/** The same, with the controller that drives the chat screen's life cycle. */
	public static ActivityController<ChatActivity> chat(ListView list, String name) {
		if (!AppTestCase.waitFor(() -> position(list, name) > 0)) {
			throw new AssertionError(name + " is not listed: " + names(list));
		}
		int i = position(list, name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return Robolectric.buildActivity(ChatActivity.class, AccountSteps.started(ChatActivity.class)).setup();
	}

	/** A group that a user created earlier on the phone: the server keeps it; returns its id. */
	public static String groupCreatedBy(StandInServer server, String creator, String... members) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (String m : members) {
			ids.append(m).append(',');
		}
		JSONObject group = post(server, "im/createGroup.do", "userImReqStr", new JSONObject().put("loginId", creator)
				.put("groupMembers", ids.toString()).put("entCode", server.store().accounts.get(creator).entCode)
				.put("groupName", "群聊"));
		return group.getString("im_group_Id");
	}

	private static JSONObject post(StandInServer server, String path, JSONObject request) throws IOException, JSONException {
		return post(server, path, "userLoginReqStr", request);
	}

	private static JSONObject post(StandInServer server, String path, String field, JSONObject request) throws IOException, JSONException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHost() + StandInServer.SERVICE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write((field + "=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
