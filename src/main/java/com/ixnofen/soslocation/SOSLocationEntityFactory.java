package com.ixnofen.soslocation;

import android.content.Context;
import android.text.TextUtils;

import com.talnodex.dao.config.ConfigConstant;
import com.talnodex.dao.config.LocationConfig;

/**
 * 由服务器下发的定位配置（ConfigConstant）生成定位配置实体。
 */
public class SOSLocationEntityFactory {

    static final int TYPE_ATTENDANCE = 1;
    static final int TYPE_TIMED = 2;

    /**
     * Seconds between timed fixes when the configuration gives none.
     */
    static final int DEFAULT_INTERVAL = 300;

    /**
     * Type 1 takes the attendance location setting ("attendLocation"), any other type the
     * travelling location setting ("travelLocation").
     */
    public static SOSLocationConfigEntity prepareEntity(Context context, int type) {
        LocationConfig config = type == TYPE_ATTENDANCE ? ConfigConstant.getAttendLocation()
                : ConfigConstant.getTravelLocation();
        if (config == null) {
            return new SOSLocationConfigEntity(false, 0, "", DEFAULT_INTERVAL);
        }
        int interval = config.getLocInterval() > 0 ? config.getLocInterval() : DEFAULT_INTERVAL;
        return new SOSLocationConfigEntity(config.isActivate(), weekMask(config.getLocPeriod()),
                workTime(config.getBeginTime(), config.getEndTime()), interval);
    }

    /**
     * "1,2,4" (Monday 1 to Sunday 7) becomes the mask 0b1011.
     */
    private static int weekMask(String period) {
        int mask = 0;
        if (TextUtils.isEmpty(period)) {
            return mask;
        }
        for (String day : period.split(",")) {
            try {
                int n = Integer.parseInt(day.trim());
                if (n >= 1 && n <= 7) {
                    mask |= 1 << (n - 1);
                }
            } catch (NumberFormatException e) {
                // not a day number
            }
        }
        return mask;
    }

    /**
     * "09:00" and "18:00" become "09:00:00-18:00:00"; "" when either is missing.
     */
    private static String workTime(String begin, String end) {
        if (TextUtils.isEmpty(begin) || TextUtils.isEmpty(end)) {
            return "";
        }
        return withSeconds(begin.trim()) + "-" + withSeconds(end.trim());
    }

    private static String withSeconds(String time) {
        return time.length() == 5 ? time + ":00" : time;
    }
}
