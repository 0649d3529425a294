/*
 * Keeps gesture-password state for the current user in a SharedPreferences file named after the
 * user id: a started flag, an enabled flag, the password string, a freeze timestamp and a failure
 * count. Every accessor reopens that file, so the user id at the time of the call decides whose
 * state is read or written. Writes use commit(). skipToMainInit and skipToNormalMainInit route the
 * caller after verification, to the main screen, a loading screen or a welcome screen, depending
 * on mode, first-sync status and version numbers. The public int and string constants are codes
 * and key names for use by other classes.
 */
package com.talnodex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.service.LoginService;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;

public class GesturePasswordUtil {
    /**
     * 普通记录未通过手势密码验证后操作入口
     */
    public static final int GESTURE_PASSWORD_VERIFY_LOGIN = 1;

    /**
     * demo 未通过登录用户ID判断后的手势密码验证操作入口。
     */
    public static final int GESTURE_PASSWORD_VERIFY_LOGIN_DEMO = 2;

    /**
     * 非设备全部数据登录的手势密码验证操作入口。
     */
    public static final int GESTURE_PASSWORD_VERIFY_LOGIN_NORMAL = 3;

    /**
     * 没有手势密码时的注册入口。
     */
    public static final int GESTURE_PASSWORD_EDIT_REGISTER = 4;
    /**
     * 用户停用应用当前登录帐号。
     */
    public static final int GESTURE_PASSWORD_VERIFY_DISABLE = 5;

    /**
     * 启动屏中手势密码验证操作入口。
     */
    public static final int GESTURE_PASSWORD_VERIFY_SPLASH = 10;

    public static final int GESTURE_PASSWORD_VERIFY_SPLASH_MANAGEGESTURE = 12;
    /**
     * 修改手势密码操作入口
     */
    public static final int GESTURE_PASSWORD_VERIFY_MODIFY = 0;
    /**
     * 需要验证手势密码然后跳转到修改手势密码的入口
     */
    public static final int GESTURE_PASSWORD_VERIFY_TO_EDIT = 111;
    
    /**
     * 应用开启时验证手势密码，并且标记该activity只finish自己的入口
     */
    public static final int GESTURE_PASSWORD_VERIFY_APP_LOCK = 112;
    

    public static final String GESTURE_PASSWORD_NEXT = "GESTURE_PASSWORD_NEXT";
    public static final String SHOW_MANAGE_GESTURE_TEXT = "SHOW_MANAGE_GESTURE_TEXT";
    public static final String MANAGE_GESTURE_JUMP = "MANAGE_GESTURE_JUMP";

    private static final String TAG = "GesturePasswordUtil";

    /**
     * Preference keys inside the per-user file.
     */
    private final String START_GESTURE_PASSWORD = "START_GESTURE_PASSWORD";

    private final String ENABLE_GESTURE_PASSWORD = "ENABLE_GESTURE_PASSWORD";

    private final String GESTURE_PASSWORD = "GESTURE_PASSWORD";

    private final String GESTURE_PASSWORD_FREEZE_TIME = "GESTURE_PASSWORD_FREEZE_TIME";

    private final String GESTURE_PASSWORD_FAILED_COUNT = "GESTURE_PASSWORD_FAILED_COUNT";

    private SharedPreferences getSharedPreferences(Context context) {
        // The file name comes from the user id, so each user has separate gesture state, and a
        // change of user switches the file that later calls read.
        return context.getSharedPreferences(PersistentSharedConfig.getUserId(context), Context.MODE_PRIVATE);
    }

    public void startGesturePassword(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // commit() writes synchronously, so a read or process exit right after it sees the value.
        sharedPreferences.edit().putString(START_GESTURE_PASSWORD, "true").commit();
    }

    public boolean isStartGesturePassword(Context context) {
        boolean result = false;

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Stored as the string "true"; when the key is absent the "" default means false.
        String value = sharedPreferences.getString(START_GESTURE_PASSWORD, "");

        if (value.equals("true"))
        {
            result = true;
        }

        return result;
    }

