/*
 * Static helpers that read device state straight from Android system services: a phone or settings
 * id, screen and status-bar sizes, the GPS and mobile-data switches, a network-type label, per-app
 * and mobile traffic counters, and free external storage. Nothing is cached, so each call queries
 * the platform again. getNetState relies on NetWorkTools.getNetworkClass for its classification.
 */
package com.talnodex.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceInfo {

	/**
	 * 设备号（IMEI）；读不到时用 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		// The telephony service throws a SecurityException when the phone-state permission is
		// missing. It is swallowed here so the call falls through to ANDROID_ID instead of
		// failing.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			deviceId = null;
		}
		// Both a null id and an empty id take the fallback, so the settings id is returned
		// whenever telephony gives nothing usable.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public static int getWidthPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 状态栏高度（像素）
	 */
	public static int getStatusBarHeight(Activity activity) {
		// The height is looked up by name among the platform's own dimension resources. An id of 0
		// means no such resource exists, and the method then returns 0.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static boolean isGPSOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 移动数据网络是否开启
	 */
	public static boolean getMobileDataStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.isConnectedOrConnecting();
	}

	/**
	 * 当前网络类型：WIFI、2G、3G、4G，无网络时为“无网络”
	 */
	public static String getNetState(Context context) {
		// The integer class from NetWorkTools is turned into a label. NETWORK_CLASS_UNKNOWN (0),
		// or any value not listed, yields "未知".
		switch (NetWorkTools.getNetworkClass(context)) {
		case NetWorkTools.NETWORK_CLASS_WIFI:
			return "WIFI";
		case NetWorkTools.NETWORK_CLASS_2_G:
			return "2G";
		case NetWorkTools.NETWORK_CLASS_3_G:
			return "3G";
		case NetWorkTools.NETWORK_CLASS_4_G:
			return "4G";
		case NetWorkTools.NETWORK_CLASS_NONE:
			return "无网络";
		default:
			return "未知";
		}
	}

	/**
	 * 本应用收发的流量（字节）
	 */
	public static long getTraffic(Context context) {
		int uid = context.getApplicationInfo().uid;
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		// TrafficStats reports UNSUPPORTED (-1) when a counter is unavailable. Clamping each
		// counter at 0 keeps that from lowering the sum, so an unsupported device gives 0. The
		// counters run from boot.
		return Math.max(rx, 0) + Math.max(tx, 0);
	}

	/**
	 * 移动网络（基站）收发的流量（字节）
	 */
	public static long getTrafficBase(Context context) {
		return Math.max(TrafficStats.getMobileRxBytes(), 0) + Math.max(TrafficStats.getMobileTxBytes(), 0);
	}

	/**
	 * sd卡剩余空间（MB），不可用时为 0
	 */
	public static long getSdCardFreeSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division by 1,048,576 truncates, so 1.5 MiB of free space is reported as 1.
		return sf.getAvailableBytes() / (1024 * 1024);
	}
}
