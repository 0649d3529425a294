/*
 * Static helpers for the report module: one writes text to a file under external storage, the
 * other scores a string as garbled or not.
 */
package com.talnodex.exreport.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 报表模块的工具方法
 */
public class ReportTools {

	/**
	 * 把内容写入 sdcard 的 talnodex 目录，文件名为 fileName，已有则覆盖
	 */
	public static void writeFileSdcard(String fileName, String content) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/talnodex/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// Encodes as UTF-8 whatever the platform default; the stream replaces any existing
			// content.
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断字符串是否为乱码：去掉空白与标点后，既非汉字、也非字母数字的字符超过四成即视为乱码
	 */
	public static boolean isMessyCode(String str) {
		// Whitespace and punctuation are removed first so they never count; a string made only of
		// them returns false.
		String s = str.replaceAll("\\s+", "").replaceAll("\\p{P}", "");
		if (s.length() == 0) {
			return false;
		}
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean han = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
			if (!han && !Character.isLetterOrDigit(c) || c == '\uFFFD') {
				count++;
			}
		}
		// E.g. 10 remaining chars with 5 counted gives 0.5 > 0.4, so garbled; 4 of 10 gives
		// exactly 0.4, which is not.
		return (float) count / s.length() > 0.4f;
	}
}
