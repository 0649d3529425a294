/*
 * Holds ranking figures as strings: industry and enterprise average rates plus the enterprise's
 * rank and total. It implements Parcelable so it can pass between components.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 排名
 *
 */
public class VisitPointSort implements Parcelable {
	private String industryAvgRate;
	private String enterpriseAvgRate;
	private String entRank;
	private String entTotal;

	public String getIndustryAvgRate() {
		// Null or empty rates read as "0", while rank and total are returned as stored and may be
		// null.
		return TextUtils.isEmpty(industryAvgRate) ? "0" : industryAvgRate;
	}

	public void setIndustryAvgRate(String industryAvgRate) {
		this.industryAvgRate = industryAvgRate;
	}

	public String getEnterpriseAvgRate() {
		return TextUtils.isEmpty(enterpriseAvgRate) ? "0" : enterpriseAvgRate;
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

	public VisitPointSort() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The raw fields are written rather than the getter values, so a null rate stays null
		// after unparceling and still reads as "0". The order must match the Parcel constructor.
		dest.writeString(this.industryAvgRate);
		dest.writeString(this.enterpriseAvgRate);
		dest.writeString(this.entRank);
		dest.writeString(this.entTotal);
	}

	private VisitPointSort(Parcel in) {
		this.industryAvgRate = in.readString();
		this.enterpriseAvgRate = in.readString();
		this.entRank = in.readString();
		this.entTotal = in.readString();
	}

	/**
	 * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<VisitPointSort> CREATOR = new Parcelable.Creator<VisitPointSort>() {
		public VisitPointSort createFromParcel(Parcel source) {
			return new VisitPointSort(source);
		}

		public VisitPointSort[] newArray(int size) {
			return new VisitPointSort[size];
		}
	};
}
