/*
 * Classifies the active network connection into integer codes: none, Wi-Fi, 2G, 3G, 4G or unknown.
 * DeviceInfo.getNetState turns these codes into labels.
 */
package com.talnodex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class NetWorkTools {
	/** 无网络 */
	public static final int NETWORK_CLASS_NONE = -1;
	/** 移动网络，类型未知 */
	public static final int NETWORK_CLASS_UNKNOWN = 0;
	public static final int NETWORK_CLASS_2_G = 2;
	public static final int NETWORK_CLASS_3_G = 3;
	public static final int NETWORK_CLASS_4_G = 4;
	/**
	 * 1000 lies outside the 2 to 4 generation codes, so Wi-Fi cannot be confused with a mobile
	 * generation.
	 */
	public static final int NETWORK_CLASS_WIFI = 1000;

	/**
	 * -1 无网络，1000 WIFI，2/3/4 为 2G/3G/4G，0 其他
	 */
	public static int getNetworkClass(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected also counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_CLASS_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_CLASS_WIFI;
		}
		// Any connected type other than Wi-Fi and mobile, such as Ethernet, is reported as
		// unknown.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_CLASS_UNKNOWN;
		}
		// The mobile subtype decides the generation. Subtypes that are not listed, including newer
		// ones, fall through to unknown.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORK_CLASS_4_G;
		default:
			return NETWORK_CLASS_UNKNOWN;
		}
	}
}
