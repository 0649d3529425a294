/*
 * Supplies a new NormalResponseHandler for each request; UploadUtils uses this factory when
 * constructed with only a Context.
 */
package com.talnodex.uploader;

import android.content.Context;

import com.talnodex.entity.RequestInfo;
import com.talnodex.uploader.responsehandlers.NormalResponseHandler;

/**
 * 默认的HANDLER创建工厂，创建的是NormalResponseHandler
 * 
 */
public class DefaultOfflineUploadHandlerFactory implements UploadHandlerFactory {
	@Override
	public AbstractOfflineResponseHandler createResponseHandler(Context context, RequestInfo requestInfo) {
		return new NormalResponseHandler(context, requestInfo);
	}
}
