/*
 * Holds the bars and drawing style for a histogram chart: the bar list, a bar paint and a centered
 * text paint, plus two stored averages. The width, color and text setters write both the field and
 * the matching paint, so a renderer can read either one. Replacing a paint with setPaintGray or
 * setTextPaint drops any settings made earlier on the old paint.
 */
package com.talnodex.customwidget.chartview;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 直方图对象
 */
public class GrayHistogram {
	// 直方图数据
	private List<HistogramGrayData> allGray = new ArrayList<HistogramGrayData>();

	public float getAverageIndustry() {
		return averageIndustry;
	}

	public void setAverageIndustry(float averageIndustry) {
		this.averageIndustry = averageIndustry;
	}

	public float getAverageSos() {
		return averageSos;
	}

	public void setAverageSos(float averageSos) {
		this.averageSos = averageSos;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public void setTextPaint(Paint textPaint) {
		this.textPaint = textPaint;
	}

	// 画笔(方形)
	private Paint paintGray = new Paint();
	private Paint textPaint = new Paint();
	private float averageIndustry;// 行业平均拥有率
	private float averageSos;// 我司平均拥有率

	// 直方图参数
	private int spacing;// 直方图间距
	private int histogramWidth;// 直方图宽度
	private int marginLeft;// 左边距
	private int marginRight;// 右边距
	private int histogramColor;// 直方图颜色
	private int textColor;
	private int textSize;

	public GrayHistogram() {
		// With this alignment, labels are drawn centered on the x passed to drawText.
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Paint getPaintGray() {
		return paintGray;
	}

	public void setPaintGray(Paint paintGray) {
		this.paintGray = paintGray;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getHistogramWidth() {
		return histogramWidth;
	}

	public void setHistogramWidth(int histogramWidth) {
		// Also sets the bar paint's stroke width to the same value.
		this.paintGray.setStrokeWidth(histogramWidth);
		this.histogramWidth = histogramWidth;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textPaint.setColor(textColor);
		this.textColor = textColor;
	}

	public int getHistogramColor() {
		return histogramColor;
	}

	public void setHistogramColor(int histogramColor) {
		this.paintGray.setColor(histogramColor);
		this.histogramColor = histogramColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textPaint.setTextSize(textSize);
		this.textSize = textSize;
	}

	public List<HistogramGrayData> getAllHistogram() {
		// Returns the live list, so changes the caller makes also change the chart data.
		return allGray;
	}

	public void setAllHistogram(List<HistogramGrayData> allHistogram) {
		// Keeps the caller's list itself rather than a copy.
		this.allGray = allHistogram;
	}
}
