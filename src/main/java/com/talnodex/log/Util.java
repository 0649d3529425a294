/*
 * Static helpers for the log package: creating the log root on external storage, dating file
 * names, and cutting a class name down to its package.
 */
package com.talnodex.log;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志目录、文件名日期和包名
 */
class Util {
	/** 日志根目录（sd卡下） */
	private static final String LOG_DIR = "talnodex/log";

	/**
	 * 建立日志根目录并返回其路径
	 */
	static String createLogDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 日志文件名中的日期，如 2015-03-08
	 */
	static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 类全名的包名部分，如 com.a.B 为 com.a
	 */
	static String getPackageName(String className) {
		int index = className.lastIndexOf('.');
		// A class name with no dot, such as Foo, yields an empty package name.
		return index < 0 ? "" : className.substring(0, index);
	}
}
