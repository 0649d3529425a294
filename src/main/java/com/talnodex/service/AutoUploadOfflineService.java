/*
 * Uploads requests that were saved while offline, replaying them on a timer while Config.isNormal
 * holds. Each tick asks the RequestDao for stored RequestInfo records. It posts each one through
 * the HTTP client with a response handler from the factory, falling back to a built-in handler
 * that only logs. The DAO, handler factory, thread pool and client can be replaced through the
 * setters; the defaults are made in onCreate or on the first execute.
 */
package com.talnodex.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talnodex.config.Config;
import com.talnodex.entity.RequestInfo;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.SyncHttpClient;
import com.talnodex.log.HLog;
import com.talnodex.uploader.AbstractOfflineResponseHandler;
import com.talnodex.uploader.DefaultOfflineUploadHandlerFactory;
import com.talnodex.uploader.UploadHandlerFactory;
import com.talnodex.uploader.dao.DefaultRequestDao;
import com.talnodex.uploader.dao.RequestDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class AutoUploadOfflineService extends TimedService {
	
	private final static String TAG = "AutoUploadOfflineService";
	
	private RequestDao mRequestDao;
	
	private UploadHandlerFactory mResponseHandlerFactory;
	
	private AsyncHttpClient httpClient;
	
	@Override
	public void onCreate() {
		super.onCreate();
		HLog.i(TAG, "AutoUploadOfflineService oncreate");
		httpClient = new SyncHttpClient();
		
		// The pool keeps one core thread. Because the queue is unbounded, extra tasks wait in it
		// rather than starting a second thread.
		httpClient.setThreadPool(new ThreadPoolExecutor( 1, 2, 1,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
		
		httpClient.setMaxRetriesAndTimeout(0, 1000);
		mResponseHandlerFactory = new DefaultOfflineUploadHandlerFactory();
		super.setDeamonService(false);
		super.setIntentRedelivery(false);
		super.setStrict(false);
	}
	
	public void setHttpRequestDao(RequestDao requestDao) {
		mRequestDao = requestDao;
	}
	
	public void setResponseHandlerFactory(UploadHandlerFactory responseHandlerFactory) {
		mResponseHandlerFactory = responseHandlerFactory;
	}
	
	/**
	 * httpClient exists only after onCreate, so this must be called after it.
	 */
	public void setThreadPool(ExecutorService executorService) {
		httpClient.setThreadPool(executorService);
	}
	
	public void setSynchronus() {
		// The new client does not carry over the pool set in onCreate or through setThreadPool.
		httpClient = new SyncHttpClient(); 
		httpClient.setMaxRetriesAndTimeout(0, 1000);
	}

	@Override
	public boolean needDoWork() {
		return Config.isNormal();
	}

	@Override
	public long getTimeInterval() {
		return 180L;
	}

	@Override
	public void execute(Intent intent) {
		try {
			// The default DAO is made on the first run unless one was injected.
			if(mRequestDao == null)
				mRequestDao = new DefaultRequestDao(this);
			
			List<RequestInfo> requestInfoList = mRequestDao.getOfflineRequestInfo();
			// A null list means nothing is stored, while an empty list just logs a size of 0.
			if(requestInfoList == null) {
				HLog.i(TAG, "no offline data to upload");
			} else {
				HLog.i(TAG, "to upload offline data, " + requestInfoList.size());
				for (RequestInfo request : requestInfoList) {
					AbstractOfflineResponseHandler responseHandler = null;
					if(mResponseHandlerFactory != null) {
						responseHandler = mResponseHandlerFactory.createResponseHandler(getApplicationContext(), request);
					}
					// Used when there is no factory or the factory returns null for this request.
					if(responseHandler == null) {
						responseHandler = new DefaultOfflineUploadHandler(getApplicationContext(), request);
					}
					responseHandler.setUsePoolThread(true);
					httpClient.post(this, request.getUrl(), request.getHttpHeaders(),
							request.toHttpRequestParams(), request.getContentType(),
							responseHandler);
				}
			}
		} catch (Exception e) {
			// Any exception ends this run, so requests after the failing one wait for the next
			// tick.
			HLog.e(TAG, "execute " + TAG + ": " + Log.getStackTraceString(e));
		}
	}
	
	
	private static class DefaultOfflineUploadHandler extends AbstractOfflineResponseHandler {

		public DefaultOfflineUploadHandler(Context context, RequestInfo requestInfo) {
			super(context, requestInfo);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, RequestInfo requestInfo) {
			HLog.d(TAG, "response: " + responseString.length());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, RequestInfo requestInfo, Throwable throwable) {
			HLog.d(TAG, "response: " + responseString + ", throwable: " + throwable);
		}
		
	}

}
