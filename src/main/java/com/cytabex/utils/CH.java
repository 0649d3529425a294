/*
 * Supplies the Chinese suffixes for year, month, day, hour, minute and second through the
 * Internationalization getters; each getter returns its public field, so reassigning a field
 * changes what callers receive.
 */
package com.cytabex.utils;

/**
 * 国际化辅助类.
 */
public class CH implements Internationalization {
    public String year = "年";
    public String month = "月";
    public String day = "日" ;
    public String hour = "时"  ;
    public String minute = "分";
    public String second = "秒";

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;

    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getSecond() {
        return second;
    }
}
