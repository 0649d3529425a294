/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): a chat group
 * as the local store holds it (id, name, owner, members).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup extends EMContact {
	private final String owner;
	private final List<String> members;

	EMGroup(String groupId, String groupName, String owner, List<String> members) {
		super(groupId, groupName);
		this.owner = owner;
		this.members = new ArrayList<String>(members);
	}

	public String getGroupId() {
		return username;
	}

	String getOwner() {
		return owner;
	}

	List<String> getMembers() {
		return members;
	}
}
