/*
 * Regex checks for unsigned numbers. Integers need one or more digits. Decimals also accept
 * digits, a dot and digits, so "7" and "12.5" pass while "-3", ".5" and "5." fail. The pattern is
 * recompiled on every call.
 */
package com.talnodex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {
	/**
	 * 整数
	 */
	public boolean checkInteger(String str) {
		return this.checkByPattern(str, "^\\d+$");
	}

	/**
	 * 整数或带小数的数字
	 */
	public boolean checkDecimal(String str) {
		return this.checkByPattern(str, "^\\d+\\.\\d+$") || this.checkInteger(str);
	}

	/**
	 * 正则匹配
	 */
	private boolean checkByPattern(String str, String strPattern) {
		Pattern pattern = Pattern.compile(strPattern);
		Matcher isPattern = pattern.matcher(str);
		return isPattern.matches();
	}

}
