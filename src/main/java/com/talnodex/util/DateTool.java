/*
 * Static helpers convert between epoch milliseconds, formatted text and calendar fields in the
 * default time zone, each call building its own SimpleDateFormat or Calendar. Month arguments use
 * Calendar's zero-based numbering. The span methods divide by fixed minute, hour and day lengths,
 * while differDate parses both days and rounds.
 */
package com.talnodex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。毫秒时间均为本地时区。
 */
public class DateTool {
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static DateTool instance;

	public static synchronized DateTool getInstance() {
		if (instance == null) {
			instance = new DateTool();
		}
		return instance;
	}

	/**
	 * 当前时间的毫秒值（文本），用作各表的 renderTime
	 */
	public static String showTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 当前时间按 format 格式化
	 */
	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/**
	 * 毫秒时间格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime(long millis) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).format(new Date(millis));
	}

	public static String getFormatDate(long millis, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 按 format 解析日期文本为毫秒值，无法解析时为 0
	 */
	public static long getMillsByDateFormat(String date, String format) {
		try {
			// Text that begins with a matching date but has extra characters after it still
			// parses; text that does not match gives 0.
			return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 某日零点的毫秒值（文本）；month 从 0 起，超出范围时顺延到相邻的月或年
	 */
	public static String getOneDayMillisecond(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time's fields, so the milliseconds, which set() leaves alone,
		// are zero too.
		c.clear();
		c.set(year, month, day, 0, 0, 0);
		return String.valueOf(c.getTimeInMillis());
	}

	/**
	 * 某月的天数，month 从 0 起
	 */
	public static int getDaysOfMonth(int year, int month) {
		return getDaysOfMonth(year, month, 0);
	}

	/**
	 * 与某月相隔 offset 个月的那个月的天数，如 offset 为 -1 取上一个月
	 */
	public static int getDaysOfMonth(int year, int month, int offset) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// Adding months carries into the year: month 0 with offset -1 gives December of the
		// previous year.
		c.add(Calendar.MONTH, offset);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 某月1日是星期几：周一为 0 … 周日为 6（即月历第一行中1日之前的格数）
	 */
	public static int getWeekdayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7; adding 5 mod 7 maps Monday 2 to 0 and Sunday 1
		// to 6.
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	public static boolean isWeekend(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int day = c.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * 从 start 到 end 相差的整分钟数
	 */
	public static long differMinute(long start, long end) {
		// Integer division truncates toward zero: 90 seconds gives 1, and an end before start
		// gives a negative count.
		return (end - start) / MINUTE;
	}

	public static long differHours(long start, long end) {
		return (end - start) / HOUR;
	}

	public static int differDay(long start, long end) {
		return (int) ((end - start) / DAY);
	}

	/**
	 * 两个 yyyy-MM-dd 日期相差的天数：date1 - date2
	 */
	public static int differDate(String date1, String date2) {
		long d1 = getMillsByDateFormat(date1, "yyyy-MM-dd");
		long d2 = getMillsByDateFormat(date2, "yyyy-MM-dd");
		// Rounding turns a 23-hour day across a daylight-saving change into 1, where truncating
		// division would give 0.
		return (int) Math.round((d1 - d2) / (double) DAY);
	}
}
