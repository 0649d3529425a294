/*
 * Manual exercises for HLog. setUp registers a logger with a filter for tag test_hlog at DEBUG and
 * above under the log base directory. generateTestLogFile emits timed batches and then flushes,
 * tearDown removes the logger, and testMultiThread runs five writer threads at once. setUp expects
 * HLog.init to have run, since it reads the base directory from HLog.
 */
package com.talnodex.log;

import android.content.Context;

import java.io.File;

public class HLogTest {

	private static Logger testLogger = null;

	private static void testLogTimeWithStack(boolean flag) {
		long time = System.currentTimeMillis();
		int times = 100;
		for (int i = 0; i < times; i++) {
			HLog.d(
					"test",
					"启动的时候，1. 发送crash报告，并记录是否已经发过。2.根据配置（是否下发到终端？）发送详细日志 ");
		}
		// The average per call is duration/100 as a double; for example, 50 ms gives 0.5.
		long duration = System.currentTimeMillis() - time;
		HLog.d("test_log_perf", " total time=" + duration);

		HLog.d("test_log_perf", " per time=" + (duration * 1.0 / times));

	}

	public static void setUp(Context context) {
		String logBaseDir = HLog.getLogBaseDir();
		String versionName = HLog.getVersionName(context);

		// filter
		Filter su_test_log_filter = new Filter(new String[] { "test_hlog" },
				null, Logger.DEBUG, null, null);
		// log dir
		String logDir = logBaseDir + File.separator + "test_hlog";
		// logger
		testLogger = new Logger(su_test_log_filter, logDir, "test_hlog"
				+ "_" + versionName);
		HLog.addLogger(testLogger);
	}

	public static void generateTestLogFile(int times) {
		long time = System.currentTimeMillis();
		for (int i = 0; i < times; i++) {
			// Even and odd iterations use different messages, and odd ones end with the index, so
			// lines differ in content and length.
			if (i % 2 == 0) {
				HLog.d(
						"test_hlog",
						"启动的时候，1. 发送crash报告，并记录是否已经发过。2.根据配置（是否下发到终端？）发送详细日志 ");
			} else {
				HLog.d("test_hlog", "记录是否已经发过。2.根据配置（是否下发到终端？）发送详细日志" + i);
			}
		}
		long duration = System.currentTimeMillis() - time;
		HLog.d("test_hlog", " total miliseconds=" + duration);
		HLog.d("test_hlog", "times=" + times);
		HLog.d("test_hlog", " miliseconds per time=" + (duration * 1.0 / times));
		HLog.flush();
	}

	public static void tearDown() {
		if (testLogger != null) {
			HLog.removeLogger(testLogger);
			testLogger = null;
		}
	}

	public static void testMultiThread(final Context context) {
		setUp(context);
		// Five threads of 10000 events each, plus each thread's timing lines and flush, exercise
		// concurrent buffering; the threads are not joined.
		for (int i = 0; i < 5; i++) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					generateTestLogFile(10000);
				}
			}).start();
		}
	}
}
