/*
 * Stand-in for the log helper of Alipay's mobile security SDK
 * (com.alipay.mobilesecuritysdk.deviceID), which Maven Central does not serve.
 * Called members only.
 */
package com.alipay.mobilesecuritysdk.deviceID;

import android.util.Log;

public class LOG {
	/** The throwable's stack trace as text. */
	public static String getStackString(Throwable t) {
		return Log.getStackTraceString(t);
	}
}
