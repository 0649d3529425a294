/*
 * Static helpers that turn epoch milliseconds into date strings and back, shift dates by days,
 * hours or weeks in the default time zone, and read display density, screen and network state
 * through a Context. Each date method builds its own SimpleDateFormat or Calendar on every call.
 * getCurrentSunday and getBeforeWeekMills both start from getTodayMills, so they return local
 * midnight values.
 */
package com.norrero.orderlistlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 工具类
 *
 */
@SuppressLint("SimpleDateFormat") 
public class DeviceTools {

	public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_2 = "MM-dd HH:mm";
	public static final String DATE_FORMAT_3 = "MM-dd";
	public static final String DATE_FORMAT_4 = "HH:mm:ss";
	public static final String DATE_FORMAT_5 = "MM.dd";
	public static final String DATE_FORMAT_6 = "HH:mm";
	public static final String DATE_FORMAT_7 = "MM月dd日";
	public static final String DATE_FORMAT_8 = "yyyy-MM-dd";
	public static final String DATE_FORMAT_9 = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_10 ="yyyyMMddHHmmssSSS";
	public static final String DATE_FORMAT_11 ="yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT_12 = "yyyyMM月dd日HH时";
	public static final String DATE_FORMAT_13 = "M月d日,EEEE HH时";
	public static final String DATE_FORMAT_14 = "yyyy.MM.dd";
	public static final String DATE_YEAR = "yyyy";
	public static final String DATE_MONTH = "M";
	public static final String DATE_FORMAT_15 = "yyyyM月d日";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 must stay Sunday.
	 */
	private static final String[] WEEK_CN_NAME = { "星期日", "星期一", "星期二", "星期三",
		"星期四", "星期五", "星期六" };
	

	/**
	 * 将日期字符串从一种格式转换为另一种格式，解析失败返回""
	 */
	public static String transDateFormat(String date_original,
			String date_format_original, String date_format) {
		
		SimpleDateFormat sdf_original = new SimpleDateFormat(date_format_original);
		SimpleDateFormat sdf = new SimpleDateFormat(date_format);
		String date_new="";
		try {
			// parse reads only a leading match of the pattern and ignores trailing text; if
			// nothing matches, the result stays the empty string.
			Date d = sdf_original.parse(date_original);
			date_new = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date_new;
	}

	/**
	 * 将日期字符串按格式解析为毫秒数，解析失败返回0
	 */
	public static long transDateFormat(String date_original, String date_format) {
		SimpleDateFormat sdf = new SimpleDateFormat(date_format);
		long time = 0;
		try {
			// On failure time stays 0, the same value as the epoch instant itself.
			time = sdf.parse(date_original).getTime();
		} catch (ParseException e) {
			System.out.println("transDateFormat exception : " + e.toString()); 
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 计算今天0点0时0分0秒的毫秒数
	 * @return 今天0点0时0分0秒的毫秒数
	 */
	public static long getTodayMills() {
		Calendar calendar = Calendar.getInstance();
		// Clearing hour, minute, second and millisecond of the current instant gives local
		// midnight at the start of today.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime().getTime();
	}

	/**
	 * 计算第firstMills毫秒数过后day天，hour小时的毫秒数
	 * 
	 * @param firstMills
	 * @param days
	 * @param hours
	 * @return
	 */
	public static long getSpecificMills(long firstMills, int days, int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(firstMills);
		// Days are added before hours, and Calendar carries any overflow into the next month or
		// year; today's midnight with days 1 and hours 2 gives 02:00 tomorrow.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.add(Calendar.HOUR_OF_DAY, hours);

		return calendar.getTime().getTime();
	}

	/**
	 * 根据不同格式返回不同字符串
	 * 
	 * @param mills
	 * @param match
	 * @return
	 */
	public static String getDate(long mills, String match) {
		Date date = new Date(mills);
		SimpleDateFormat format = new SimpleDateFormat(match);
		return format.format(date);
	}

	public static String getWeek(long mills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mills);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return WEEK_CN_NAME[dayOfWeek];
	}
	
	
	/**
	 *计算本周周日的时间毫秒数
	 * 
	 * @return
	 */
	public static long getCurrentSunday() {
		Calendar calendar = Calendar.getInstance();
		// With weeks starting on Monday, setting DAY_OF_WEEK to MONDAY moves to this week's
		// Monday, and adding 6 days gives Sunday at midnight; on a Wednesday that is four days
		// ahead, and on a Sunday it is today.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTimeInMillis(getTodayMills());
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.add(Calendar.DAY_OF_WEEK, 6);
		return calendar.getTime().getTime();
	}
	
	
	//传递时间为str字符串

	public static String format(String str, String format) {
		String strTime = "";
		SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
		try {
			// str must hold epoch milliseconds as digits; anything else, null included, raises
			// NumberFormatException and the result stays empty.
			long l = Long.parseLong(str);
			Date dateTemp = new Date(l);
			strTime = simpleFormat.format(dateTemp);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return strTime;
	}
	public static String format(long time, String format) {
		String strTime = "";
		SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
		try {
			Date dateTemp = new Date(time);
			strTime = simpleFormat.format(dateTemp);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return strTime;
	}
	
	
	public static String getXDay(String date, int x) {
		// Unlike transDateFormat, a parse failure here returns null rather than the empty string.
		String shiftedDay = null;
		try {
			SimpleDateFormat simpleFormat = new SimpleDateFormat(DATE_FORMAT_8);
			Date dataday = simpleFormat.parse(date);
			Calendar cal = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。
			cal.setTime(dataday);
			cal.add(Calendar.DAY_OF_MONTH, x);//给定日期加上x天
			// Because Calendar rolls the month, x of -1 on the first of a month gives the last day
			// of the previous month.
			shiftedDay = simpleFormat.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return shiftedDay;
	}
  
	/**
	 * 获取Dpi值
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getDpi(Context context)
    {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
	
	/**
	 * 计算过去或未来的某一周中的周日毫秒数
	 * @param n为推迟的周数，1就是下周日，-1就是上周日
	 * @return
	 */
	public static String getBeforeWeekMills(int n) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTimeInMillis(getTodayMills());
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// Moves n*7+6 days from this week's Monday: n of 0 gives this Sunday, 1 gives next Sunday,
		// -1 gives last Sunday; the result is returned as a decimal string.
		calendar.add(Calendar.DAY_OF_WEEK, n*7+6);
		return calendar.getTimeInMillis()+"";
		
	}
	
	/**
	 * 获取传入时间的指定天数前和后的毫秒数
	 * @param times：传入当前的毫秒数
	 * @param dayNums：-1：1天前的毫秒数，1：1天后的毫秒数
	 * @return
	 */
	public static String getBeforeDayMills(long times, int dayNums) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(times);
		// Adding to DAY_OF_WEEK shifts by whole days like DAY_OF_MONTH, so dayNums of -1 gives the
		// same clock time one day earlier.
		calendar.add(Calendar.DAY_OF_WEEK, dayNums);
		
		return calendar.getTimeInMillis()+"";
		
	}
	
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values; 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5, truncated to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 
	 * @param str
	 *            待判断的字符串
	 * @return 如果含有0-9的数字以及"+","-","."等符号返回true，否则返回false
	 */
	public static boolean isNum(String str) {
		// Optional sign, then digits with an optional fraction, or an optional .digits part; since
		// that second branch may be empty, "" and a lone "+" or "-" also match, while "5." does
		// not. A null str throws NullPointerException.
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	} 
	
	
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;

		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}
	
	/**
	 * 获取屏幕信息
	 * @param context
	 * @return
	 */
	public static Display getScreenInfo(Context context){
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
}
