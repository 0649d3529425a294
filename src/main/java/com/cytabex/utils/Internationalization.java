/*
 * Declares the six time-unit label getters a locale implementation must supply.
 */
package com.cytabex.utils;

/**
 * 国际化辅助类.
 */
public interface Internationalization {

    String getYear();

    String getMonth();

    String getDay();

    String getHour();

    String getMinute();

    String getSecond();
}
