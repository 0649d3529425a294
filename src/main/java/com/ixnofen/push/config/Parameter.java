/*
 * Defines the strings and fixed values that components exchange: intent actions for broadcasts and
 * for commands to the push service, Bundle extra keys for topics, QoS values, user ID and message
 * status, and the default topic list with its QoS. An action or extra only matches when sender and
 * receiver use the same string, so both sides should refer to these constants rather than
 * literals. HTTP_CODE_STATE is the status code that HttpHandler treats as success.
 */
package com.ixnofen.push.config;

/**
 * 变量
 * 
 */
public class Parameter {
	/*** intent */
	public static final String ACTION_RECEIVER_CONNECT = "talnodex.intent.action.CONNECT";
	public static final String ACTION_RECEIVER_CONNECTION_LOST = "talnodex.intent.action.CONNECTION_LOST";
	public static final String ACTION_RECEIVER_MESSAGE_RECEIVE = "talnodex.intent.action.MESSAGE_RECEIVE";

	/** 开机的广播的action，用来开机自启申明的广播接收器 */
	public static final String ACTION_RECEIVER_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	/** pushService服务action */

	public static final String ACTION_PUSHSERVICE_CONNECT = "talnodex.intent.action.pushService.connect";
	public static final String ACTION_PUSHSERVICE_DISCONNECT = "talnodex.intent.action.pushService.disconnect";
	public static final String ACTION_PUSHSERVICE_CLIENTSEND = "talnodex.intent.action.pushService.clientSend";

	/** pushService服务action后面存的信息 Bundle */

	/** 请求MQTT所订阅的topic */
	public static final String INTENT_PUSHSERVICE_KEY_TOPICS = "pushService_key_topics";

	/** 请求MQTT所需要的qos */
	public static final String INTENT_PUSHSERVICE_KEY_QOS_VALUES = "pushService_key_qos_values";

	/** 用户ID */
	public static final String INTENT_PUSHSERVICE_KEY_USER_ID = "pushService_key_user_id";

	/** 返回给模块的消息状态 */
	public static final String INTENT_PUSHSERVICE_KEY_MSG_STATUS = "pushService_key_msg_status";
	/** 返回给模块的消息Code */
	public static final String INTENT_PUSHSERVICE_KEY_MSG_CODE = "pushService_key_msg_code";

	/** 需接收的广播的接收的信息的键 */
	public static final String INTENT_BROADCAST_KEY_TOPICNAME = "pushMessageBaseReceiver_key_topicName";
	public static final String INTENT_BROADCAST_KEY_RETAINED = "pushMessageBaseReceiver_key_retained";
	public static final String INTENT_BROADCAST_KEY_QOS = "pushMessageBaseReceiver_key_Qos";
	public static final String INTENT_BROADCAST_KEY_MESSAGE = "pushMessageBaseReceiver_key_message";

	/** topic定义 */

	static public final String[] ADD_TOPIC = new String[] { "common" };
	/**
	 * ADD_TOPIC and ADD_QOS are parallel arrays, so the single topic "common" is subscribed with
	 * QoS 2; adding a topic needs a matching QoS entry at the same index.
	 */
	static public final int QOS = 2;
	static public final int[] ADD_QOS = new int[] { QOS };

	static public final String TIME = "";

	/** 消息Topics (help sending MSG) */
	public static final String TYPE_TOPICS_NOTICE = "notice";
	public static final String TYPE_TOPICS_MSGSTATUS = "msgStatus";

	/**
	 * HttpHandler reads the response body only when the status equals this value; any other status
	 * is reported with an empty body.
	 */
	public static final int HTTP_CODE_STATE = 200;

	public static final String JSON_KEY_HTTP_MSG_STATE = "data";

}
