/*
 * Static string test; trimming first makes padded forms such as " NULL " count as empty.
 */
package com.talnodex.util;

/**
 * 字符串判断
 */
public class CharTools {

	/**
	 * null、空白或 "null" 都算空
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}
}
