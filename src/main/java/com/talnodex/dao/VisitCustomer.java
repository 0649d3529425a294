/*
 * Carries one customer entry of the visit list, with visit state, times, comment and an expand
 * flag, and implements Parcelable so it can pass between Android components.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拜访列表客户信息
 *
 */
public class VisitCustomer implements Parcelable {
	private Customer customer;
	private boolean isVisit;
	private String promotionNum;
	private String startTime;
	private String endTime;
	private String comment;//拜访评论
	private String goodName;
	private boolean isExpand;
	private String tempVisitFalg;//计划外拜访标记

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isVisit() {
		return isVisit;
	}

	public void setVisit(boolean isVisit) {
		this.isVisit = isVisit;
	}

	public String getPromotionNum() {
		return promotionNum;
	}

	public void setPromotionNum(String promotionNum) {
		this.promotionNum = promotionNum;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean expand) {
		isExpand = expand;
	}

	public String getTempVisitFalg() {
		return tempVisitFalg;
	}

	public void setTempVisitFalg(String tempVisitFalg) {
		this.tempVisitFalg = tempVisitFalg;
	}

	public VisitCustomer() {
	}

	@Override
	public int describeContents() {
		// Zero means no special contents, such as file descriptors, are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the private Parcel constructor exactly. A new field has
		// to be added at the same position in both, or every later value is read into the wrong
		// field.
		dest.writeParcelable(this.customer, flags);
		// Booleans travel as one byte, 1 for true and 0 for false; the reader treats any nonzero
		// byte as true.
		dest.writeByte(this.isVisit ? (byte) 1 : (byte) 0);
		dest.writeString(this.promotionNum);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.comment);
		dest.writeString(this.goodName);
		dest.writeByte(this.isExpand ? (byte) 1 : (byte) 0);
		dest.writeString(this.tempVisitFalg);
	}

	private VisitCustomer(Parcel in) {
		// The customer is read with Customer's class loader, so Customer must itself be
		// Parcelable. A null customer written by writeParcelable comes back as null.
		this.customer = in.readParcelable(Customer.class.getClassLoader());
		this.isVisit = in.readByte() != 0;
		this.promotionNum = in.readString();
		this.startTime = in.readString();
		this.endTime = in.readString();
		this.comment = in.readString();
		this.goodName = in.readString();
		this.isExpand = in.readByte() != 0;
		this.tempVisitFalg = in.readString();
	}

	/**
	 * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<VisitCustomer> CREATOR = new Parcelable.Creator<VisitCustomer>() {
		public VisitCustomer createFromParcel(Parcel source) {
			return new VisitCustomer(source);
		}

		public VisitCustomer[] newArray(int size) {
			return new VisitCustomer[size];
		}
	};
}
