/*
 * Groups a three-color bar chart's title, its y-axis title and its list of bars. The list is the
 * same reference the setter received, so later changes to it show through, and it is null until
 * set.
 */
package com.talnodex.customer.dao;

import java.util.List;

/**
 * 三色柱状图：标题、纵轴标题与各项。
 */
public class ThreeColorChartData {
	private String title;
	private String yTitle;
	private List<ThreeColorItem> allItem;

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

	public List<ThreeColorItem> getAllItem() {
		return allItem;
	}

	public void setAllItem(List<ThreeColorItem> allItem) {
		this.allItem = allItem;
	}
}
