/*
 * Holds the left and bottom axis settings: four public margins that drawing code reads directly,
 * styling values, and the left-axis value list with its max.
 */
package com.talnodex.customwidget.chartview;

import java.util.List;

/**
 * 轴的描述，主要是左轴和下轴
 * 
 * 
 */
public class XYAxis {
	public float max;//最大值

	/**
	 * Margins are in pixels, measured inward from each edge of the view.
	 */
	public int top;//距离顶部内边距
	public int left;//距离左边内边距
	public int bottom;//距离底部内边距
	public int right;//距离右边内边距

	private List<Float> leftContent;//左方显示的值

	private int contentColor;//内容的颜色
	private int contentSize;//内容的字体大小
	private int xycolor;//xy轴线的颜色
	private int xyStrokeWidth;//xy轴线宽
	
	private boolean showGrid;//是否显示格网

	public int getContentColor() {
		return contentColor;
	}

	public void setContentColor(int contentColor) {
		this.contentColor = contentColor;
	}

	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}


	/**
	 * 设置距离四个边的内边距
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 */
	public void setMargin(int top,int left,int bottom,int right){
		this.top=top;
		this.left=left;
		this.bottom=bottom;
		this.right=right;
	}
	public int getXycolor() {
		return xycolor;
	}
	public void setXycolor(int xycolor) {
		this.xycolor = xycolor;
	}
	public int getXyStrokeWidth() {
		return xyStrokeWidth;
	}
	public void setXyStrokeWidth(int xyStrokeWidth) {
		this.xyStrokeWidth = xyStrokeWidth;
	}
	public List<Float> getLeftContent() {
		return leftContent;
	}
	public void setLeftContent(List<Float> leftContent) {
		this.leftContent = leftContent;
		// The max is the last entry, which is the largest only if the list ascends; for 0, 10,
		// ..., 100 it is 100. An empty list makes get(-1) throw IndexOutOfBoundsException, and a
		// null list throws NullPointerException.
		max=this.leftContent.get(this.leftContent.size()-1);
	}
	public boolean isShowGrid() {
		return showGrid;
	}
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}
	
	
}
