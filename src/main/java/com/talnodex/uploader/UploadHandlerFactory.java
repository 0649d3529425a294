/*
 * Picks the handler UploadUtils attaches to each request; returning null makes it use its own
 * logging handler.
 */
package com.talnodex.uploader;

import android.content.Context;

import com.talnodex.entity.RequestInfo;

/**
 * 构造相应的处理类的工厂
 * 
 */
public interface UploadHandlerFactory {

	public AbstractOfflineResponseHandler createResponseHandler(Context context, RequestInfo requestInfo);
}
