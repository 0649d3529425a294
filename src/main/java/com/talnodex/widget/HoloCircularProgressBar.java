/*
 * Draws a full grey ring with a blue arc on top whose sweep is progress times 360 degrees,
 * starting at the top and running clockwise, both with the same density-scaled stroke. setProgress
 * stores the value and redraws only when it changes; onDraw recomputes the ring bounds from the
 * current size on every draw.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 灰色底环上按进度(0..1, 1 为一整圈)从顶部顺时针画出进度弧.
 * getProgress/setProgress 成对提供, 属性动画("progress")可直接驱动它.
 */
public class HoloCircularProgressBar extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private float mProgress = 0f;
    private float mStrokeWidth;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A 6 dp stroke in pixels; at density 2 this is 12 px.
        mStrokeWidth = 6 * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundPaint.setColor(Color.parseColor("#E0E0E0"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(Color.parseColor("#33B5E5"));
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        // An equal value skips the redraw.
        if (progress == mProgress) {
            return;
        }
        // The value is stored without clamping; onDraw caps the sweep at one full turn, so values
        // above 1 draw a full ring.
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStrokeWidth / 2;
        // Uses the shorter side so the ring is a circle centred in the view, inset by half the
        // stroke so the stroke stays inside. Example: 200x100 view, 12 px stroke: size 100, bounds
        // (56, 6, 144, 94).
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mCircleBounds.set(left, top, left + size - mStrokeWidth, top + size - mStrokeWidth);
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
        // -90 degrees is the top of the circle; progress 0.25 gives a 90 degree sweep ending at
        // the right side.
        canvas.drawArc(mCircleBounds, -90, Math.min(mProgress, 1f) * 360, false, mProgressPaint);
    }
}
