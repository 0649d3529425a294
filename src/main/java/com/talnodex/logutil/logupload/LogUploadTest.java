/*
 * Manual test helpers that generate sample log files, cancel an upload, or upload crash logs on a
 * new thread while logging each callback.
 */
package com.talnodex.logutil.logupload;

import android.content.Context;

import com.talnodex.log.HLog;
import com.talnodex.log.HLogTest;

public class LogUploadTest 
{
	private static String TAG = "LogUploadTest";
	private static LogUploader uploader = null;
	
	/**
	 * 生成测试日志文件<br>
	 */
	public static void testUploadAllLog(final Context context)
	{
		//生成测试日志文件
		new Thread(new Runnable() {
			
            @Override
            public void run() {
            	HLogTest.generateTestLogFile(10000);
            }
            
		}).start();
		try {
			// Waits 200 ms on the caller's thread after starting generation; it does not wait for
			// the 10000 test entries to be written.
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}
	
	public static void testCancel()
	{
		if(uploader != null)
		{
			uploader.cancelUpload();
		}
	}
	
	public static void testUploadCrashLog(final Context context)
	{
		//测试上传日志
		new Thread(new Runnable() 
		{
            public void run()
            {
            	LogUploadUtil.uploadCrashLog(context, new LogUploadHandler() 
            	{
					
					@Override
					public void onSuccess()
					{
						HLog.d(TAG, "上传crash日志成功");
					}
					
					@Override
					public void onProgress(long uploadSize, long totalSize) 
					{
						// Prints a fraction rather than a percent: 512 of 1024 prints 0.5, and a
						// total of 0 yields NaN or Infinity through double division.
						HLog.d(TAG, "上传百分比:" + uploadSize * 1.0 / totalSize);
					}
					
					@Override
					public void onNoFileToUpload() {
						HLog.d(TAG, "没有crash日志");
					}
					
					@Override
					public void onFailure() {
						HLog.d(TAG, "上传crash日志失败");
					}

					@Override
					public void onCancel() {
						HLog.d(TAG, "上传crash日志被取消");
					}
				});
            }          
		}).start();
	}

}
