/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): the body of a
 * command message, which is delivered to the receiver's event listener and not shown in a
 * conversation.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return new JSONObject().put("action", action);
	}
}
