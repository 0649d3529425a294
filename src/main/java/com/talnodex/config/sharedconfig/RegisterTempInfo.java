/*
 * Keeps registration data in two private preference files. "RegisterTempInfo" stores only the
 * current account, and "RegisterTempInfo_" plus that account stores the name, email, password,
 * enterprise name and type. Every field setter and getter first reads the current account, so
 * nothing is stored before setAccount runs and the getters return "" until then. Switching to a
 * different account clears the previous account's file, and cleanTempInfo wipes both files.
 */
package com.talnodex.config.sharedconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.talnodex.application.SOSApplication;

public class RegisterTempInfo {

    private static final String ACCOUTN = "account";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String ENT_NAME = "entName";
    private static final String ENT_TYPE = "entType";
    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            if (PersistentSharedConfig.sContext == null) {
                PersistentSharedConfig.sContext = SOSApplication.getAppContext();
            }
            preferences = PersistentSharedConfig.sContext.getSharedPreferences("RegisterTempInfo", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Uses sContext without filling it. Each caller reaches this only after getAccount, whose
     * getPreferences has already set sContext.
     */
    private static SharedPreferences getPreferences(String account) {
        return PersistentSharedConfig.sContext.getSharedPreferences("RegisterTempInfo_" + account, Context.MODE_PRIVATE);
    }

    /**
     * 设置用户名
     */
    public static void setAccount(String account) {
        // Example: setAccount("a") then setName("n") writes into "RegisterTempInfo_a".
        // setAccount("b") then clears that file, so getName afterwards reads "" from
        // "RegisterTempInfo_b". Repeating the same account changes nothing and keeps its data. A
        // null account throws at equals.
        String oldAccount = getAccount();
        if (!account.equals(oldAccount)) {
            // With no earlier account there is nothing to clear, so only the new account is
            // stored.
            if (!TextUtils.isEmpty(oldAccount)) {
                getPreferences(oldAccount)
                        .edit().clear().apply();
            }
            Editor editor = getPreferences().edit();
            editor.putString(ACCOUTN, account);
            editor.apply();
        }
    }

    /**
     * 获取用户名
     */
    public static String getAccount() {
        return getPreferences().getString(ACCOUTN, "");
    }

    public static void cleanTempInfo() {
        String name = getAccount();
        // With no current account neither file is touched, not even the base file.
        if (!TextUtils.isEmpty(name)) {
            getPreferences().edit().clear().apply();
            getPreferences(name).edit().clear().apply();
        }
    }

    /**
     * 设置密码
     */
    public static void setPassword(String pwd) {
        String account = getAccount();
        // Silently drops the value when no account is set; each setter below has the same guard.
        if (!TextUtils.isEmpty(account)) {
            Editor editor = getPreferences(account).edit();
            editor.putString(PASSWORD, pwd);
            editor.apply();
        }
    }

    /**
     * 获取密码
     */
    public static String getPassword() {
        String account = getAccount();
        // Falls back to "" both when no account is set and when the key is missing, so callers
        // cannot tell those cases apart.
        return TextUtils.isEmpty(account) ? "" : getPreferences(account).getString(PASSWORD, "");
    }

    /**
     * 设置姓名
     */
    public static void setName(String name) {
        String account = getAccount();
        if (!TextUtils.isEmpty(account)) {
            Editor editor = getPreferences(account).edit();
            editor.putString(NAME, name);
            editor.apply();
        }
    }

    /**
     * 获取姓名
     */
    public static String getName() {
        String account = getAccount();
        return TextUtils.isEmpty(account) ? "" : getPreferences(account).getString(NAME, "");
    }

    /**
     * 设置邮箱
     */
    public static void setEmail(String email) {
        String account = getAccount();
        if (!TextUtils.isEmpty(account)) {
            Editor editor = getPreferences(account).edit();
            editor.putString(EMAIL, email);
            editor.apply();
        }
    }

    /**
     * 获取邮箱
     */
    public static String getEmail() {
        String account = getAccount();
        return TextUtils.isEmpty(account) ? "" : getPreferences(account).getString(EMAIL, "");
    }

    /**
     * 设置企业name
     */
    public static void setEntName(String entName) {
        String account = getAccount();
        if (!TextUtils.isEmpty(account)) {
            Editor editor = getPreferences(account).edit();
            editor.putString(ENT_NAME, entName);
            editor.apply();
        }
    }

    /**
     * 获取企业name
     */
    public static String getEntName() {
        String account = getAccount();
        return TextUtils.isEmpty(account) ? "" : getPreferences(account).getString(ENT_NAME, "");
    }

    /**
     * 设置企业类型
     */
    public static void setEntType(String entType) {
        String account = getAccount();
        if (!TextUtils.isEmpty(account)) {
            Editor editor = getPreferences(account).edit();
            editor.putString(ENT_TYPE, entType);
            editor.apply();
        }
    }

    /**
     * 获取企业类型
     */
    public static String getEntType() {
        String account = getAccount();
        return TextUtils.isEmpty(account) ? "" : getPreferences(account).getString(ENT_TYPE, "");
    }

}
