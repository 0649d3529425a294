/*
 * Gathers app-wide constants: intent action strings for broadcasts and services, login mode codes,
 * SharedPreferences key names and database file names, plus three mutable static fields that any
 * code can overwrite at runtime. The login modes are read back through
 * PersistentSharedConfig.LoginConfig, whose getLoginMode falls back to LOGIN_MODE_DEFAULT when
 * nothing is stored. PersistentSharedConfig.getUserId uses the stored account for
 * LOGIN_MODE_NORMAL and LOGIN_MODE_DEMO, and the device id for the other two modes.
 */
package com.talnodex.config;

public class GlobalConstant {

    public static final String ACTION_CALL_NAME = "com.ixnofen.visit.call";
    public static final String ACTION_TEMP_NAME = "com.ixnofen.visit.temp";
    public static final String ACTION_REFRESH_WORKPLAN = "com.talnodex.salse.REFRESH_WORKPLAN_ACTION";
    public static final String ACTION_IM_MESSAGE_SHOW = "com.talnodex.im.TABBAR_SHOW_ACTION";
    public static final String ACTION_IM_MESSAGE_HIDE = "com.talnodex.im.TABBAR_HIDE_ACTION";
    public static final String DEFAULT_GROUP_NAME = "群聊";
    public static final String ACTION_PUSH_NOTICE_UNREAD = "com.ixnofen.push.notice";
    public static final String ACTION_PUSH_WARING_UNREAD = "com.ixnofen.push.waring";
    public static final String ACTION_SYNC_DATA = "com.ixnofen.sync.basedata";
    public static final String ACTION_SYNC_RETRY = "com.ixnofen.sync.retry";
    public static final String BROADCAST_MESSAGE_UPLOAD_RESULTS = "com.ixnofen.bd.BROADCAST";
    public static final String BROADCAST_NOTICE_MAIN_LEFT_TIPS = "com.ixnofen.NOTICE_MAIN_LEFT_TIPS";
    /**
     * Mutable and shared across the whole process; it stays an empty string until some code
     * assigns it.
     */
    public static String USER_ID = "";
    public static String NOTICETYPE = "2";
    /**
     * A plain mutable static rather than a final constant, so its value can change after class
     * load; it starts at 1.
     */
    public static int WELCOME_ACTIVITY_LOGOUT_MODE = 1;
    /**
     * Stored login modes are compared against these four codes with ==, so each value must stay
     * distinct. 0 is also what getLoginMode returns when the mode key is absent or has been
     * removed by clearLoginMode.
     */
    public static final int LOGIN_MODE_DEFAULT = 0;
    public static final int LOGIN_MODE_DEMO = 1;
    public static final int LOGIN_MODE_NORMAL = 2;
    public static final int LOGIN_MODE_TERMINAL = 3; // 终端接入

    // 报表 BaseData 数据同步完成后，向所有注册此action的 receiver 发送的广播
    public static final String ACTION_REPORT_DATA_SYNC_FINISHED = "com.talnodex.report.DATA_SYNC_FINISHED";

    /**
     * SharedPreference中定义的key
     */
    public static final String SHARED_PREFERENCE_KEY_EMPLOYEE_CODE = "employeeCode"; // 员工ID
    /**
     * Only the string values tie a writer to a reader of the preference. Renaming a constant is
     * harmless, but changing its string means data already saved under the old key is no longer
     * found.
     */
    public static final String SHARED_PREFERENCE_KEY_VISIT = "httpId"; // visit表id

    public static final String AUTO_UPLOAD_SERVICE = "com.talnodex.AUTO_UPLOAD_SERVICE";
    public static final String START_DISTURB_SERVICE_ACTION = "com.talnodex.START_DISTURB_SERVICE_ACTION"; // 开始免打扰广播
    public static final String END_DISTURB_SERVICE_ACTION = "com.talnodex.END_DISTURB_SERVICE_ACTION";     // 结束免打扰广播
    public static final String DISTURB_SERVICE_ACTION = "com.talnodex.DISTURB_SERVICE_ACTION";              // 免打扰广播
    public static final String REMIND_ATTENDANCE_ACTION = "com.talnodex.REMIND_ATTENDANCE_ACTION";              // 到点提醒考勤
    public static final String SET_REMIND_ATTENDANCE_ACTION = "com.talnodex.SET_REMIND_ATTENDANCE_ACTION";              // 设置考勤提醒时间
    public static final String AUTO_LOCATION_SERVICE_ACTION = "com.ixnofen.AUTO_LOCATION_SERVICE_ACTION";    // 自动打卡的广播
    public static final String START_LOCATION_SERVICE_ACTION = "com.ixnofen.START_LOCATION_SERVICE_ACTION"; // 开始定位的广播
    public static final String STOP_LOCATION_SERVICE_ACTION = "com.ixnofen.STOP_LOCATION_SERVICE_ACTION";   // 停止定位的广播
    public static final String AUTO_LOCATION_REPEAT_SERVICE_ACTION = "com.ixnofen.AUTO_LOCATION_REPEAT_SERVICE_ACTION"; // 自动打卡循环监测的广播

    /*============ Database ============*/
    public static final String DB_NAME_EXPERIENCE = "ixnofenClientExperience.db";
    public static final String DB_IM_EXPERIENCE = "3020202_emmsg.db";
    public static final String DB_IM_FRIENDS_EXPERIENCE = "im.db";
}
