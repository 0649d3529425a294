/*
 * Stand-in for the Easemob IM SDK (com.easemob.chat, not served on Maven Central): a contact (a
 * user or a group) with its IM name and nickname.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class EMContact implements Parcelable {
	protected String username;
	protected String nick;

	public EMContact() {
	}

	EMContact(String username, String nick) {
		this.username = username;
		this.nick = nick;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(username);
		out.writeString(nick);
	}
}
