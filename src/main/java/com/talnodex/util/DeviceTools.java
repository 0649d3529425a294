/*
 * Static helpers that convert between date strings, millisecond timestamps and display patterns,
 * and that compute day and week boundaries with Calendar in the device's default time zone and
 * locale. They also convert dp to px and back, test whether a string is numeric, and check network
 * availability. No state is shared between methods: each call builds its own SimpleDateFormat or
 * Calendar. When input cannot be parsed, the date helpers return "", 0 or null rather than
 * throwing.
 */
package com.talnodex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class-level suppression covers every SimpleDateFormat below, all of which are built with the
 * default locale.
 */
@SuppressLint("SimpleDateFormat")
public class DeviceTools
{
	/** yyyy-MM-dd HH:mm:ss */
	public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";

	/** MM-dd HH:mm */
	public static final String DATE_FORMAT_2 = "MM-dd HH:mm";

	/** MM-dd */
	public static final String DATE_FORMAT_3 = "MM-dd";

	/** HH:mm:ss */
	public static final String DATE_FORMAT_4 = "HH:mm:ss";

	/** MM.dd */
	public static final String DATE_FORMAT_5 = "MM.dd";

	/** HH:mm */
	public static final String DATE_FORMAT_6 = "HH:mm";

	/** MM月dd日 */
	public static final String DATE_FORMAT_7 = "MM月dd日";

	public static final String DATE_FORMAT_8 = "yyyy-MM-dd";

	public static final String DATE_FORMAT_9 = "yyyyMMddHHmmss";

	public static final String DATE_FORMAT_10 = "yyyyMMddHHmmssSSS";

	public static final String DATE_FORMAT_11 = "yyyy-MM-dd HH:mm";

	public static final String DATE_FORMAT_12 = "yyyyMM月dd日HH时";

	public static final String DATE_FORMAT_13 = "M月d日,EEEE HH时";

	/** yyyy.MM.dd */
	public static final String DATE_FORMAT_14 = "yyyy.MM.dd";

	/** yyyyM月d日 */
	public static final String DATE_FORMAT_15 = "yyyyM月d日";

	public static final String DATE_YEAR = "yyyy";
	
	public static final String DATE_MONTH = "M";

	/**
	 * Indexed 0 to 6 starting at Sunday, which is Calendar.DAY_OF_WEEK minus one.
	 */
	private static final String[] WEEK_CN_NAME =
	{ "星期日", "星期一","星期二","星期三","星期四","星期五","星期六"};


