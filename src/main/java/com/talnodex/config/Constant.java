/*
 * Three integer codes that name how a location fix is obtained.
 */
package com.talnodex.config;

public class Constant {
	/**
	 * 定位类型 0-原生GPS定位，1-百度网络定位，2-原生网络定位
	 */
	public static final int LOCATION_TYPE_NATIVE_GPS = 0;
	public static final int LOCATION_TYPE_BAIDU_NETWORK = 1;
	public static final int LOCATION_TYPE_NATIVE_NETWORK = 2;
}
