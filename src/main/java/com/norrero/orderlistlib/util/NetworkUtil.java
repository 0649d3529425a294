/*
 * Reports network availability by delegating to DeviceTools, with no logic of its own.
 */
package com.norrero.orderlistlib.util;

import android.content.Context;

/**
 * 网络工具类；判断在 DeviceTools 中
 */
public class NetworkUtil {

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return DeviceTools.isNetworkAvailable(context);
	}
}
