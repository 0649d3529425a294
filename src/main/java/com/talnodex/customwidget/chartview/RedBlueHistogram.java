/*
 * Holds the data list and drawing settings for a histogram with red, blue and gray bars and
 * labels. The width, color and text-size setters store the int and also push it into the matching
 * Paint, so those paints stay in step with the getters. Margins and spacing are only stored, for
 * the code that lays the bars out.
 */
package com.talnodex.customwidget.chartview;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class RedBlueHistogram {
	/**
	 * The getter returns this list itself, so a caller that adds to it changes what the histogram
	 * holds.
	 */
	private List<HistogramThreeData>  allHistogram=new ArrayList<HistogramThreeData>();
	private int grayColor;//灰色柱的颜色
	private int redColor;//红色柱的颜色
	private int blueColor;//蓝色柱的颜色
	private int histogramWidth;//柱宽
	private int textSize;//字体大小
	private int textColor;//字体颜色
	private int spacing;//相杠柱之间的间隔
	private Paint paintRed =new Paint();
	private Paint paintBlue =new Paint();
	private Paint paintGray =new Paint();
	private Paint textPaint =new Paint();
	private int marginLeft;//最左边一个柱子距离左边的距离，
	private int marginRight;
	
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
	public RedBlueHistogram(){
		// Labels are centered horizontally on the x passed to drawText.
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	public List<HistogramThreeData> getAllHistogram() {
		return allHistogram;
	}
	public void setAllHistogram(List<HistogramThreeData> allHistogram) {
		this.allHistogram = allHistogram;
	}
	
	public int getHistogramWidth() {
		return histogramWidth;
	}
	public void setHistogramWidth(int histogramWidth) {
		// Bar width is applied as stroke width, so a bar drawn as a line with one of these paints
		// is histogramWidth pixels thick.
		this.paintRed.setStrokeWidth(histogramWidth);
		this.paintBlue.setStrokeWidth(histogramWidth);
		this.paintGray.setStrokeWidth(histogramWidth);
		this.histogramWidth = histogramWidth;
	}
	public Paint getTextPaint() {
		return textPaint;
	}
	/**
	 * Replacing the text paint drops what earlier setters put into the old one, including the
	 * centered alignment and any text color or size; later setTextColor and setTextSize calls go
	 * to the new paint.
	 */
	public void setTextPaint(Paint textPaint) {
		this.textPaint = textPaint;
	}
	public int getSpacing() {
		return spacing;
	}
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	public Paint getPaintRed() {
		return paintRed;
	}
	/**
	 * The same holds for the bar paints: a replaced paint keeps only its own settings, while
	 * getRedColor and the other color getters still report the stored int.
	 */
	public void setPaintRed(Paint paintRed) {
		this.paintRed = paintRed;
	}
	public Paint getPaintBlue() {
		return paintBlue;
	}
	public void setPaintBlue(Paint paintBlue) {
		this.paintBlue = paintBlue;
	}
	public Paint getPaintGray() {
		return paintGray;
	}
	public void setPaintGray(Paint paintGray) {
		this.paintGray = paintGray;
	}
	
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textPaint.setColor(textColor);
		this.textColor = textColor;
	}
	public int getRedColor() {
		return redColor;
	}
	public void setRedColor(int redColor) {
		this.paintRed.setColor(redColor);
		this.redColor = redColor;
	}
	public int getBlueColor() {
		return blueColor;
	}
	public void setBlueColor(int blueColor) {
		this.paintBlue.setColor(blueColor);
		this.blueColor = blueColor;
	}
	public int getGrayColor() {
		return grayColor;
	}
	public void setGrayColor(int grayColor) {
		this.paintGray.setColor(grayColor);
		this.grayColor = grayColor;
	}
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textPaint.setTextSize(textSize);
		this.textSize = textSize;
	}
	
	
	
}
