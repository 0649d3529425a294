/*
 * Toast helpers. showToast posts to the Activity's UI thread so that background threads and
 * network callbacks can use it. The other two show the toast directly and so expect to be called
 * on a thread with a Looper, normally the main thread.
 */
package com.talnodex.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastTools {

	/**
	 * 在主线程显示toast，适用于网络回调以及线程中提示
	 */
	public static void showToast(final Activity activity, final String content) {
		// A null activity silently drops the message.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toastFree = Toast.makeText(activity, content, Toast.LENGTH_SHORT);
					toastFree.show();

				}
			});
		}
	}

	/**
	 * 短时间显示
	 */
	public static void showToastShort(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长时间显示
	 */
	public static void showToastLong(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

}
