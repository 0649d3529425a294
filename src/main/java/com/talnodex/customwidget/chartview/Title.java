/*
 * Holds the look of a chart's vertical side title as plain fields. content starts as an empty
 * string instead of null, and the int fields start at 0.
 */
package com.talnodex.customwidget.chartview;

/**
 * 图表左侧竖排的标题: 文字内容、颜色、字号、左边距和描边宽度
 */
public class Title {

    private String content = "";
    private int textColor;
    private int textSize;
    private int marginLeft;
    /**
     * textStrokeWidth has no setter in this class, so it keeps its default of 0.
     */
    private int textStrokeWidth;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getTextStrokeWidth() {
        return textStrokeWidth;
    }
}
