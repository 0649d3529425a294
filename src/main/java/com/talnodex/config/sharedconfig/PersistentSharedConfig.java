/*
 * Holds the shared Context used to open preference files, plus three nested stores that each open
 * their own private file lazily and cache it. AccountInfo keeps credentials and the IM login,
 * LoginConfig keeps the login mode and kick-out state, and CustomerLocationInfo keeps the last
 * located city. getUserId combines them with device info, choosing the stored account or the
 * device id by login mode. isDistrub reads a quiet-hours window from SharedPreferenceTools. Each
 * getPreferences fills sContext from SOSApplication when it is null; once a file is cached, a
 * later setContext no longer changes it.
 */
package com.talnodex.config.sharedconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.GlobalConstant;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.Date;

public class PersistentSharedConfig {

    /**
     * CommonConfig and RegisterTempInfo read and fill this same field.
     */
    public static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Only LOGIN_MODE_NORMAL and LOGIN_MODE_DEMO return the saved account, which is "" if none was
     * saved. The default and terminal modes fall through to the device id, including a missing
     * mode, which reads as 0.
     */
    public static String getUserId(Context context) {
        if (LoginConfig.getLoginMode() == GlobalConstant.LOGIN_MODE_NORMAL
                || LoginConfig.getLoginMode() == GlobalConstant.LOGIN_MODE_DEMO) {
            return AccountInfo.getAccount();
        }
        //其他模式使用设备id为用户id
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * 是否允许打扰：处于免打扰时段内返回false，否则返回true
     */
    public static boolean isDistrub(Context context) {
        boolean isDistrub = true;// 默认不处于免打扰时段
        if (SharedPreferenceTools.getInstance(context).getBoolean("IS_DISTURB_MODE")) {
            long now = new Date().getTime(); // 当前时间毫秒值
            String date = DeviceTools.getDate(now, "yyyy-MM-dd");//当前日期
            // 免打扰 开始结束时间
            String startTime = SharedPreferenceTools.getInstance(context)
                    .getCache("NO_DISTURB_START_TIME");
            String endTime = SharedPreferenceTools.getInstance(context)
                    .getCache("NO_DISTURB_END_TIME");
            // Both bounds are built on today's date, so the window is always checked against the
            // current day's clock times.
            long start = DeviceTools.transDateFormat(date + " " + startTime,
                    "yyyy-MM-dd HH:mm");
            long end = DeviceTools.transDateFormat(date + " " + endTime,
                    "yyyy-MM-dd HH:mm");
            // Example: a start of 22:00 and an end of 07:00 give start > end. So 23:30 (>= start)
            // and 06:00 (<= end) fall inside and return false, while 12:00 stays true. Both ends
            // are inclusive.
            if (start > end) {// 跨天的时间段
                if (now >= start || now <= end) {
                    isDistrub = false;// 处于免打扰模式
                }
            } else if (start < end) {
                if (now >= start && now <= end) {
                    isDistrub = false;// 处于免打扰模式
                }
            }
        }
        return isDistrub;
    }

    /**
     * Holds the current user's credentials and IM login in the private "AccountInfo" file. The
     * getters fall back to "" when a key is unset, except getPassword and getEntCode, which return
     * null.
     */
    public static class AccountInfo {
        private static final String ACCOUNT_KEY = "account";
        private static final String PWD_KEY = "pwd";
        private static final String ENT_CODE_KEY = "entCode";

        private static final String IM_ID_KEY = "imId";
        private static final String IM_PWD_KEY = "imPwd";

        private static SharedPreferences preferences;

        public static SharedPreferences getPreferences() {
            if (preferences == null) {
                if (sContext == null) {
                    sContext = SOSApplication.getAppContext();
                }
                preferences = sContext.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
            }
            return preferences;
        }

        /**
         * Clears only if the file has already been opened in this process; before any
         * getPreferences call it does nothing. commit blocks until the clear is written.
         */
        public static void cleanPreferences() {
            if (preferences != null)
                preferences.edit().clear().commit();
        }

        /**
         * Writes empty strings instead of removing the keys; the IM getters return "" either way.
         */
        public static void cleanIMInfo() {
            setImLoginId("");
            setImPassword("");
        }

        /**
         * 设置用户名
         */
        public static void setAccount(String account) {
            Editor editor = getPreferences().edit();
            editor.putString(ACCOUNT_KEY, account);
            editor.apply();
        }

        /**
         * 获取用户名
         */
        public static String getAccount() {
            return getPreferences().getString(ACCOUNT_KEY, "");
        }

        /**
         * 设置密码
         */
        public static void setPassword(String pwd) {
            Editor editor = getPreferences().edit();
            editor.putString(PWD_KEY, pwd);
            editor.apply();
        }

        /**
         * 获取密码
         */
        public static String getPassword() {
            return getPreferences().getString(PWD_KEY, null);
        }

        /**
         * 设置企业编码
         */
        public static void setEntCode(String entCode) {
            Editor editor = getPreferences().edit();
            editor.putString(ENT_CODE_KEY, entCode);
            editor.apply();
        }

        /**
         * 获取企业编码
         */
        public static String getEntCode() {
            return getPreferences().getString(ENT_CODE_KEY, null);
        }

        /**
         * 设置IM用户id
         */
        public static void setImLoginId(String loginId) {
            Editor editor = getPreferences().edit();
            editor.putString(IM_ID_KEY, loginId);
            editor.apply();
        }

        /**
         * 获取IM用户id
         */
        public static String getImLoginId() {
            return getPreferences().getString(IM_ID_KEY, "");
        }

        /**
         * 设置IM用户密码
         */
        public static void setImPassword(String pwd) {
            Editor editor = getPreferences().edit();
            editor.putString(IM_PWD_KEY, pwd);
            editor.apply();
        }

        /**
         * 获取IM用户密码
         */
        public static String getImPassword() {
            return getPreferences().getString(IM_PWD_KEY, "");
        }
    }

    /**
     * 登录配置
     */
    public static class LoginConfig {
        /**
         * Kick-out state and login mode live in the private "LoginConfig" file; the mode is what
         * getUserId above switches on.
         */
        private static final String IS_KICKED_OUT_KEY = "isKickedOut";
        private static final String KICKED_OUT_MSG_KEY = "kickedOutMsg";
        private static final String LOGIN_MODE = "loginMode";

        private static SharedPreferences preferences;

        public static SharedPreferences getPreferences() {
            if (preferences == null) {
                if (sContext == null) {
                    sContext = SOSApplication.getAppContext();
                }
                preferences = sContext.getSharedPreferences("LoginConfig", Context.MODE_PRIVATE);
            }
            return preferences;
        }

        /**
         * 标识用户账号是否被踢下线
         */
        public static void setKickedOut(boolean isKickedOut) {
            Editor editor = getPreferences().edit();
            editor.putBoolean(IS_KICKED_OUT_KEY, isKickedOut);
            editor.apply();

        }

        public static boolean isKickedOut() {
            return getPreferences().getBoolean(IS_KICKED_OUT_KEY, false);
        }

        /**
         * 保存用户被踢下线的消息
         */
        public static void setKickedOutMsg(String msg) {
            Editor editor = getPreferences().edit();
            editor.putString(KICKED_OUT_MSG_KEY, msg);
            editor.apply();
        }

        public static String getKickedOutMsg() {
            // Returns null when no message has been saved.
            return getPreferences().getString(KICKED_OUT_MSG_KEY, null);
        }

        public static void setLoginMode(int loginMode) {
            Editor editor = getPreferences().edit();
            editor.putInt(LOGIN_MODE, loginMode);
            // Uses commit rather than apply, so the mode is on disk when the call returns.
            editor.commit();
        }

        public static int getLoginMode() {
            return getPreferences().getInt(LOGIN_MODE, GlobalConstant.LOGIN_MODE_DEFAULT);
        }

        public static void clearLoginMode() {
            Editor editor = getPreferences().edit();
            // Removing the key, rather than storing a value, makes getLoginMode return
            // LOGIN_MODE_DEFAULT again.
            editor.remove(LOGIN_MODE);
            editor.commit();
        }

    }

    /**
     * 保存于地图定位相关信息
     */
    public static class CustomerLocationInfo {
        /**
         * Stored in the private "CustomerLocationInfo" file, which is reached only through this
         * class's private getPreferences.
         */
        private static final String LAST_LOC_CITY_ID = "lastLocCityId";

        private static SharedPreferences preferences;

        private static SharedPreferences getPreferences() {
            if (preferences == null) {
                if (sContext == null) {
                    sContext = SOSApplication.getAppContext();
                }
                preferences = sContext.getSharedPreferences("CustomerLocationInfo", Context.MODE_PRIVATE);
            }
            return preferences;
        }

        /**
         * 设置上次定位成功的cityId
         */
        public static void setLastLocCityId(String cityId) {
            Editor editor = getPreferences().edit();
            editor.putString(LAST_LOC_CITY_ID, cityId);
            editor.apply();
        }

        /**
         * 获取上次定位成功的cityId
         */
        public static String getLastLocCityId() {

            // Returns "1" when no city has been saved yet.
            return getPreferences().getString(LAST_LOC_CITY_ID, "1");
        }
    }
}
