/*
 * Stand-in for the Baidu map SDK's icon image (com.baidu.mapapi.map.BitmapDescriptor), which Maven
 * Central does not serve: it holds the bitmap, or the drawable resource id it was made from.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;
	final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}
}
