package com.talnodex.http;

/**
 * Hands the response body on as bytes; the served library's handler does the work (and accepts
 * only its default image and octet-stream content types).
 */
public abstract class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {

	public BinaryHttpResponseHandler() {
		super();
	}
}
