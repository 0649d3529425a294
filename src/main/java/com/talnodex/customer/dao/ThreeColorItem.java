/*
 * Holds one bar of the three-color chart: a label and three int values named red, green and blue,
 * each 0 until set. None of them is checked or derived from the others.
 */
package com.talnodex.customer.dao;

/**
 * 三色柱状图的一项：红、绿、蓝三个值。
 */
public class ThreeColorItem {
	private String name;
	private int red;
	private int green;
	private int blue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}
}
