package com.talnodex.report.firstpage;

/**
 * A department's name and its gray point share, in percent, for the first page location chart.
 */
public class GrayPointPercentage {

	private String name;
	private float percent;

	public GrayPointPercentage(String name, float percent) {
		this.name = name;
		this.percent = percent;
	}

	public String getName() {
		return name;
	}

	public float getPercent() {
		return percent;
	}
}
