/*
 * Holds four string fields and passes them as a Parcelable. writeToParcel and the private Parcel
 * constructor move the raw fields in the same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GrayPointSort implements Parcelable {

	private String industryAvgRate;
	private String enterpriseAvgRate;
	private String entRank;
	private String entTotal;

	public String getIndustryAvgRate() {
		// Returns "0" when the field is null or zero-length, so callers of this getter get a
		// non-null string. The other getters return their fields as stored, which may be null.
		return TextUtils.isEmpty(industryAvgRate) ? "0" : industryAvgRate;
	}

	public void setIndustryAvgRate(String industryAvgRate) {
		this.industryAvgRate = industryAvgRate;
	}

	public String getEnterpriseAvgRate() {
		return enterpriseAvgRate;
	}

	public void setEnterpriseAvgRate(String enterpriseAvgRate) {
		this.enterpriseAvgRate = enterpriseAvgRate;
	}

	public String getEntRank() {
		return entRank;
	}

	public void setEntRank(String entRank) {
		this.entRank = entRank;
	}

	public String getEntTotal() {
		return entTotal;
	}

	public void setEntTotal(String entTotal) {
		this.entTotal = entTotal;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Writes the raw field, not the getter's value. A missing industry rate therefore stays
		// missing after a round trip, and the getter supplies "0" again.
		dest.writeString(industryAvgRate);
		dest.writeString(enterpriseAvgRate);
		dest.writeString(entRank);
		dest.writeString(entTotal);
	}

	private GrayPointSort(Parcel in) {
		industryAvgRate = in.readString();
		enterpriseAvgRate = in.readString();
		entRank = in.readString();
		entTotal = in.readString();
	}

	public GrayPointSort() {

	}

	public static final Parcelable.Creator<GrayPointSort> CREATOR = new Parcelable.Creator<GrayPointSort>() {
		public GrayPointSort createFromParcel(Parcel in) {
			return new GrayPointSort(in);
		}

		public GrayPointSort[] newArray(int size) {
			return new GrayPointSort[size];
		}
	};

}
