/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): the body of an
 * EMMessage. Bodies are kept as JSON in the local store (see LocalStore).
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {

	abstract JSONObject toJson() throws JSONException;

	static MessageBody fromJson(EMMessage.Type type, JSONObject json) {
		if (json == null) {
			return null;
		}
		if (type == EMMessage.Type.CMD) {
			return new CmdMessageBody(json.optString("action", null));
		}
		return new TextMessageBody(json.optString("txt", ""));
	}
}
