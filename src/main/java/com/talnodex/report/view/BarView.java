/*
 * Draws a bar chart as a custom view. setMainData, or the setters for top labels, bottom labels
 * and data, measures the label text and turns each value into the fraction of its bar left empty.
 * onMeasure sizes the view from the label count and those text heights. onDraw then paints a
 * middle band, a background and a foreground bar for each value, optional colored horizontal
 * lines, and labels above and below the bars. Bars, both label rows and the preferred width share
 * one slot formula, firstBarSideMargin plus (barSideMargin + barWidth) per index, so a change to
 * it must be made in each of those places.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.log.HLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BarView extends ChartView {

	private static final String TAG = "BarView";
	private Path path = new Path();
	private RectF barRoundedRectF;// 圆角条形的矩形
	private Rect barRect;// 条形的矩形
	/**
	 * Horizontal band behind the bars, spanning the full view width; it is set again on every
	 * onDraw.
	 */
	private Rect middleBackgroundRect;
	private Paint middleBackgroundPaint;
	// 条形图的颜色
	private Paint barBackgroundPaint, barForegroundPaint;
	private Paint bottomLabelsPaint;
	private Paint topLabelsPaint;
	private Paint horDividLinePaint;
	/**
	 * Corner radii as four x,y pairs in Path.addRoundRect order (top-left, top-right,
	 * bottom-right, bottom-left): the top corners get 4 px and the bottom ones stay square.
	 * Allocated only when isBarRounded is true at construction.
	 */
	private float[] radii;// 条形图四边形的弧度

	private Path dottedPath;
	private PathEffect effects;

	/**
	 * Display width in pixels at construction; it is the minimum preferred width and the test for
	 * padding the row with empty bars in onDraw.
	 */
	private int mScreenWidth;
	private int backgroundColor;
	private int middleBackgroundColor;
	private int topMargin;
	private int bottomMargin;
	private boolean isShowTopLabels;
	private int topLabelsSize;
	private int topLabelsColor;
	private int topLabelsToBarMargin;// 顶部标签文字和条形图之间的间距
	private int bottomLabelsSize;
	private int bottomLabelsColor;
	private int bottomLabelsToBarMargin;// 底部标签文字和条形图之间的间距
	private int barBackgroundColor;// 背景条的颜色
	private int barForegroundColor;// 条形图的颜色
	private int barWidth;// 条形图的宽度
	private int barHeight;// 条形图的高度
	private int barSideMargin;// 条形图间的间距
	/**
	 * Starts equal to barSideMargin and is widened in setMainData when a slanted first label is
	 * taller than one bar slot.
	 */
	private int firstBarSideMargin;// 第一个条形图左边的间距
	private Boolean isBarRounded = false;// 条形图是否有圆角
	private int horDividLineColor;// 分隔线颜色
	/**
	 * Largest distance any bottom label reaches below its baseline; level labels are lifted by
	 * this so their lowest parts stay above bottomMargin.
	 */
	private int bottomLabelsDescent = 1;
	/**
	 * Starts at 5 and only grows for level labels; for slanted labels it is recomputed from the
	 * rotated text and can end up lower.
	 */
	private int bottomLabelsHeight = 5;// 数据标签的高度
    /**
     * Unrotated text height of the measured label; onDraw scales it by the sine of the angle to
     * shift slanted labels.
     */
    private int bottomRectLabelsHeight = 5;// 旋转角外接矩形高度
	private ArrayList<String> bottomLabelsList = new ArrayList<String>();
	private int topLabelsDescent = 1;
	/**
	 * Starts at 5 and only grows; nothing lowers it when shorter labels replace longer ones.
	 */
	private int topLabelsHeight = 5;// 数据标签的高度
	private ArrayList<String> topLabelsList = new ArrayList<String>();
	private int horDividLineNum = 0;// 分隔线
	/**
	 * Rotation in degrees applied to each bottom label; zero draws them level and centered, and
	 * any other value slants them and changes the height math.
	 */
	private int bottomLabelsAngle;

	// 匀速增长
	private Runnable animator = new Runnable() {

		@Override
		public void run() {
			// Each run moves every percentList entry 0.02 toward its target, snaps it to the
			// target once within 0.02, and reposts itself after 20 ms while any entry moved. Going
			// from 1.0 to 0.25 takes about 37 runs. Both lists are read by the same index, so they
			// must be the same size, which setMainData and setDataList keep.
			boolean needNewFrame = false;
			for (int i = 0; i < targetPercentList.size(); i++) {
				if (percentList.get(i) < targetPercentList.get(i)) {
					percentList.set(i, percentList.get(i) + 0.02f);
					needNewFrame = true;
				} else if (percentList.get(i) > targetPercentList.get(i)) {
					percentList.set(i, percentList.get(i) - 0.02f);
					needNewFrame = true;
				}

				// Steps of 0.02 rarely land exactly on the target, so the leftover gap is closed
				// here; otherwise the value would keep stepping past the target and back.
				if (Math.abs(targetPercentList.get(i) - percentList.get(i)) < 0.02f) {
					percentList.set(i, targetPercentList.get(i));
				}
			}

			if (needNewFrame) {
				postDelayed(this, 20);
			}

			// 此处会触发onDraw
			invalidate();
		}

	};
	/**
	 * Per bar, 1 minus value divided by the max: the part of the bar left empty, so 0 is a full
	 * bar and 1 an empty one. onDraw reads bar heights from here.
	 */
	private ArrayList<Float> targetPercentList;
	/**
	 * Per-bar fractions stepped by the animator; its size sets how many bars onDraw draws, and new
	 * entries start at 1, an empty bar.
	 */
	private ArrayList<Float> percentList;
    /**
     * Divider lines keyed by the same empty fraction as targetPercentList and mapped to their
     * color; equal values collapse to one key, and the last color put wins.
     */
    private HashMap<Float, Integer> horLines;

	public BarView(Context context) {
		this(context, null);
	}

	public BarView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;

		// Only attributes present in the XML are visited by the index loop, so a field not set
		// there keeps its Java default (0 or false), not the default passed to the getter in its
		// case.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarChart, defStyle, 0);
		final int count = typedArray.getIndexCount();

		for (int i = 0; i < count; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case 1:
				barBackgroundColor = typedArray.getColor(attr, Color.parseColor("#ffffff"));
				break;
			case 3:
				barHeight = typedArray.getDimensionPixelOffset(attr, 20);
				break;
			case 5:
				barWidth = typedArray.getDimensionPixelOffset(attr, 5);
				break;
			case 2:
				barForegroundColor = typedArray.getColor(attr, Color.parseColor("#C2C9D2"));
				break;
			case 0:
				backgroundColor = typedArray.getColor(attr, Color.parseColor("#ffffff"));
				break;
			case 15:
				middleBackgroundColor = typedArray.getColor(attr, Color.parseColor("#ffffff"));
				break;

			case 4:
				barSideMargin = typedArray.getDimensionPixelOffset(attr, 5);
				break;

			case 6:
				bottomLabelsAngle = typedArray.getInteger(attr, 0);
				break;
			case 7:
				bottomLabelsColor = typedArray.getColor(attr, Color.parseColor("#9B9A9B"));
				break;

			case 8:
				bottomLabelsSize = typedArray.getDimensionPixelOffset(attr, 0);
				break;

			case 9:
				bottomLabelsToBarMargin = typedArray.getDimensionPixelOffset(attr, 0);
				break;

			case 10:
				bottomMargin = typedArray.getDimensionPixelOffset(attr, 0);
				break;

			case 11:
				horDividLineColor = typedArray.getColor(attr, Color.parseColor("#E0E4E7"));
				break;

			case 12:
				horDividLineNum = typedArray.getInteger(attr, 0);
				break;

			case 13:
				isBarRounded = typedArray.getBoolean(attr, false);
				break;

			case 14:
				isShowTopLabels = typedArray.getBoolean(attr, false);
				break;

			case 16:
				topLabelsColor = typedArray.getColor(attr, Color.parseColor("#9B9A9B"));
				break;
			case 17:
				topLabelsSize = typedArray.getDimensionPixelOffset(attr, 10);
				break;
			case 18:
				topLabelsToBarMargin = typedArray.getDimensionPixelOffset(attr, 0);
				break;
			case 19:
				topMargin = typedArray.getDimensionPixelOffset(attr, 0);
				break;
			}
		}

		// The TypedArray must be recycled after the last read and not used afterwards.
		typedArray.recycle();

		// Created before any data arrives, so the setters and onDraw can resize and read it
		// without null checks.
		percentList = new ArrayList<Float>();

		// Runs after the attribute loop because every paint takes the colors and sizes read above.
		initPaints();
	}

	private void initPaints() {

		setBackgroundColor(backgroundColor);

		// 图形中间的的效果
		middleBackgroundPaint = new Paint();
		middleBackgroundPaint.setAntiAlias(true);
		middleBackgroundPaint.setColor(middleBackgroundColor);
		middleBackgroundRect = new Rect();

		barBackgroundPaint = new Paint();
		barBackgroundPaint.setAntiAlias(true);
		barBackgroundPaint.setColor(barBackgroundColor);

		// Copies anti-aliasing from the background paint; only the color differs.
		barForegroundPaint = new Paint(barBackgroundPaint);
		barForegroundPaint.setColor(barForegroundColor);

		barRect = new Rect();
		// The rounded-bar objects exist only if the flag was true here; onDraw checks the same
		// flag to choose the path that uses them.
		if (isBarRounded) {
			barRoundedRectF = new RectF();
			radii = new float[] { 4, 4, 4, 4, 0, 0, 0, 0 };
		}

		topLabelsPaint = new Paint();
		topLabelsPaint.setAntiAlias(true);
		topLabelsPaint.setColor(topLabelsColor);
		topLabelsPaint.setTextSize(topLabelsSize);
		// Center alignment lets onDraw pass each bar's center x as the text anchor.
		topLabelsPaint.setTextAlign(Paint.Align.CENTER);

		bottomLabelsPaint = new Paint();
		bottomLabelsPaint.setAntiAlias(true);
		bottomLabelsPaint.setColor(bottomLabelsColor);
		bottomLabelsPaint.setTextSize(bottomLabelsSize);
		bottomLabelsPaint.setTextAlign(Paint.Align.CENTER);

		horDividLinePaint = new Paint();
		horDividLinePaint.setColor(horDividLineColor);

		dottedPath = new Path();
		// Dashes of 6 px on and 6 px off, starting 1 px into the pattern, for the horizontal
		// divider lines.
		effects = new DashPathEffect(new float[] { 6, 6 }, 1);
		horDividLinePaint.setPathEffect(effects);

	}

	/**
	 * 设置所有数据
	 */
	@Override
	public void setMainData(ChartData mainData) {
        //顶部值标签
		ArrayList<String> topStringList = mainData.getTopLabels();
		// A null or empty list leaves the previous labels and measurements in place.
		if (topStringList != null && topStringList.size() > 0) {
			this.topLabelsList = topStringList;

			Rect rect = new Rect();
			// Descent is recomputed from zero over the new labels, while topLabelsHeight is only
			// ever raised.
			topLabelsDescent = 0;
			for (String staticStr : this.topLabelsList) {
				topLabelsPaint.getTextBounds(staticStr, 0, staticStr.length(), rect);
				if (topLabelsHeight < rect.height()) {
					topLabelsHeight = rect.height();
				}
				if (topLabelsDescent < Math.abs(rect.bottom)) {
					topLabelsDescent = Math.abs(rect.bottom);
				}
			}
		}

		// 计算底部标签位置
		ArrayList<String> bottomList = mainData.getBottomLabels();
		if (bottomList != null && bottomList.size() > 0) {
			this.bottomLabelsList = bottomList;

			Rect rect = new Rect();
			bottomLabelsDescent = 0;
            bottomRectLabelsHeight = 0;
            // A five-character sample is the floor for measurement: only a label longer than five
            // characters replaces it, and character count, not pixel width, decides which label is
            // longest.
            String str = "一二三..";
            //取最长的标签来测量
            for (String temp : bottomLabelsList) {
                if (temp != null && temp.length() > str.length()) {
                    str = temp;
                }
            }
            bottomLabelsPaint.getTextBounds(str, 0, str.length(), rect);
			//根据旋转角角度计算标签高度
			if (bottomLabelsAngle != 0) {
				double sinNum = Math.sin(Math.toRadians(Math.abs(bottomLabelsAngle)));
				// Vertical space of the rotated label is (width + height) × sin(angle), minus
				// twice its descent divided by sin(angle). For width 100, height 20, descent 4 at
				// 45 degrees: 120 × 0.707 = 84.9, minus 8 / 0.707 = 11.3, giving 73.
				bottomLabelsHeight = (int) (((double)(rect.width() + rect.height()) * sinNum) - (( double) rect.bottom * 2 / sinNum));
            } else if (bottomLabelsHeight < rect.height()) {
                //根据字符串最下边的位置计算标签高度
                bottomLabelsHeight = rect.height();
            }
            if (bottomRectLabelsHeight < Math.abs(rect.height())) {
                bottomRectLabelsHeight = Math.abs(rect.height());
            }
            if (bottomLabelsDescent < Math.abs(rect.bottom)) {
                bottomLabelsDescent = Math.abs(rect.bottom);
            }
			//展示第一个条形，左边第一个条形到屏幕左边的间距
			firstBarSideMargin = barSideMargin;
			if (bottomLabelsAngle != 0) {
				String firstLabel = bottomList.get(0);
				if (!TextUtils.isEmpty(firstLabel)) {
					//获得第一个条形的标签四周
					bottomLabelsPaint.getTextBounds(firstLabel, 0, firstLabel.length(), rect);
					//获得第一个条形的标签高度
					double sinNum = Math.sin(Math.toRadians(Math.abs(bottomLabelsAngle)));
					// Same rotated-height formula as above, applied to the first label alone.
					int firstLabelsHeight = (int) (((double) (rect.width() + rect.height()) * sinNum) - (((double) rect.bottom * 2 / sinNum)));
					//计算第一段条形左边的距离
					if (firstLabelsHeight > (barWidth + barSideMargin)) {
						firstBarSideMargin += firstLabelsHeight - (barWidth + barSideMargin);
					}
				}
			}

        }
		//计算柱形图的高度比例数值
		ArrayList<Integer> dataList = mainData.getMainDatas();
		if (dataList != null && dataList.size() > 0) {
			targetPercentList = new ArrayList<Float>();
            // Values are scaled against a fixed 100, so each one reads as a percentage: 75 gives 1
            // - 0.75 = 0.25, a bar three quarters filled.
            int max = 100;
            if (max == 0) {
                max = 1;
            }
            for (Integer data : dataList) {
				targetPercentList.add(1 - (float) data / max);
			}

            // percentList is resized to the new count: missing entries are appended as 1 (empty)
            // and extra ones are dropped from the end, so existing entries keep their current
            // values.
            if (percentList.isEmpty() || percentList.size() < targetPercentList.size()) {
                int temp = targetPercentList.size() - percentList.size();
				for (int i = 0; i < temp; i++) {
					percentList.add(Float.valueOf(1f));
				}
            } else if (percentList.size() > targetPercentList.size()) {
                int temp = percentList.size() - targetPercentList.size();
				for (int i = 0; i < temp; i++) {
					percentList.remove(percentList.size() - 1);
				}
			}

			ArrayList<LinePairs> dataHorList = mainData.getHorLines();
            // Lines are rebuilt only when both the data list and the line list are non-empty;
            // otherwise the previous lines stay.
            if (dataHorList != null && dataHorList.size() > 0) {
                horLines = new HashMap<>();
                for (LinePairs pairs : dataHorList) {
                    horLines.put((1 - (float) pairs.getValue() / max), pairs.getColor());
                }
            }

		}

		setMinimumWidth(2);
		postInvalidate();
	}

	/***
	 * 设置顶部数值标签
	 */
	public void setTopTextList(ArrayList<String> topStringList) {
		// Expects a non-null list with no null entries; it measures the labels as the top-label
		// part of setMainData does, then redraws.
		this.topLabelsList = topStringList;
		Rect r = new Rect();
		topLabelsDescent = 0;
		for (String s : this.topLabelsList) {
			topLabelsPaint.getTextBounds(s, 0, s.length(), r);
			if (topLabelsHeight < r.height()) {
				topLabelsHeight = r.height();
			}
			if (topLabelsDescent < Math.abs(r.bottom)) {
				topLabelsDescent = Math.abs(r.bottom);
			}
		}

		setMinimumWidth(2);
		postInvalidate();
	}

	/***
	 * 设置底部的状态标签
	 */
	public void setBottomTextList(ArrayList<String> bottomStringList) {
		// Unlike setMainData, height is measured from the fixed five-character sample only, not
		// from the given labels, and firstBarSideMargin is left unchanged.
		this.bottomLabelsList = bottomStringList;
		Rect rect = new Rect();
		bottomLabelsDescent = 0;
        bottomRectLabelsHeight = 0;
        String str = "一二三..";
        //获得字符串最下边的位置
        bottomLabelsPaint.getTextBounds(str, 0, str.length(), rect);
		//根据旋转角角度计算标签高度
		if (bottomLabelsAngle != 0) {
            double sinNum = Math.sin(Math.toRadians(Math.abs(bottomLabelsAngle)));
            bottomLabelsHeight = (int) (((rect.width() + rect.height()) * sinNum) - ((rect.bottom * 2) / sinNum));
        } else if (bottomLabelsHeight < rect.height()) {
			bottomLabelsHeight = rect.height();
        }
        if (bottomRectLabelsHeight < Math.abs(rect.height())) {
            bottomRectLabelsHeight = Math.abs(rect.height());
        }
        if (bottomLabelsDescent < Math.abs(rect.bottom)) {
            bottomLabelsDescent = Math.abs(rect.bottom);
        }

		// The label count feeds measureWidth, so a new layout pass is requested before redrawing.
		requestLayout();
		refreshDraw();
	}

	/**
	 * 设置数据
	 */
	public void setDataList(ArrayList<Integer> DataList, int max) {
		// Same conversion as setMainData but against the caller's max: value 30 with max 60 gives
		// 1 - 0.5 = 0.5. A max of 0 becomes 1 so the fractions stay finite; divider lines are not
		// touched.
		targetPercentList = new ArrayList<Float>();
        if (max == 0) {
            max = 1;
        }
        for (Integer data : DataList) {
			targetPercentList.add(1 - (float) data / max);
		}

        if (percentList.isEmpty() || percentList.size() < targetPercentList.size()) {
            int temp = targetPercentList.size() - percentList.size();
			for (int i = 0; i < temp; i++) {
				percentList.add(Float.valueOf(1f));
			}
        } else if (percentList.size() > targetPercentList.size()) {
            int temp = percentList.size() - targetPercentList.size();
			for (int i = 0; i < temp; i++) {
				percentList.remove(percentList.size() - 1);
			}
		}

		setMinimumWidth(2);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
            // The band starts below the top margin, and also below the top-label text and gap when
            // those are shown; its bottom is exactly barHeight lower, and every bar stands on that
            // bottom.
            int middleBackgroundTop, middleBackgroundButtom;
            if (isShowTopLabels) {
                middleBackgroundTop = topMargin + topLabelsToBarMargin + topLabelsHeight;
            } else {
                middleBackgroundTop = topMargin;
            }
            if (isShowTopLabels) {
                middleBackgroundButtom = barHeight + topMargin + topLabelsToBarMargin + topLabelsHeight;
            } else {
                middleBackgroundButtom = barHeight + topMargin;
            }
            //条形图中间的设置
            middleBackgroundRect.set(0, middleBackgroundTop, getWidth(), middleBackgroundButtom);
            canvas.drawRect(middleBackgroundRect, middleBackgroundPaint);

            if (percentList != null && !percentList.isEmpty()) {
                // i runs one ahead of x, so targetPercentList.get(i - 1) reads the same index as
                // x.
                int i = 1;

                //循环画背景条和数据条
                for (int x = 0; x < percentList.size(); x++) {
                    // With firstBarSideMargin 10, barSideMargin 10 and barWidth 20, the third bar
                    // starts at 10 + 30 × 2 = 70.
                    int barleft = firstBarSideMargin + (barSideMargin + barWidth) * (i - 1);

                    // Background bars cover 98% of barHeight from the band bottom. A rounded
                    // foreground is (1 - fraction) × 98% of barHeight tall; a square foreground
                    // starts at band top plus fraction × barHeight. With barHeight 200 and
                    // fraction 0.25 the rounded bar is 147 px tall and the square one 150 px.
                    if (isBarRounded) {

                        //背景
                        barRoundedRectF.set(barleft, middleBackgroundButtom - (int) (barHeight * 0.98f), barleft + barWidth,
                                middleBackgroundButtom);
                        path.addRoundRect(barRoundedRectF, radii, Path.Direction.CW);
                        canvas.drawPath(path, barBackgroundPaint);
                        // The shared path is reset after each draw; otherwise the next
                        // addRoundRect would add to the shapes already in it.
                        path.reset();

                        //前景
                        barRoundedRectF.set(barleft,
                                middleBackgroundButtom - (int) ((1f - targetPercentList.get(i - 1)) * (barHeight * 0.98f)), barleft + barWidth, middleBackgroundButtom);
                        path.addRoundRect(barRoundedRectF, radii, Path.Direction.CW);
                        canvas.drawPath(path, barForegroundPaint);
                        path.reset();
                    } else {
                        //背景
                        barRect.set(barleft, middleBackgroundButtom - (int) (barHeight * 0.98f), barleft + barWidth, middleBackgroundButtom);
                        canvas.drawRect(barRect, barBackgroundPaint);

                        //前景
                        barRect.set(barleft, middleBackgroundTop + (int) (barHeight * targetPercentList.get(i - 1)), barleft + barWidth,
                                middleBackgroundButtom);
                        canvas.drawRect(barRect, barForegroundPaint);
                    }

                    i++;
                }

                //不够自动填充
                if (getMeasuredWidth() == mScreenWidth) {
                    int totalNum = mScreenWidth / (barSideMargin + barWidth);
                    int startNum = 0;
                    if (percentList != null) {
                        startNum = percentList.size();
                    }

                    for (int j = startNum + 1; j <= totalNum; j++) {
                        int barleft = firstBarSideMargin + (barSideMargin + barWidth) * (j - 1);

                        if (isBarRounded) {
                            //背景
                            barRoundedRectF.set(barleft, middleBackgroundButtom - (int) (barHeight * 0.98f), barleft + barWidth,
                                    middleBackgroundButtom);
                            path.addRoundRect(barRoundedRectF, radii, Path.Direction.CW);
                            canvas.drawPath(path, barBackgroundPaint);
                            path.reset();

                        } else {
                            //背景
                            barRect.set(barleft, middleBackgroundButtom - (int) (barHeight * 0.98f), barleft + barWidth, middleBackgroundButtom);
                            canvas.drawRect(barRect, barBackgroundPaint);

                        }

                    }
                }
            }
            //画水平分隔线
            if (horLines != null && horLines.size() > 0) {
                for (Map.Entry<Float, Integer> line : horLines.entrySet()) {
                    int dividLineY = middleBackgroundButtom - (int) ((1 - line.getKey()) * (barHeight * 0.98f));
                    // The color is set per line on the shared paint, so each entry draws in its
                    // own color.
                    horDividLinePaint.setColor(line.getValue());
                    canvas.drawLine(0, dividLineY, getWidth(), dividLineY + 1, horDividLinePaint);
                }
            }
            //绘制底部状态标签
            if (bottomLabelsList != null && !bottomLabelsList.isEmpty()) {

                if (bottomLabelsAngle != 0) {//斜标签
                    // Right alignment makes each label end at its anchor, so the rotation pivots
                    // on the label's end rather than its center.
                    bottomLabelsPaint.setTextAlign(Paint.Align.RIGHT);
                    double sinAngle = Math.sin(Math.toRadians(Math.abs(bottomLabelsAngle)));
                    // Both anchor coordinates are shifted by the measured text height ×
                    // sin(angle), which is added to the bar's center x and to a baseline placed
                    // bottomLabelsHeight above bottomMargin.
                    int diff = (int) (bottomRectLabelsHeight * sinAngle);
                    int y = (getHeight() - bottomMargin) - bottomLabelsHeight, x;
                    y = y + diff;
                    int i = 1;
                    for (String string : bottomLabelsList) {
                        x = firstBarSideMargin + (barSideMargin + barWidth) * (i - 1) + (barWidth / 2) + diff;
                        // Rotating about the anchor and back after each label leaves the canvas
                        // unrotated for the next label and for the drawing that follows.
                        canvas.rotate(bottomLabelsAngle, x, y);
                        canvas.drawText(string, x, y, bottomLabelsPaint);
                        canvas.rotate(-bottomLabelsAngle, x, y);
                        i++;
                    }
                } else {//横标签
                    int i = 1;
                    for (String string : bottomLabelsList) {
                        // This position follows the bar positions, starting at firstBarSideMargin.
                        int baseX = firstBarSideMargin + (barSideMargin + barWidth) * (i - 1);
                        // The baseline sits bottomLabelsDescent above bottomMargin so the lowest
                        // glyph parts stay inside the view.
                        canvas.drawText(string, baseX + (barWidth / 2), getHeight() - bottomLabelsDescent - bottomMargin,
                                bottomLabelsPaint);
                        i++;
                    }
                }
            }

            // 数值标签
            if (isShowTopLabels && topLabelsList != null && !topLabelsList.isEmpty()) {
                int i = 1;
                for (String string : topLabelsList) {
                    // The baseline is topLabelsHeight below topMargin, lifted by the largest
                    // descent, so the text fits the space the band reserves above the bars.
                    canvas.drawText(string, firstBarSideMargin + (barSideMargin + barWidth) * (i - 1) + (barWidth / 2),
                            topMargin + topLabelsHeight - topLabelsDescent, topLabelsPaint);
                    i++;
                }
            }
		}catch(Exception e){
			// Any exception ends this frame's drawing at the point where it was thrown; it is only
			// printed.
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int mViewWidth = measureWidth(widthMeasureSpec);
		int mViewHeight = measureHeight(heightMeasureSpec);

		setMeasuredDimension(mViewWidth, mViewHeight);

	}

	private int measureWidth(int measureSpec) {
		int preferred = 0;
		// 总宽度=(条形宽度+间距)*标签个数+第一个条形左边的间距
        if (bottomLabelsList != null) {
			// One slot for each bottom label plus the first-bar offset: 50 labels, barWidth 20,
			// barSideMargin 10 and firstBarSideMargin 10 give 1510. Bars without a label are not
			// counted.
			preferred = bottomLabelsList.size() * (barWidth + barSideMargin) + firstBarSideMargin;
		}

        // Never asks for less than the screen width, which is how onDraw's fill-in branch detects
        // a row that fits on screen.
        if (preferred < mScreenWidth) {
			preferred = mScreenWidth;
		}

		return getMeasurement(measureSpec, preferred);
	}

	private int measureHeight(int measureSpec) {
		int preferred;
		// Stacks top margin, bar, gap, bottom label height and bottom margin; the top-label text
		// and gap are added only when shown, matching the band offset in onDraw.
		preferred = topMargin + barHeight + bottomLabelsToBarMargin + bottomLabelsHeight + bottomMargin;

		if (isShowTopLabels) {
			preferred += topLabelsToBarMargin + topLabelsHeight;
		}
		return getMeasurement(measureSpec, preferred);
	}

	private int getMeasurement(int measureSpec, int preferred) {

		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;

		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what we were told to
			// be.
			measurement = Math.min(preferred, specSize);
			break;

		// UNSPECIFIED mode: the preferred size is used as is.
		default:
			measurement = preferred;
			break;
		}

		return measurement;
	}

	private void refreshDraw() {
		// invalidate may be called only from the UI thread; postInvalidate queues the redraw from
		// any other thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		// The raw action is compared, so any action other than the four listed logs only the
		// prefix.
		int action = event.getAction();
		String str = "TextTouch_dispatchTouchEvent-";
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
			str += "ACTION_CANCEL";
			break;
		case MotionEvent.ACTION_DOWN:
			str += "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			str += "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			str += "ACTION_MOVE";
			break;
		default:
			break;
		}
		HLog.i(TAG, str);
		// Logging only; dispatch is left to the parent implementation.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		String str = "TextTouch_onTouchEvent-";
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
			str += "ACTION_CANCEL";
			break;
		case MotionEvent.ACTION_DOWN:
			str += "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			str += "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			str += "ACTION_MOVE";
			break;
		default:
			break;
		}

		boolean result = false;
		// ACTION_UP goes to the parent handler without logging, and false is returned whatever the
		// parent returns; every other action is logged and returns the parent's result.
		if (action == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		} else {
			HLog.i(TAG, str);
			result = super.onTouchEvent(event);
		}

		return result;
	}

}
