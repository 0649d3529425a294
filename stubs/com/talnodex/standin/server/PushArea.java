/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the push
 * service. The pushes go out through an MQTT broker (moquette, served), which start() runs at the
 * address the app's own setting src/main/assets/PushConfig.properties gives (URL_PUSH); they are
 * published with Eclipse Paho (served). The app's push service subscribes to <topic>/<deviceId>
 * (notice, logout, warning, approval), deviceId being the device an account last logged in from:
 * - approval/<deviceId> {examineCode, type}: ApprovalArea, to the approvers and the applicant;
 * - warning/<deviceId>: CircleArea, an issued warning to its receivers, a reply to the issuer;
 * - notice/<deviceId> {code, noticeTitle, noticeContent, noticeType "notice", noticeSendTime}: the
 *   back office's notices, Store rows of type "noticeTitle" (a data-file row, or notice(...) that
 *   test code calls; user empty for every account). notice(...) publishes at once to the devices
 *   logged in; when a device subscribes to its notice topic it gets each notice its account has not
 *   confirmed as received;
 * - logout/<deviceId> {code, time, type 0}: userlogin/login.do of an account from another device
 *   logs the earlier device out (time is the new login's loginTime).
 * uplinkdata/callbackMessageStatus.do gets the states of pushed messages as a JSON body
 * {data: [{data_msg_status: {device_id, msg_status, msg_code, msg_type}} ...]} and keeps it as an
 * uplink (msg_status "20" received, "30" read; device_id is the account for notices). The push
 * service's polling, downlinkdata/downlink.do type "usyncPush", is answered by SyncArea.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PushArea {
	static final String NOTICE = "noticeTitle";
	static final String STATUS = "msgStatus";
	/** 应用自己的推送设置 */
	static final String SETTING = "src/main/assets/PushConfig.properties";

	private static final Map<StandInServer, PushArea> AREAS = new WeakHashMap<StandInServer, PushArea>();

	private final Store store;
	private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
	private Server broker;
	private MqttClient publisher;

	PushArea(StandInServer server) {
		this.store = server.store();
		synchronized (AREAS) {
			AREAS.put(server, this);
		}
		server.handle("uplinkdata/callbackMessageStatus.do", this::messageStatus);
		final StandInServer.Endpoint login = server.endpoint("userlogin/login.do");
		server.handle("userlogin/login.do", r -> loggedIn(r, login));
	}

	/** 该服务器的推送部分 */
	public static PushArea of(StandInServer server) {
		synchronized (AREAS) {
			return AREAS.get(server);
		}
	}

	/** 在 PushConfig.properties 的 URL_PUSH 处启动代理；不能启动时只记日志，推送不发出 */
	void start() {
		try (InputStream in = new FileInputStream(SETTING)) {
			Properties setting = new Properties();
			setting.load(in);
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
					return "standin-server";
				}

				@Override
				public void onSessionLoopError(Throwable error) {
				}

				@Override
				public void onSubscribe(InterceptSubscribeMessage msg) {
					subscribed(msg.getTopicFilter());
				}
			});
			publisher = new MqttClient(uri.toString(), "standin-server", new MemoryPersistence());
			publisher.connect();
			StandInServer.log("push broker on " + uri);
		} catch (Exception e) {
			StandInServer.log("push broker not started: " + e);
			stop();
		}
	}

	void stop() {
		try {
			if (publisher != null) {
				if (publisher.isConnected()) {
					publisher.disconnect();
				}
				publisher.close();
			}
		} catch (Exception e) {
			StandInServer.log("push publisher: " + e);
		}
		publisher = null;
		if (broker != null) {
			// the broker closes its port at once, then waits two seconds for its threads: a new
			// stand-in (the next test) need not wait for them
			new Thread(broker::stopServer).start();
			broker = null;
		}
		subscribed.clear();
	}

	/** 某设备是否已订阅该主题（如 "approval/" + deviceId） */
	public boolean isSubscribed(String topic) {
		return subscribed.contains(topic);
	}

	/** 后台发布一条公告：给所有账号，已登录的设备立即收到 */
	public void notice(String title, String content) {
		List<String> devices = new ArrayList<String>();
		JsonObject notice = new JsonObject();
		synchronized (store) {
			long now = store.tick();
			notice.addProperty("code", String.valueOf(store.nextId++));
			notice.addProperty("noticeTitle", title);
			notice.addProperty("noticeContent", content);
			notice.addProperty("noticeType", "notice");
			notice.addProperty("noticeSendTime", String.valueOf(now));
			store.addRow(NOTICE, null, notice);
			for (Store.Account a : store.accounts.values()) {
				if (a.lastDeviceId != null) {
					devices.add(a.lastDeviceId);
				}
			}
		}
		for (String device : devices) {
			publish("notice/" + device, notice);
		}
	}

	/** 发给账号最近登录的设备的 topic/deviceId；账号没有登录的设备时不发 */
	void push(Store.Account account, String topic, JsonObject message) {
		if (account != null && account.lastDeviceId != null) {
			publish(topic + "/" + account.lastDeviceId, message);
		}
	}

	private void publish(String topic, JsonObject message) {
		MqttClient client = publisher;
		if (client == null) {
			StandInServer.log("push to " + topic + " not sent: no broker");
			return;
		}
		try {
			client.publish(topic, new MqttMessage(message.toString().getBytes(StandardCharsets.UTF_8)));
			StandInServer.log("push " + topic + " " + message);
		} catch (Exception e) {
			StandInServer.log("push to " + topic + " failed: " + e);
		}
	}

	/** 设备订阅其公告主题时，补发其账号尚未确认收到的公告 */
	private void subscribed(String topic) {
		subscribed.add(topic);
		if (!topic.startsWith("notice/")) {
			return;
		}
		String device = topic.substring("notice/".length());
		List<JsonObject> pending = new ArrayList<JsonObject>();
		synchronized (store) {
			for (Store.Account a : store.accounts.values()) {
				if (device.equals(a.lastDeviceId)) {
					for (JsonElement e : store.rows(NOTICE, a.account, 0)) {
						if (!received(a.account, Request.str(e.getAsJsonObject(), "code"))) {
							pending.add(e.getAsJsonObject());
						}
					}
				}
			}
		}
		for (JsonObject notice : pending) {
			publish(topic, notice);
		}
	}

	/** 该账号是否已回报收到（或已读）该消息 */
	private boolean received(String account, String code) {
		for (Store.Uplink up : store.uplinks) {
			if (STATUS.equals(up.type)) {
				JsonElement data = Request.parseObject(up.body).get("data");
				for (JsonElement s : data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray()) {
					JsonObject state = s.isJsonObject() ? s.getAsJsonObject().getAsJsonObject("data_msg_status") : null;
					if (account.equals(Request.str(state, "device_id")) && code.equals(Request.str(state, "msg_code"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** 登录：账号换了设备时，原设备收到下线消息 */
	private Object loggedIn(Request r, StandInServer.Endpoint login) throws Exception {
		Store.Account a = store.accounts.get(Request.str(r.json(AccountArea.PARAM), "account"));
		String before = a == null ? null : a.lastDeviceId;
		Object answer = login.handle(r);
		if (before != null && !before.equals(a.lastDeviceId) && answer instanceof JsonObject) {
			JsonObject logout = new JsonObject();
			logout.addProperty("code", a.account);
			logout.addProperty("time", Long.parseLong(Request.str((JsonObject) answer, "loginTime")));
			logout.addProperty("type", 0);
			publish("logout/" + before, logout);
		}
		return answer;
	}

	private Object messageStatus(Request r) {
		Store.Uplink up = new Store.Uplink();
		up.time = store.tick();
		up.path = "uplinkdata/callbackMessageStatus.do";
		up.type = STATUS;
		up.body = r.body;
		JsonElement data = r.bodyJson().get("data");
		if (data != null && data.isJsonArray()) {
			JsonArray states = data.getAsJsonArray();
			if (states.size() > 0 && states.get(0).isJsonObject()) {
				up.user = Request.str(states.get(0).getAsJsonObject().getAsJsonObject("data_msg_status"), "device_id");
			}
		}
		store.uplinks.add(up);
		return StandInServer.result("0", "");
	}
}
