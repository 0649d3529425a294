package com.talnodex.util;

import java.util.Calendar;

/**
 * 月历翻页用的日期计算
 */
public class CalendarUtils {
	/** 月历 ViewPager 中当前月所在的页 */
	private static final int CURRENT_MONTH_PAGE = 500;

	/**
	 * 不足两位时左侧补0，如 3 为 "03"
	 */
	public static String LeftPad_Tow_Zero(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	/**
	 * 第 position 页对应的月份（第500页为当前月），日期为该月1日
	 */
	public static Calendar getSelectCalendar(int position) {
		return setMonthViewItem(Calendar.getInstance(), position - CURRENT_MONTH_PAGE);
	}

	/**
	 * 将日历移到相隔 monthIndex 个月的那个月的1日
	 */
	public static Calendar setMonthViewItem(Calendar calendar, int monthIndex) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, monthIndex);
		return calendar;
	}
}
