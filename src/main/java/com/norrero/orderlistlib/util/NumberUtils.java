/*
 * Rounds numbers half up to two decimal places and returns the result as text.
 */
package com.norrero.orderlistlib.util;

import android.text.TextUtils;

import java.math.BigDecimal;

public class NumberUtils {
	/**
	 * 四舍五入保留两位小数，空字符串返回""
	 */
	public static String round(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		if (str.startsWith(".")) {
			str = "0" + str;
		}
		BigDecimal bg = new BigDecimal(str);
		str = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		return str;
	}

	/**
	 * 四舍五入保留两位小数
	 */
	public static String round(double dou) {
		// valueOf goes through Double.toString, so 2.675 rounds to "2.68" rather than from its
		// inexact binary value.
		BigDecimal bg = BigDecimal.valueOf(dou);
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
}
