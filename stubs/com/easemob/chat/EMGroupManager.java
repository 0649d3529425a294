/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): the groups of
 * the logged-in user. The "server" is the local store's groups directory (see LocalStore), which
 * the server side writes; this keeps the user's copy and tells GroupChangeListeners when a group
 * naming the user appears, when the user is no longer a member, or when a group is gone.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = Collections.synchronizedMap(new LinkedHashMap<String, EMGroup>());
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();
	/** The server's groups of the user as last seen, to tell changes. */
	private Map<String, EMGroup> seen;

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Loads the user's groups kept on this machine. */
	public void loadAllGroups() {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user != null) {
			groups.putAll(LocalStore.get().groupsOf(user));
		}
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return new ArrayList<EMGroup>(LocalStore.get().groupsOf(user).values());
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	public List<EMGroup> getAllGroups() {
		synchronized (groups) {
			return new ArrayList<EMGroup>(groups.values());
		}
	}

	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	synchronized void onLogin(String user) {
		groups.clear();
		seen = LocalStore.get().groupsOf(user);
	}

	synchronized void onLogout() {
		groups.clear();
		seen = null;
	}

	synchronized void checkGroupChanges(String user) {
		if (seen == null) {
			return;
		}
		Map<String, EMGroup> now = LocalStore.get().groupsOf(user);
		if (now.keySet().equals(seen.keySet())) {
			seen = now;
			return;
		}
		Map<String, EMGroup> before = seen;
		seen = now;
		for (EMGroup group : now.values()) {
			if (!before.containsKey(group.getGroupId())) {
				groups.put(group.getGroupId(), group);
				for (GroupChangeListener listener : listeners) {
					listener.onInvitationReceived(group.getGroupId(), group.getNick(), group.getOwner(), null);
				}
			}
		}
		for (EMGroup group : before.values()) {
			if (!now.containsKey(group.getGroupId())) {
				groups.remove(group.getGroupId());
				boolean exists = LocalStore.get().groupExists(group.getGroupId());
				for (GroupChangeListener listener : listeners) {
					if (exists) {
						listener.onUserRemoved(group.getGroupId(), group.getNick());
					} else {
						listener.onGroupDestroy(group.getGroupId(), group.getNick());
					}
				}
			}
		}
	}
}