	/**
	 * 把日期格式从字符串A变成字符串B
	 * 
	 * @param str
	 *            日期的值
	 * @param srcFormat
	 *            原日期格式
	 * @param desFormat
	 *            目标成日期格式
	 * @return
	 *         原字符串的日期值，用新格式显示
	 */
	public static String transDateFormat(String str, String srcFormat, String desFormat)
	{
		// New formatter instances are made on every call, so concurrent callers never share
		// SimpleDateFormat state.
		SimpleDateFormat format = new SimpleDateFormat(srcFormat);
		SimpleDateFormat desformat = new SimpleDateFormat(desFormat);
		// Stays empty when str does not match srcFormat.
		String result = "";
		try
		{
			// parse reads from the start of str and may ignore trailing text; the default lenient
			// mode rolls out-of-range fields over, so month 13 becomes January of the following
			// year.
			Date date = format.parse(str);
			result = desformat.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按给定格式解析日期字符串
	 * 
	 * @param sDate
	 * @param format
	 * @return
	 *         时间毫秒数，解析失败时为0
	 */
	public static long transDateFormat(String sDate, String format)
	{
		// 通过SimpleDateFormat来解析
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// A failed parse returns 0, which callers cannot tell apart from a real epoch timestamp.
		long msconds = 0;
		try
		{
			// 解析字符串
			Date d = sdf.parse(sDate);
			msconds = d.getTime();
			return msconds;
		}
		catch (ParseException e)
		{
			System.out.println("transDateFormat exception : " + e.toString());
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 得到今天零点的毫秒数
	 * 
	 * @return
	 */
	public static long getTodayMills()
	{
		Calendar calendar = Calendar.getInstance();
		// Clearing the time fields on the current instant gives local midnight of today in the
		// default time zone.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime().getTime();
	}

	/**
	 * @param firstMills
	 *            起始毫秒数
	 * @param next
	 *            天数
	 * @param hour
	 *            小时
	 * @return
	 *         毫秒;
	 */
	public static long getSpecificMills(long firstMills, int next, int hour)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(firstMills);
		// Days are added first and then hours. For example, firstMills at today's midnight with
		// next=1 and hour=9 gives tomorrow 09:00 local time; a negative next moves backwards
		// across month ends.
		calendar.add(Calendar.DAY_OF_MONTH, next);
		calendar.add(Calendar.HOUR_OF_DAY, hour);

		return calendar.getTime().getTime();
	}

	/**
	 * @param mills
	 *            日期毫秒表示
	 * @param match
	 *            格式
	 * @return
	 *         格式化以后的日期表示
	 */
	public static String getDate(long mills, String match)
	{
		Date date = new Date(mills);
		SimpleDateFormat sdf = new SimpleDateFormat(match);
		return sdf.format(date);
	}

	/**
	 * @param milliseconds
	 *            长整形时间戳
	 * @return
	 *         该时间戳所表示的星期
	 */
	public static String getWeek(long milliseconds)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);

		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Monday (2) becomes index 1.
		dayIndex -= 1;
		
		return WEEK_CN_NAME[dayIndex];
	}

	/**
	 * 取得本周（周一为首日）周日零点的时间
	 * 
	 * @return 时间的毫秒表示
	 */
	public static long getCurrentSunday()
	{
		Calendar calendar = Calendar.getInstance();
		// Monday is made the first day so that setting DAY_OF_WEEK to MONDAY picks this week's
		// Monday; on a Sunday this moves back six days, and adding 6 then lands on that same
		// Sunday.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// Starting from today's local midnight makes the result Sunday at 00:00.
		calendar.setTimeInMillis(getTodayMills());
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.add(Calendar.DAY_OF_WEEK, 6);

		return calendar.getTime().getTime();
	}

	/**
	 * @param msgdate
	 *            传入一个毫秒时间字符串
	 * @return
	 *         按格式显示的时间，无法解析时为空字符串
	 */
	public static String format(String msgdate, String format)
	{
		SimpleDateFormat sdf = null;
		String strTime = "";
		try
		{
			sdf = new SimpleDateFormat(format);
			// A non-numeric msgdate throws here and the method returns "".
			long lt = Long.parseLong(msgdate);
			Date dateTemp = new Date(lt);
			strTime = sdf.format(dateTemp);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return strTime;
	}

	/**
	 * @param msgdate
	 *            传入一个毫秒时间点
	 * @return
	 */
	public static String format(long msgdate, String format)
	{
		SimpleDateFormat sdf = null;
		String strTime = "";
		try
		{
			sdf = new SimpleDateFormat(format);
			Date dateTemp = new Date(msgdate);
			strTime = sdf.format(dateTemp);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return strTime;
	}

	/**
	 * @param p_Date
	 *            日期
	 * @param x
	 *            增加天数
	 * @return
	 *         String date + x
	 */
	public static String getXDay(String p_Date, int x)
	{

		// Stays null when p_Date cannot be parsed as yyyy-MM-dd; a negative x moves back, and
		// DAY_OF_YEAR arithmetic crosses year boundaries.
		String yesterday = null;

		try {

			SimpleDateFormat yesdatebStringtFormat = new SimpleDateFormat("yyyy-MM-dd");

			java.util.Date dataday = yesdatebStringtFormat.parse(p_Date);

			Calendar cd = Calendar.getInstance();

			cd.setTime(dataday);

			cd.add(Calendar.DAY_OF_YEAR, x);

			dataday = cd.getTime();

			yesterday = yesdatebStringtFormat.format(dataday);

		}
		catch (ParseException e)
		{

			e.printStackTrace();

		}

		return yesterday;
	}

	/**
	 * 根据device信息获得设备的dpi
	 */
	@SuppressLint("NewApi")
	public static int getDpi(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * @param n
	 * @return
	 *         获得相对本周第n个星期的最后一天
	 */
	public static String getBeforeWeekMills(int n)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTimeInMillis(getTodayMills());
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// n=0 gives this week's Sunday at midnight (the same as getCurrentSunday), n=-1 the
		// previous Sunday and n=1 the next one, returned as a decimal millisecond string.
		calendar.add(Calendar.DAY_OF_WEEK, 6 + 7 * n);
		return calendar.getTimeInMillis() + "";
	}

	/**
	 * @param millis
	 *            日期毫秒表示
	 * @param n
	 *            相差天数
	 * @return
	 *         获得相差n天的日期
	 */
	public static String getBeforeDayMills(long millis, int n)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// add() on DAY_OF_WEEK shifts whole days while keeping the time of day; a negative n goes
		// back.
		calendar.add(Calendar.DAY_OF_WEEK, n);
		return calendar.getTimeInMillis() + "";
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds non-negative values to the nearest pixel, e.g. 7dp
		// at density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 11px at density 1.5 gives 7.33 + 0.5, truncated to 7.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * @param str
	 * @return
	 *         是否是数字
	 */
	public static boolean isNum(String str)
	{
		// Matches an optional sign followed by digits with an optional fraction ("12", "-3.5") or
		// a bare fraction (".5"), but not "1."; because the second alternative is entirely
		// optional, "", "+" and "-" also match.
		Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
		Matcher numerical = pattern.matcher(str);
		return numerical.matches();
	}

	public static boolean isNetworkAvailable(Context context)
	{
		// Returns true only when a ConnectivityManager exists and its active network reports
		// isAvailable(); a missing manager or no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			return false;
		}
		else
		{
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isAvailable())
			{
				return true;
			}
		}
		return false;
	}
}
