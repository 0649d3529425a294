/*
 * Formats and parses yyyy-MM-dd dates for the filter screen and counts whole days between two
 * dates, creating a fresh SimpleDateFormat on each call.
 */
package com.norrero.orderlistlib.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 筛选页面的日期工具，日期格式 yyyy-MM-dd
 */
@SuppressLint("SimpleDateFormat")
public class SimpleDateUtil {

	private static final String FORMAT = "yyyy-MM-dd";

	/**
	 * 7天前的日期，如今天 2016-03-10 返回 "2016-03-03"
	 */
	public static String day7Before() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		return new SimpleDateFormat(FORMAT).format(calendar.getTime());
	}

	/**
	 * 解析 yyyy-MM-dd（当天0点），解析失败返回 null
	 */
	public static Date stringToDate(String date) {
		try {
			return new SimpleDateFormat(FORMAT).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 两个日期相隔的整天数，end 早于 begin 时为负
	 */
	public static int daysBetween(Date begin, Date end) {
		// Integer division truncates toward zero, so 1.9 days gives 1; a midnight-to-midnight span
		// that crosses a 23-hour daylight-saving day comes out one day short.
		return (int) ((end.getTime() - begin.getTime()) / (1000L * 60 * 60 * 24));
	}
}
