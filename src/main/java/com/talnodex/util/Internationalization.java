/*
 * Declares six string getters, one per time unit from year to second.
 */
package com.talnodex.util;

/**
 * 国际化接口
 */
public interface Internationalization {
    String getYear();

    String getMonth();

    String getDay();

    String getHour();

    String getMinute();

    String getSecond();
}
