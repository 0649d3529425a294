/*
 * Builds the parameter map that HTTP requests share. The map holds the terminal id, the stored
 * user id, the app's version name and a channel key read from manifest meta-data, plus the
 * account, but only in login mode 2 when it is non-empty. getCommonParams calls the two package
 * lookups and allocates a fresh HashMap each time, so callers may change the result freely.
 */
package com.talnodex.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 各个项目中http请求的公共参数
 */
public class CommonParams {

	/**
	 *获取版本号
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context){
		// Starts as "" so a failed package lookup still yields a non-null string instead of
		// propagating the exception.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getChannelKey(Context context){
		String channelKey = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Reads the "app_channel_key" meta-data entry. If that key is absent, Bundle.getString
			// returns null, and that null goes into the map as the channel.
			channelKey = info.metaData.getString("app_channel_key");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelKey;
	}

	/**
	 * 获取http请求的公共参数
	 */
	public static Map<String, String> getCommonParams(Context context) {
		Map<String, String> commonParams = new HashMap<String, String>();
		// Note the key mapping: "tid" carries DeviceInfo's device id, while "deviceId" carries the
		// user id from PersistentSharedConfig.
		commonParams.put("tid", DeviceInfo.getDeviceId(context));// 终端统一标识
		commonParams.put("deviceId", PersistentSharedConfig.getUserId(context));// 用户id
		commonParams.put("version", getVersionName(context));// 应用版本号
		commonParams.put("channel", getChannelKey(context));
		// Mode 2 is the same mode Config.isV40Normal tests, so the account is never sent in modes
		// 0, 1 or 3.
		if (PersistentSharedConfig.LoginConfig.getLoginMode() == 2) {
			String account = PersistentSharedConfig.AccountInfo.getAccount();
			if (!TextUtils.isEmpty(account)) {
				commonParams.put("account", account);
			}
		}
		return commonParams;
	}

}
