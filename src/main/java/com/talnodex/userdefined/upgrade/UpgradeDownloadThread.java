/*
 * Downloads one byte range of the upgrade package over HTTP on a background executor and writes it
 * into the save file at the matching offset, so a download can resume from startPos. The
 * constructor stores the range and reads the cached server version; start() queues startRun.
 * startRun sends a Range request, streams the body into the file and reports progress fractions to
 * the UpgradeService callback as chunks arrive. When the stream ends or fails, the finally block
 * reports either the error state or the ready-to-install state through DownloadThreadCallback,
 * then closes the file and the stream.
 */
package com.talnodex.userdefined.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.talnodex.log.HLog;
import com.talnodex.util.db.SharedPreferenceTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpgradeDownloadThread {
	private static final String TAG = "UpgradeService";
	private URL mUrl;
	private String mSaveFilePath;
	private String mSaveFileName;

	/**
	 * Total expected bytes, kept as a float so the progress division gives a fraction; -1 or 0
	 * means the total is unknown.
	 */
	private float mFileSize;
	// 开始位置
	private long mStartPos;
	// 结束位置
	private long mEndPos;

	/**
	 * Server version read from the cache, or the literal "version" when nothing is stored; it is
	 * logged and used as the prefix in recordDownLoadSize.
	 */
	private String version = "version";

	private ExecutorService mExecutorService;

	//当前已下载的长度
	private long mDownLength;

	private long startTime = 0;
	private long endTime = 0;

	// 下载过程是否出错
	private boolean hasError = false;

	private Context mContext;

	private UpgradeService.DowloadCallback dowloadCallback;
	private DownloadThreadCallback mDownloadThreadCallback;

	/**
	 * Runs on an executor thread, so all network and file I/O stays off the caller's thread.
	 */
	private Runnable DownloadRunnable = new Runnable() {

		@Override
		public void run() {
			startRun();
		}
	};

	/**
	 * 
	 * @param callback
	 * @param savePath
	 *            文件保存的路径
	 * @param saveFileName
	 *            文件保存的名称
	 * @param context
	 * @param url
	 *            下载地址
	 * @param startPos
	 *            下载开始位置
	 * @param endPos
	 *            下载结束位置
	 * 
	 */
	public UpgradeDownloadThread(UpgradeService.DowloadCallback callback,
			DownloadThreadCallback downloadcallback, Context context, String url,
			String savePath, String saveFileName, long startPos, long endPos) {
		// Empty arguments are only logged and construction continues; if the URL fails to parse,
		// mUrl stays null and startRun ends in its catch block with the error state.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)
				|| TextUtils.isEmpty(saveFileName)) {
			HLog.e(TAG, "下载地址为空或文件地址或名称为空，不能执行下载");

		}
		try {
			this.mUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		this.dowloadCallback = callback;
		this.mDownloadThreadCallback = downloadcallback;
		this.mContext = context.getApplicationContext();

		this.mStartPos = startPos;
		// Progress counts absolute bytes in the file, so it starts at the resume offset rather
		// than zero.
		this.mDownLength=startPos;
		this.mEndPos = endPos;

		this.mSaveFilePath = savePath;
		this.mSaveFileName = saveFileName;


		this.mExecutorService = Executors.newCachedThreadPool();

		version=SharedPreferenceTools.getInstance(context).getCache(UpgradeService.KEY_UPGRADE_SERVER_VERSION, "version");

		// With mEndPos -1 the total starts as -1 and is replaced by the start offset plus
		// Content-Length once the response arrives.
		setSizeTotal(mEndPos);


		HLog.i(TAG, "UpgradeDownloadThread mStartPos=" + mStartPos+ " mEndPos="
				+ mEndPos + " version=" + version);
	}

	/**
	 * Does nothing when the context or executor is null; each call queues another run of the same
	 * download.
	 */
	public void start() {

		if (mContext != null && mExecutorService != null) {
			mExecutorService.execute(DownloadRunnable);
		}
	}

	int lastLoggedMb=-1;
	private void startRun() {
		startTime = System.currentTimeMillis();

		RandomAccessFile threadfile = null;
		InputStream inStream = null;
		try {
			HttpURLConnection httpconnection = (HttpURLConnection) mUrl
					.openConnection();
			httpconnection.setConnectTimeout(5000);
			httpconnection.setReadTimeout(5000);
			httpconnection.setRequestMethod("GET");

			httpconnection.setRequestProperty(
					"Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			httpconnection.setRequestProperty("Accept-Language", "zh-CN");
			httpconnection.setRequestProperty("Referer", mUrl.toString());
			httpconnection.setRequestProperty("Charset", "UTF-8");
			// With mEndPos -1 the range is open-ended: a start of 1048576 sends "bytes=1048576-".
			// Otherwise both ends are sent, e.g. "bytes=0-2097151".
			if (mEndPos == -1) {
				httpconnection.setRequestProperty("Range", "bytes="
						+ this.mStartPos + "-");
			} else {
				httpconnection.setRequestProperty("Range", "bytes="
						+ this.mStartPos + "-" + mEndPos);
			}

			httpconnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

			httpconnection.setRequestProperty("Connection", "Keep-Alive");

			httpconnection.connect();

			int responseCode = httpconnection.getResponseCode();
			// Only 200 and 206 are accepted; any other code sets hasError and returns, and the
			// finally block still reports the error state.
			if (responseCode != HttpURLConnection.HTTP_OK
					&& responseCode != HttpURLConnection.HTTP_PARTIAL) {
				hasError = true;
				HLog.e(TAG, "服务端无响应，responseCode=" + responseCode);
				return;
			}
			if (responseCode == HttpURLConnection.HTTP_OK && mStartPos > 0) {
				// The whole body came back, so it is written from the beginning of the file.
				mStartPos = 0;
				mDownLength = 0;
			}
			if (mEndPos == -1) {
				int contentLength = httpconnection.getContentLength();
				// Resuming at 1,000,000 with a Content-Length of 2,145,728 gives a total of
				// 3,145,728; a negative length is kept as is, so setProgress reports nothing.
				setSizeTotal(contentLength < 0 ? contentLength : mStartPos + contentLength);
			}

			inStream = httpconnection.getInputStream();
			byte[] buffer = new byte[3072]; // 读取缓冲区为3Kb
			int offset = 0;
			// Mode "rwd" writes content synchronously on each write. seek places the first byte at
			// the resume offset and keeps the bytes already on disk.
			threadfile = new RandomAccessFile(new File(mSaveFilePath, mSaveFileName),
					"rwd");
			threadfile.seek(mStartPos);

			while ((offset = inStream.read(buffer, 0, buffer.length)) != -1
					) {
				threadfile.write(buffer, 0, offset);
				mDownLength+=offset;
				setProgress(mDownLength);
			}
		} catch (Exception e) {
			HLog.e(TAG, "服务端升级程序下载失败");
			e.printStackTrace();
			hasError = true;
		} finally {
			// A normal end of stream reaches this point with hasError false, and that counts as a
			// finished download.
			if (hasError) {
				setState(UpgradeService.STATE_DOWNLOAD_ERROR);
			} else {
				setState(UpgradeService.STATE_TO_INSTALL_UPDATE);
				endTime = System.currentTimeMillis();
				HLog.e("UpgradeService",
						"Total Time = " + (endTime - startTime) / 1000);
			}
			if (threadfile != null) {
				try {
					threadfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void setSizeTotal(long size) {
		mFileSize = size;
		HLog.i(TAG, "totalSize=" + mFileSize);
	}

	private void setProgress(long progress) {
		// A fraction, not a percentage: 1,572,864 of 3,145,728 gives 0.5. With no known total
		// (0 or -1) nothing is reported.
		float downloadpercent = (float) progress / mFileSize;
		if (this.dowloadCallback != null && mFileSize > 0) {
			this.dowloadCallback.getDowloadPercent(downloadpercent);
		}

		// 每下载1MB打印一次进度
		int receivedMb = (int) (progress / (1024 * 1024));
		// receivedMb is whole MiB received, e.g. 2,100,000 bytes is 2; a line is logged only when it
		// changes.
		if (lastLoggedMb != receivedMb) {
			
			HLog.i(TAG, Thread.currentThread().getName() + " progress="
					+ progress);
		}
		// The counter is updated after every chunk, so the next log line appears only when the
		// count reaches the next MiB.
		lastLoggedMb = receivedMb;
	}

	/**
	 * Replaces the progress listener; setProgress reads this field on the executor thread for
	 * every chunk.
	 */
	public void setDowloadCallback(UpgradeService.DowloadCallback callback) {
		HLog.i(TAG, "setDowloadCallback in downloadthread");
		dowloadCallback = callback;
	}

	/**
	 * On success, the stored partial-download record is cleared with an empty string before the
	 * state goes to the owner's callback.
	 */
	private void setState(int state) {
		if (state == UpgradeService.STATE_TO_INSTALL_UPDATE) {
			UpgradeService.setDownloadedSize(mContext, "");
		}

		if(mDownloadThreadCallback!=null){
			mDownloadThreadCallback.threadCallbacksetState(state);
		}
	}

	/**
	 * Stores "version:size", e.g. "2.1:1048576", through UpgradeService.setDownloadedSize.
	 */
	private void recordDownLoadSize(Long downloadsize) {
		StringBuilder builder = new StringBuilder();
		builder.append(version);
		builder.append(":");
		builder.append(downloadsize);
		HLog.e(TAG, "STATE_DOWNLOAD_ERROR record=" + builder.toString());
		UpgradeService.setDownloadedSize(mContext, builder.toString());
	}

	/**
	 * Implemented by the owner to receive the final state from the finally block of startRun.
	 */
	public interface  DownloadThreadCallback{
		void threadCallbacksetState(int state);
	}

}
