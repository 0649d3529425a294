/*
 * Holds the data behind a pie chart: a list of PieSerie slices plus visit totals, a date, an
 * average and titles, all kept as text. Setting the series sorts it in place by each slice's
 * rounded num, largest first.
 */
package com.talnodex.customer.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PieData {
	private List<PieSerie> mSeries = new ArrayList<PieSerie>();
	
	private String allVisit;
	private String newDate;
	private String averageVisit;
	private String title;
	private String subTitle;
	public String getAllVisit() {
		return allVisit;
	}
	public void setAllVisit(String allVisit) {
		this.allVisit = allVisit;
	}
	public String getNewDate() {
		return newDate;
	}
	public void setNewDate(String newDate) {
		this.newDate = newDate;
	}
	public String getAverageVisit() {
		return averageVisit;
	}
	public void setAverageVisit(String averageVisit) {
		this.averageVisit = averageVisit;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public List<PieSerie> getSeries() {
		return mSeries;
	}
	public void setSeries(List<PieSerie> series) {
		// The given list itself is sorted and kept, so the caller sees its order change; an empty
		// list sorts without effect.
		mSeries = series;
		Collections.sort(mSeries, new SortByNum());
	}
	
	class SortByNum implements Comparator<PieSerie> {
		// 重写compare方法实现排序
		@Override
		public int compare(PieSerie lhs, PieSerie rhs) {
			PieSerie serie1 = rhs;

			PieSerie serie2 = lhs;

			// Rounds each num by adding 0.5 and truncating, then subtracts lhs from rhs so larger
			// values come first. For example, lhs 2.4 and rhs 2.6 become 2 and 3, which gives 1
			// and places lhs after rhs. Nums that round to the same value compare as 0.
			return new Float(serie1.getNum() + 0.5).intValue()
					- new Float(serie2.getNum() + 0.5).intValue();
		}
	}
}
