/*
 * Draws a pie inside the largest square that fits the padded area, centred on the spare axis, one
 * filled arc per PieHelper in list order. Each slice's sweep is scaled by animatedFraction.
 * startAnimation posts a Runnable that raises that fraction from 0 to 1 over about 600 ms,
 * invalidating each frame, and onDraw reads it on the next pass.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 饼图: 各扇区从 12 点方向起顺时针依次排列, 角度取 PieHelper.getSweep().
 * startAnimation() 让所有扇区一起从 0 长到各自的角度.
 */
public class PieView extends View {

	private static final long ANIMATION_DURATION = 600;

	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF pieRect = new RectF();
	private ArrayList<PieHelper> pieHelperList = new ArrayList<PieHelper>();
	/**
	 * Starts at 1, so a pie drawn before any animation appears complete.
	 */
	private float animatedFraction = 1f;
	private long animationStart;

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			long passed = System.currentTimeMillis() - animationStart;
			// Fraction of the duration elapsed, capped at 1: after 300 ms it is 0.5, so every
			// slice shows half its sweep.
			animatedFraction = Math.min(1f, (float) passed / ANIMATION_DURATION);
			invalidate();
			if (animatedFraction < 1f) {
				// Reposts itself about every 16 ms until the fraction reaches 1, then stops.
				postDelayed(this, 16);
			}
		}
	};

	public PieView(Context context) {
		super(context);
	}

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMainDate(ArrayList<PieHelper> helperList) {
		pieHelperList = helperList == null ? new ArrayList<PieHelper>() : helperList;
		invalidate();
	}

	public void startAnimation() {
		// Drops any running frame chain first, so restarting does not run two chains at once.
		removeCallbacks(animator);
		animatedFraction = 0f;
		animationStart = System.currentTimeMillis();
		post(animator);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// Centres the square on the longer axis: with width 400, height 300 and no padding, size
		// is 300 and left is 50.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		pieRect.set(left, top, left + size, top + size);
		// drawArc measures angles clockwise from 3 o'clock, so -90 starts the first slice at 12
		// o'clock.
		float start = -90f;
		for (PieHelper helper : pieHelperList) {
			float sweep = helper.getSweep() * animatedFraction;
			slicePaint.setColor(helper.getColor());
			canvas.drawArc(pieRect, start, sweep, true, slicePaint);
			// Advances by the scaled sweep, so slices stay touching while they grow.
			start += sweep;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the frame chain once the view leaves the window.
		removeCallbacks(animator);
	}
}
