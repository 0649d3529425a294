/*
 * Static entry points that turn caller input into an Intent with a fixed action and extras and
 * start PushService with it. Every method except disconnect and setPermission first checks the
 * static Configs.isPermission flag and does nothing (at most a log line) when it is false. connect
 * turns the enum arrays into their string and int values, saves the topics through
 * Tools.reviseTopics and CacheTools together with the QOS values, and then starts the service.
 * PushMessageBaseReceiver reads that same cache when it reconnects. setPermission keeps the flag
 * in shared preferences so the receiver can restore it on boot.
 */
package com.ixnofen.push.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talnodex.log.HLog;
import com.ixnofen.push.config.Configs;
import com.ixnofen.push.service.PushService;
import com.ixnofen.push.util.CacheTools;
import com.ixnofen.push.util.Tools;

/**
 * PushApi
 * <p>
 * PushApi用来控制服务的开启与关闭，QOS服务质量的设置
 */
public class PushApi {

	/** TAG */
	private static final String TAG = "PushService";

	/**
	 * all connect
	 * 
	 * @param topicsList
	 * @param qosList
	 * @param context
	 */
	public static void connect(Type.TypeTopics[] topicsList,
			Type.TypeQOS[] qosList, Context context) {
		HLog.i("pushService", "to connect1");
		if (Configs.isPermission) {// 有权限使用推送服务
			// topicsList and qosList must be non-null, because their lengths size the two arrays.
			// Each array gets its own length and nothing checks that they match. Example: [NOTICE,
			// COMMAND] becomes {"notice", "command"}.
			String[] topics = new String[topicsList.length];
			int i;
			int len = topics == null ? 0 : topicsList.length;
			for (i = 0; i < len; i++) {
				topics[i] = topicsList[i].getValue();
			}
			// Each QOS enum maps to its int level, so [LOW, HIGH] becomes {0, 2}. The service
			// receives these under "pushService_key_qos_values".
			int[] qosValues = new int[qosList.length];
			len = qosValues == null ? 0 : qosValues.length;
			for (i = 0; i < len; i++) {
				qosValues[i] = qosList[i].getValue();
			}
			// The cache gets the result of Tools.reviseTopics, but the intent below carries the
			// topics array as built here.
			CacheTools.saveTopicsCache(context,
					Tools.reviseTopics(topics, context), qosValues);
			// An explicit intent naming PushService. The extra keys match the ones
			// PushMessageBaseReceiver.connect uses, so the service handles a caller's connect and
			// a reconnect alike.
			Intent i_service = new Intent(context, PushService.class);
			i_service.setAction("talnodex.intent.action.pushService.connect");
			i_service.putExtra("pushService_key_topics",
					topics);
			i_service.putExtra("pushService_key_qos_values",
					qosValues);
			HLog.i(TAG, " connect,startService");
			context.startService(i_service);
		} else {
			HLog.i("pushService", "to connect: permission deny");
		}
	}

	/**
	 * all connect
	 * 
	 * @param topics
	 * @param qosList
	 * @param context
	 */
	public static void connect(String[] topics, Type.TypeQOS[] qosList,
			Context context) {
		// This does the same as the enum overload, except that topic strings are passed through
		// unchanged and only the QOS enums are mapped.
		HLog.i(TAG, "to connect2");
		if (Configs.isPermission) {// 有权限使用推送服务
			int[] qosValues = new int[qosList.length];
			int len = qosValues == null ? 0 : qosValues.length;
			int i;
			for (i = 0; i < len; i++) {
				qosValues[i] = qosList[i].getValue();
			}
			CacheTools.saveTopicsCache(context,
					Tools.reviseTopics(topics, context), qosValues);
			Intent i_service = new Intent(context, PushService.class);
			i_service.setAction("talnodex.intent.action.pushService.connect");
			i_service.putExtra("pushService_key_topics",
					topics);
			i_service.putExtra("pushService_key_qos_values",
					qosValues);
			HLog.i(TAG, " connect,startService");
			context.startService(i_service);
		} else {
			HLog.i("pushService", "to connect: permission deny");
		}
	}

	/**
	 * Configs.URL_PUSH
	 * 
	 * @param url
	 */
	public static void setUrl(String url) {
		// Without permission the URL is dropped silently. It is kept only in the static field and
		// is not written to preferences.
		if (Configs.isPermission) {// 有权限使用推送服务
			Configs.URL_PUSH = url;
		}
	}

	/**
	 * disconnect
	 * 
	 * @param context
	 */
	public static void disconnect(Context context) {
		HLog.i(TAG, "断开连接!!!!!!!!");
		// Not gated on permission, so setPermission(false) can still stop the connection. Only the
		// action and the app's own package are set; no component is named.
		Intent i_pushService = new Intent(
				"talnodex.intent.action.pushService.disconnect");
		i_pushService.setPackage(context.getPackageName());
		context.startService(i_pushService);
	}

