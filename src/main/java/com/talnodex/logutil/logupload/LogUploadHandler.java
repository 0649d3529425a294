/*
 * Callbacks through which an upload reports no files, success, failure, cancellation, or progress
 * as bytes sent out of the total.
 */
package com.talnodex.logutil.logupload;

public interface LogUploadHandler {
	public static final int ON_NOFILE_TO_UPLOAD = 0;
	public static final int ON_SUCCESS          = 1;
	public static final int ON_FAILURE          = 2;
	public static final int ON_PROGRESS         = 3;
	
	public void onNoFileToUpload();  //没有需要上传的文件
	public void onSuccess();
	public void onFailure();
	public void onCancel();
	public void onProgress(long uploadedSize, long totalSize);
}
