/*
 * Makes the library client hand back this package's RequestHandle. sendRequest wraps the handle of
 * each request it sends, and the get and post overloads cast what the library returns. Those casts
 * hold because the library's get and post send through sendRequest, which this class overrides.
 * Handlers in synchronous mode take a separate branch that submits the request to the pool
 * directly.
 */
package com.talnodex.http;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The served library's client, taking this package's RequestParams and giving back this
 * package's RequestHandle; the library sends the requests.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		if (responseHandler.getUseSynchronousMode()) {
			// A handler in synchronous mode (UploadUtils.syncUpload) gets its callbacks on the pool
			// thread that sends the request; the served library refuses such handlers here.
			if (contentType != null) {
				// This branch does not go through the library's sendRequest, so it adds the
				// content type header itself.
				uriRequest.addHeader(HEADER_CONTENT_TYPE, contentType);
			}
			// The handler gets the request headers and URI before the request is submitted, so
			// they can be read in its callbacks.
			responseHandler.setRequestHeaders(uriRequest.getAllHeaders());
			responseHandler.setRequestURI(uriRequest.getURI());
			com.loopj.android.http.AsyncHttpRequest request = newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
			// The future from submit is not kept; cancelling goes through a library handle built
			// around the request itself.
			getThreadPool().submit(request);
			return new RequestHandle(new com.loopj.android.http.RequestHandle(request));
		}
		// The library's own handle is wrapped as well, so callers get this package's type on both
		// branches.
		return new RequestHandle(super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context));
	}

	@Override
	public RequestHandle get(Context context, String url, ResponseHandlerInterface responseHandler) {
		return (RequestHandle) super.get(context, url, responseHandler);
	}

	public RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		return (RequestHandle) super.get(context, url, params, responseHandler);
	}

	public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		return (RequestHandle) super.post(context, url, params, responseHandler);
	}

	public RequestHandle post(Context context, String url, Header[] headers, RequestParams params, String contentType,
			ResponseHandlerInterface responseHandler) {
		return (RequestHandle) super.post(context, url, headers, params, contentType, responseHandler);
	}

	@Override
	public RequestHandle post(Context context, String url, HttpEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {
		return (RequestHandle) super.post(context, url, entity, contentType, responseHandler);
	}
}
