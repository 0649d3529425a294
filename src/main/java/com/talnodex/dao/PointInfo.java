/*
 * Carries a map location between Android components by implementing Parcelable. writeToParcel
 * flattens the six fields in a fixed order, and CREATOR rebuilds an instance through the private
 * Parcel constructor, which reads them back in that same order.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 位置点：经纬度、POI 名称、地址、距离与定位方式。
 */
public class PointInfo implements Parcelable {
	private double longitude;
	private double latitude;
	private String poiName;
	private String address;
	private float distance;
	private String locationType;

	/**
	 * Needed as the public no-arg constructor, since declaring the Parcel constructor removes the
	 * implicit one.
	 */
	public PointInfo() {
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getLocationType() {
		return locationType;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	/**
	 * Returns 0 because no field is a file descriptor or other special object.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 PointInfo(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(poiName);
		dest.writeString(address);
		dest.writeFloat(distance);
		dest.writeString(locationType);
	}

	/**
	 * Reads with matching types as well as order: two doubles, two strings, a float, then a
	 * string; any mismatch shifts every later field.
	 */
	private PointInfo(Parcel in) {
		longitude = in.readDouble();
		latitude = in.readDouble();
		poiName = in.readString();
		address = in.readString();
		distance = in.readFloat();
		locationType = in.readString();
	}

	/**
	 * Android looks up this public static field by name to unmarshal the class, so it must keep
	 * this exact name and type.
	 */
	public static final Parcelable.Creator<PointInfo> CREATOR = new Parcelable.Creator<PointInfo>() {
		public PointInfo createFromParcel(Parcel in) {
			return new PointInfo(in);
		}

		public PointInfo[] newArray(int size) {
			return new PointInfo[size];
		}
	};
}
