/*
 * A Parcelable holder of an application form's kind and title, written as an int and then a
 * string.
 */
package com.talnodex.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 申请单的种类（0 请假，1 外出，2 出差，3/4 通用）和标题，随 Intent 传给申请页
 */
public class ApplyObject implements Parcelable {
	private int type;
	private String title;

	/**
	 * This form leaves type at 0 and title null.
	 */
	public ApplyObject() {
	}

	public ApplyObject(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<ApplyObject> CREATOR = new Parcelable.Creator<ApplyObject>() {
		@Override
		public ApplyObject createFromParcel(Parcel source) {
			// Reads in the order writeToParcel writes, type then title; changing the order on one
			// side alone would misread the parcel.
			ApplyObject object = new ApplyObject(source.readInt());
			object.title = source.readString();
			return object;
		}

		@Override
		public ApplyObject[] newArray(int size) {
			return new ApplyObject[size];
		}
	};
}
