/*
 * Holds one work-circle comment or like and passes it between components as a Parcel.
 * writeToParcel writes six Strings and one long in a fixed order, and the private constructor
 * reads them back in that same order. CREATOR lets Android rebuild the object.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 工作圈的评论或点赞：发表人、类型(2 评论，其余为点赞)、内容、时间，
 * 回复评论时带被回复评论的 id。
 */
public class IMWorkComment implements Parcelable {
	private String id;
	private String userId;
	private String nickname;
	private String type;
	private String message;
	private long time;
	/** 被回复评论的 id，不是回复时为空串（列表按空串判断） */
	private String replyCommentId = "";

	/**
	 * Leaves every field null and time at 0, except replyCommentId, which starts as an empty
	 * string.
	 */
	public IMWorkComment() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReplyCommentId() {
		return replyCommentId;
	}

	public void setReplyCommentId(String replyCommentId) {
		this.replyCommentId = replyCommentId;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 IMWorkComment(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(userId);
		dest.writeString(nickname);
		dest.writeString(type);
		dest.writeString(message);
		// The long sits between two Strings, so reading must follow exactly this order. Otherwise
		// every later field would be read from the wrong place.
		dest.writeLong(time);
		dest.writeString(replyCommentId);
	}

	private IMWorkComment(Parcel in) {
		id = in.readString();
		userId = in.readString();
		nickname = in.readString();
		type = in.readString();
		message = in.readString();
		time = in.readLong();
		// If null was written, null comes back here instead of the empty-string default, so the
		// empty-string convention does not hold for that object.
		replyCommentId = in.readString();
	}

	public static final Parcelable.Creator<IMWorkComment> CREATOR = new Parcelable.Creator<IMWorkComment>() {
		public IMWorkComment createFromParcel(Parcel in) {
			return new IMWorkComment(in);
		}

		public IMWorkComment[] newArray(int size) {
			return new IMWorkComment[size];
		}
	};
}
