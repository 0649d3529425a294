package com.talnodex.messages;

/**
 * 群组信息已全部更新
 */
public class GroupsUpdatedMessage {
}
