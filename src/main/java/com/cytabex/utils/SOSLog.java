package com.cytabex.utils;

import android.util.Log;

/**
 * 可开关的日志
 */
public class SOSLog {

	/**
	 * flag 为 true 时才记录
	 */
	public static void i(String tag, String msg, boolean flag) {
		if (flag) {
			Log.i(tag, msg);
		}
	}
}
