/*
 * Holds one pie slice: a label, a float amount, a whole-number percent and a color as an int.
 * Nothing here computes percent from num, so whoever fills the slice sets both.
 */
package com.talnodex.customer.dao;

/**
 * 饼图的一项：名称、数量、百分比与颜色。
 */
public class PieSerie {
	private String name;
	private float num;
	private int percent;
	private int color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getNum() {
		return num;
	}

	public void setNum(float num) {
		this.num = num;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
