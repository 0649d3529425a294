/*
 * Compresses log files from one or more directories into zip archives in a temporary directory and
 * posts them one at a time to the configured log URL. LogUploader prepares the batch and hands it
 * to the inner ZipLogUploader, which is also the HTTP response handler, so each successful
 * response starts the next post. Both share the needCancel flag: cancelUpload sets it, and later
 * steps check it and report onCancel instead of going on.
 */
package com.talnodex.logutil.logupload;

import android.content.Context;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class LogUploader {
    private static final String TAG = "LogUploader";
    private String deviceId;
    /**
     * Set only by cancelUpload and never cleared, so once an instance is cancelled every later
     * upload call on it ends in onCancel.
     */
    private boolean needCancel = false;
    private String tmpFileDir;
    private Context context;
    /**
     * Uploader for the batch in flight, kept so cancelUpload can abort its request; null until a
     * batch with at least one zip starts.
     */
    private ZipLogUploader zipLogUploader;

    public LogUploader(String deviceId, String tmpFileDir, Context context) {
        this.deviceId = deviceId;
        this.tmpFileDir = tmpFileDir;
        File dir = new File(this.tmpFileDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        this.context = context;
    }

    public void upload(String dir, LogUploadHandler handler, boolean needSwitchToNewLogFile) {
        List<String> dirList = new ArrayList<>();
        dirList.add(dir);
        upload(dirList, handler, needSwitchToNewLogFile);
    }

    /**
     * Clears the temporary directory first so zips from an earlier run are not picked up, and
     * fixes the file list before any switch to a new log file. Outcomes reported here are onCancel
     * and onNoFileToUpload; otherwise results arrive later through ZipLogUploader's callbacks.
     */
    public void upload(List<String> dirList, LogUploadHandler handler, boolean needSwitchToNewLogFile) {
        // 清空临时文件夹
        LogUploadUtil.deleteFiles(tmpFileDir);
        // 获取需要上传的文件
        Map<String, List<File>> dirToFileListMap = LogUploadUtil.getNeedUploadFileMap(dirList);
        if (needSwitchToNewLogFile) {
            // 文件打包上传之前，切换到新的log日志文件
            HLog.switchToNewLogFile();
        }

        if (needCancel) {
            handler.onCancel();
        } else {
            // 对文件进行压缩
            List<ZipFile> zipList = LogUploadUtil.comporessLog(dirToFileListMap, tmpFileDir, deviceId);
            // An empty zip list is reported as onNoFileToUpload, not as success.
            if (zipList.size() > 0) {
                uploadFileList(zipList, handler);
            } else {
                // 没有文件要上传
                handler.onNoFileToUpload();
            }
        }
    }

    private void uploadFileList(List<ZipFile> zipList, LogUploadHandler handler) {
        if (zipList.size() == 0) {
            return;
        }
        // A fresh uploader per batch; the field is overwritten, so cancelUpload reaches only the
        // latest batch.
        zipLogUploader = new ZipLogUploader(handler, zipList, deviceId);
        zipLogUploader.startUpload();
    }

    /**
     * The flag is set first so steps not yet started see it; a running batch has its request
     * aborted, its zips removed and onCancel sent at once.
     */
    public void cancelUpload() {
        needCancel = true;
        if (zipLogUploader != null) {
            zipLogUploader.cancelUpload();
        }
    }

    /**
     * Walks zipList in order, one POST at a time, using itself as the response handler so that
     * onSuccess advances the index and posts the next zip.
     */
    class ZipLogUploader extends TalnodexHttpResponseHandler {
        private int currentZipFileIdx;
        private List<ZipFile> zipList;
        private LogUploadHandler handler;
        private AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
        private RequestHandle requestHandle;
        /**
         * Total bytes of all zips, taken once at construction before any zip is deleted;
         * uploadedFileSize sums the zips already finished, turning per-request progress into batch
         * progress.
         */
        private long allFileSize;
        private long uploadedFileSize;
        private String deviceId;

        public ZipLogUploader(LogUploadHandler handler, List<ZipFile> zipList, String deviceId) {
            this.handler = handler;
            this.zipList = zipList;
            this.allFileSize = getAllFileSize();
            this.uploadedFileSize = 0;
            this.deviceId = deviceId;
        }

        private long getAllFileSize() {
            long ret = 0;
            for (ZipFile zip : zipList) {
                ret += zip.zipFile.length();
            }
            return ret;
        }

        /**
         * Any exception while building or sending the first request becomes onFailure.
         */
        public void startUpload() {
            if (needCancel) {
                handler.onCancel();
            } else {
                currentZipFileIdx = 0;
                try {
                    uploadCurrentZipFile();
                } catch (Exception e) {
                    handler.onFailure();
                }
            }
        }

        public void uploadCurrentZipFile() throws Exception {
            ZipFile zip = zipList.get(currentZipFileIdx);
            HLog.i(TAG, "开始上传" + zip.zipFile.getName());
            RequestParams requestParams = getRequestParams(zip.zipFile);
            String url = Config.getUploadLogUrl();
            url += "?deviceId=" + deviceId;
            HLog.i(TAG, "url:" + url + ",param:" + requestParams.toString());
            // The handle is kept so cancelUpload can abort this request; the response arrives
            // later in onSuccess or onFailure.
            requestHandle = httpClient.post(context, url, requestParams, this);
        }

        @Override
        public boolean isDemo() {
            return false;
        }

        public void cancelUpload() {
            if (requestHandle != null) {
                requestHandle.cancel(true);
            }
            deleteAllZipFile();
            handler.onCancel();
        }

        private void deleteAllZipFile() {
            for (ZipFile zip : zipList) {
                if (zip.zipFile.exists()) {
                    zip.zipFile.delete();
                }
            }
        }

        private RequestParams getRequestParams(File file) throws Exception {
            RequestParams requestParams = new RequestParams();
            requestParams.setUseMultipart(true);
            // These keys are dropped if present; deviceId travels in the query string instead, and
            // the zip goes as the part named file.
            requestParams.remove("deviceId");
            requestParams.remove("channel");
            requestParams.remove("version");
            requestParams.remove("tid");
            requestParams.put("file", file);
            return requestParams;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            StringBuilder sb = new StringBuilder();
            sb.append("上传失败:");
            sb.append("statusCode:").append(statusCode).append(" response:").append(responseString).append(" exception:" + throwable.getMessage());
            HLog.i(TAG, sb.toString());

            // Every zip of the batch is removed, including ones not yet sent; the source logs
            // stay, since only onSuccess deletes them.
            deleteAllZipFile();
            HLog.i(TAG, "删除临时生成的zip文件");

            if (needCancel) {
                handler.onCancel();
            } else {
                handler.onFailure();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            StringBuilder sb = new StringBuilder();
            sb.append("statusCode:").append(statusCode).append(" response:").append(responseString);
            HLog.i(TAG, sb.toString());

            ZipFile zip = zipList.get(currentZipFileIdx);
            HLog.i(TAG, "上传" + zip.zipFile.getName() + "完成");

            // Read before deletion because File.length returns 0 for a file that no longer exists,
            // which would undercount the progress base.
            long fileLength = zip.zipFile.length();
            // 删除zip文件和原始的log日志文件
            zip.deleteZipAndOriginFiles();
            HLog.i(TAG, "删除临时生成的zip文件和已上传的log文件");

            // A cancel that arrived during this request stops the chain here and removes the zips
            // not yet sent.
            if (needCancel) {
                deleteAllZipFile();
                handler.onCancel();
            } else {
                // With three zips, index 2 is the last, so 2 >= 3-1 ends the batch with onSuccess;
                // indexes 0 and 1 move on.
                if (currentZipFileIdx >= zipList.size()-1) {
                    // 最后一个文件上传完成
                    handler.onSuccess();
                } else {
                    // 继续上传下一个
                    currentZipFileIdx++;
                    uploadedFileSize += fileLength;
                    try {
                        uploadCurrentZipFile();
                    } catch (Exception e) {
                        handler.onFailure();
                    }

                }
            }
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            if (needCancel) {
                // cancelUpload has already aborted the request and notified the handler.
                return;
            } else {
                // Example: zips of 100 and 50 bytes give allFileSize 150; after the first succeeds
                // uploadedFileSize is 100, so 30 bytes into the second report 130 of 150. The sum
                // is capped so it never passes allFileSize.
                if (bytesWritten <= totalSize) {
                    long uploadedSize = uploadedFileSize + bytesWritten;
                    if (uploadedSize >= allFileSize) {
                        uploadedSize = allFileSize;
                    }
                    handler.onProgress(uploadedSize, allFileSize);
                }
            }
        }
    }
}