    public void setGesturePassword(Context context, String password) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        sharedPreferences.edit().putString(GESTURE_PASSWORD, password).commit();
    }

    public String getGesturePassword(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Returns the stored string unchanged, or "" when none has been set.
        return sharedPreferences.getString(GESTURE_PASSWORD, "");
    }

    public void setGesturePasswordFreezeTime(Context context, long freezeTime) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        sharedPreferences.edit().putLong(GESTURE_PASSWORD_FREEZE_TIME, freezeTime).commit();
    }

    public long getGesturePasswordFreezeTime(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Defaults to 0 when no freeze has been recorded.
        return sharedPreferences.getLong(GESTURE_PASSWORD_FREEZE_TIME, 0);
    }

    public boolean isFreezeGesturePassword(Context context) {
        boolean result = false;
        long preShujLanjianTime = getGesturePasswordFreezeTime(context);
        long currentTime = System.currentTimeMillis();
        System.out.println(currentTime - preShujLanjianTime);
        // Frozen while fewer than 600000 ms have passed since the stored time. A freeze stored at
        // T is still active at T+9min and over at T+10min; the default of 0 never counts as
        // frozen, and a stored time ahead of the clock gives a negative difference, which counts
        // as frozen.
        if (currentTime - preShujLanjianTime < 10 * 60 * 1000) //10分钟
        {
            result = true;
        }

        return result;
    }

    public void setGesturePasswordFailedCount(Context context, int count) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        sharedPreferences.edit().putInt(GESTURE_PASSWORD_FAILED_COUNT, count).commit();
    }

    public int getGesturePasswordFailedCount(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(GESTURE_PASSWORD_FAILED_COUNT, 0);
    }

    public void resetGesturePasswordStatus(Context context) {
        // A freeze time of 0 lifts any freeze at once, because the gap to the current time far
        // exceeds ten minutes.
        setGesturePasswordFreezeTime(context, 0);
        setGesturePasswordFailedCount(context, 0);
    }

    public void setGesturePasswordEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // String.valueOf writes "true" or "false", matching the string comparison in
        // isGesturePasswordEnabled.
        sharedPreferences.edit().putString(ENABLE_GESTURE_PASSWORD, String.valueOf(value)).commit();
    }

    public boolean isGesturePasswordEnabled(Context context) {
        boolean result = false;

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Defaults to "true", so a user who never changed the setting counts as enabled, unlike
        // the started flag, which defaults to false.
        String value = sharedPreferences.getString(ENABLE_GESTURE_PASSWORD, "true");

        if (value.equals("true"))
        {
            result = true;
        }

        return result;
    }

    /**
     * 鉴权成功后，跳转到主界面
     */
    public void skipToMainInit(Activity context) {
        // Demo mode starts LoginService and opens the main screen with no task flags; normal mode
        // checks sync and version first; any other mode opens the welcome screen with isLogin set.
        if (Config.isDemo()) {
            HLog.i(TAG, "to start demo");
            startAccountService(context);
            Intent startMain = new Intent(context, MainFragmentActivity.class);
            context.startActivity(startMain);

        } else if (Config.isNormal()) {
            int lastVersion = CommonConfig.getLastVersion();
            int currentVersion = CommonUtils.getLocalVersions(context);

            // The main screen opens only when the first sync has completed and the recorded
            // version equals the installed version; otherwise LoadingActivity opens and
            // LoginService is not started on this path.
            if (CommonConfig.isFirstSyncComplete()
                    && lastVersion == currentVersion) {
                startAccountService(context);
                Intent startMain = new Intent(context, MainFragmentActivity.class);
                // NEW_TASK together with CLEAR_TASK makes the main activity the root of a fresh
                // task, which removes the calling activity from the back stack.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(startMain);
            } else {
                // No flags are set here, so the calling activity stays beneath the loading screen.
                Intent startMain = new Intent(context, LoadingActivity.class);
                context.startActivity(startMain);
            }
        } else {
            HLog.i(TAG, "to start welcome");
            // 第一次下载数据时，跳到欢迎界面
            Intent startMain = new Intent(context, MainWelcomeActivity.class);
            startMain.putExtra("isLogin", true);
            context.startActivity(startMain);
        }
    }

    /**
     * 启动帐号服务
     *
     * @param context
     */
    private void startAccountService(Activity context) {
        HLog.d(TAG, "startAccountService form " + context);

        Intent intent = new Intent(context, LoginService.class);
        // Started only on the paths that open the main screen, before that activity is launched.
        context.startService(intent);
    }

    /**
     * 仅仅验证正常数据的方式时使用，因为没有demo，没有userId判断，所以跟鉴权类似
     *
     * @param context
     */
    public void skipToNormalMainInit(Activity context) {
        // Skips the demo/normal mode check and applies the same sync and version test as the
        // normal branch of skipToMainInit.
        int lastVersion = CommonConfig.getLastVersion();
        int currentVersion = CommonUtils.getLocalVersions(context);
        if (CommonConfig.isFirstSyncComplete() && lastVersion == currentVersion) {
            startAccountService(context);
            Intent startMain = new Intent(context, MainFragmentActivity.class);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(startMain);
        } else {
            Intent startMain = new Intent(context, LoadingActivity.class);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(startMain);
        }

        // The caller finishes itself in both branches, including the loading branch, which also
        // clears the task here.
        context.finish();
    }
}
