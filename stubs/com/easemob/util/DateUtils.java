/*
 * Stand-in for the Easemob IM SDK (com.easemob.util, not served on Maven Central): DateUtils,
 * the short time stamp shown in chat lists.
 */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Today "HH:mm", yesterday "昨天 HH:mm", earlier this year "M月d日 HH:mm", else
	 * "yyyy年M月d日 HH:mm".
	 */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy年M月d日 HH:mm";
		} else {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				pattern = "HH:mm";
			} else if (days == 1) {
				pattern = "昨天 HH:mm";
			} else {
				pattern = "M月d日 HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
