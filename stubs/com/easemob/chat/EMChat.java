/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): the SDK entry.
 * init keeps the application context (the local store lives in its files directory unless the
 * system property easemob.standin.dir names another); events for the app wait until
 * setAppInited.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context appContext;
	private volatile boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().flushPendingEvents();
	}

	Context getAppContext() {
		return appContext;
	}

	boolean isAppInited() {
		return appInited;
	}
}
