/*
 * Holds one bar of a histogram: a label and an int count that is 0 until set.
 */
package com.talnodex.customer.dao;

/**
 * 柱状图的一项：名称与数量。
 */
public class HistogramItem {
	private String name;
	private int num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
