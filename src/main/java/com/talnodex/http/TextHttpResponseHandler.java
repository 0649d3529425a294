/*
 * Turns the byte callbacks into string callbacks. Subclasses implement only the String forms. The
 * byte forms decode the body with getCharset and pass on the same status, headers and error.
 */
package com.talnodex.http;

import org.apache.http.Header;

/**
 * Hands the response on as text, decoded with the handler's charset (UTF-8 unless set).
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

	public TextHttpResponseHandler() {
		super();
	}

	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		// Decoding runs on whatever thread gets the callback, which is the pool thread when
		// setUsePoolThread(true) is set.
		onSuccess(statusCode, headers, com.loopj.android.http.TextHttpResponseHandler.getResponseString(responseBytes, getCharset()));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		onFailure(statusCode, headers, com.loopj.android.http.TextHttpResponseHandler.getResponseString(responseBytes, getCharset()), throwable);
	}
}
