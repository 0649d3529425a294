/*
 * Groups the sub-departments and the staff of one department as two lists of Organization and
 * parcels them as two typed lists, sub-departments first. Both lists start out empty rather than
 * null, whether the object comes from the public constructor or from a Parcel.
 */
package com.talnodex.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 部门员工信息
 *
 */
public class OrganizationInfo implements Parcelable {
	
	/**
	 * 下级部门
	 */
	private ArrayList<Organization> mOrganization_d = new ArrayList<Organization>();
	
	/**
	 * 部门人员
	 */
	private ArrayList<Organization> mOrganization_e;
	
	public ArrayList<Organization> getmOrganization_d() {
		return mOrganization_d;
	}
	
	public void setmOrganization_d(ArrayList<Organization> mOrganization_d) {
		this.mOrganization_d = mOrganization_d;
	}
	
	public ArrayList<Organization> getmOrganization_e() {
		return mOrganization_e;
	}
	
	public void setmOrganization_e(ArrayList<Organization> mOrganization_e) {
		this.mOrganization_e = mOrganization_e;
	}
	
	public OrganizationInfo() {
		mOrganization_e = new ArrayList<Organization>();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mOrganization_d);
		dest.writeTypedList(mOrganization_e);
	}
	
	/**
	 * 反序列化
	 *
	 */
	private OrganizationInfo(Parcel in) {
		// mOrganization_d is already an empty list from its field initializer, so readTypedList
		// can fill it directly; mOrganization_e has no initializer and must be created before it
		// is read into.
		in.readTypedList(mOrganization_d, Organization.CREATOR);
		mOrganization_e = new ArrayList<Organization>();
		in.readTypedList(mOrganization_e, Organization.CREATOR);
	}
	
	public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
		public OrganizationInfo createFromParcel(Parcel source) {
			return new OrganizationInfo(source);
		}
		
		public OrganizationInfo[] newArray(int size) {
			return new OrganizationInfo[size];
		}
	};
}
