/*
 * Groups a trend chart's title, its y-axis title and its list of points. The list is the same
 * reference the setter received, and a reader gets null before it is set.
 */
package com.talnodex.customer.dao;

import java.util.List;

/**
 * 趋势图：标题、纵轴标题与各项。
 */
public class TrendsData {
	private String title;
	private String yTitle;
	private List<TrendsItem> allItems;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getyTitle() {
		return yTitle;
	}

	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public List<TrendsItem> getAllItems() {
		return allItems;
	}

	public void setAllItems(List<TrendsItem> allItems) {
		this.allItems = allItems;
	}
}
