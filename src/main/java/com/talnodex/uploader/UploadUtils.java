/*
 * Saves each upload request through a RequestDao before posting it, so the request stays in
 * storage while in flight and its handler can delete it or mark it offline afterwards. The public
 * upload variants lead into upload(RequestInfo, handler). The boolean overload picks a handler
 * from the factory, falling back to DefaultResponseHandler when the factory or its result is null,
 * and sets synchronous mode. The main method saves, notifies the saved listener, then posts.
 */
package com.talnodex.uploader;

import android.content.Context;

import com.talnodex.application.SOSApplication;
import com.talnodex.entity.RequestInfo;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.uploader.dao.DefaultRequestDao;
import com.talnodex.uploader.dao.RequestDao;

import java.util.concurrent.ExecutorService;

import org.apache.http.Header;

/**
 * 提供上传服务 
 * 上传的数据会请求保存在数据库中，并返回一个请求ID，上传结束之后，后续的操作由自定义的ResponseHandler进行处理 后续处理包括成功后的处理和失败后的处理
 * ResponseHandler将会删除相应的请求信息或者将其标记为离线请求
 * 
 */
public class UploadUtils {

	/**
	 * 用于日志
	 */
	private final static String TAG = "AsyncUploadUtils";

	/**
	 * Called after a successful save and before the post, with the id read from the request at
	 * that point.
	 */
	private OnRequestSavedListener mOnSavedListener;

	/**
	 * 上下文信息，用于构造相应的ResponseHandler
	 */
	private Context mContext;

	/**
	 * 请求的发送
	 */
	private AsyncHttpClient mHttpClient;

	/**
	 * 请求信息的持久化
	 */
	private RequestDao mRequestDao;

	/**
	 * ResponseHandler工厂，如果没有指定ResponseHandler，则由工厂创建得到
	 */
	private UploadHandlerFactory mResponseHandlerFactory;

	/**
	 * 上传数据对应的接口
	 */
	public interface OnRequestSavedListener {
		public void onRequestSaved(int requestId, String function, String requestData);
	}

	/**
	 * 构造函数 默认使用应用级的HttpClient 默认使用DefaultOfflineUploadHandlerFactory
	 */
	public UploadUtils(Context context) {
		this(context, new DefaultOfflineUploadHandlerFactory());
	}

	/**
	 * 构造函数 默认使用应用级的HttpClient
	 */
	public UploadUtils(Context context, UploadHandlerFactory uhFactory) {
		// The DAO gets the application context, matching the context this instance keeps.
		this(context, SOSApplication.getGlobalHttpClient(), new DefaultRequestDao(context.getApplicationContext()),
				uhFactory);
	}

	/**
	 * 构造函数 默认使用默认的DefaultRequestDao
	 */
	public UploadUtils(Context context, AsyncHttpClient httpClient, UploadHandlerFactory uhFactory) {
		this(context, httpClient, new DefaultRequestDao(context.getApplicationContext()), uhFactory);
	}

	/**
	 * 构造函数
	 */
	public UploadUtils(Context context, AsyncHttpClient httpClient, RequestDao requestDao,
			UploadHandlerFactory uhFactory) {
		// Keeps the application context, so handlers and the DAO built here do not hold on to the
		// passed-in context.
		this.mContext = context.getApplicationContext();
		// A null client leads to a new private client instead of the shared one, and cancellations
		// elsewhere through the shared client do not reach it.
		if (httpClient == null) {
			this.mHttpClient = new AsyncHttpClient();
		} else {
			this.mHttpClient = httpClient;
		}
		if (requestDao == null) {
			this.mRequestDao = new DefaultRequestDao(mContext);
		} else {
			this.mRequestDao = requestDao;
		}
		// May be null; the boolean upload overload then uses DefaultResponseHandler.
		this.mResponseHandlerFactory = uhFactory;
	}

	public void setThreadPool(ExecutorService threadPool) {
		// mHttpClient is the shared application client when a default constructor was used, so the
		// pool change applies to every user of that client.
		mHttpClient.setThreadPool(threadPool);
	}

