/*
 * Parcelable record of one organization entry, filled either by setters (as OrganizationManager
 * does from database rows) or rebuilt from a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, eleven strings then three ints, because a Parcel is
 * read back by position. It also exposes a sort letter and a first character through
 * LetterSortable for letter-based ordering.
 */
package com.talnodex.exreport.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnodex.base.LetterSortable;

public class Organization implements Parcelable, LetterSortable{
	private String id;
	private String isEmployee;
	private String name;
	private String code;
	private String actionType;
	private String dept_members;
	private String isOwner;
	private String deviceId;
	private String telphone;
	private String parentCode;
	private String sortLetter;
	/**
	 * Public and settable directly, but not written to the Parcel, so an instance rebuilt from a
	 * Parcel has firstChar equal to the zero char.
	 */
	public char firstChar;
	/**
	 * hasChild, fold and level are plain ints with no range checks; OrganizationManager's cursor
	 * readers never set them, so they stay 0 for rows it loads.
	 */
	private int hasChild;
	private int fold;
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
	 * Reads and writes the same field as getParentCode and setParentCode, so either spelling gives
	 * the same value.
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

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	@Override
	public String getSortLetter() {
		return sortLetter;
	}

	public void setFirstChar(char firstChar) {
		this.firstChar = firstChar;
	}
	
	@Override
	public char getFirstChar() {
		return firstChar;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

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
		dest.writeString(this.sortLetter);
		dest.writeInt(this.hasChild);
		dest.writeInt(this.fold);
		dest.writeInt(this.level);
	}

	public Organization() {
	}

	/**
	 * Reads values back in the order writeToParcel wrote them; firstChar keeps its default.
	 */
	protected Organization(Parcel in) {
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
		this.sortLetter = in.readString();
		this.hasChild = in.readInt();
		this.fold = in.readInt();
		this.level = in.readInt();
	}

	/**
	 * Lets Android rebuild Organization objects and arrays from a Parcel, since the Parcelable
	 * contract requires a static CREATOR field.
	 */
	public static final Creator<Organization> CREATOR = new Creator<Organization>() {
		public Organization createFromParcel(Parcel source) {
			return new Organization(source);
		}

		public Organization[] newArray(int size) {
			return new Organization[size];
		}
	};
	@Override
	public String toString() {
		// Leaves out sortLetter and firstChar, so two objects differing only in those print the
		// same.
		return "Organization [id=" + id + ", isEmployee=" + isEmployee
				+ ", name=" + name + ", code=" + code
				+ ", actionType=" + actionType + ", dept_members=" + dept_members
				+ ", isOwner=" + isOwner
				+ ", deviceId=" + deviceId + ", telphone=" + telphone
				+ ", parentCode=" + parentCode + ", hasChild=" + hasChild
				+ ", fold=" + fold + ", level=" + level + "]";
	}


}
