package com.talnodex.http;

/**
 * Handle of a request sent through this package's AsyncHttpClient. It hands every call on to
 * the served library's handle of the same request.
 */
public class RequestHandle extends com.loopj.android.http.RequestHandle {
	private final com.loopj.android.http.RequestHandle handle;

	RequestHandle(com.loopj.android.http.RequestHandle handle) {
		super(null);
		this.handle = handle;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return handle.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isFinished() {
		return handle.isFinished();
	}

	@Override
	public boolean isCancelled() {
		return handle.isCancelled();
	}

	@Override
	public boolean shouldBeGarbageCollected() {
		return handle.shouldBeGarbageCollected();
	}
}
