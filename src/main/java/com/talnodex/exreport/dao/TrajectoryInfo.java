/*
 * Holds one employee's trajectory for a day, with identity, device, times and status, all as
 * strings, and makes it Parcelable. writeToParcel writes the twelve strings in declaration order,
 * and the private Parcel constructor, used by CREATOR, reads them back in that order.
 */
package com.talnodex.exreport.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 员工一天的轨迹：trajectory 为 "经度,纬度" 以 "-" 连接的点串。
 */
public class TrajectoryInfo implements Parcelable {
	private String id;
	private String name;
	private String code;
	private String phone;
	private String deviceId;
	private String geo;
	private String locationTime;
	private String receiveTime;
	private String status;
	/**
	 * One string of points; e.g. "1,2-3,4" splits on '-' into "1,2" and "3,4", each then split on
	 * ',' into longitude and latitude. Nothing in this class splits or validates it.
	 */
	private String trajectory;
	/**
	 * The day the points belong to, as text; updateTime is kept separately.
	 */
	private String trajectoryDate;
	private String updateTime;

	public TrajectoryInfo() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGeo(String geo) {
		this.geo = geo;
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

	public String getTrajectory() {
		return trajectory;
	}

	public void setTrajectory(String trajectory) {
		this.trajectory = trajectory;
	}

	public String getTrajectoryDate() {
		return trajectoryDate;
	}

	public void setTrajectoryDate(String trajectoryDate) {
		this.trajectoryDate = trajectoryDate;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 TrajectoryInfo(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields survive the round trip, since Parcel.writeString records null and readString
		// returns it.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(code);
		dest.writeString(phone);
		dest.writeString(deviceId);
		dest.writeString(geo);
		dest.writeString(locationTime);
		dest.writeString(receiveTime);
		dest.writeString(status);
		dest.writeString(trajectory);
		dest.writeString(trajectoryDate);
		dest.writeString(updateTime);
	}

	/**
	 * All twelve fields are strings, so the order is the only guard against misreads; swapping two
	 * lines would silently exchange their values.
	 */
	private TrajectoryInfo(Parcel in) {
		id = in.readString();
		name = in.readString();
		code = in.readString();
		phone = in.readString();
		deviceId = in.readString();
		geo = in.readString();
		locationTime = in.readString();
		receiveTime = in.readString();
		status = in.readString();
		trajectory = in.readString();
		trajectoryDate = in.readString();
		updateTime = in.readString();
	}

	/**
	 * Android finds this field by its exact name when unmarshalling.
	 */
	public static final Parcelable.Creator<TrajectoryInfo> CREATOR = new Parcelable.Creator<TrajectoryInfo>() {
		public TrajectoryInfo createFromParcel(Parcel in) {
			return new TrajectoryInfo(in);
		}

		public TrajectoryInfo[] newArray(int size) {
			return new TrajectoryInfo[size];
		}
	};
}
