/*
 * Buffers log events in memory and writes them in batches to size-limited, per-day files in one
 * directory, on a single background thread. Callers add events with addLoggingEvent. A full buffer
 * of 256, flush or switchToNewFile swaps in a fresh list and queues the old one to the executor,
 * so files are written in the order the lists were queued. The worker picks the file name from the
 * current date and sequence, moving to higher sequence numbers while a file is over 1 MiB.
 */
package com.talnodex.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class Appender {
	private static final String TAG = "Appender";

	private static final String suffix = ".log";

	private static final int MAX_FILE_SIZE = 1024 * 1024;

	private static final int MAX_LOG_LIST_SIZE = 256;

	private String lastDataString;

	private String dir;

	private String loggerName;

	private int sequence;

	private List<LoggingEvent> logList = Collections
			.synchronizedList(new ArrayList<LoggingEvent>());

	private ExecutorService singleExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * mkdir creates only the last path element, so the parent of dir must already exist.
	 */
	public Appender(String dir, String loggerName) {
		this.dir = dir;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		this.loggerName = loggerName;
		this.sequence = 0;

	}

	/**
	 * The size check and swap run under the lock so each full list is handed off once; the file
	 * write is queued outside the lock. With 256 events buffered, the 257th call sends those 256
	 * away and starts the new list with itself.
	 */
	public void addLoggingEvent(LoggingEvent loggingEvent) {
		boolean needSaveToFile;
		List<LoggingEvent> lastLogList = null;
		synchronized (this) {
			needSaveToFile = logList.size() >= MAX_LOG_LIST_SIZE;
			if (needSaveToFile) {
				lastLogList = logList;
				switchToNewLogList();
			}
			logList.add(loggingEvent);
		}

		if (needSaveToFile) {
			saveLogInNewThread(lastLogList);
		}
	}

	public String getDir() {
		return dir;
	}

	public synchronized void flush() {
		List<LoggingEvent> currentLogList = logList;
		switchToNewLogList();

		if (currentLogList.size() != 0) {
			saveLogInNewThread(currentLogList);
		}
	}

	public void switchToNewFile() {
		// Queues the buffered events, then moves later writes to the next sequence number. Waits
		// (outside the lock) until both have run, so the old file is complete when this returns.
		Future<?> switched;
		synchronized (this) {
			flush();
			switched = singleExecutor.submit(new Runnable() {
				@Override
				public void run() {
					sequence++;
				}
			});
		}
		try {
			switched.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Log.e(TAG, "切换日志文件时发生异常", e);
		}
	}

	private void saveLogInNewThread(final List<LoggingEvent> logListToSave) {
		singleExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor thread, and the list is cleared only after its contents are
				// written.
				saveToFile(logListToSave);
				logListToSave.clear();
			}
		});
	}

	private void saveToFile(List<LoggingEvent> logListToSave) {
		if (logListToSave.size() == 0) {
			Log.i(TAG, "没有需要保存的日志项");
		} else {
			try {
				// Flush缓存中的日志到日志文件
				String logFullName = getCurrentLogFileFullName();
				BufferedWriter bw = new BufferedWriter(new FileWriter(new File(
						logFullName), true));
				try {
					for (LoggingEvent log : logListToSave) {
						bw.write(log.toString());
						bw.newLine();
					}
				} finally {
					bw.close();
				}
				Log.i(TAG, "保存" + logListToSave.size() + "条日志到文件"
						+ logFullName);
			} catch (IOException ioe) {
				Log.e(TAG, "保存日志文件时发生异常", ioe);
			}
		}
	}

	private String getLogFileFullName() {
		String dateString = Util.getDate();

		// A new date restarts numbering; for example, sequence 3 from yesterday becomes 0 today.
		if (lastDataString != null && !lastDataString.equals(dateString)) {
			sequence = 0;
		}
		String fileName = dir + File.separator + loggerName + "_" + dateString;
		// Sequence 0 gives loggerName_<date>.log and sequence 2 gives loggerName_<date>_2.log,
		// both inside dir.
		String fileFullName = sequence == 0 ? (fileName + suffix) : (fileName
				+ "_" + sequence + suffix);
		lastDataString = dateString;

		return fileFullName;
	}

	private String getCurrentLogFileFullName() {
		String logFullName = getLogFileFullName();

		// Skips past files already over the size limit, one sequence number at a time, and stops
		// at sequence 1000, after which the last name is reused whatever its size.
		for (File file = new File(logFullName); file.exists()
				&& file.length() > MAX_FILE_SIZE && sequence < 1000; file = new File(
				logFullName)) {
			sequence++;
			logFullName = getLogFileFullName();
		}
		return logFullName;
	}

	private void switchToNewLogList() {
		logList = Collections.synchronizedList(new ArrayList<LoggingEvent>());
	}

}
