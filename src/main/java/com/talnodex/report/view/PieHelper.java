package com.talnodex.report.view;

/**
 * One slice of a PieView: its share in percent and its colour. The sweep is the slice's angle in
 * degrees, e.g. 25 percent sweeps 90 degrees.
 */
public class PieHelper {

	private float percent;
	private int color;

	public PieHelper(float percent, int color) {
		this.percent = percent;
		this.color = color;
	}

	public float getSweep() {
		return percent * 360f / 100f;
	}

	public int getColor() {
		return color;
	}
}
