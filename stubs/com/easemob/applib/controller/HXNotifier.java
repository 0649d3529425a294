/*
 * Stand-in for Easemob's demo helper library (com.easemob.applib, shipped with the SDK, not
 * served on Maven Central): the status-bar notification of new messages. onNewMsg counts a
 * message and shows the count (with sound and vibration as the settings say), unless its group
 * is in the chat options' no-notify list; reset clears it.
 */
package com.easemob.applib.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;

import java.util.List;

public class HXNotifier {
	private static final int NOTIFY_ID = 341;

	private final Context context;
	private final HXSDKModel model;
	private int newMsgCount;

	HXNotifier(Context context, HXSDKModel model) {
		this.context = context;
		this.model = model;
	}

	public synchronized void onNewMsg(EMMessage message) {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			List<String> silent = options.getReceiveNoNotifyGroup();
			if (silent != null && silent.contains(message.getTo())) {
				return;
			}
		}
		newMsgCount++;
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
				.setContentText(newMsgCount + "条新消息")
				.setWhen(message.getMsgTime())
				.setAutoCancel(true);
		int defaults = 0;
		if (options.getNotifyBySoundAndVibrate()) {
			if (model.getSettingMsgSound()) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (model.getSettingMsgVibrate()) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		builder.setDefaults(defaults);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		manager().notify(NOTIFY_ID, builder.build());
	}

	public synchronized void reset() {
		newMsgCount = 0;
		manager().cancel(NOTIFY_ID);
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
