/*
 * A plain bean holding the series, labels and display options that a chart view draws. Only
 * isBeginToLast is fixed at construction; every other field is set afterwards and starts out null,
 * zero or false. Lists are stored and returned by reference, so changes made through a getter
 * reach any view that holds this object.
 */
package com.talnodex.report.view;

import java.util.ArrayList;

public class ChartData{
	/**
	 * Horizontal reference lines to draw; null until setHorLines is called.
	 */
	private ArrayList<LinePairs> horLines;
	/** 折线Y轴上各点的值*/
    private ArrayList<Integer> mainDatas;
    /** 顶部X轴标记*/
    private ArrayList<String> topLabels;
    
    /** 竖线坐标标签也就是X轴标签,日期标签*/
    private ArrayList<String> bottomLabels;
    /**
     * Read by ChartHorizontalScrollView.setMainData. When true, the scroller jumps to its right
     * end after data is set; otherwise it jumps to its left end unless fullScroll is on.
     */
    private boolean isBeginToLast;
    
    
    /** 每个点是否是虚拟的，用虚线链接*/
    private ArrayList<Boolean> isDotteds;
    
    /** 主颜色*/
	private int lineColor;
    /** 是否启用中间-下部背景*/
    private boolean isMiddleDownBackground;
    /**
     * Optional value formatter, read back through getmValueFormatter; null unless
     * setValueFormatter was called.
     */
    private ValueFormatter mValueFormatter;
    
    /**
     * The scroll direction is the only setting that cannot change after construction.
     */
    public ChartData( boolean isBeginToLast) {
		super();
		this.isBeginToLast = isBeginToLast;
	}

	public ArrayList<Integer> getMainDatas() {
		return mainDatas;
	}



	public void setMainDatas(ArrayList<Integer> mainDatas) {
		this.mainDatas = mainDatas;
	}



	public ArrayList<String> getTopLabels() {
		return topLabels;
	}



	public void setTopLabels(ArrayList<String> topLabels) {
		this.topLabels = topLabels;
	}



	public ArrayList<String> getBottomLabels() {
		return bottomLabels;
	}



	public void setBottomLabels(ArrayList<String> bottomLabels) {
		this.bottomLabels = bottomLabels;
	}



	public boolean isBeginToLast() {
		return isBeginToLast;
	}



	public ArrayList<Boolean> getIsDotteds() {
		return isDotteds;
	}



	public void setIsDotteds(ArrayList<Boolean> isDotteds) {
		this.isDotteds = isDotteds;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setMiddleDownBackground(boolean isMiddleDownBackground) {
		this.isMiddleDownBackground = isMiddleDownBackground;
	}

	public boolean isMiddleDownBackground() {
		return isMiddleDownBackground;
	}

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.mValueFormatter = valueFormatter;
	}

	public ValueFormatter getmValueFormatter() {
		return mValueFormatter;
	}

	public ArrayList<LinePairs> getHorLines() {
		return horLines;
	}

	public void setHorLines(ArrayList<LinePairs> horLines) {
		this.horLines = horLines;
	}
    
    
    
}
