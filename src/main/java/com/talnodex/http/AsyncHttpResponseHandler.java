package com.talnodex.http;

import android.os.Message;

/**
 * The served library's response handler, with what this project adds:
 * <ul>
 * <li>setUsePoolThread(true): the callbacks run on the thread that did the request (the client's
 * pool thread), not on the thread that created the handler;</li>
 * <li>isDemo(): the demo-mode hook that TalnodexHttpResponseHandler answers from the login mode.
 * The client does not act on it.</li>
 * </ul>
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private boolean usePoolThread;

	public AsyncHttpResponseHandler() {
		super();
	}

	public void setUsePoolThread(boolean usePoolThread) {
		this.usePoolThread = usePoolThread;
	}

	public boolean isDemo() {
		return false;
	}

	@Override
	protected void sendMessage(Message msg) {
		if (usePoolThread) {
			handleMessage(msg);
		} else {
			super.sendMessage(msg);
		}
	}

	@Override
	protected void postRunnable(Runnable runnable) {
		if (usePoolThread) {
			runnable.run();
		} else {
			super.postRunnable(runnable);
		}
	}
}
