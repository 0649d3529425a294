/*
 * Static date helpers: the render-time text comes from the talnodex DateTool, and weekdays are
 * renumbered to start on Monday.
 */
package com.cytabex.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateTool {

	/**
	 * 当前时间的毫秒值（文本），用作各表的 renderTime
	 */
	public static String showTime() {
		return com.talnodex.util.DateTool.showTime();
	}

	/**
	 * 星期序号：1 周一 … 7 周日
	 */
	public static int getDateWeekNum(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7, so Sunday maps to 7 and the rest shift
		// down by one (Monday 2 becomes 1).
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}
}
