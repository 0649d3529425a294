/*
 * Stores small string, boolean and string-set values in a private preferences file named by the
 * current user id followed by a fixed suffix, so each user's values are kept apart. getInstance
 * keeps one process-wide instance, while the public constructor opens the file for whoever is the
 * current user at that moment. Each setter writes through its own editor and commits
 * synchronously; getters fall back to an empty string, false or the caller's default.
 */
package com.talnodex.util.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;

import java.util.Set;

public class SharedPreferenceTools {
	/**
	 * Suffix appended to the user id to form the file name.
	 */
	private final static String SHARE_NAME = "share_session";
	/**
	 * Key names shared with callers; the GUIDE series jumps from 07 to 10.
	 */
	public final static String SWITCH_GUIDE = "switchGuide";
	public final static String GUIDE_0 = "guide00";
	public final static String GUIDE_1 = "guide01";
	public final static String GUIDE_2 = "guide02";
	public final static String GUIDE_3 = "guide03";
	public final static String GUIDE_4 = "guide04";
	public final static String GUIDE_5 = "guide05";
	
	public final static String GUIDE_6 = "guide06";
	public final static String GUIDE_7 = "guide07";
	
	public final static String GUIDE_10 = "guide10";
	public final static String GUIDE_11 = "guide11";
	public final static String GUIDE_12 = "guide12";
	public final static String GUIDE_13 = "guide13";
	public final static String GUIDE_14 = "guide14";
	public final static String GUIDE_15 = "guide15";
	public final static String GUIDE_16 = "guide16";
	public final static String GUIDE_17 = "guide17";
	public final static String GUIDE_18 = "guide18";
	public final static String GUIDE_19 = "guide19";
	
	public final static String GUIDE_20 = "guide20";
	public final static String GUIDE_21 = "guide21";
	public final static String GUIDE_22 = "guide22";
	public final static String GUIDE_23 = "guide23";
	public final static String GUIDE_24 = "guide24";
	public final static String GUIDE_25 = "guide25";
	public final static String GUIDE_26 = "guide26";
	public final static String GUIDE_27 = "guide27";
	public final static String GUIDE_28 = "guide28";
	public final static String GUIDE_29 = "guide29";
	
	public final static String GUIDE_30 = "guide30";
	public final static String GUIDE_31= "guide31";
	public final static String GUIDE_32= "guide32";
	public final static String GUIDE_33 = "guide33";
	public final static String KEY_TAB_ENABLE = "key_tab_enable";
    public final static String KEY_IM_TABBAR_TIP_STATU = "im_tabbar_statu";
    
    public final static String KEY_COPY_DB = "key_copy_db";
	public final static String KEY_DOWN_VERSION = "key_down_version";
	/**
	 * Created on the first getInstance and never replaced, so it stays bound to the user id read
	 * at that time even if the user later changes.
	 */
	private static SharedPreferenceTools instance;
	public final static String SYNC_BASE_ONCE = "sync_base_once";
	
	public final static String SHARE_WORK_CIRCLE_LOCAL_MORE = "share_workcircle_localmore";

    public final static String SYNC_REPORT_DATA = "sync_report_data";

    public final static String SYNC_BASE_DATA = "sync_data";

	public static synchronized SharedPreferenceTools getInstance(Context cxt_) {
		if (instance == null) {
			instance = new SharedPreferenceTools(cxt_);
		}
		return instance;
	}

	private SharedPreferences sharedPrefrences;

	/**
	 * Reads the user id once, fixing the file name for this object's lifetime.
	 */
	public SharedPreferenceTools(Context cxt_) {
		String shareFileName = SHARE_NAME;
		sharedPrefrences = cxt_.getSharedPreferences(PersistentSharedConfig.getUserId(cxt_) + shareFileName,
                Context.MODE_PRIVATE);
	}

	/**
	 * setCache and setString write the same way; commit blocks until the value is written.
	 */
	public void setCache(String key, String value) {
		Editor edit = sharedPrefrences.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * A missing key gives an empty string, so a stored empty string and a missing key look the
	 * same.
	 */
	public String getCache(String key) {
		return sharedPrefrences.getString(key, "");
	}

    public String getCache(String key, String def_value) {
        return sharedPrefrences.getString(key, def_value);
    }
	
	public void setBoolean(String key, boolean value) {
		Editor edit = sharedPrefrences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public boolean getBoolean(String key) {
		return sharedPrefrences.getBoolean(key, false);
	}
	
	public void setString(String key, String value) {
		Editor edit = sharedPrefrences.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public String getString(String key) {
		return sharedPrefrences.getString(key, "");
	}
	
	/**
	 * Clears every key in this user's file, not only the keys named above.
	 */
	public void deleteData() {
		Editor edit = sharedPrefrences.edit();
		edit.clear().commit();
	}

    public void setStringSet(String key, Set<String> value){
        Editor edit = sharedPrefrences.edit();
        edit.putStringSet(key, value);
        edit.commit();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public Set<String> getStringSet(String key,Set<String> defaultValue){
       return sharedPrefrences.getStringSet(key,defaultValue);
    }
}
