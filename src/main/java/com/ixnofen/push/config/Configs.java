/*
 * Shared settings for the push client: the MQTT broker address, the HTTP base address and request
 * paths, polling and alarm intervals in milliseconds, the MQTT keep-alive and startup timeout, and
 * the names of cached files and permission preference keys.
 */
package com.ixnofen.push.config;

/**
 * 配置文件
 * 
 * 
 */

public class Configs {
		/**
		 * URL_PUSH and isPermission are not final, so other code can reassign them at runtime.
		 */
		public static  String URL_PUSH = "tcp://203.0.113.10:1883";
		public static boolean isPermission = true;
	
	public static String URL_MSG_STUAUS = "/mobile-0.0.1-SNAPSHOT/uplinkdata/callbackMessageStatus.do";

	public static String URL_POLLING = "/mobile-0.0.1-SNAPSHOT/downlinkdata/downlink.do";

	public static String URL = "http://mobile.push.example";

	/**
	 * 5 * 60 * 1000 gives 300000 ms, which is five minutes between polls.
	 */
	public static int TIME_POLLING = 5 * 60 * 1000; // 轮询的时间间隔（毫秒）

	/**
	 * MQTT的keep alive设置的连接时间
	 */
	public static final short KEEP_ALIVE = 20;

	/**
	 * MQTT的启动超时
	 */
	public static final short TIMEOUT_MQTT = 15 * 1000;

	public static final String FILENAME_PERMISSION_SHARED = "push_shared_permission";
	public static final String KEY_PERMISSION_SHARED = "key_permission_shared";

	public static final String FILENAME_TOPICS_ASSETS = "pushConfigs.txt";

	// 缓存的文件名字
	public static final String FILENAME_TOPICS_CACHE = "Push_cached_topics";
	public static final String FILENAME_CACHE_HTTP = "Push_cached_http";

	// 是否清除干净启动
	public static final boolean CLEAN_START = false;

	/**
	 * 定时请求连接服务器
	 */
	public static final int TIME_ALARM_CONNECT = 60 * 1 * 1000;
}
