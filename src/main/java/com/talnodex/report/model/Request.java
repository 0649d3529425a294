/*
 * A Parcelable report query holding a report type, an organisation or employee code, a from and to
 * date, and an employee flag.
 */
package com.talnodex.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报表请求：请求类型、机构或员工编码、日期范围。
 */
public class Request implements Parcelable {
	private int type;
	private String code;
	private String fromDate;
	private String toDate;
	/**
	 * The employee flag is held and parcelled as a String, not as a boolean.
	 */
	private String isEmployee;

	public Request() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getIsEmployee() {
		return isEmployee;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public void setIsEmployee(String isEmployee) {
		this.isEmployee = isEmployee;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 Request(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(code);
		dest.writeString(fromDate);
		dest.writeString(toDate);
		dest.writeString(isEmployee);
	}

	/**
	 * Reads the fields in writeToParcel's order; a new field must be added at the same place in
	 * both, or every later field shifts.
	 */
	private Request(Parcel in) {
		type = in.readInt();
		code = in.readString();
		fromDate = in.readString();
		toDate = in.readString();
		isEmployee = in.readString();
	}

	/**
	 * The only route from a parcel to a Request, since the Parcel constructor is private; newArray
	 * serves typed arrays.
	 */
	public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
		public Request createFromParcel(Parcel in) {
			return new Request(in);
		}

		public Request[] newArray(int size) {
			return new Request[size];
		}
	};
}
