/*
 * Forwards the network availability check unchanged to DeviceTools and returns its answer.
 */
package com.cytabex.utils;

import android.content.Context;

import com.talnodex.util.DeviceTools;

/**
 * 设备工具
 */
public class DeviceTool {

	/**
	 * 是否有可用网络（交给 DeviceTools）
	 */
	public static boolean isNetworkAvailable(Context context) {
		return DeviceTools.isNetworkAvailable(context);
	}
}
