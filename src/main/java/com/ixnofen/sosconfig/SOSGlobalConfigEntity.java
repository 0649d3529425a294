package com.ixnofen.sosconfig;

/**
 * 全局配置：定位失败后的重试次数、统计采样间隔与调试日志开关。
 */
public class SOSGlobalConfigEntity {

    /**
     * Failed locates the user may retry before "continue without a location" is offered.
     */
    public static int retryCount = 3;

    /**
     * Minutes between two collection statistics alarms.
     */
    public static int samplingTime = 30;

    /**
     * Whether the location debug log lines are written.
     */
    public static boolean logFlag = true;
}
