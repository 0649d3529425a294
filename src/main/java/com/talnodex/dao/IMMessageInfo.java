/*
 * Carries one message request as three strings (dataType, functionType and reqContent) and passes
 * them as a Parcelable. Its writer and its private reader move the fields in the same order.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class IMMessageInfo implements Parcelable {
	private String dataType;
	private String functionType;
	private String reqContent;

	/**
	 * Candidate values for dataType. setDataType does not enforce them, so any string may be
	 * stored.
	 */
	public static final String DATA_TYPE_XML = "xml";
	public static final String DATA_TYPE_JSON = "json";

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getReqContent() {
		return reqContent;
	}

	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}

	public String getFunctionType() {
		return functionType;
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order is dataType, functionType, reqContent, which the Parcel constructor reads back by
	 * position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dataType);
		dest.writeString(functionType);
		dest.writeString(reqContent);
	}

	private IMMessageInfo(Parcel in) {
		dataType = in.readString();
		functionType = in.readString();
		reqContent = in.readString();
	}

	public IMMessageInfo() {

	}

	public static final Parcelable.Creator<IMMessageInfo> CREATOR = new Parcelable.Creator<IMMessageInfo>() {
		public IMMessageInfo createFromParcel(Parcel in) {
			return new IMMessageInfo(in);
		}

		public IMMessageInfo[] newArray(int size) {
			return new IMMessageInfo[size];
		}
	};

}
