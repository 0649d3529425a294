/*
 * Holds four integer counts and passes them between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, move the four ints in
 * one fixed order.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerRelated implements Parcelable {
	private int vpSum;
	private int contactsSum;
	private int orderSum;
	private int proSum;

	public int getVpSum() {
		return vpSum;
	}

	public void setVpSum(int vpSum) {
		this.vpSum = vpSum;
	}

	public int getContactsSum() {
		return contactsSum;
	}

	public void setContactsSum(int contactsSum) {
		this.contactsSum = contactsSum;
	}

	public int getOrderSum() {
		return orderSum;
	}

	public void setOrderSum(int orderSum) {
		this.orderSum = orderSum;
	}

	public int getProSum() {
		return proSum;
	}

	public void setProSum(int proSum) {
		this.proSum = proSum;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order is vpSum, contactsSum, orderSum, proSum. The Parcel constructor reads by position,
	 * so both sides must change together.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(vpSum);
		dest.writeInt(contactsSum);
		dest.writeInt(orderSum);
		dest.writeInt(proSum);
	}

	private CustomerRelated(Parcel in) {
		vpSum = in.readInt();
		contactsSum = in.readInt();
		orderSum = in.readInt();
		proSum = in.readInt();
	}

	/**
	 * A new instance has all counts at 0 until the setters run.
	 */
	public CustomerRelated() {

	}

	public static final Parcelable.Creator<CustomerRelated> CREATOR = new Parcelable.Creator<CustomerRelated>() {
		public CustomerRelated createFromParcel(Parcel in) {
			return new CustomerRelated(in);
		}

		public CustomerRelated[] newArray(int size) {
			return new CustomerRelated[size];
		}
	};

}
