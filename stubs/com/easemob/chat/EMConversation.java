/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): the messages
 * the logged-in user exchanged with one user or in one group, oldest first.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String username;
	private final EMConversationType type;
	private final CopyOnWriteArrayList<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	/** The other user's IM name, or the group id. */
	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return type == EMConversationType.GroupChat;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		Object[] all = messages.toArray();
		return all.length == 0 ? null : (EMMessage) all[all.length - 1];
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message read, here and in the local store. */
	public void markAllMessagesAsRead() {
		List<String> ids = new ArrayList<String>();
		for (EMMessage message : messages) {
			if (message.unread) {
				message.unread = false;
				ids.add(message.getMsgId());
			}
		}
		if (!ids.isEmpty()) {
			EMChatManager.getInstance().markRead(ids);
		}
	}

	EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	/** Adds the message unless one with its id is already here. */
	synchronized void addMessage(EMMessage message) {
		if (getMessage(message.getMsgId()) == null) {
			messages.add(message);
		}
	}

	/** Replaces the messages, keeping the objects already here (the store's read state wins). */
	synchronized void setMessages(List<EMMessage> list) {
		List<EMMessage> merged = new ArrayList<EMMessage>(list.size());
		for (EMMessage message : list) {
			EMMessage kept = getMessage(message.getMsgId());
			if (kept != null) {
				kept.unread = message.unread;
				kept.acked = message.acked;
				merged.add(kept);
			} else {
				merged.add(message);
			}
		}
		messages.clear();
		messages.addAll(merged);
	}

	void clear() {
		messages.clear();
	}
}
