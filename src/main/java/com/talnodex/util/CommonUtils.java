/*
 * Looks up the installed package info for the context's own package name and returns its
 * versionCode field.
 */
package com.talnodex.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class CommonUtils {

	/**
	 * 本应用的版本号（versionCode），取不到时为 -1
	 */
	public static int getLocalVersions(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
