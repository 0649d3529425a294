/*
 * Measures one fixed-width slot per point, at least as wide as the screen. It draws in layers:
 * bottom labels, then the optional fill, the segments, and finally dots with their top labels.
 * Until setMainData is called, nothing is drawn and the view measures to the screen width.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * 折线图: 主数据按 0..1000 的比例画成等间距的折线点, 点上方是顶部标签, 下方是底部(日期)标签.
 * isDotteds 第 i 项为 true 时第 i 点到第 i+1 点画虚线. 开启中间-下部背景时折线下方用线色的
 * 半透明色填充. 内容比屏幕宽时由外层 ChartHorizontalScrollView 横向滚动.
 */
public class LineView extends ChartView {

	/**
	 * Values map linearly, so 0 sits on the bottom line and 1000 on the top; larger values draw
	 * above the plot area.
	 */
	private static final int MAX_VALUE = 1000;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path fillPath = new Path();

	private final int mScreenWidth;
	private final float density;
	private final int pointSpacing;
	private ChartData mainData;

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		density = dm.density;
		// Each point gets a 60 dp slot, and xOf puts the point at the slot's centre.
		pointSpacing = (int) (60 * density);

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		// Copies the solid stroke's style and width before the dash effect is added, so dashed and
		// solid segments match.
		dashPaint.set(linePaint);
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
		fillPaint.setStyle(Paint.Style.FILL);
		labelPaint.setColor(Color.parseColor("#9B9A9B"));
		labelPaint.setTextSize(11 * dm.scaledDensity);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setMainData(ChartData mainData) {
		this.mainData = mainData;
		int color = mainData.getLineColor();
		linePaint.setColor(color);
		dashPaint.setColor(color);
		pointPaint.setColor(color);
		// The fill uses the line colour at alpha 48 of 255, about 19% opaque.
		fillPaint.setColor(Color.argb(48, Color.red(color), Color.green(color), Color.blue(color)));
		// Layout is requested as well as a redraw, because a new point count can change the width.
		requestLayout();
		postInvalidate();
	}

	private int pointCount() {
		if (mainData == null) {
			return 0;
		}
		ArrayList<String> labels = mainData.getBottomLabels();
		ArrayList<Integer> datas = mainData.getMainDatas();
		// The larger of the label and data counts sets the width, so trailing labels with no data
		// still get room.
		return Math.max(labels == null ? 0 : labels.size(), datas == null ? 0 : datas.size());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 8 points at density 2 give 8 * 120 = 960 px; on a 1080 px screen the view
		// asks for 1080, and space is left on the right.
		int preferred = Math.max(pointCount() * pointSpacing, mScreenWidth);
		int width = resolveSize(preferred, widthMeasureSpec);
		int height = resolveSize((int) (160 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float xOf(int i) {
		return pointSpacing / 2f + i * pointSpacing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mainData == null) {
			return;
		}
		float textHeight = labelPaint.getTextSize();
		// Two text heights are kept above the plot for top labels and two below it for bottom
		// labels.
		float top = textHeight * 2;
		float bottom = getHeight() - textHeight * 2;
		// Clamped to 1 so that a view shorter than four text heights does not flip the scale.
		float chartHeight = Math.max(bottom - top, 1);

		ArrayList<String> bottomLabels = mainData.getBottomLabels();
		if (bottomLabels != null) {
			for (int i = 0; i < bottomLabels.size(); i++) {
				if (bottomLabels.get(i) != null) {
					canvas.drawText(bottomLabels.get(i), xOf(i), getHeight() - textHeight / 2,
							labelPaint);
				}
			}
		}

		ArrayList<Integer> datas = mainData.getMainDatas();
		if (datas == null || datas.isEmpty()) {
			return;
		}
		float[] ys = new float[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			// A null value plots as 0. With chartHeight 200, a value of 250 lands 50 px above
			// bottom.
			int v = datas.get(i) == null ? 0 : datas.get(i);
			ys[i] = bottom - chartHeight * v / MAX_VALUE;
		}

		if (mainData.isMiddleDownBackground()) {
			fillPath.reset();
			// The outline starts and ends on the bottom line under the first and last points,
			// enclosing the area under the polyline.
			fillPath.moveTo(xOf(0), bottom);
			for (int i = 0; i < ys.length; i++) {
				fillPath.lineTo(xOf(i), ys[i]);
			}
			fillPath.lineTo(xOf(ys.length - 1), bottom);
			fillPath.close();
			canvas.drawPath(fillPath, fillPaint);
		}

		ArrayList<Boolean> dotteds = mainData.getIsDotteds();
		for (int i = 0; i + 1 < ys.length; i++) {
			// Segment i is dashed only when isDotteds holds TRUE at i; a null or short list, or a
			// null entry, leaves it solid.
			boolean dotted = dotteds != null && i < dotteds.size() && Boolean.TRUE.equals(dotteds.get(i));
			canvas.drawLine(xOf(i), ys[i], xOf(i + 1), ys[i + 1], dotted ? dashPaint : linePaint);
		}

		ArrayList<String> topLabels = mainData.getTopLabels();
		for (int i = 0; i < ys.length; i++) {
			canvas.drawCircle(xOf(i), ys[i], 3 * density, pointPaint);
			if (topLabels != null && i < topLabels.size() && topLabels.get(i) != null) {
				canvas.drawText(topLabels.get(i), xOf(i), ys[i] - textHeight / 2, labelPaint);
			}
		}
	}
}
