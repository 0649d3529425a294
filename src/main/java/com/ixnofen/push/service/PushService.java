/*
 * Keeps an MQTT subscription for the app and relays its traffic as package-local broadcasts.
 * onCreate checks a stored permission flag, loads server settings from an assets properties file,
 * builds shared connect options and schedules a repeating CONNECT alarm. onStart then dispatches
 * on the intent action to subscribe, tear everything down, or post a message status over HTTP.
 * Subscribing runs on a worker thread that connects once and subscribes. Its callback turns each
 * arriving message into a MESSAGE_RECEIVE broadcast and a lost connection into CONNECTION_LOST. A
 * failed client status post is cached and resent on the next connect request.
 */
package com.ixnofen.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talnodex.log.HLog;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.ixnofen.push.config.Configs;
import com.ixnofen.push.config.Parameter;
import com.ixnofen.push.data.DataHttp;
import com.ixnofen.push.data.DataMsgStatus;
import com.ixnofen.push.net.HttpHandler;
import com.ixnofen.push.util.CacheTools;
import com.ixnofen.push.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {

	private final String TAG = "PushService";

	/**
	 * Shared with the worker thread, which passes it to connect; it is built in onCreate and
	 * cleared in onDestroy, so it must exist before a subscription thread runs.
	 */
	MqttConnectOptions options;
	private MqttSubThread mqttThreadSub = null;

	/**
	 * Connects and subscribes once, and then the thread ends; a reconnect needs a new thread from
	 * subscribeMqtt. run and mqttDestroy both lock this object, so a teardown waits for a connect
	 * in progress, and a thread destroyed before it starts returns at once.
	 */
	private class MqttSubThread extends Thread {

		private MqttClient mqttClient = null;
		private boolean destroyed = false;

		private String[] topics;
		private int[] qosValues;
		private String clientId;

		public MqttSubThread(String[] topics, int[] qosValues, String clientId) {
			this.topics = topics;
			this.qosValues = qosValues;
			this.clientId = clientId;
		}

		/**
		 * Sets destroyed first so that a run which has not yet taken the lock exits, then
		 * disconnects if needed and drops the client so isConnect reports false.
		 */
		protected synchronized void mqttDestroy() {
			destroyed = true;
			if (mqttClient != null) {
				try {
					if (mqttClient.isConnected()) {
						mqttClient.disconnect();
					}
					HLog.i(TAG, "MQTT disconnect");
				} catch (MqttException e) {
					e.printStackTrace();
				}
				mqttClient = null;
			}
		}

		protected boolean isConnect() {
			return mqttClient != null && mqttClient.isConnected() ? true : false;
		}

		@Override
		public void run() {
			synchronized (this) {
				if (destroyed) {
					return;
				}
				try {
					if (mqttClient == null) {
						// The client is created with the device id as client id, and the callback
						// is attached before connect so that messages after subscribe reach
						// CallbackHandler.
						mqttClient = new MqttClient(Configs.URL_PUSH, clientId, null);
						mqttClient.setCallback(new CallbackHandler());
					}
					HLog.i(TAG, "before mqttClient.isConnected()");
					if (!mqttClient.isConnected()) {
						HLog.i(TAG, "after mqttClient.isConnected()");
						mqttClient.connect(options);
						int len = topics.length;
						for (int i = 0; i < len; i++) {
							HLog.i(TAG, "topics = " + topics[i] + ",qosValues = " + qosValues[i]);
						}
						// Topics and QoS levels pair up by index, so both arrays need the same
						// length.
						mqttClient.subscribe(topics, qosValues);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in create, connect or subscribe tears the client down and marks
					// the thread destroyed, so isConnect is false and the next connect request
					// starts a fresh thread.
					mqttDestroy();
				}
			}
		}
	}

	private class CallbackHandler implements MqttCallback {

		@Override
		public void connectionLost(Throwable cause) {
			HLog.i(TAG, "断开连接");
			Intent intent = new Intent();
			intent.setAction("talnodex.intent.action.CONNECTION_LOST");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}

		@Override
		public void deliveryComplete(MqttDeliveryToken token) {
			HLog.i(TAG, "deliveryComplete: " + token);
		}
		//接收订阅消息
		@Override
		public void messageArrived(MqttTopic topic, MqttMessage msg) throws Exception {
			String topicName = topic.getName();
			byte[] payload = msg.getPayload();
			int Qos = msg.getQos();
			boolean retained = msg.isRetained();
			HLog.i(TAG, "订阅主题: " + topicName);
			HLog.i(TAG, "--------消息数据: " + new String(payload, "utf-8"));
			HLog.i(TAG, "消息级别(0,1,2): " + Qos);
			HLog.i(TAG, "是否是实时发送的消息(false=实时，true=服务器上保留的最后消息): " + retained);
			// 发广播
			Intent intent = new Intent();
			intent.setAction("talnodex.intent.action.MESSAGE_RECEIVE");
			intent.setPackage(getPackageName());
			// 主题
			intent.putExtra("pushMessageBaseReceiver_key_topicName", topicName);
			// 消息内容
			intent.putExtra("pushMessageBaseReceiver_key_message", payload);
			// 消息级别(0,1,2)
			intent.putExtra("pushMessageBaseReceiver_key_Qos", Qos);
			// 是否是实时发送的消息(false=实时，true=服务器上保留的最后消息)
			intent.putExtra("pushMessageBaseReceiver_key_retained", retained);
			sendBroadcast(intent);
		}

	}

	@Override
	public void onCreate() {
		SharedPreferences sp = getSharedPreferences("push_shared_permission", MODE_PRIVATE);
		// A missing preference counts as permitted; when it is false the service stops itself and
		// skips all setup.
		Configs.isPermission = sp.getBoolean("key_permission_shared", true);
		if (!Configs.isPermission) {
			cancel(this);
			HLog.i(TAG, "isPermission = " + Configs.isPermission);
			return;
		}
		HLog.i(TAG, "onCreate!!");
		loadConfigs();
		setMqttOption();
		startAlarm(this);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A missing or unreadable file is only logged and leaves the Properties empty, so each setting
	 * falls back to its default: URL to the built-in host, URL_PUSH to its current value, and
	 * TIME_POLLING to 300000 milliseconds, which is five minutes between polls.
	 */
	private void loadConfigs() {
		Properties pr = new Properties();
		try {
			InputStream is = getResources().getAssets().open("PushConfig.properties");
			try {
				pr.load(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Configs.URL = pr.getProperty("URL", "http://mobile.ixnofen.com.cn");
		Configs.URL_PUSH = pr.getProperty("URL_PUSH", Configs.URL_PUSH);
		Configs.TIME_POLLING = Integer.parseInt(pr.getProperty("TIME_POLLING", "300000"));
		HLog.i(TAG, Configs.URL_MSG_STUAUS);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The permission flag is static and set in onCreate, so each start command follows the
		// value read when the service was created.
		if (!Configs.isPermission) {
			cancel(this);
			HLog.d(TAG, "isPermission = " + Configs.isPermission);
			return;
		}
		HLog.d(TAG, "onStart!!!!!!intent = " + intent);
		if (intent != null) {
			// Action - 请求连接
			if ("talnodex.intent.action.pushService.connect".equals(intent.getAction())) {
				// 读取订阅参数
				String[] topics = intent.getStringArrayExtra("pushService_key_topics");
				int[] qosValues = intent.getIntArrayExtra("pushService_key_qos_values");
				// Both extras are required; fixed entries from Parameter.ADD_TOPIC and ADD_QOS are
				// added to the arrays before subscribing, with the device id as the MQTT client
				// id.
				if (topics != null && qosValues != null) {
					subscribeMqtt(Tools.getAddStrArr(Parameter.ADD_TOPIC, topics),
							Tools.getAddQos(Parameter.ADD_QOS, qosValues), Tools.getDeviceId(this));
					// 发送本地缓存消息
					DataHttp dataHttp = CacheTools.getHttpCache(this);
					// The cached status is resent with isSaveCache false, so a success deletes the
					// cache and a failure leaves it in place.
					if (dataHttp != null) {
						HLog.d(TAG, "有离线消息");
						sendMessageStatus(dataHttp, Configs.URL + Configs.URL_MSG_STUAUS, false);
					}
				}

				// Action - 请求断开
			} else if ("talnodex.intent.action.pushService.disconnect".equals(intent.getAction())) {
				HLog.i(TAG, "请求断开");
				cancel(this);
				// Action - 发送消息
			} else if ("talnodex.intent.action.pushService.clientSend".equals(intent.getAction())) {
				HLog.i(TAG, "发送消息");
				String msgStatus = intent.getStringExtra("pushService_key_msg_status");
				String msgCode = intent.getStringExtra("pushService_key_msg_code");
				String topic = intent.getStringExtra("pushService_key_topics");
				String userId = intent.getStringExtra("pushService_key_user_id");
				if (TextUtils.isEmpty(userId)) {
					userId = Tools.getDeviceId(this);
				}
				// msgCode must be a non-negative integer: for example 3 passes, while a missing
				// code becomes -1, fails the check below, and nothing is sent.
				int code = msgCode != null ? Integer.parseInt(msgCode) : -1;
				if (msgStatus != null && msgCode != null && topic != null && code >= 0) {
					DataMsgStatus data = new DataMsgStatus(userId, msgStatus, msgCode, topic);
					DataHttp dataHttp = new DataHttp(data);
					sendMessageStatus(dataHttp, Configs.URL + Configs.URL_MSG_STUAUS, true);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		HLog.i(TAG, "onDestroy!!");
		if (mqttThreadSub != null) {
			mqttThreadSub.mqttDestroy();
			mqttThreadSub = null;
		}
		options = null;
		super.onDestroy();
	}

	private void setMqttOption() {
		options = new MqttConnectOptions();
		// With clean session off, the broker keeps subscriptions and queued messages for this
		// client id between connections; the connection timeout is in seconds.
		options.setCleanSession(false);
		options.setConnectionTimeout(15);
		options.setKeepAliveInterval(Configs.KEEP_ALIVE);
	}

	private void startAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction("talnodex.intent.action.CONNECT");
		// stopAlarm builds an identical intent with request code 0, so its PendingIntent matches
		// this one and cancel removes the alarm; changing the action or request code in only one
		// place would leave the alarm running.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// 唤醒cpu，60秒唤醒一次
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Configs.TIME_ALARM_CONNECT,
				Configs.TIME_ALARM_CONNECT, pi);
		HLog.i(TAG, "alarm!!");
	}

	private void stopAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction("talnodex.intent.action.CONNECT");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pi);
	}

	/**
	 * Tears down everything that keeps the service active, in this order: the MQTT thread, the
	 * CONNECT alarm, the polling alarm, and then the service itself.
	 */
	private void cancel(Context context) {
		if (mqttThreadSub != null) {
			mqttThreadSub.mqttDestroy();
			mqttThreadSub = null;
		}
		stopAlarm(context);
		stopAlarmPull(context);
		this.stopSelf();
	}

	/**
	 * 发送消息状态给服务器
	 * 
	 */
	private void sendMessageStatus(final DataHttp data, String url, final boolean isSaveCache) {
		byte[] bData = null;
		try {
			JSONArray jsonArr = data.getJsonArr();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("data", jsonArr);
			bData = jsonObject.toString().getBytes();
			HLog.i(TAG, "status message: " + jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpHandler httpHandler = new HttpHandler(url, HttpHandler.POST);
		httpHandler.setPostData(bData);
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int responseCode, String responseStatusLine, String respon) {
				if (responseCode == Parameter.HTTP_CODE_STATE) {
					HLog.i(TAG, "发送成功");
					if (!isSaveCache) {
						Tools.del(PushService.this, "Push_cached_http");
					}
				} else {
					HLog.i(TAG, "发送失败");
					if (isSaveCache) {
						HLog.i(TAG, "存入离线");
						CacheTools.saveHttpCache(PushService.this, data);
					}
				}

			}
		});
		httpHandler.execute();
	}

	/**
	 * 连接mqtt
	 */
	private void subscribeMqtt(String[] topics, int[] qosValues, String clientId) {
		// A connected thread is kept as it is, so topics from a later connect request are not
		// applied while it stays connected.
		if (mqttThreadSub != null && mqttThreadSub.isConnect()) {
			HLog.i(TAG, "已连接");
		} else {
			HLog.i(TAG, "未连接");
			// 防止出现两个线程同时连接
			HLog.i(TAG, "client_id = " + clientId);
			if (mqttThreadSub != null) {
				mqttThreadSub.mqttDestroy();
			}
			mqttThreadSub = null;
			mqttThreadSub = new MqttSubThread(topics, qosValues, clientId);
			mqttThreadSub.setName(TAG);
			mqttThreadSub.start();
		}
	}

	/**
	 * 轮询定时器，
	 * 
	 * @param context
	 */
	public static void startAlarmPull(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, PollingReceiver.class);
		// The explicit PollingReceiver component, request code 0 and flags 0 must match
		// stopAlarmPull so its cancel finds this alarm; the first poll comes one TIME_POLLING
		// interval after scheduling, and later polls repeat at that interval.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// 唤醒cpu
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + Configs.TIME_POLLING, Configs.TIME_POLLING, pi);

	}

	private void stopAlarmPull(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, PollingReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		alarmManager.cancel(pi);
	}

}
