/*
 * Holds one customer contact and passes it between components as a Parcel. writeToParcel writes
 * the four Strings in a fixed order, the private constructor reads them back in the same order,
 * and CREATOR is how Android rebuilds the object.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户联系人：v30_md_contacts 的一行。
 */
public class CusContacts implements Parcelable {
	private String id;
	private String code;
	private String contactsName;
	private String contactsTel;

	/**
	 * Used to build a contact before filling it with setters. The Parcel constructor is private
	 * and is reached only through CREATOR.
	 */
	public CusContacts() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsTel() {
		return contactsTel;
	}

	public void setContactsTel(String contactsTel) {
		this.contactsTel = contactsTel;
	}

	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * 字段顺序须与 CusContacts(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString gives it back as null, so unset fields survive
		// the round trip.
		dest.writeString(id);
		dest.writeString(code);
		dest.writeString(contactsName);
		dest.writeString(contactsTel);
	}

	private CusContacts(Parcel in) {
		id = in.readString();
		code = in.readString();
		contactsName = in.readString();
		contactsTel = in.readString();
	}

	/**
	 * Android finds this field by name through reflection, so it must stay public static final and
	 * be named CREATOR.
	 */
	public static final Parcelable.Creator<CusContacts> CREATOR = new Parcelable.Creator<CusContacts>() {
		public CusContacts createFromParcel(Parcel in) {
			return new CusContacts(in);
		}

		public CusContacts[] newArray(int size) {
			return new CusContacts[size];
		}
	};
}