	/**
	 * 发送消息状态
	 * 
	 * @param context
	 * @param topic
	 * @param msgCode
	 * @param msgStatus
	 */
	public static void sendMessageStatus(Context context, Type.TypeTopics topic,
			String msgCode, Type.TypeMsgStatus msgStatus) {
		// Sends a status report with the clientSend action. The status enum becomes its code, so
		// RECEIVED sends "20" and READED sends "30". The four overloads differ only in whether
		// topic is an enum or a String and whether a user id is added.
		if (Configs.isPermission) {
			HLog.i(TAG, "to sendMessageStatus");
			Intent i_pushService = new Intent(context, PushService.class);
			i_pushService.setAction("talnodex.intent.action.pushService.clientSend");
			i_pushService.putExtra("pushService_key_topics",
					topic.getValue());
			i_pushService.putExtra(
					"pushService_key_msg_code", msgCode);
			i_pushService.putExtra(
					"pushService_key_msg_status",
					msgStatus.getValue());
			context.startService(i_pushService);
		}
	}

	/**
	 * 发送消息状态
	 * 
	 * @param context
	 * @param topic
	 * @param msgCode
	 * @param msgStatus
	 */
	public static void sendMessageStatus(Context context, String topic,
			String msgCode, Type.TypeMsgStatus msgStatus) {
		if (Configs.isPermission) {
			Intent i_pushService = new Intent(context, PushService.class);
			i_pushService.setAction("talnodex.intent.action.pushService.clientSend");
			i_pushService.putExtra("pushService_key_topics",
					topic);
			i_pushService.putExtra(
					"pushService_key_msg_code", msgCode);
			i_pushService.putExtra(
					"pushService_key_msg_status",
					msgStatus.getValue());
			context.startService(i_pushService);
		}
	}

	/**
	 * 发送消息状态
	 * 
	 * @param context
	 * @param userId
	 * @param topic
	 * @param msgCode
	 * @param msgStatus
	 */
	public static void sendMessageStatus(Context context, String userId,
			Type.TypeTopics topic, String msgCode, Type.TypeMsgStatus msgStatus) {
		if (Configs.isPermission) {
			HLog.i(TAG, "to sendMessageStatus to : " + userId);
			Intent i_pushService = new Intent(context, PushService.class);
			i_pushService.setAction("talnodex.intent.action.pushService.clientSend");
			// Only the userId overloads put this key; the other two leave it out of the intent.
			i_pushService
					.putExtra("pushService_key_user_id", userId);
			i_pushService.putExtra("pushService_key_topics",
					topic.getValue());
			i_pushService.putExtra(
					"pushService_key_msg_code", msgCode);
			i_pushService.putExtra(
					"pushService_key_msg_status",
					msgStatus.getValue());
			context.startService(i_pushService);
		}
	}

	/**
	 * 发送消息状态
	 * 
	 * @param context
	 * @param userId
	 * @param topic
	 * @param msgCode
	 * @param msgStatus
	 */
	public static void sendMessageStatus(Context context, String userId,
			String topic, String msgCode, Type.TypeMsgStatus msgStatus) {
		if (Configs.isPermission) {
			HLog.i(TAG, "to sendMessageStatus2 to : " + userId);
			Intent i_pushService = new Intent(context, PushService.class);
			i_pushService.setAction("talnodex.intent.action.pushService.clientSend");
			i_pushService
					.putExtra("pushService_key_user_id", userId);
			i_pushService.putExtra("pushService_key_topics",
					topic);
			i_pushService.putExtra(
					"pushService_key_msg_code", msgCode);
			i_pushService.putExtra(
					"pushService_key_msg_status",
					msgStatus.getValue());
			context.startService(i_pushService);
		}
	}

	/**
	 * 标识是否有权限使用推送服务
	 * 
	 * @param isPermission
	 */
	public static void setPermission(Context context, boolean isPermission) {
		// The static flag is set first, so later calls in this process see it at once. commit
		// writes synchronously, and the receiver later reads this value back on boot.
		Configs.isPermission = isPermission;
		SharedPreferences sharedPrefrences = context.getSharedPreferences(
				"push_shared_permission",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefrences.edit();
		editor.putBoolean("key_permission_shared", isPermission);
		editor.commit();
		HLog.i(TAG, "isPermission = " + Configs.isPermission);
		// Revoking permission also stops the connection. Granting it does not reconnect, so the
		// caller still has to call connect.
		if (!isPermission) {
			disconnect(context);
		}
	}

}
