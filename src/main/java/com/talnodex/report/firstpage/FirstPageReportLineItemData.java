/*
 * Defines what a line-chart card reads: header texts, per-day points, colors and chart flags.
 */
package com.talnodex.report.firstpage;

import com.talnodex.report.view.ValueFormatter;

import java.util.List;

public interface FirstPageReportLineItemData {

	public String getTitle();

	public String getLeftText1();

	public String getLeftText2();

	public String getRightNumber();

	public String getRightText();

	public List<XY> getXYList();

	/**
	 * One point: x labels it, y is its value, and isUncertainData dots the segment from the
	 * previous point.
	 */
	public class XY {
		String x;
		float y;
		boolean isUncertainData;
	}

	public int getItemType();

	public int getColor();

	public int getHorLineColor();

	public boolean isFill();

	public boolean isHasAverageLine();

	public ValueFormatter getValueFormatter();


}