	public void setOnSavedListener(OnRequestSavedListener listener) {
		mOnSavedListener = listener;
	}

	/**
	 * 保存并提交请求，request已经包含function, url等 如果没有指定responseHandler, 则由默认的DefaultResponseHandler处理请求
	 * 
	 * @param request
	 *            请求信息
	 * @param responseHandler
	 *            处理HTTP的响应
	 * @return 请求ID，保存失败时返回-1
	 */
	public int upload(RequestInfo request, AbstractOfflineResponseHandler responseHandler) {
		int result;

		// Nothing is posted unless the save succeeds; on failure the method returns -1 and the
		// listener is not called.
		if (mRequestDao.saveRequestInfo(request)) {
			if (mOnSavedListener != null) {
				mOnSavedListener.onRequestSaved(request.getId(), request.getFunction(), request.getRequestData());
			}
			// A handler created here keeps its default mode, since only the boolean overload sets
			// synchronous mode.
			if (responseHandler == null) {
				responseHandler = new DefaultResponseHandler(mContext, request);
			}
			HLog.i(TAG, "to upload: " + request);
			// URL, headers, parameters and content type all come from the saved RequestInfo, so
			// the stored copy and the sent request match.
			mHttpClient.post(mContext, request.getUrl(), request.getHttpHeaders(), request.toHttpRequestParams(),
					request.getContentType(), responseHandler);
			result = request.getId();
		} else {
			HLog.i(TAG, "save request fail: " + request);
			result = -1;
		}
		return result;
	}

	/**
	 * 异步提交并保存请求信息 
	 * @param request 请求信息
	 * @return 请求ID，保存失败时返回-1
	 */
	public int asyncUpload(RequestInfo request) {
		// Uses the factory's handler in asynchronous mode and returns its id, or -1 if saving
		// failed.
		return upload(request, false);
	}

	/**
	 * 同步提交并保存请求信息
	 * @param request 请求信息
	 * @return 请求ID，保存失败时返回-1
	 */
	public int syncUpload(RequestInfo request) {
		return upload(request, true);
	}

	/**
	 * 提交任务并且保存请求信息
	 * @param request 请求的信息
	 * @param syncRequest 同步提交请求
	 */
	private int upload(RequestInfo request, boolean syncRequest) {
		int result = -1;
		AbstractOfflineResponseHandler responseHandler;

		if (mResponseHandlerFactory == null) {
			responseHandler = new DefaultResponseHandler(mContext, request);
		} else {
			responseHandler = mResponseHandlerFactory.createResponseHandler(mContext, request);
			if (responseHandler == null) {
				responseHandler = new DefaultResponseHandler(mContext, request);
			}
		}
		// The mode is set before upload runs, so it applies to this request's callbacks.
		responseHandler.setUseSynchronousMode(syncRequest);

		result = upload(request, responseHandler);

		return result;
	}

	/**
	 * 提交任务并且保存请求信息
	 * @param url 请求地址
	 * @param function 请求功能
	 * @param requestData 请求对应的实体
	 * 
	 */
	public int asyncUpload(String url, String function, RequestParams requestData) {
		// Wraps the parameters in a new RequestInfo; its id is known only once upload has saved
		// it.
		RequestInfo requestInfo = new RequestInfo(url, function, requestData);
		return upload(requestInfo, false);
	}

	public int syncUpload(String url, String function, RequestParams requestData) {
		RequestInfo requestInfo = new RequestInfo(url, function, requestData);
		return upload(requestInfo, true);
	}

	/**
	 * 默认的ResponseHandler，只记录响应日志
	 * 
	 */
	private static class DefaultResponseHandler extends AbstractOfflineResponseHandler {

		/**
		 * Only logs the reply; the base class still deletes the saved request on success or marks
		 * it offline on failure.
		 */
		public DefaultResponseHandler(Context mContext, RequestInfo mRequestInfo) {
			super(mContext, mRequestInfo);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, RequestInfo requestInfo) {
			HLog.i(TAG, "response:" + responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, RequestInfo requestInfo,
				Throwable throwable) {
			HLog.i(TAG, "response:" + responseString);
		}
	}
}
