/*
 * Reads the APP_VERSION meta-data string from the app's own manifest entry. When the meta-data
 * bundle or the key is missing, or the package lookup fails, it returns the package name, so the
 * result always has a value.
 */
package com.norrero.orderlistlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest 中的 meta-data
 */
public class MetaDataUtils {

	/**
	 * 当前版本（见 APPVersion）：manifest 中 meta-data "APP_VERSION" 的值；没有时为应用的包名，
	 * 各版本以包名区分。Never null.
	 */
	public static String getAPPVersion(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("APP_VERSION") != null) {
				return info.metaData.getString("APP_VERSION");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return context.getPackageName();
	}
}
