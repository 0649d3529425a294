/*
 * A clickable text span that carries a user id and a display name, and writes both strings to a
 * Parcel in that order, id first.
 */
package com.easemob.chatuidemo.widget;

import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class AtSpan extends ClickableSpan implements ParcelableSpan {
	private final String mId;
	private final String mName;

	public AtSpan(String id, String name) {
		mId = id;
		mName = name;
	}

	public AtSpan(AtSpan atSpan) {
		this.mId = atSpan.getUserId();
		this.mName = atSpan.getName();
	}

	// Named getUserId: the platform's ClickableSpan has an int getId().
	public String getUserId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public int getSpanTypeId() {
		// Returns a fixed 0, which getSpanTypeIdInternal passes on unchanged.
		return 0;
	}

	// ParcelableSpan's two platform-internal members, as the public ones.
	public int getSpanTypeIdInternal() {
		return getSpanTypeId();
	}

	public void writeToParcelInternal(Parcel out, int flags) {
		writeToParcel(out, flags);
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mId);
		out.writeString(mName);

	}

	@Override
	public String toString() {
		return "atSpan: " + mId + ", name: " + mName;
	}
}
