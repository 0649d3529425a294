package com.talnodex.messages;

/**
 * 群消息已读回执：群 groupId 中的消息 msgId 的已读人数有变化
 */
public class GroupMsgAck {
	public final String groupId;
	public final String msgId;

	public GroupMsgAck(String groupId, String msgId) {
		this.groupId = groupId;
		this.msgId = msgId;
	}
}
