/*
 * Converts dip values to pixels by handing the call straight to DeviceTools.
 */
package com.norrero.orderlistlib.util;

import android.content.Context;

/**
 * 尺寸换算；换算在 DeviceTools 中
 */
public class BitmapHelper {

	/**
	 * Adds no rounding or checks of its own.
	 */
	public static int dip2px(Context context, float dipValue) {
		return DeviceTools.dip2px(context, dipValue);
	}
}
