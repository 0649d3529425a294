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
