/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): one message
 * (text or command, single or group chat) with its attributes. EMChatManager.sendMessage keeps
 * it in the local store (see LocalStore), where its receivers find it.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage implements Parcelable {

	/**
	 * Only text and command messages exist in this stub, unlike the Easemob SDK, whose message
	 * types also include image, voice, video, location and file.
	 */
	public enum Type {
		TXT, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private JSONObject attributes = new JSONObject();
	/** Local state of the logged-in user: not yet read, read receipt sent. */
	boolean unread;
	boolean acked;

	private EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** The receiver: a user's IM name, or a group id for a group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** True once the logged-in user sent the read receipt of this received message. */
	public boolean isAcked() {
		return acked;
	}

	public void setAttribute(String name, String value) {
		putAttribute(name, value);
	}

	public void setAttribute(String name, int value) {
		putAttribute(name, value);
	}

	public void setAttribute(String name, boolean value) {
		putAttribute(name, value);
	}

	public void setAttribute(String name, JSONArray value) {
		putAttribute(name, value);
	}

	private synchronized void putAttribute(String name, Object value) {
		try {
			attributes.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized String getStringAttribute(String name) throws EaseMobException {
		if (!attributes.has(name)) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return String.valueOf(attributes.opt(name));
	}

	public synchronized int getIntAttribute(String name, int defaultValue) {
		return attributes.optInt(name, defaultValue);
	}

	public synchronized boolean getBooleanAttribute(String name, boolean defaultValue) {
		return attributes.optBoolean(name, defaultValue);
	}

	public synchronized JSONArray getJSONArrayAttribute(String name) throws EaseMobException {
		Object value = attributes.opt(name);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			try {
				return new JSONArray((String) value);
			} catch (JSONException e) {
				throw new EaseMobException("attribute " + name + " is not a JSON array");
			}
		}
		throw new EaseMobException("attribute " + name + " not found");
	}

	synchronized JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgId", msgId);
		json.put("from", from);
		json.put("to", to);
		json.put("time", msgTime);
		json.put("type", type.name());
		json.put("chatType", chatType.name());
		if (body != null) {
			json.put("body", body.toJson());
		}
		json.put("attrs", new JSONObject(attributes.toString()));
		return json;
	}

	static EMMessage fromJson(JSONObject json) throws JSONException {
		EMMessage message = new EMMessage();
		message.msgId = json.getString("msgId");
		message.from = json.optString("from", null);
		message.to = json.optString("to", null);
		message.msgTime = json.optLong("time");
		message.type = Type.valueOf(json.optString("type", Type.TXT.name()));
		message.chatType = ChatType.valueOf(json.optString("chatType", ChatType.Chat.name()));
		message.body = MessageBody.fromJson(message.type, json.optJSONObject("body"));
		JSONObject attrs = json.optJSONObject("attrs");
		message.attributes = attrs != null ? new JSONObject(attrs.toString()) : new JSONObject();
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			out.writeString(toJson().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		out.writeInt(unread ? 1 : 0);
		out.writeInt(acked ? 1 : 0);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			try {
				EMMessage message = fromJson(new JSONObject(in.readString()));
				message.unread = in.readInt() != 0;
				message.acked = in.readInt() != 0;
				return message;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};

	@Override
	public String toString() {
		return "EMMessage[" + msgId + ", " + type + ", " + chatType + ", " + from + " -> " + to + "]";
	}
}
