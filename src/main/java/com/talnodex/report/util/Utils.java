/*
 * Static helpers for the report code: the running SDK level and a network check.
 */
package com.talnodex.report.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.talnodex.application.SOSApplication;

/**
 * 报表模块的工具方法
 */
public class Utils {

	/**
	 * 当前系统的 SDK 版本号
	 */
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 是否已连接(或正在连接)网络
	 */
	public static boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) SOSApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network also counts as offline, while a link that is still connecting counts
		// as online.
		return info != null && info.isConnectedOrConnecting();
	}
}
