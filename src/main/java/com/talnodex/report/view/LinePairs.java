package com.talnodex.report.view;

/**
 * A horizontal reference line of a bar chart: its height as a percentage of the chart's scale,
 * its colour, and the figure it stands for as text for the legend.
 */
public class LinePairs {

	private int value;
	private int color;
	private String trueValue;

	public LinePairs(int value, int color) {
		this(value, color, String.valueOf(value));
	}

	public LinePairs(int value, int color, String trueValue) {
		this.value = value;
		this.color = color;
		this.trueValue = trueValue;
	}

	public int getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}

	public String getTrueValue() {
		return trueValue;
	}
}
