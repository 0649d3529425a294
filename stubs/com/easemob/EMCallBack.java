/*
 * Stand-in for the Easemob IM SDK (com.easemob, not served on Maven Central): the callback of
 * login and sendMessage. The stand-in keeps accounts, groups and messages on this machine (see
 * com.easemob.chat.LocalStore).
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
