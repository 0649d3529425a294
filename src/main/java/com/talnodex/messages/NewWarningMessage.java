package com.talnodex.messages;

/**
 * 收到新警告
 */
public class NewWarningMessage {
}
