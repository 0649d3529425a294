/*
 * Stand-in for the Easemob IM SDK (com.easemob, not served on Maven Central): the listener that
 * EMChatManager.registerEventListener tells of messages arriving for the logged-in user.
 */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
