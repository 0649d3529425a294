package com.talnodex.messages;

/**
 * 收到新公告
 */
public class NewNoticeMessage {
}
