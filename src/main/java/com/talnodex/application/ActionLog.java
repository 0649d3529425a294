/*
 * Holds only a static on/off flag that enable and disable switch and isEnabled reports. Every
 * tracking method, from init and the event timers to the page and pause/resume hooks, has an empty
 * body, so calls are accepted and dropped whatever the flag says.
 */
package com.talnodex.application;

import android.content.Context;
import android.support.v4.app.Fragment;

public class ActionLog {

    /**
     * Send-strategy codes meant for init's sendStrategy argument; init ignores every argument, so
     * none of these values changes anything.
     */
    public static final int SEND_APP_START = 0;
    public static final int SEND_ONCE_A_DAY = 1;
    public static final int SEND_WITH_TIME_INTERVAL = 2;
    /**
     * Starts true; only enable and disable write it.
     */
    private static boolean isEnabled = true;

    public static void enable() {
        isEnabled = true;
    }

    public static void disable() {
        isEnabled = false;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    /**
     * The body is empty, so no strategy, interval or switch passed here is kept.
     */
    public static void init(Context context, int sendStrategy, int delaySeconds, int timeInterval, boolean onlyWifi, int sessionTimeOut, boolean isExceptionLogOn, boolean isDebugOn) {
    }

    public static void onEvent(Context context, String event_id, String label) {
    }

    public static void onEvent(Context context, String event_id, String label, int acc) {

    }

    public static void onEventDuration(Context context, String event_id, String label, long milliseconds) {

    }

    public static void onEventStart(Context context, String event_id, String label) {

    }

    public static void onEventEnd(Context context, String event_id, String label) {

    }

    public static void onPageEnd(Context context, String pageName) {

    }

    public static void onPageStart(Context context, String pageName) {

    }

    public static void onPause(Context context) {

    }

    public static void onResume(Context context) {

    }

    /**
     * Java picks this overload when the argument's static type is Fragment and the Object overload
     * otherwise; both bodies are empty.
     */
    public static void onPause(Fragment fragment) {

    }

    public static void onResume(Fragment fragment) {

    }

    public static void onPause(Object fragment) {

    }

    public static void onResume(Object fragment) {

    }
}
