/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): the body of a
 * text message.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return new JSONObject().put("txt", message);
	}
}
