/*
 * Mutable holder for one histogram: a list of HistogramItem bars plus the titles for its
 * horizontal and vertical axes, filled through setters and read back through getters.
 */
package com.talnodex.customer.dao;

import java.util.ArrayList;
import java.util.List;

public class HistogramData {
	private List<HistogramItem> mHistogramList = new ArrayList<HistogramItem>();
	private String mHorizontalAxisTitle;
	private String mVerticalAxisTitle;
	public String getHorizontalAxisTitle() {
		return mHorizontalAxisTitle;
	}
	public void setHorizontalAxisTitle(String mHorizontalAxisTitle) {
		this.mHorizontalAxisTitle = mHorizontalAxisTitle;
	}
	public String getVerticalAxisTitle() {
		return mVerticalAxisTitle;
	}
	public void setVerticalAxisTitle(String mVerticalAxisTitle) {
		this.mVerticalAxisTitle = mVerticalAxisTitle;
	}
	public List<HistogramItem> getHistogramList() {
		return mHistogramList;
	}
	/**
	 * Stores the given list reference as is; passing null replaces the empty default list.
	 */
	public void setHistogramList(List<HistogramItem> mHistogramList) {
		this.mHistogramList = mHistogramList;
	}
}
