package com.talnodex.util;

/**
 * Base64 解码（交给 android.util.Base64）
 */
public class Base64 {

	/**
	 * 解码 Base64 文本，内容不合法时返回 null
	 */
	public static byte[] decode(String str) {
		try {
			return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
