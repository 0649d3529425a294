/*
 * Creating the handler installs it as the process-wide handler for uncaught exceptions and
 * remembers the one it replaces. On a crash it writes the app version, the thread name and the
 * stack trace to a new file under logBaseDir/crash. It then passes the exception to the earlier
 * handler, if there is one.
 */
package com.talnodex.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常的处理：把崩溃信息写入崩溃日志目录，再交给原来的默认处理器。
 * 建立时即设为默认的未捕获异常处理器。
 */
public class LogCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "LogCrashHandler";
	private static final String CRASH_DIR = "crash";

	private final Context context;
	private final String crashLogSavePath;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public LogCrashHandler(Context context, String logBaseDir) {
		this.context = context;
		this.crashLogSavePath = logBaseDir + File.separator + CRASH_DIR;
		// Must be read before setting this handler; otherwise the handler would get itself back
		// and call itself without end.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public String getCrashLogSavePath() {
		return crashLogSavePath;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) {
		File dir = new File(crashLogSavePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Date plus milliseconds gives each crash its own file, named
		// crash_<yyyy-MM-dd>_<millis>.log.
		File file = new File(dir, "crash_" + Util.getDate() + "_" + System.currentTimeMillis() + ".log");
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(file));
			writer.println("version: " + HLog.getVersionName(context));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e(TAG, "保存崩溃日志失败", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
