package com.ixnofen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnofen.push.service.PushService;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.im.MessagesSteps;
import com.talnodex.im.ImTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import cn.talnodex.fuda.salemap.R;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Job 6: push. A broker runs where the app's push setting (assets PushConfig.properties) points;
 * the push service started at login subscribes to this device's topics, and what the backend
 * publishes there reaches the app: a notice is stored and shown, a newer login elsewhere logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends ImTestCase {

	private static final String ME = "13700000601";
	private static final String DEVICE = AccountSteps.DEVICE_ID;

	private Server broker;
	private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
	private PushService push;

	@Before
	public void brokerAndPhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the phone's IMEI, which names its push topics
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);

		Properties setting = new Properties();
		try (InputStream in = app.getAssets().open("PushConfig.properties")) {
			setting.load(in);
		}
		URI uri = URI.create(setting.getProperty("URL_PUSH"));
		Properties config = new Properties();
		config.setProperty("host", uri.getHost());
		config.setProperty("port", String.valueOf(uri.getPort()));
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		broker = new Server();
		broker.startServer(config);
		broker.addInterceptHandler(new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "test";
			}

			@Override
			public void onSessionLoopError(Throwable error) {
			}

			@Override
			public void onSubscribe(InterceptSubscribeMessage msg) {
				subscribed.add(msg.getTopicFilter());
			}
		});
		MessagesSteps.freshImStore();
		MessagesSteps.colleague(server, ME, "张三");
	}

	@After
	public void stopBroker() {
		if (push != null) {
			push.onDestroy();
		}
		broker.stopServer();
	}

	@Test
	public void noticeOnTheDevicesTopicIsStoredAndShown() throws Exception {
		MainFragmentActivity main = loggedInWithPush();
		ListView list = MessagesSteps.conversations(main);

		publish("notice/" + DEVICE, new JSONObject().put("noticeTitle", "国庆放假").put("noticeContent", "十月一日至七日放假")
				.put("noticeType", "notice").put("code", "N001").put("noticeSendTime", System.currentTimeMillis()));
		assertTrue(waitFor(() -> "十月一日至七日放假".equals(text(main, R.id.message))));
		assertEquals("1", text(main, R.id.unread_msg_number));
	}

	@Test
	public void logoutForANewerLoginElsewhereEndsTheSession() throws Exception {
		loggedInWithPush();
		JSONObject elsewhere = AccountSteps.loginElsewhere(server, ME, MessagesSteps.PASSWORD);

		publish("logout/" + DEVICE, new JSONObject().put("code", ME).put("time", elsewhere.getLong("loginTime")).put("type", 0));
		Intent welcome = AccountSteps.started(MainWelcomeActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.log_in_another_device), welcome.getStringExtra("MSG"));
	}

	/** Logs in, then runs the push service the loading screen started, until it has subscribed. */
	private MainFragmentActivity loggedInWithPush() {
		MainFragmentActivity main = MessagesSteps.loggedIn(server, ME);
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent start;
		do {
			start = app.getNextStartedService();
		} while (start != null && !"talnodex.intent.action.pushService.connect".equals(start.getAction()));
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		push = Robolectric.buildService(PushService.class, start).create().get();
		push.onStartCommand(start, 0, 1);
		assertTrue(waitFor(() -> subscribed.contains("notice/" + DEVICE) && subscribed.contains("logout/" + DEVICE)));
		return main;
	}

	/** The backend publishing on a topic. */
	private void publish(String topic, JSONObject message) throws Exception {
		MqttClient backend = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "backend", new MemoryPersistence());
		backend.connect();
		backend.publish(topic, new MqttMessage(message.toString().getBytes(StandardCharsets.UTF_8)));
		backend.disconnect();
		backend.close();
	}

	private static String text(MainFragmentActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
