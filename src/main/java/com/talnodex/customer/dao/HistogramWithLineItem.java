/*
 * One named entry carrying two floats, a reality value and a plan value;
 * HistogramWithLineItemComparator orders entries by the reality value alone.
 */
package com.talnodex.customer.dao;

public class HistogramWithLineItem {
	private String mName;
	private float mRealityNum;
	private float mPlanNum;
	public float getPlanNum() {
		return mPlanNum;
	}
	public void setPlanNum(float num) {
		this.mPlanNum = num;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public float getRealityNum() {
		return mRealityNum;
	}
	public void setRealityNum(float mRealityNum) {
		this.mRealityNum = mRealityNum;
	}
}
