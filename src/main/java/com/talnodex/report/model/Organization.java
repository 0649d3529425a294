/*
 * A department-or-employee record of ten string and three int fields that is passed between
 * components as a Parcel. writeToParcel writes the strings first and then the ints, and the
 * private Parcel constructor reads them back in exactly that order, so adding, removing or
 * reordering a field means changing both methods together. The fields are plain values with no
 * checks, and yes/no facts such as isEmployee and isOwner are stored as strings, not booleans.
 */
package com.talnodex.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 部门员工实体类
 *
 */
public class Organization implements Parcelable {
	
	/**
	 * 用户id
	 */
	private String id;
	
	/**
	 * 是否是员工
	 */
	private String isEmployee;
	
	/**
	 * 名字
	 */
	private String name;
	
	/**
	 * 编码
	 */
	private String code;
	
	/**
	 * 状态
	 */
	private String actionType;
	
	/**
	 * 部门员工数
	 */
	private String dept_members;
	
	/**
	 * 是否是公司创建人
	 */
	private String isOwner;
	
	/**
	 * 设备id
	 */
	private String deviceId;
	
	/**
	 * 电话
	 */
	private String telphone;
	
	/**
	 * 用户上级编码
	 */
	private String parentCode;
	
	/**
	 * 是否有子部门
	 */
	private int hasChild;
	
	/**
	 * 是否需要折叠
	 */
	private int fold;
	
	/**
	 * 级别
	 */
	private int level;

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getIsEmployee() {
		return isEmployee;
	}
	
	public void setIsEmployee(String isEmployee) {
		this.isEmployee = isEmployee;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getActionType() {
		return actionType;
	}
	
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	public String getDept_members() {
		return dept_members;
	}
	
	public void setDept_members(String dept_members) {
		this.dept_members = dept_members;
	}
	
	public String getIsOwner() {
		return isOwner;
	}
	
	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getTelphone() {
		return telphone;
	}
	
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	
	/**
	 * These two accessors are spelled with a lowercase p, unlike the other getters and setters, so
	 * callers must use getparentCode and setparentCode exactly as written.
	 */
	public String getparentCode() {
		return parentCode;
	}
	
	public void setparentCode(String parentCode) {
		this.parentCode = parentCode;
	}
	
	public int getHasChild() {
		return hasChild;
	}
	
	public void setHasChild(int hasChild) {
		this.hasChild = hasChild;
	}
	
	public int getFold() {
		return fold;
	}
	
	public void setFold(int fold) {
		this.fold = fold;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public Organization() {
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The write order is the wire layout, from id first to level last; flags is not used, since
	 * every field is a String or an int.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.isEmployee);
		dest.writeString(this.name);
		dest.writeString(this.code);
		dest.writeString(this.actionType);
		dest.writeString(this.dept_members);
		dest.writeString(this.isOwner);
		dest.writeString(this.deviceId);
		dest.writeString(this.telphone);
		dest.writeString(this.parentCode);
		dest.writeInt(this.hasChild);
		dest.writeInt(this.fold);
		dest.writeInt(this.level);
	}
	
	/**
	 * Private, so a Parcel can only be turned back into an Organization through
	 * CREATOR.createFromParcel; each read must match the write at the same position, or every
	 * later field takes the wrong value.
	 */
	private Organization(Parcel in) {
		this.id = in.readString();
		this.isEmployee = in.readString();
		this.name = in.readString();
		this.code = in.readString();
		this.actionType = in.readString();
		this.dept_members = in.readString();
		this.isOwner = in.readString();
		this.deviceId = in.readString();
		this.telphone = in.readString();
		this.parentCode = in.readString();
		this.hasChild = in.readInt();
		this.fold = in.readInt();
		this.level = in.readInt();
	}
	
	/**
	 * CREATOR is the public static field the Parcel framework looks up by name, and
	 * OrganizationInfo also hands it to readTypedList to rebuild its lists of these records.
	 */
	public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
		public Organization createFromParcel(Parcel source) {
			return new Organization(source);
		}
		
		public Organization[] newArray(int size) {
			return new Organization[size];
		}
	};
}
