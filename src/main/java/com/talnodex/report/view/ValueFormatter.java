package com.talnodex.report.view;

/**
 * Turns a chart value into the label shown above its point.
 */
public interface ValueFormatter {

	String getFormattedValue(float value);
}
