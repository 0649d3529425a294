/*
 * Stand-in for the Testin crash-report agent (com.testin.agent), which Maven Central does not
 * serve. Nothing is sent anywhere: breadcrumbs and the user info go to the Android log.
 * Called members only.
 */
package com.testin.agent;

import android.util.Log;

public class TestinAgent {
	private static final String TAG = "TestinAgent";

	public static void leaveBreadcrumb(String breadcrumb) {
		Log.d(TAG, "breadcrumb: " + breadcrumb);
	}

	public static void setUserInfo(String userInfo) {
		Log.d(TAG, "user: " + userInfo);
	}
}
