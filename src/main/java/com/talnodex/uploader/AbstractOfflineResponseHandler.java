/*
 * Ties an HTTP reply to a request already saved in the request table and updates that table before
 * subclass code runs. On success the saved request is deleted through the DAO. On failure, a
 * request whose getOffline() is 0 is marked offline and mIsTurnToOffline is set. Both paths log
 * the request and response, then call the abstract overload that also receives the RequestInfo, so
 * subclasses see the table already updated.
 */
package com.talnodex.uploader;

import android.content.Context;

import com.talnodex.entity.RequestInfo;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.uploader.dao.DefaultRequestDao;
import com.talnodex.uploader.dao.RequestDao;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public abstract class AbstractOfflineResponseHandler extends
		TalnodexHttpResponseHandler {
	/**
	 * 用于LOG
	 */
	private static final String TAG = "AbstractOfflineResponseHandler";

	/**
	 * 对应的请求信息
	 */
	protected RequestInfo mRequestInfo;

	/**
	 * 是否转入离线请求表中
	 */
	protected boolean mIsTurnToOffline;

	protected RequestDao mRequestDao;

	protected Context mContext;

	public AbstractOfflineResponseHandler(Context mContext,
			RequestInfo mRequestInfo) {
		super();
		this.mContext = mContext;
		this.mRequestInfo = mRequestInfo;
		this.mRequestDao = new DefaultRequestDao(mContext);
	}

	/**
	 * Both callbacks dereference mRequestInfo, so a replacement must be non-null and set before
	 * the reply arrives.
	 */
	public void setRequestInfo(RequestInfo requestInfo) {
		this.mRequestInfo = requestInfo;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Only a request not yet offline is moved; for one already offline mIsTurnToOffline is
		// left as it was, so subclasses can tell a first failure apart.
		if (mRequestInfo.getOffline() == 0) {
			/* 当前不是离线 */
			mRequestDao.updateRequestInfoToOffline(mRequestInfo);
			mIsTurnToOffline = true;
		}
		
		HLog.i(TAG,"request: " + mRequestInfo);
		HLog.i(TAG,"response: " + responseString);

		onFailure(statusCode, headers, responseString, mRequestInfo, throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		HLog.i(TAG,"request: " + mRequestInfo);
		HLog.i(TAG,"response: " + responseString);

		// Deletion happens before the subclass hook, so the hook sees the request already removed
		// from storage.
		mRequestDao.deleteRequestInfo(mRequestInfo);
		
		onSuccess(statusCode, headers, responseString, mRequestInfo);
	}
	
	public abstract void onFailure(int statusCode, Header[] headers,
			String responseString, RequestInfo requestInfo, Throwable throwable);

	public abstract void onSuccess(int statusCode, Header[] headers,
			String responseString, RequestInfo requestInfo);

}
