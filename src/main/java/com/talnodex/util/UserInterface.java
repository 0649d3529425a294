/*
 * Shows a long toast centred on the screen with zero offsets.
 */
package com.talnodex.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class UserInterface {
	public static void showToast(Activity act, String content) {
		Toast toast = Toast.makeText(act, content, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
