/*
 * Pairs a bar label with its float value; the empty constructor leaves name null and gray at 0
 * until the setters run.
 */
package com.talnodex.customwidget.chartview;

/**
 * @describe 直方图数据对象
 */
public class HistogramGrayData {

	private String name;// 直方图上面显示的名称

	private float gray;// 直方图宽度数值

	public HistogramGrayData() {
	}

	public HistogramGrayData(String name, float gray) {
		this.name = name;
		this.gray = gray;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getGray() {
		return gray;
	}

	public void setGray(float gray) {
		this.gray = gray;
	}

}
