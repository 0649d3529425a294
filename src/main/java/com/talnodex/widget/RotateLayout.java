/*
 * Draws a ring with a gap and moves it with the pull-to-refresh gesture. Calls are meant in order:
 * rotate while the user pulls, rotateAnimation during the refresh, toUp when it ends, and reset
 * before the next pull. mDegrees adds up the pull movement across rotate calls until reset sets it
 * back to zero.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * 朋友圈式的下拉刷新指示圈: 随下拉向下移动并转动(rotate), 刷新时原地一直转(rotateAnimation),
 * 结束后回到顶部(toUp), 下一次下拉前复位(reset).
 */
public class RotateLayout extends FrameLayout {

    /** 下移的最大距离(dp) */
    private static final int MAX_DOWN_DP = 60;
    /**
     * Milliseconds for one full turn in rotateAnimation.
     */
    private static final int ANIMATION_DURATION = 800;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mDegrees = 0;
    /**
     * MAX_DOWN_DP converted to pixels once, in the constructor.
     */
    private int mMaxDown;

    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A FrameLayout skips its own onDraw by default; without this the ring would not be drawn.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#4CAF50"));
        float density = getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(3 * density);
        mMaxDown = (int) (MAX_DOWN_DP * density);
    }

    /**
     * 跟随下拉: 下移距离与头部位移一致(不超过最大值), 转动角度与位移变化量一致
     */
    public void rotate(int currentPosY, int lastPosY) {
        // Example at density 2: mMaxDown is 120, so currentPosY 150 gives translation 120 while
        // rotation still follows the full movement.
        setTranslationY(Math.min(currentPosY, mMaxDown));
        // One degree per pixel of change, negative when the pull moves back. Example: 0 to 30
        // gives 30, then 30 to 50 gives 50.
        mDegrees += currentPosY - lastPosY;
        // Only the applied angle is reduced; Java's % keeps the sign, so a negative total gives a
        // negative angle.
        setRotation(mDegrees % 360);
    }

    /** 原地不停转动, 直到 toUp 或 reset */
    public void rotateAnimation() {
        // The pivot at the view's centre makes it spin in place; the infinite repeat runs until
        // clearAnimation.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }

    /** 停止转动并回到初始位置 */
    public void toUp() {
        clearAnimation();
        // Only the position animates back; the rotation angle stays until reset.
        animate().translationY(0).setDuration(300).start();
    }

    public void reset() {
        clearAnimation();
        // Clears the total so the next pull starts turning from zero.
        mDegrees = 0;
        setRotation(0);
        setTranslationY(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth();
        // Insetting by the full stroke width keeps the centred stroke inside the view's edges.
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // 缺一角的圆环, 转动时能看出方向
        canvas.drawArc(mRect, 0, 300, false, mPaint);
    }
}
