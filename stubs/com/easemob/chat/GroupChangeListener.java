/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): told by
 * EMGroupManager when the groups of the logged-in user change in the local store (a group that
 * names the user appears, the user is no longer a member, the group is gone).
 */
package com.easemob.chat;

public interface GroupChangeListener {
	void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

	void onApplicationReceived(String groupId, String groupName, String applyer, String reason);

	void onApplicationAccept(String groupId, String groupName, String accepter);

	void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);

	void onInvitationAccpted(String groupId, String groupName, String reason);

	void onInvitationDeclined(String groupId, String groupName, String invitee);

	void onUserRemoved(String groupId, String groupName);

	void onGroupDestroy(String groupId, String groupName);
}
