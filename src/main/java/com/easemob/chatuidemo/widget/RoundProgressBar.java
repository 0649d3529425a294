/*
 * The setters clamp or store values and call postInvalidate. onDraw paints a grey ring, then a
 * coloured arc over it, then the centred text, and nothing at all when the view is too small for
 * the ring. The setters and onDraw are synchronized on the view so a redraw never sees a
 * half-updated state.
 */
package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a ring whose arc shows the progress (0-100, clockwise from the top) and a text in
 * its middle, the percentage unless setCircleText gave another.
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private String circleText;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Clamped to 0-100. */
	public synchronized void setProgress(int progress) {
		// For example, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate can be called from any thread, which the synchronized setters allow for.
		postInvalidate();
	}

	public synchronized void setCircleText(String text) {
		this.circleText = text;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 6 * density;
		// The ring width is subtracted so the stroke stays inside the view. For example, a 180 px
		// view at density 2 has a ring of 12 px and a radius of 78.
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.rgb(0x2e, 0x9b, 0xf0));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees (the top) and sweeps 3.6 degrees per point, so a progress
		// of 25 draws a quarter turn clockwise.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = circleText != null ? circleText : progress + "%";
		// Shifting the baseline by half of descent plus ascent centres the text vertically on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is 90 dp on both sides, and resolveSize lets the parent's exact or
		// maximum limits override it.
		int size = (int) (90 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}
}
