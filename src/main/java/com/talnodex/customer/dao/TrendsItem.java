/*
 * Holds one point of the trend chart as four plain fields. area is stored on its own and is never
 * computed from top and bottom here, so whoever fills the item keeps the three values consistent.
 */
package com.talnodex.customer.dao;

/**
 * 趋势图的一项：增长(top)、减少(bottom)与净增长(area)。
 */
public class TrendsItem {
	private String name;
	private int top;
	private int bottom;
	private int area;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}
}
