/*
 * Holds one bar of the red, blue and gray histogram. Its values are fixed by the constructor,
 * since the class has no setters, and none of them is checked for sign or range.
 */
package com.talnodex.customwidget.chartview;

/**
 * @describe 红蓝灰三段直方图的一个柱子: 名称和三段各自的数值
 */
public class HistogramThreeData {

	private String name;// 柱子下方显示的名称
	private float red;
	private float blue;
	private float gray;

	public HistogramThreeData(String name, float red, float blue, float gray) {
		this.name = name;
		this.red = red;
		this.blue = blue;
		this.gray = gray;
	}

	public String getName() {
		return name;
	}

	public float getRed() {
		return red;
	}

	public float getBlue() {
		return blue;
	}

	public float getGray() {
		return gray;
	}
}
