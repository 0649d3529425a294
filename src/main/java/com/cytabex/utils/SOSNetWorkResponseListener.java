package com.cytabex.utils;

/**
 * 用于流模式下的回调
 */
public interface SOSNetWorkResponseListener {
	/**
	 * 成功
	 */
	static final int ERROR_CODE_SUCCESS = 0;
	/**
	 * 异常
	 */
	static final int ERROR_CODE_EXCEPTION = 1;
	/**
	 * 未更新任何实质内容,服务端返回的后台时间
	 */
	static final int ERROR_CODE_UN_UPDATE = 2;
	/**
	 * 此方法在读取流后进行回调.
	 * @param responseString 流
	 * @param connectionErrorCode 返回值
	 */
	public void onStream(final String responseString, final int connectionErrorCode);

}
