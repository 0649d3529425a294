package com.ixnofen.soslocation;

/**
 * 定位配置：是否开启、工作日、工作时间与定位间隔。
 */
public class SOSLocationConfigEntity {

    private final boolean activate;
    private final int week;
    private final String workTime;
    private final int interval;

    SOSLocationConfigEntity(boolean activate, int week, String workTime, int interval) {
        this.activate = activate;
        this.week = week;
        this.workTime = workTime;
        this.interval = interval;
    }

    /**
     * Whether timed locating is switched on.
     */
    public boolean isActivate() {
        return activate;
    }

    /**
     * Working days as a bit mask: bit (n - 1) set for day n, Monday 1 to Sunday 7.
     */
    public int getWeek() {
        return week;
    }

    /**
     * Working hours as "HH:mm:ss-HH:mm:ss", or "" when not configured.
     */
    public String getWorkTime() {
        return workTime;
    }

    /**
     * Seconds between two timed fixes; a fix younger than this is still current.
     */
    public int getInterval() {
        return interval;
    }
}
