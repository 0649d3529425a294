package com.talnodex.http;

/**
 * The served library's response handler, with this project's demo-mode hook: a handler tells
 * through isDemo() whether it runs under a demo login (TalnodexHttpResponseHandler answers from
 * the login mode). The client does not act on it.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
		super();
	}

	public boolean isDemo() {
		return false;
	}
}
