/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): login, the
 * conversations of the logged-in user and sending. Accounts and messages are kept on this machine
 * (see LocalStore): a sent message is found in its conversation, and its receivers (the other
 * user, or the group's members) find it when they log in. While a user is logged in, a watcher
 * delivers messages that arrive for the user to the registered EMEventListeners and tells
 * EMGroupManager's listeners of group changes.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	static final int ERROR_GENERAL = -1;
	static final int ERROR_INVALID_PASSWORD_USERNAME = -1005;
	static final int ERROR_NOT_LOGGED_IN = -1006;

	private static final long WATCH_INTERVAL_MILLI = 1000;

	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private final List<EMNotifierEvent> pendingEvents = new ArrayList<EMNotifierEvent>();
	private volatile String currentUser;
	private volatile boolean allConversationsLoaded;
	private EMChatOptions options = new EMChatOptions();
	private Thread watcher;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Fails with ERROR_INVALID_PASSWORD_USERNAME, or ERROR_GENERAL when the store can't be reached. */
	public void login(String username, String password, EMCallBack callback) {
		int code;
		try {
			code = LocalStore.get().login(username, password);
		} catch (IllegalStateException e) {
			callback.onError(ERROR_GENERAL, "IM service unreachable: " + e.getMessage());
			return;
		}
		if (code != 0) {
			callback.onError(code, "invalid username or password");
			return;
		}
		synchronized (this) {
			if (!username.equals(currentUser)) {
				stopWatching();
				conversations.clear();
				allConversationsLoaded = false;
				currentUser = username;
				EMGroupManager.getInstance().onLogin(username);
				startWatching(username);
			}
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		stopWatching();
		currentUser = null;
		conversations.clear();
		allConversationsLoaded = false;
		EMGroupManager.getInstance().onLogout();
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	/** The IM name of the logged-in user, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/** Reads the user's conversations from the store. */
	public void loadAllConversations() {
		String user = currentUser;
		if (user == null) {
			return;
		}
		Map<String, List<EMMessage>> byConversation = new HashMap<String, List<EMMessage>>();
		Map<String, EMConversation.EMConversationType> types = new HashMap<String, EMConversation.EMConversationType>();
		for (EMMessage message : LocalStore.get().messagesOf(user)) {
			String id = conversationId(message, user);
			List<EMMessage> list = byConversation.get(id);
			if (list == null) {
				list = new ArrayList<EMMessage>();
				byConversation.put(id, list);
				types.put(id, typeOf(message));
			}
			list.add(message);
		}
		synchronized (conversations) {
			for (Map.Entry<String, List<EMMessage>> entry : byConversation.entrySet()) {
				getConversationByType(entry.getKey(), types.get(entry.getKey())).setMessages(entry.getValue());
			}
		}
		allConversationsLoaded = true;
	}

	public boolean areAllConversationsLoaded() {
		return allConversationsLoaded;
	}

	/** The table itself: hold its lock while iterating. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** A known group's conversation is a group chat, any other a single chat. */
	public EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation != null) {
			return conversation;
		}
		boolean group = EMGroupManager.getInstance().getGroup(username) != null
				|| LocalStore.get().groupExists(username);
		return getConversationByType(username, group ? EMConversation.EMConversationType.GroupChat
				: EMConversation.EMConversationType.Chat);
	}

	/** Creates the (empty) conversation when there is none yet. */
	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username, type);
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	public EMGroup getGroup(String groupId) {
		return EMGroupManager.getInstance().getGroup(groupId);
	}

	/** Removes the conversation and hides its messages from the user for good. */
	public boolean deleteConversation(String username, boolean isGroup) {
		EMConversation removed = conversations.remove(username);
		String user = currentUser;
		if (user != null) {
			LocalStore.get().clear(user, username);
		}
		return removed != null;
	}

	/** Empties the conversation; later messages show again. */
	public void clearConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation != null) {
			conversation.clear();
		}
		String user = currentUser;
		if (user != null) {
			LocalStore.get().clear(user, username);
		}
	}

	/**
	 * Stores the message for its receiver (a group's members, the sender excepted) and adds it to
	 * the sender's conversation. Command messages reach the receiver's listeners only.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String user = currentUser;
		if (user == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		String to = message.getTo();
		if (to == null || to.length() == 0) {
			callback.onError(ERROR_GENERAL, "no receiver");
			return;
		}
		message.setFrom(user);
		List<String> receivers = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = LocalStore.get().group(to);
			if (group != null) {
				receivers.addAll(group.getMembers());
				if (group.getOwner() != null && !group.getOwner().isEmpty() && !receivers.contains(group.getOwner())) {
					receivers.add(group.getOwner());
				}
			}
			receivers.remove(user);
		} else {
			receivers.add(to);
		}
		LocalStore.get().add(message, receivers);
		message.unread = false;
		if (message.getType() != EMMessage.Type.CMD) {
			getConversationByType(to, typeOf(message)).addMessage(message);
		}
		callback.onSuccess();
	}

	/** The message with this id in the user's conversations, or null. */
	public EMMessage getMessage(String msgId) {
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				EMMessage message = conversation.getMessage(msgId);
				if (message != null) {
					return message;
				}
			}
		}
		return null;
	}

	/** Sends the read receipt of a received message: it is read and acknowledged from now on. */
	public void ackMessageRead(String username, String msgId) throws EaseMobException {
		String user = currentUser;
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		LocalStore.get().ack(user, msgId);
		EMMessage message = getMessage(msgId);
		if (message != null) {
			message.acked = true;
			message.unread = false;
		}
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	public void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	void markRead(Collection<String> msgIds) {
		String user = currentUser;
		if (user != null) {
			LocalStore.get().markRead(user, msgIds);
		}
	}

	// ------------------------------------------------------------------ delivery

	private static String conversationId(EMMessage message, String user) {
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			return message.getTo();
		}
		return user.equals(message.getFrom()) ? message.getTo() : message.getFrom();
	}

	private static EMConversation.EMConversationType typeOf(EMMessage message) {
		return message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
				: EMConversation.EMConversationType.Chat;
	}

	private void startWatching(final String user) {
		watcher = new Thread("easemob-standin-" + user) {
			@Override
			public void run() {
				while (!isInterrupted() && user.equals(currentUser)) {
					try {
						deliverNew(user);
						EMGroupManager.getInstance().checkGroupChanges(user);
						Thread.sleep(WATCH_INTERVAL_MILLI);
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						// the store could not be read this time; try again on the next round
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	private void stopWatching() {
		if (watcher != null) {
			watcher.interrupt();
			watcher = null;
		}
	}

	private void deliverNew(String user) {
		for (EMMessage message : LocalStore.get().takeNew(user)) {
			if (!user.equals(currentUser)) {
				return;
			}
			if (message.getType() == EMMessage.Type.CMD) {
				dispatch(new EMNotifierEvent(EMNotifierEvent.Event.EventNewCMDMessage, message));
			} else {
				getConversationByType(conversationId(message, user), typeOf(message)).addMessage(message);
				dispatch(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
			}
		}
	}

	/** Events wait until the app called EMChat.setAppInited. */
	private void dispatch(EMNotifierEvent event) {
		synchronized (pendingEvents) {
			if (!EMChat.getInstance().isAppInited()) {
				pendingEvents.add(event);
				return;
			}
		}
		for (EMEventListener listener : listeners) {
			listener.onEvent(event);
		}
	}

	void flushPendingEvents() {
		List<EMNotifierEvent> events;
		synchronized (pendingEvents) {
			events = new ArrayList<EMNotifierEvent>(pendingEvents);
			pendingEvents.clear();
		}
		for (EMNotifierEvent event : events) {
			dispatch(event);
		}
	}
}
