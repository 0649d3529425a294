/*
 * Draws a chart frame on a custom view: a title written vertically one character per row, left and
 * bottom axis lines, and left-axis labels with ticks or grid lines. The constructor reads styled
 * attributes into a Title and an XYAxis and seeds the left values 0 to 100 in steps of 10. onDraw
 * paints the title and then the axes. Both steps share one Paint for text, so each sets the
 * alignment, color and size it needs. Axis and tick lines use paintXY. Layout depends on the width
 * and height fields and on the XYAxis margins.
 */
package com.talnodex.customwidget.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;

import java.util.ArrayList;

public class MyXYView extends View {


    protected Title title = new Title();//头部描述
    protected XYAxis xyAxis = new XYAxis();//主轴
    protected int width;//组件宽
    protected int height;//组件高
    protected boolean isHavePercentage = true;//是否在画左轴内容时加上百分号


    protected Paint paint = new Paint();//内容
    private Paint paintXY;


    public MyXYView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //设置内容宽度
        paint.setARGB(255, 255, 255, 255);
        paint.setStrokeWidth(DeviceTools.dip2px(context, 3));

        //设置头和尾
        paintXY = new Paint();
        // The attribute array must be recycled after the last read, which is why every styled
        // value is read before a.recycle() below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyHistogramView);
        title.setTextColor(a.getColor(R.styleable.MyHistogramView_titleTextColor, Color.WHITE));
        title.setTextSize(a.getDimensionPixelOffset(R.styleable.MyHistogramView_titleTextSize, 10));
        title.setMarginLeft(a.getDimensionPixelOffset(R.styleable.MyHistogramView_titleMarginLeft, 10));
        // getText returns null when the attribute is absent, so the title falls back to an empty
        // string and drawTitle draws no characters.
        title.setContent(a.getText(R.styleable.MyHistogramView_titleContent) == null ? "" : "" + a.getText(R.styleable.MyHistogramView_titleContent));

        xyAxis.setContentColor(a.getColor(R.styleable.MyHistogramView_axisContentColor, Color.WHITE));
        xyAxis.setXycolor(a.getColor(R.styleable.MyHistogramView_axisColor, Color.WHITE));
        xyAxis.setContentSize(a.getDimensionPixelOffset(R.styleable.MyHistogramView_axisContentSize, 10));
        xyAxis.setMargin(
                a.getDimensionPixelOffset(R.styleable.MyHistogramView_axisMarginTop, 10),//顶部边距
                a.getDimensionPixelOffset(R.styleable.MyHistogramView_axisMarginLeft, 10),//左边边距
                a.getDimensionPixelOffset(R.styleable.MyHistogramView_axisMarginBottom, 10),//底部边距
                a.getDimensionPixelOffset(R.styleable.MyHistogramView_axisMarginRight, 10)//右边边距
        );
        xyAxis.setShowGrid(a.getBoolean(R.styleable.MyHistogramView_axisShowGrid, false));
        // Axis lines are drawn with paintXY, whose color defaults to black when axisColor is
        // unset, while the XYAxis record keeps a white default for the same attribute.
        paintXY.setColor(a.getColor(R.styleable.MyHistogramView_axisColor, Color.BLACK));
        paintXY.setStrokeWidth(a.getDimension(R.styleable.MyHistogramView_axisStrokeWidth, 3));
        a.recycle();
        // Default left values 0, 10, ..., 100 (eleven entries); setLeftContent also makes the last
        // one, 100, the axis max.
        ArrayList<Float> content = new ArrayList<Float>();
        for (int i = 0; i < 11; i++) {
            content.add(Float.valueOf(i * 10));
        }
        xyAxis.setLeftContent(content);

    }

    public XYAxis getXyAxis() {
        return xyAxis;
    }

    public boolean isHavePercentage() {
        return isHavePercentage;
    }

    /**
     * 画左轴内容时是否加上百分号
     *
     * @param isHavePercentage
     */
    public void setHavePercentage(boolean isHavePercentage) {
        this.isHavePercentage = isHavePercentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTitle(canvas);
        drawXYAxis(canvas);
    }

    /**
     * 画出主轴
     *
     * @param canvas
     */
    protected void drawXYAxis(Canvas canvas) {

        //画主轴
        canvas.drawLine(xyAxis.left, xyAxis.top, xyAxis.left, height - xyAxis.bottom, paintXY);
        canvas.drawLine(xyAxis.left, height - xyAxis.bottom, width - xyAxis.right, height - xyAxis.bottom, paintXY);

        //画左边轴文字
        paint.setColor(xyAxis.getContentColor());//设置内容颜色
        paint.setTextSize(xyAxis.getContentSize());//设置内容字体大小
        // The plotting height is divided by the number of gaps, so the first value sits on the
        // bottom axis and the last at the top margin; height 520 with top and bottom margins of 10
        // and 11 values gives 500 / 10 = 50 px per step.
        double itemH = (double) (height - xyAxis.top - xyAxis.bottom - 0)
                / (xyAxis.getLeftContent().size() - 1);//y轴显示项的高度

        //如果画格网
        float linelength;
        // With the grid on, each horizontal line runs to the right margin; otherwise it is a short
        // tick starting at the left axis.
        if (xyAxis.isShowGrid()) {
            linelength = width - xyAxis.right;
        } else {
            linelength = xyAxis.left + DeviceTools.dip2px(getContext(), 5);
        }
        float leftY;//y轴的值
        for (int i = 0; i < xyAxis.getLeftContent().size(); i++) {
            paint.setTextAlign(Paint.Align.RIGHT);
            // Rows climb from the bottom axis line: with 50 px steps, i = 2 lands 100 px above it.
            float yheight = (float) (height - xyAxis.bottom - i * itemH);
            leftY = xyAxis.getLeftContent().get(i);
            // Only a zero at index 0 gets a label; a zero at any later index leaves its label
            // blank, but its line is still drawn.
            if (i > 0 && leftY == 0) {
                //除第0项外值为0的项不画出文字
            } else {
                if (isHavePercentage) {
                    // Labels are right-aligned at the axis x so the text ends at the axis; float
                    // formatting prints values such as 10.0%.
                    canvas.drawText(leftY + "%", (float) xyAxis.left, yheight, paint);//描绘文字
                } else {
                    canvas.drawText(leftY + "", (float) xyAxis.left, yheight, paint);
                }
            }

            //一段一段画横线
            canvas.drawLine(xyAxis.left, yheight, linelength, yheight, paintXY);
        }
    }

    public Title getTitle() {
        return title;
    }

    /**
     * 通过canvas和title生成头部描述
     *
     * @param canvas
     */
    protected void drawTitle(Canvas canvas) {
        if (title != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStrokeWidth(title.getTextStrokeWidth());
            paint.setColor(title.getTextColor());
            paint.setTextSize(title.getTextSize());
            String s = title.getContent();
            // Centers the column of characters vertically: height 300, text size 30 and four
            // characters give (300 - 120) / 2 = 90, with baselines at 90, 120, 150 and 180.
            float marginTop = (height - s.length() * title.getTextSize()) / 2;
            for (int i = 0; i < s.length(); i++) {
                canvas.drawText(s.substring(i, i + 1), title.getMarginLeft(), title.getTextSize() * i + marginTop, paint);
            }
        }
    }

}
