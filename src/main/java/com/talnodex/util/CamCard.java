package com.talnodex.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * Stand-in for the business-card scanner (名片识别, a camera device and its recognition SDK).
 * This machine has no scanner: starting a scan only tells the user it is not available, and no
 * scan result ever comes back, so onActivityResult consumes nothing.
 */
public class CamCard {
	/** 扫描结果用作联系人 */
	public static final int Contact_ID = 1;
	/** 扫描结果用作客户 */
	public static final int Customer_ID = 2;

	/** 扫描名片的请求码 */
	private static final int REQUEST_CODE_SCAN = 0x3c0c;

	/**
	 * 开始扫描名片
	 */
	public static void recCapture(Activity activity) {
		Toast.makeText(activity, "名片识别不可用", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 名片夹入口：直接开始扫描
	 */
	public static void showCustomerDialog(Activity activity, int type, int position) {
		recCapture(activity);
	}

	/**
	 * 处理扫描返回的结果；不是扫描的结果时返回 false
	 */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, int type,
			int position) {
		return requestCode == REQUEST_CODE_SCAN;
	}
}
