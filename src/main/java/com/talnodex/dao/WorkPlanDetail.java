/*
 * Describes one task in a work plan and makes it Parcelable so task lists can cross Activity
 * boundaries. writeToParcel writes all twelve fields in declaration order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that order; the boolean delFlag travels
 * as a single byte.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 工作计划中的一条任务。
 */
public class WorkPlanDetail implements Parcelable {
	private long id;
	private String code;
	private String planDate;
	private String name;
	private String workCode;
	private String startTime;
	private String endTime;
	/**
	 * A double, unlike the string times, and not derived from startTime and endTime here.
	 */
	private double duration;
	private String workStatus;
	private String workName;
	private String workDetailTemp;
	/**
	 * Defaults to false and travels through the parcel with the other fields.
	 */
	private boolean delFlag;

	/**
	 * Public no-arg constructor for ordinary use; the Parcel constructor is private and reserved
	 * for CREATOR.
	 */
	public WorkPlanDetail() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPlanDate() {
		return planDate;
	}

	public void setPlanDate(String planDate) {
		this.planDate = planDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkCode() {
		return workCode;
	}

	public void setWorkCode(String workCode) {
		this.workCode = workCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public String getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getWorkDetailTemp() {
		return workDetailTemp;
	}

	public void setWorkDetailTemp(String workDetailTemp) {
		this.workDetailTemp = workDetailTemp;
	}

	public boolean isDelFlag() {
		return delFlag;
	}

	public void setDelFlag(boolean delFlag) {
		this.delFlag = delFlag;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 WorkPlanDetail(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(code);
		dest.writeString(planDate);
		dest.writeString(name);
		dest.writeString(workCode);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeDouble(duration);
		dest.writeString(workStatus);
		dest.writeString(workName);
		dest.writeString(workDetailTemp);
		// The flag is stored as a byte, true as 1 and false as 0.
		dest.writeByte((byte) (delFlag ? 1 : 0));
	}

	/**
	 * Types must line up with writeToParcel: a long, six strings, a double, three strings, then a
	 * byte; swapping any pair misreads every later field.
	 */
	private WorkPlanDetail(Parcel in) {
		id = in.readLong();
		code = in.readString();
		planDate = in.readString();
		name = in.readString();
		workCode = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		duration = in.readDouble();
		workStatus = in.readString();
		workName = in.readString();
		workDetailTemp = in.readString();
		// Any nonzero byte reads as true, so the 1 written above maps back to true and 0 to false.
		delFlag = in.readByte() != 0;
	}

	public static final Parcelable.Creator<WorkPlanDetail> CREATOR = new Parcelable.Creator<WorkPlanDetail>() {
		public WorkPlanDetail createFromParcel(Parcel in) {
			return new WorkPlanDetail(in);
		}

		public WorkPlanDetail[] newArray(int size) {
			return new WorkPlanDetail[size];
		}
	};
}
