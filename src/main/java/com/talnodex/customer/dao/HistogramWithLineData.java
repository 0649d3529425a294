/*
 * Holds the data for a histogram drawn with a line: a list of HistogramWithLineItem entries plus
 * horizontal and vertical axis titles.
 */
package com.talnodex.customer.dao;

import java.util.ArrayList;
import java.util.List;

public class HistogramWithLineData {
	/**
	 * Starts as an empty list, so getHistogramList gives a usable list before any setter call.
	 */
	private List<HistogramWithLineItem> mHistogramWithLineList = new ArrayList<HistogramWithLineItem>();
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
	public List<HistogramWithLineItem> getHistogramList() {
		return mHistogramWithLineList;
	}
	/**
	 * Stores the caller's list reference; despite the parameter name, it sets
	 * mHistogramWithLineList.
	 */
	public void setHistogramList(List<HistogramWithLineItem> mHistogramList) {
		this.mHistogramWithLineList = mHistogramList;
	}
}
