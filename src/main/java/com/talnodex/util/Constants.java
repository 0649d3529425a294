package com.talnodex.util;

/**
 * 常量
 */
public class Constants {

    /**
     * 网络设置
     */
    public static final int STATUS_MONITOR_NETWORKSAMPLE = 1;

    /**
     * GPS设置
     */
    public static final int STATUS_MONITOR_GPSSAMPLE = 0;

    /**
     * 内存设置
     */
    public static final int STATUS_MONITOR_MEMSAMPLE = 3;

    /**
     * gps位置刷新时间
     */
    public static final int STATUS_MONITOR_LOC = 4;

    /**
     * 同步频率设置
     */
    public static final int STATUS_MONITOR_DATASYNC = 5;


    /**
     * 键入数据设置
     */
    public static final int STATUS_MONITOR_DATASAMPLE = 2;


    /**
     * 手劢刷新周期
     */
    public static final int STATUS_MONITOR_GPSMANUAL = 6;

    /**
     * 网络触发
     */
    public static final int STATUS_MONITOR_NETWORKMANUAL = 7;

    /**
     * 业务设置
     */
    public static final int STATUS_MONITOR_FLOW = 8;

    /**
     * 成功
     */
    public static final int SUCCES = 0;
    /**
     * 返回失败
     */
    public static final int FAIL = 1;


    /**
     * 开启
     */
    public static final int OPEN = 0;

    /**
     * 关闭
     */
    public static final int CLOSE = 1;

    /**
     * 网络类型
     */
    /**
     * 网络
     */
    public static final int NET = 0;


    /**
     * WAP
     */
    public static final int WAP = 1;

    /**
     * WIFI
     */
    public static final int WIFI = 2;

}
