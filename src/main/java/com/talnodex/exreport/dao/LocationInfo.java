/*
 * Carries an employee's latest reported location as a Parcelable: identity, phone, coordinate
 * text, times, status and a reverse-geocoded address with its error code. writeToParcel emits ten
 * strings and then the int code, and the private Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.talnodex.exreport.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 员工最新位置：坐标("经度,纬度")、定位与接收时间、状态(0 红、1 蓝、2 灰)，
 * geo 为逆地理编码得到的地址，reverseGeocoderCode 为其错误码。
 */
public class LocationInfo implements Parcelable {
	private String id;
	private String code;
	private String name;
	private String phone;
	/**
	 * Kept as one string; callers split it on the comma, e.g. "120.5,30.2" gives longitude 120.5
	 * and latitude 30.2.
	 */
	private String coordinate;
	private String locationTime;
	private String receiveTime;
	/**
	 * Status is text, so comparisons must use string values such as "0", not ints.
	 */
	private String status;
	private String parentsCode;
	private String geo;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int reverseGeocoderCode;

	public LocationInfo() {
	}

	public String getId() {
		return id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getLocationTime() {
		return locationTime;
	}

	public void setLocationTime(String locationTime) {
		this.locationTime = locationTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setParentsCode(String parentsCode) {
		this.parentsCode = parentsCode;
	}

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	/**
	 * Its name differs from the field and the setter, but it returns the same value.
	 */
	public int getReverseGeocoderErrorCode() {
		return reverseGeocoderCode;
	}

	public void setReverseGeocoderCode(int reverseGeocoderCode) {
		this.reverseGeocoderCode = reverseGeocoderCode;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 LocationInfo(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(coordinate);
		dest.writeString(locationTime);
		dest.writeString(receiveTime);
		dest.writeString(status);
		dest.writeString(parentsCode);
		dest.writeString(geo);
		dest.writeInt(reverseGeocoderCode);
	}

	/**
	 * Reads ten strings then an int, mirroring writeToParcel; any change to one must be made to
	 * the other.
	 */
	private LocationInfo(Parcel in) {
		id = in.readString();
		code = in.readString();
		name = in.readString();
		phone = in.readString();
		coordinate = in.readString();
		locationTime = in.readString();
		receiveTime = in.readString();
		status = in.readString();
		parentsCode = in.readString();
		geo = in.readString();
		reverseGeocoderCode = in.readInt();
	}

	/**
	 * Android finds this field by its exact name when unmarshalling, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
		public LocationInfo createFromParcel(Parcel in) {
			return new LocationInfo(in);
		}

		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
}
