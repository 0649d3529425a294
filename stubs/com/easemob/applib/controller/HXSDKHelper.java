/*
 * Stand-in for Easemob's demo helper library (com.easemob.applib, shipped with the SDK, not
 * served on Maven Central): HXSDKHelper starts the SDK for the app (onInit), keeps the message
 * settings (getModel) and the new-message notification (getNotifier). An app subclass adds its
 * listeners in initListener.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public abstract class HXSDKHelper {
	private static HXSDKHelper me;

	protected Context appContext;
	private HXSDKModel model;
	private HXNotifier notifier;
	private boolean sdkInited;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * Starts the SDK once; true when it is ready. An application created again in the same
	 * process (as a test host does) takes the SDK over; the listeners stay registered once.
	 */
	public synchronized boolean onInit(Context context) {
		Context app = context.getApplicationContext();
		if (sdkInited && app == appContext) {
			return true;
		}
		appContext = app;
		EMChat.getInstance().init(appContext);
		model = new HXSDKModel(appContext);
		notifier = new HXNotifier(appContext, model);
		EMChatManager.getInstance().getChatOptions()
				.setNotifyBySoundAndVibrate(model.getSettingMsgSound() || model.getSettingMsgVibrate());
		if (!sdkInited) {
			initListener();
			sdkInited = true;
		}
		return true;
	}

	/** Registers the app's SDK listeners. */
	protected void initListener() {
	}

	public HXSDKModel getModel() {
		return model;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
