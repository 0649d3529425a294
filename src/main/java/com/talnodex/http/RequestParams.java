package com.talnodex.http;

import android.util.Log;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Request parameters of the served library, with what this project adds: several files at
 * once, a multipart switch, and access to the string and file parameters (so that a request
 * can be saved and sent again later).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
	private static final String TAG = "RequestParams";

	private boolean useMultipart;

	public RequestParams() {
		super();
	}

	public RequestParams(String key, String value) {
		super(key, value);
	}

	/**
	 * Adds each file under its own name; a file that does not exist is left out.
	 */
	public void putFiles(String[] paths) {
		for (String path : paths) {
			File file = new File(path);
			try {
				put(file.getName(), file);
			} catch (FileNotFoundException e) {
				Log.w(TAG, "file not found: " + path);
			}
		}
	}

	public void putFiles(List<String> paths) {
		putFiles(paths.toArray(new String[0]));
	}

	public void setUseMultipart(boolean useMultipart) {
		this.useMultipart = useMultipart;
	}

	public boolean isUseMultipart() {
		return useMultipart;
	}

	public boolean isUseJsonStreamer() {
		return useJsonStreamer;
	}

	public Map<String, String> getStringParams() {
		return urlParams;
	}

	public Map<String, FileWrapper> getFileParams() {
		return fileParams;
	}

	/**
	 * The served library sends multipart only when there are files or streams; with the
	 * multipart switch on, string parameters alone go as multipart too.
	 */
	@Override
	public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
		if (useMultipart && !useJsonStreamer && fileParams.isEmpty() && streamParams.isEmpty()) {
			MultipartEntity entity = new MultipartEntity();
			Charset charset = Charset.forName(contentEncoding);
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				entity.addPart(entry.getKey(), new StringBody(entry.getValue(), charset));
			}
			return entity;
		}
		return super.getEntity(progressHandler);
	}
}
