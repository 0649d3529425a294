/*
 * Stand-in for Easemob's demo helper library (com.easemob.applib, shipped with the SDK, not
 * served on Maven Central): the user's message settings (sound, vibration), kept in shared
 * preferences.
 */
package com.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

public class HXSDKModel {
	private static final String SOUND = "setting_msg_sound";
	private static final String VIBRATE = "setting_msg_vibrate";

	private final SharedPreferences preferences;

	public HXSDKModel(Context context) {
		preferences = context.getSharedPreferences("hx_sdk_model", Context.MODE_PRIVATE);
	}

	public void setSettingMsgSound(boolean sound) {
		preferences.edit().putBoolean(SOUND, sound).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SOUND, true);
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		preferences.edit().putBoolean(VIBRATE, vibrate).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(VIBRATE, true);
	}
}
