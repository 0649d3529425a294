/*
 * A Parcelable row of the visit report. It holds identity fields (code, name, type, parent code,
 * title, number, phone) plus three label and value metric pairs, which setContents sets together.
 * All thirteen fields are strings and travel through the parcel in one fixed order.
 */
package com.talnodex.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拜访报表的一行：机构或员工(type 区分)及三组指标(key_n: content_n)。
 */
public class VisitInfo implements Parcelable {
	private String code;
	private String name;
	private String type;
	private String parentsCode;
	private String title;
	private String number;
	private String phone;
	private String key_0;
	private String content_0;
	private String key_1;
	private String content_1;
	private String key_2;
	private String content_2;

	/**
	 * Leaves every field null.
	 */
	public VisitInfo() {
	}

	/**
	 * Leaves title and the three metric pairs null; the pairs come from setContents.
	 */
	public VisitInfo(String code, String name, String type, String parentsCode, String number, String phone) {
		this.code = code;
		this.name = name;
		this.type = type;
		this.parentsCode = parentsCode;
		this.number = number;
		this.phone = phone;
	}

	/** 三组指标 key_n: content_n */
	public void setContents(String key0, String content0, String key1, String content1, String key2, String content2) {
		// Replaces all six metric fields at once, so passing null for a pair clears it.
		key_0 = key0;
		content_0 = content0;
		key_1 = key1;
		content_1 = content1;
		key_2 = key2;
		content_2 = content2;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getParentsCode() {
		return parentsCode;
	}

	public String getTitle() {
		return title;
	}

	public String getNumber() {
		return number;
	}

	public String getPhone() {
		return phone;
	}

	public String getKey_0() {
		return key_0;
	}

	public String getContent_0() {
		return content_0;
	}

	public String getKey_1() {
		return key_1;
	}

	public String getContent_1() {
		return content_1;
	}

	public String getKey_2() {
		return key_2;
	}

	public String getContent_2() {
		return content_2;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 VisitInfo(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Every field is written as a string, nulls included, so the reader needs no presence
		// flags.
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(parentsCode);
		dest.writeString(title);
		dest.writeString(number);
		dest.writeString(phone);
		dest.writeString(key_0);
		dest.writeString(content_0);
		dest.writeString(key_1);
		dest.writeString(content_1);
		dest.writeString(key_2);
		dest.writeString(content_2);
	}

	/**
	 * Mirrors writeToParcel field for field, with each key_n followed by its content_n; reordering
	 * either side shifts every later field.
	 */
	private VisitInfo(Parcel in) {
		code = in.readString();
		name = in.readString();
		type = in.readString();
		parentsCode = in.readString();
		title = in.readString();
		number = in.readString();
		phone = in.readString();
		key_0 = in.readString();
		content_0 = in.readString();
		key_1 = in.readString();
		content_1 = in.readString();
		key_2 = in.readString();
		content_2 = in.readString();
	}

	/**
	 * Android calls this creator to rebuild rows; newArray serves typed arrays of rows.
	 */
	public static final Parcelable.Creator<VisitInfo> CREATOR = new Parcelable.Creator<VisitInfo>() {
		public VisitInfo createFromParcel(Parcel in) {
			return new VisitInfo(in);
		}

		public VisitInfo[] newArray(int size) {
			return new VisitInfo[size];
		}
	};
}
