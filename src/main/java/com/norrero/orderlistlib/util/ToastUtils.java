/*
 * Shows a short toast with a custom inflated layout placed near the top of the screen.
 */
package com.norrero.orderlistlib.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrero.orderlistlib.R;

/**
 * 显示Toast的工具类
 *
 */
public class ToastUtils {

	public static void showToast(Context context, String text) {
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		TextView tvMsg = (TextView) toastRoot.findViewById(R.id.tvMsg);
		tvMsg.setText(text);
		Toast toast = new Toast(context);
		// Gravity.TOP with a y offset from BitmapHelper.dip2px of 220 places the toast that
		// distance below the top edge.
		toast.setGravity(Gravity.TOP, 0, BitmapHelper.dip2px(context, 220.0f));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

}
