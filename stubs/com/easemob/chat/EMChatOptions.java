/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): the chat
 * options read by the notifier (sound and vibration, groups whose messages raise no
 * notification).
 */
package com.easemob.chat;

import java.util.List;

public class EMChatOptions {
	private boolean notifyBySoundAndVibrate = true;
	private List<String> receiveNoNotifyGroup;

	public void setNotifyBySoundAndVibrate(boolean notify) {
		notifyBySoundAndVibrate = notify;
	}

	public boolean getNotifyBySoundAndVibrate() {
		return notifyBySoundAndVibrate;
	}

	/** Null until a list is set. */
	public List<String> getReceiveNoNotifyGroup() {
		return receiveNoNotifyGroup;
	}

	public void setReceiveNotNoifyGroup(List<String> groupIds) {
		receiveNoNotifyGroup = groupIds;
	}
}
