/*
 * Stand-in for the Easemob IM server (not to be had): what that server would hold, kept on this
 * machine in one directory, so that a message sent here is found again by its sender and by its
 * receivers when they log in here (or in another process sharing the directory).
 *
 *   chat.json   accounts (IM name -> password, fixed at the first login of a name); messages, each
 *               with its receivers and a sequence number; and per user the last message delivered,
 *               the unread message ids, the read receipts sent and the time up to which each
 *               conversation was cleared. The SDK writes it under a file lock (chat.lock) and
 *               replaces it atomically.
 *   groups/<groupId>.json   one group: {"groupName": "...", "owner": "...", "members": ["..."]}.
 *               Written by the server side (the backend stand-in, when it creates or changes a
 *               group); the SDK only reads these files.
 *
 * The directory is the system property easemob.standin.dir, else "easemob-standin" in the app's
 * files directory.
 */
package com.easemob.chat;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocalStore {

	private interface Change {
		/** Returns true when the data changed and must be written. */
		boolean apply(JSONObject data) throws JSONException;
	}

	private static LocalStore instance;

	private final File dir;
	private final File chatFile;
	private final File lockFile;
	private final File groupsDir;
	private JSONObject data = new JSONObject();
	private long stamp = Long.MIN_VALUE;
	private String groupsSignature;
	private Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	/** The store of the directory now set (a changed easemob.standin.dir opens that one). */
	static synchronized LocalStore get() {
		File dir = directory();
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new LocalStore(dir);
		}
		return instance;
	}

	private static File directory() {
		String path = System.getProperty("easemob.standin.dir");
		if (path != null && path.length() > 0) {
			return new File(path);
		}
		Context context = EMChat.getInstance().getAppContext();
		if (context != null) {
			return new File(context.getFilesDir(), "easemob-standin");
		}
		return new File(System.getProperty("java.io.tmpdir"), "easemob-standin");
	}

	private LocalStore(File dir) {
		this.dir = dir;
		chatFile = new File(dir, "chat.json");
		lockFile = new File(dir, "chat.lock");
		groupsDir = new File(dir, "groups");
	}

	// ------------------------------------------------------------------ accounts

	/** 0, or EMChatManager.ERROR_INVALID_PASSWORD_USERNAME. A new name is registered. */
	int login(final String user, final String password) {
		if (isEmpty(user) || isEmpty(password)) {
			return EMChatManager.ERROR_INVALID_PASSWORD_USERNAME;
		}
		final int[] result = {0};
		update(d -> {
			JSONObject accounts = child(d, "accounts");
			String known = accounts.optString(user, null);
			if (known == null) {
				accounts.put(user, password);
				return true;
			}
			if (!known.equals(password)) {
				result[0] = EMChatManager.ERROR_INVALID_PASSWORD_USERNAME;
			}
			return false;
		});
		return result[0];
	}

	// ------------------------------------------------------------------ messages

	/** Keeps a sent message; each receiver gets it as unread (command messages excepted). */
	void add(EMMessage message, final Collection<String> receivers) {
		final JSONObject json;
		try {
			json = message.toJson();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		final boolean command = message.getType() == EMMessage.Type.CMD;
		final String msgId = message.getMsgId();
		update(d -> {
			long seq = d.optLong("seq") + 1;
			d.put("seq", seq);
			json.put("seq", seq);
			json.put("receivers", new JSONArray(receivers));
			array(d, "messages").put(json);
			if (!command) {
				for (String receiver : receivers) {
					child(user(d, receiver), "unread").put(msgId, true);
				}
			}
			return true;
		});
	}

	/**
	 * The chat messages (no commands) that the user sent or received, or that went to a group the
	 * user is a member of, less those of conversations the user cleared, oldest first.
	 */
	synchronized List<EMMessage> messagesOf(String user) {
		JSONObject d = snapshot();
		JSONObject state = userView(d, user);
		JSONObject cleared = state.optJSONObject("cleared");
		JSONObject unread = state.optJSONObject("unread");
		JSONObject acked = state.optJSONObject("acked");
		JSONArray all = d.optJSONArray("messages");
		List<EMMessage> result = new ArrayList<EMMessage>();
		if (all == null) {
			return result;
		}
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.optJSONObject(i);
			if (m == null || EMMessage.Type.CMD.name().equals(m.optString("type")) || !concerns(m, user)) {
				continue;
			}
			String conversation = conversationOf(m, user);
			if (cleared != null && m.optLong("time") <= cleared.optLong(conversation, Long.MIN_VALUE)) {
				continue;
			}
			try {
				EMMessage message = EMMessage.fromJson(m);
				message.unread = unread != null && unread.has(message.getMsgId());
				message.acked = acked != null && acked.has(message.getMsgId());
				result.add(message);
			} catch (JSONException e) {
				// a malformed entry is skipped
			}
		}
		return result;
	}

	/** Messages (commands too) received by the user and not yet delivered; marks them delivered. */
	List<EMMessage> takeNew(final String user) {
		final List<EMMessage> result = new ArrayList<EMMessage>();
		synchronized (this) {
			JSONObject d = snapshot();
			if (d.optLong("seq") <= userView(d, user).optLong("delivered")) {
				return result;
			}
		}
		update(d -> {
			JSONObject state = user(d, user);
			long delivered = state.optLong("delivered");
			long last = delivered;
			JSONObject unread = child(state, "unread");
			JSONArray all = array(d, "messages");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.optJSONObject(i);
				long seq = m == null ? 0 : m.optLong("seq");
				if (seq <= delivered) {
					continue;
				}
				last = Math.max(last, seq);
				if (contains(m.optJSONArray("receivers"), user)) {
					EMMessage message = EMMessage.fromJson(m);
					message.unread = unread.has(message.getMsgId());
					result.add(message);
				}
			}
			state.put("delivered", last);
			return last != delivered;
		});
		return result;
	}

	void markRead(final String user, final Collection<String> msgIds) {
		update(d -> {
			JSONObject unread = child(user(d, user), "unread");
			for (String id : msgIds) {
				unread.remove(id);
			}
			return true;
		});
	}

	/** Notes that the user sent the read receipt of a message, which is read then. */
	void ack(final String user, final String msgId) {
		update(d -> {
			JSONObject state = user(d, user);
			child(state, "acked").put(msgId, true);
			child(state, "unread").remove(msgId);
			return true;
		});
	}

	/** Hides the conversation's messages up to now from the user and drops their unread marks. */
	void clear(final String user, final String conversation) {
		update(d -> {
			JSONObject state = user(d, user);
			child(state, "cleared").put(conversation, System.currentTimeMillis());
			JSONObject unread = child(state, "unread");
			JSONArray all = array(d, "messages");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.optJSONObject(i);
				if (m != null && concerns(m, user) && conversation.equals(conversationOf(m, user))) {
					unread.remove(m.optString("msgId"));
				}
			}
			return true;
		});
	}

	// ------------------------------------------------------------------ groups

	synchronized EMGroup group(String groupId) {
		return readGroups().get(groupId);
	}

	/** The groups that name the user as owner or member. */
	synchronized Map<String, EMGroup> groupsOf(String user) {
		Map<String, EMGroup> result = new LinkedHashMap<String, EMGroup>();
		for (EMGroup group : readGroups().values()) {
			if (user.equals(group.getOwner()) || group.getMembers().contains(user)) {
				result.put(group.getGroupId(), group);
			}
		}
		return result;
	}

	synchronized boolean groupExists(String groupId) {
		return readGroups().containsKey(groupId);
	}

	private Map<String, EMGroup> readGroups() {
		File[] files = groupsDir.listFiles();
		StringBuilder signature = new StringBuilder();
		if (files != null) {
			for (File f : files) {
				signature.append(f.getName()).append(':').append(f.lastModified()).append(':').append(f.length()).append(';');
			}
		}
		if (signature.toString().equals(groupsSignature)) {
			return groups;
		}
		Map<String, EMGroup> read = new LinkedHashMap<String, EMGroup>();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				if (!name.endsWith(".json")) {
					continue;
				}
				try {
					JSONObject g = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
					String id = g.optString("groupId", name.substring(0, name.length() - ".json".length()));
					List<String> members = new ArrayList<String>();
					JSONArray m = g.optJSONArray("members");
					for (int i = 0; m != null && i < m.length(); i++) {
						members.add(m.optString(i));
					}
					read.put(id, new EMGroup(id, g.optString("groupName", id), g.optString("owner", null), members));
				} catch (IOException | JSONException e) {
					// a file being written or malformed is read again when it changes
				}
			}
		}
		groups = read;
		groupsSignature = signature.toString();
		return groups;
	}

	// ------------------------------------------------------------------ helpers

	private boolean concerns(JSONObject m, String user) {
		if (user.equals(m.optString("from")) || contains(m.optJSONArray("receivers"), user)) {
			return true;
		}
		if (EMMessage.ChatType.GroupChat.name().equals(m.optString("chatType"))) {
			EMGroup group = readGroups().get(m.optString("to"));
			return group != null && group.getMembers().contains(user);
		}
		return false;
	}

	/** The conversation a message belongs to for the user: the group, or the other user. */
	static String conversationOf(JSONObject m, String user) {
		if (EMMessage.ChatType.GroupChat.name().equals(m.optString("chatType"))) {
			return m.optString("to");
		}
		return user.equals(m.optString("from")) ? m.optString("to") : m.optString("from");
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static JSONObject child(JSONObject parent, String name) throws JSONException {
		JSONObject child = parent.optJSONObject(name);
		if (child == null) {
			child = new JSONObject();
			parent.put(name, child);
		}
		return child;
	}

	private static JSONArray array(JSONObject parent, String name) throws JSONException {
		JSONArray array = parent.optJSONArray(name);
		if (array == null) {
			array = new JSONArray();
			parent.put(name, array);
		}
		return array;
	}

	private static JSONObject user(JSONObject d, String name) throws JSONException {
		return child(child(d, "users"), name);
	}

	private static JSONObject userView(JSONObject d, String name) {
		JSONObject users = d.optJSONObject("users");
		JSONObject state = users == null ? null : users.optJSONObject(name);
		return state == null ? new JSONObject() : state;
	}

	/** The data as last written, read again when the file changed. */
	private JSONObject snapshot() {
		try {
			long now = chatFile.exists() ? chatFile.lastModified() * 31 + chatFile.length() : -1;
			if (now != stamp) {
				read();
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("easemob stand-in store: " + e, e);
		}
		return data;
	}

	private synchronized void update(Change change) {
		dir.mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); FileLock lock = raf.getChannel().lock()) {
			read();
			if (change.apply(data)) {
				File tmp = new File(dir, "chat.json.tmp");
				Files.write(tmp.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
				Files.move(tmp.toPath(), chatFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE);
				stamp = chatFile.lastModified() * 31 + chatFile.length();
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("easemob stand-in store: " + e, e);
		}
	}

	private void read() throws IOException, JSONException {
		if (chatFile.exists()) {
			data = new JSONObject(new String(Files.readAllBytes(chatFile.toPath()), StandardCharsets.UTF_8));
			stamp = chatFile.lastModified() * 31 + chatFile.length();
		} else {
			data = new JSONObject();
			stamp = -1;
		}
	}
}
