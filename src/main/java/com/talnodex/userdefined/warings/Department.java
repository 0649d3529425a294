/*
 * Holds one organization record: its identifiers (code, parentCode, deviceId), contact and
 * ownership fields, and grey-rate display state (checked, hasChildGrey, greyRate, allVisit). It
 * implements Parcelable, for passing between Android components, and Serializable. writeToParcel
 * and the private Parcel constructor, reached through CREATOR, must handle the parcelled fields in
 * the same order and with the same types.
 */
package com.talnodex.userdefined.warings;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Department implements Parcelable, Serializable {
	private int id;
	private String code;
	private String deviceId;
	private String parentCode;
	private String name;
	private String isOwner;
	private String telphone;
	private String isEmployee;
	private int level;
	private int isOpen;
	private int customerCount;
	/**
	 * These four defaults hold for objects built by the public constructor, including those
	 * OrganizationDataManager fills, since it never sets them; the Parcel constructor replaces
	 * them with the parcelled values.
	 */
	private int hasChildGrey=0;// 是否具有下级的灰度 0无,1有	
	private int checked=0;// 选中 0否 1是
	private String greyRate="0";// 当前机构的灰度比率
	private int allVisit=0;//是否是全部拜访 0 否 1 是
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getIsEmployee() {
		return isEmployee;
	}

	public void setIsEmployee(String isEmployee) {
		this.isEmployee = isEmployee;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Returns the int flag despite the boolean-style name; setOpen is the matching setter.
	 */
	public int isOpen() {
		return isOpen;
	}

	public void setOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getCustomerCount() {
		return customerCount;
	}

	public void setCustomerCount(int customerCount) {
		this.customerCount = customerCount;
	}
	
	public int getHasChildGrey() {
		return hasChildGrey;
	}

	public void setHasChildGrey(int hasChild) {
		this.hasChildGrey = hasChild;
	}
	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
	public String getGreyRate() {
		return greyRate;
	}

	public void setGreyRate(String greyRate) {
		this.greyRate = greyRate;
	}
	public int getAllVisit() {
		return allVisit;
	}

	public void setAllVisit(int allVisit) {
		this.allVisit = allVisit;
	}
	
	///////实现Parcelable接口
	@Override
	public int describeContents() {
		// 0 means the parcel carries no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the parcel layout: id, seven strings, three ints, greyRate, allVisit. A
		// field added here must be read at the same position in Department(Parcel).
		out.writeInt(id);
		out.writeString(code);
		out.writeString(deviceId);
		out.writeString(parentCode);
		out.writeString(name);
		out.writeString(isOwner);
		out.writeString(telphone);
		out.writeString(isEmployee);
		out.writeInt(customerCount);
		out.writeInt(hasChildGrey);
		out.writeInt(checked);
		out.writeString(greyRate);
		out.writeInt(allVisit);
		
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild Department objects and arrays
	 * from a Parcel.
	 */
	public static final  Parcelable.Creator<Department>CREATOR=new  Creator<Department>() {
		
		@Override
		public Department[] newArray(int size) {
			return new Department[size];
		}
		
		@Override
		public Department createFromParcel(Parcel source) {
			return new Department(source);
		}
	}; 
	
	/**
	 * Reads back in exactly the order writeToParcel wrote; a mismatch would shift every later
	 * field into the wrong member.
	 */
	private Department(Parcel in){
		id = in.readInt();
		code = in.readString();
		deviceId = in.readString();
		parentCode = in.readString();
		name = in.readString();
		isOwner = in.readString();
		telphone = in.readString();
		isEmployee = in.readString();
		customerCount = in.readInt();
		hasChildGrey= in.readInt();
		checked= in.readInt();
		greyRate=in.readString();
		allVisit=in.readInt();
		
	}
	
	/**
	 * Declaring the Parcel constructor removes the implicit no-arg constructor, so this one is
	 * needed for new Department() calls such as those in OrganizationDataManager.
	 */
	public Department() {
	}
}
