/*
 * Lets the user upload all logs with one tap and shows the outcome in a progress bar and toasts.
 * Upload callbacks never touch views themselves; each posts a Message to mHandler, and its `what`
 * code selects the handling branch: 0 means no files, 1 success, 2 failure and 3 progress. The
 * handler is bound to the main looper, so view updates run on the UI thread whichever thread calls
 * back. The upload button is disabled on click and enabled again by any non-progress message.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.log.HLog;
import com.talnodex.logutil.logupload.LogUploadHandler;
import com.talnodex.logutil.logupload.LogUploadUtil;
import com.talnodex.logutil.logupload.LogUploader;

public class UploadLogActivity extends Activity implements View.OnClickListener {

	private static String TAG = "UploadLogActivity";

	private ProgressBar mProgressBar;

	private TextView mUpload;

	/**
	 * Reassigned on every click to the uploader returned for that run.
	 */
	private LogUploader mLogUploader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_log);

		mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);

		TextView goBack = (TextView) findViewById(R.id.go_back);

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mUpload = (TextView) findViewById(R.id.upload);
		mUpload.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Stays disabled until a final (non-progress) message reaches mHandler.
		mUpload.setEnabled(false);
		// The callbacks only log and post messages. All UI work stays in mHandler, where the
		// `what` value picks the branch.
		mLogUploader = LogUploadUtil.uploadAllLog(UploadLogActivity.this, new LogUploadHandler() {
			@Override
			public void onSuccess() {
				HLog.d(TAG, "上传日志成功");

				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onProgress(long uploadSize, long totalSize) {
				HLog.d(TAG, "上传百分比:" + (uploadSize * 1.0)/(totalSize));

				Message msg = mHandler.obtainMessage();
				msg.what = 3;
				// Both counts travel in a two-element array, uploaded size at index 0 and total at
				// index 1, which case 3 unpacks in the same order.
				msg.obj = new long[] {uploadSize, totalSize};
				mHandler.sendMessage(msg);
			}

			@Override
			public void onNoFileToUpload() {
				HLog.d(TAG, "没有日志");

				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure() {
				HLog.d(TAG, "上传日志失败");
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onCancel() {
				HLog.d(TAG, "日志上传被取消");
			}
		});

	}

	/**
	 * Created with the main looper rather than the current thread's, so handleMessage can change
	 * views no matter where sendMessage was called.
	 */
	private android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Every final message re-enables the button; progress updates do not.
			if (msg.what != 3) {
				mUpload.setEnabled(true);
			}
			switch (msg.what) {

				case 0: {
					Toast.makeText(UploadLogActivity.this, "没有日志需要上传", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.INVISIBLE);
					break;
				}

				case 1: {
					Toast.makeText(UploadLogActivity.this, "上传日志成功", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.INVISIBLE);
					break;
				}

				case 2: {
					Toast.makeText(UploadLogActivity.this, "上传日志失败", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.INVISIBLE);
					break;
				}

				case 3: {
					mProgressBar.setVisibility(View.VISIBLE);
					//进度条
					long[] size = (long[]) msg.obj;
					// Both longs are cast to int before use. For example, uploadSize 512 and
					// totalSize 2048 give max 2048, progress 512, ratio 0.25 and result 25.
					mProgressBar.setMax((int)size[1]);
					mProgressBar.setProgress((int)size[0]);
					float ratio = (float)mProgressBar.getProgress() / mProgressBar.getMax();
					int result = (int)(ratio * 100);//百分比

					System.out.println("--------------------result:" + result);
					System.out.println("mProgressBar.getProgress()=======" + mProgressBar.getProgress());

					// On the last progress update, when uploaded equals total (such as 2048 of
					// 2048), the bar hides itself even if no success message has arrived yet.
					if (mProgressBar.getProgress() == mProgressBar.getMax()) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}

					break;
				}

				default:
					break;
			}
		}
	};

}
