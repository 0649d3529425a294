package com.talnodex.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A chart that ChartHorizontalScrollView hosts and feeds with ChartData.
 */
public abstract class ChartView extends View {

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Replaces the chart's data and redraws it. */
	public abstract void setMainData(ChartData mainData);
}
