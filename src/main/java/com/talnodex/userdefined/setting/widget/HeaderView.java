/*
 * Lets the user drag an image with one finger and pinch-zoom it with two, by editing in place the
 * matrix returned by getImageMatrix and invalidating after each touch event. onMeasure ties the
 * crop radius to half the view's width. getHeaderBitmap later copies the view's drawing cache into
 * a square of side 2 × radius − 1, centred on the view, and returns that square unrounded.
 */
package com.talnodex.userdefined.setting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talnodex.util.Tools;

/**
 * 裁剪头像图片用
 */
public class HeaderView extends ImageView {

	// **************** 触摸状态 ******************/
	public static final int NULL_MODE = -1;

	public static final int MOVE_MODE = 0;

	public static final int ZOOM_MODE = 1;

	/****************** Canvas **********************/
	private Paint paint;

	private Matrix matrix;

	private int mode = NULL_MODE;

	private int mWidth;
	private int mHeight;
	/**
	 * Starting radius in dp, converted by the constructor; onMeasure overwrites it with half the
	 * measured width.
	 */
	private float radius = 101;

	float oldX = 0f;
	float oldY = 0f;
	float offsetX = 0f;
	float offsetY = 0f;

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Has effect only until the first measure pass replaces radius.
		radius = Tools.dip2px(context, radius);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 2);
		paint.setPathEffect(effects);
		paint.setStrokeWidth(2f);

	}

	public HeaderView(Context context) {
		super(context);
	}

	public Bitmap getHeaderBitmap() {

		setDrawingCacheEnabled(true);
		Bitmap bit = getDrawingCache();

		// For a 720-px-wide view, radius is 360, so the result is 719 × 719.
		Bitmap newBit = Bitmap.createBitmap((int) radius * 2 - 1,
				(int) radius * 2 - 1, Config.ARGB_8888);
		Canvas canvas = new Canvas(newBit);

		Paint paint = new Paint();
		// Opaque black fill gives the square full alpha, so the SRC_IN draw that follows passes
		// the snapshot pixels through everywhere inside it.
		canvas.drawRect(0, 0, radius * 2, radius * 2, paint);
		paint.setColor(Color.WHITE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// With width 720 and height 1280, the offsets are 359 − 360 = −1 and 359 − 640 = −281.
		// That copies snapshot columns 1 to 719 and rows 281 to 999, the vertically centred band.
		// The view must already be laid out for getDrawingCache to supply a bitmap.
		canvas.drawBitmap(bit, radius - 1 - bit.getWidth() / 2, radius - 1
				- bit.getHeight() / 2, paint);

		// Disabled only after the copy, since newBit holds its own pixels from then on.
		setDrawingCacheEnabled(false);

		return newBit;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		matrix = getImageMatrix();

		// 裁剪半径取控件宽度的一半
		radius = mWidth / 2;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mWidth = getWidth();
		mHeight = getHeight();
		matrix = getImageMatrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	float beforeDistance;
	float afterDistance;

	float[] matrixValue = new float[10];

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture always starts in MOVE_MODE and records the anchor point for the first
			// delta.
			mode = MOVE_MODE;
			oldX = event.getX();
			oldY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mode = ZOOM_MODE;
				beforeDistance = getDistance(event);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends both dragging and zooming; a lone remaining finger does
			// nothing until the next ACTION_DOWN.
			mode = NULL_MODE;
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == MOVE_MODE) {
				// Each move uses the change since the last event, and oldX/oldY are then advanced,
				// so postTranslate accumulates the drag in small steps.
				float restX = event.getX() - oldX;
				float restY = event.getY() - oldY;
				offsetX = offsetX + restX;
				offsetY = offsetY + restY;
				// 平移图片
				matrix.postTranslate(restX, restY);
				oldX = event.getX();
				oldY = event.getY();
			} else if (mode == ZOOM_MODE) {
				afterDistance = getDistance(event);
				float gapLenght = afterDistance - beforeDistance;

				// Pinch steps of 5 px or less are skipped without updating beforeDistance, so they
				// add up. For example, 100 → 104 → 108 px applies a single 1.08 scale.
				if (Math.abs(gapLenght) > 5f) {
					float scale_temp = afterDistance / beforeDistance;

					// matrixValue[0] 是 x 方向的缩放系数
					matrix.getValues(matrixValue);
					// The x scale may change freely between 0.2 and 5. Past 5, only steps below 1
					// apply, and under 0.2 only steps above 1.
					if ((matrixValue[0] < 5 && matrixValue[0] > 0.2)
							|| (matrixValue[0] > 5 && scale_temp < 1)
							|| (matrixValue[0] < 0.2 && scale_temp > 1)) {
						// Scales about the midpoint between the first two pointers.
						matrix.preScale(scale_temp, scale_temp,
								(event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
					}
					System.out.println("   " + matrixValue[0]);
					beforeDistance = afterDistance;
				}
			}
			break;

		}
		invalidate();
		// Returning true claims the whole gesture so that pointer and move events keep arriving.
		return true;
	}

	float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

}
