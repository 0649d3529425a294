package com.talnodex.http;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * A client whose requests run on the calling thread, the handler being called before the
 * request method returns (as the served library's SyncHttpClient does).
 */
public class SyncHttpClient extends AsyncHttpClient {

	public SyncHttpClient() {
		super();
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		if (contentType != null) {
			uriRequest.addHeader(HEADER_CONTENT_TYPE, contentType);
		}
		responseHandler.setUseSynchronousMode(true);
		com.loopj.android.http.AsyncHttpRequest request = newAsyncHttpRequest(client, httpContext, uriRequest, contentType,
				responseHandler, context);
		request.run();
		return new RequestHandle(new com.loopj.android.http.RequestHandle(request));
	}
}
