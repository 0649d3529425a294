/*
 * Persists a few app-wide settings in the private "CommonConfig" preferences file: the server
 * host, a first-start flag and the last recorded version. The file is opened once and then cached.
 * Opening it borrows PersistentSharedConfig.sContext and fills that field from SOSApplication when
 * it is still null, so a first call here also sets the context that the other config classes read.
 */
package com.talnodex.config.sharedconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talnodex.application.SOSApplication;

@SuppressLint("NewApi")
public class CommonConfig {

    private static final String IS_FIRST_START_UP_KEY = "isFirstStartUp";
    private static final String SERVER_URL_KEY = "serverUrl";
    private static final String LAST_VERSION_KEY = "lastVersion";

    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            if (PersistentSharedConfig.sContext == null) {
                PersistentSharedConfig.sContext = SOSApplication.getAppContext();
            }
            preferences = PersistentSharedConfig.sContext.getSharedPreferences("CommonConfig", Context.MODE_PRIVATE);
        }
        return preferences;

    }

    /**
     * 设置服务器域名
     */
    public static void setServerHost(String serverHost) {
        Editor editor = getPreferences().edit();
        editor.putString(SERVER_URL_KEY, serverHost);
        editor.apply();
    }

    public static String getServerHost() {

        return getPreferences().getString(SERVER_URL_KEY, "");
    }

    /**
     * 是否首次登录
     **/
    public static void setFirstSyncComplete(boolean isFirstStartUp) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(IS_FIRST_START_UP_KEY, isFirstStartUp);
        // commit writes synchronously and returns only after the disk write, unlike the apply
        // calls elsewhere, so the flag is on disk before the caller continues.
        editor.commit();
    }

    public static boolean isFirstSyncComplete() {
        // Read from the "isFirstStartUp" key; false when it has never been set.
        return getPreferences().getBoolean(IS_FIRST_START_UP_KEY, false);
    }

    /**
     * 上一次版本号
     */
    public static void setLastVersion(int version) {
        Editor editor = getPreferences().edit();
        editor.putInt(LAST_VERSION_KEY, version);
        editor.apply();
    }

    public static int getLastVersion() {
        // -1 means no version has been saved yet.
        return getPreferences().getInt(LAST_VERSION_KEY, -1);
    }
}
