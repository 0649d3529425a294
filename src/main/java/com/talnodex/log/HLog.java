/*
 * Static logging facade: each level method writes to Android's Log, then hands the same tag, level
 * and message to every registered Logger. It also passes the current thread name and, when
 * enabled, the caller's stack frame. Throwables are appended to the message in their string form.
 * init stores the context, resolves the version name and creates the log base directory and crash
 * handler. Loggers can be added or removed at any time, and flush, switchToNewLogFile and removal
 * fan out to each logger.
 */
package com.talnodex.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HLog {
	private static String versionName;

	/**
	 * Copy-on-write, so log calls from many threads iterate over a snapshot while loggers are
	 * added or removed, and removeAllLoggers can remove entries during its own loop.
	 */
	private static List<Logger> loggerList = new CopyOnWriteArrayList<Logger>();

	private static String logBaseDir;

	private static LogCrashHandler crashLogHandler;

	private static Context context;

	private static volatile boolean recordStackTrace = false;

	/**
	 * With a throwable, %s uses its toString, e.g. "failed java.io.IOException: disk full". The
	 * stack trace itself goes only to Android's Log.
	 */
	private static String msgWithTrFormat = "%s %s";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		log(Logger.DEBUG, tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
		log(Logger.DEBUG, tag, String.format(msgWithTrFormat, msg, tr));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		log(Logger.ERROR, tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
		log(Logger.ERROR, tag, String.format(msgWithTrFormat, msg, tr));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		log(Logger.INFO, tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
		log(Logger.INFO, tag, String.format(msgWithTrFormat, msg, tr));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
		log(Logger.VERBOSE, tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, msg, tr);
		log(Logger.VERBOSE, tag, String.format(msgWithTrFormat, msg, tr));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
		log(Logger.WARN, tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
		log(Logger.WARN, tag, String.format(msgWithTrFormat, msg, tr));
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
		log(Logger.WARN, tag, String.format(msgWithTrFormat, "", tr));
	}

	public static void wtf(String tag, String msg) {
		Log.wtf(tag, msg);
		log(Logger.WTF, tag, msg);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		Log.wtf(tag, msg, tr);
		log(Logger.WTF, tag, String.format(msgWithTrFormat, msg, tr));
	}

	public static void wtf(String tag, Throwable tr) {
		Log.wtf(tag, tr);
		log(Logger.WTF, tag, String.format(msgWithTrFormat, "", tr));
	}

	public static void init(Context context) {
		HLog.context = context;
		String versionName = getVersionName(context);
		initLogger(versionName);
	}

	/**
	 * Cached in a static field after the first call, so later contexts are ignored. A missing
	 * package or a null versionName yields the text "null".
	 */
	public static String getVersionName(Context context) {
		if (versionName == null) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				versionName = (pi.versionName == null ? "null" : pi.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				versionName = "null";
			}
		}
		return versionName;
	}

	public static List<String> getLogDirList() {
		List<String> ret = new ArrayList<String>();
		for (Logger logger : loggerList) {
			ret.add(logger.getDir());
		}
		return ret;
	}

	/**
	 * crashLogHandler is created only in init, so this needs init to have run.
	 */
	public static String getCarshLogDir() {
		return crashLogHandler.getCrashLogSavePath();
	}

	public static String getLogBaseDir() {
		return logBaseDir;
	}

	public static void flush() {
		for (Logger logger : loggerList) {
			logger.flush();
		}

	}

	public static void switchToNewLogFile() {
		for (Logger logger : loggerList) {
			logger.switchToNewLogFile();
		}
	}

	private static void initLogger(String versionName) {
		logBaseDir = Util.createLogDir();
		crashLogHandler = new LogCrashHandler(context, logBaseDir);
	}

	public static void addLogger(Logger logger) {
		loggerList.add(logger);
	}



	public static void addLoggerList(List<Logger> list) {
		loggerList.addAll(list);
	}

	/**
	 * Flushes first so events still buffered in the logger are handed on before it stops receiving
	 * new ones.
	 */
	public static void removeLogger(Logger logger) {
		logger.flush();
		loggerList.remove(logger);
	}

	public static void removeAllLoggers() {
		for (Logger logger : loggerList) {
			removeLogger(logger);
		}
	}

	/**
	 * Returns before any thread or stack work when no logger is registered.
	 */
	private static void log(int level, String tag, String msg) {
		if (loggerList.size() != 0) {
			Thread currThread = Thread.currentThread();
			if (currThread != null) {
				if (recordStackTrace) {
					StackTraceElement[] stackTrace = Thread.currentThread()
							.getStackTrace();

					// index 4 is the caller of the public HLog method
					if (stackTrace != null && stackTrace.length >= 5) {
						StackTraceElement currTrace = stackTrace[4];
						for (Logger logger : loggerList) {
							logger.log(tag, currThread.getName(), level, msg,
									currTrace);
						}
					}
				} else {
					for (Logger logger : loggerList) {
						logger.log(tag, currThread.getName(), level, msg, null);
					}
				}
			}
		}
	}

	public static void setRecordStackTrace(boolean recordStackTrace) {
		HLog.recordStackTrace = recordStackTrace;
	}

}
