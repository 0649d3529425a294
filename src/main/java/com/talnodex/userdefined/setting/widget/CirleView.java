/*
 * Draws a dimmed overlay with a transparent circular hole in its centre, outlined by a white ring.
 * onMeasure builds an off-screen bitmap the size of the view and fills it translucent black.
 * onDraw then clears the circle in that bitmap, copies the bitmap to the screen and strokes the
 * ring, so it depends on onMeasure having created mCanvas first.
 */
package com.talnodex.userdefined.setting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.talnodex.util.Tools;

/**
 * 透明圆
 */
public class CirleView extends View {

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaintStroke;
	private Paint mPaintCircle;

	private int mWidth;
	private int mHeight;

	/**
	 * Hole radius in dp; the constructor converts it in place with Tools.dip2px, so from then on
	 * it holds the pixel value used for drawing.
	 */
	private float radius = 100;

	public CirleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		radius = Tools.dip2px(context, radius);

		mPaintStroke = new Paint();
		mPaintStroke.setColor(Color.WHITE);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(Tools.dip2px(getContext(), 2f));
		mPaintStroke.setAntiAlias(true);

		mPaintCircle = new Paint();
		mPaintCircle.setAlpha(0);
		// DST_IN keeps the destination scaled by this paint's alpha, so with alpha 0 every pixel
		// the circle covers becomes fully transparent.
		mPaintCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaintCircle.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// Alpha 0x88 (136 of 255) gives the dimmed backdrop; each measure pass builds a fresh
		// bitmap.
		mCanvas.drawARGB(0x88, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre uses integer division, e.g. a 1081-px width puts it at x 540.
		mCanvas.drawCircle(mWidth / 2, mHeight / 2, radius, mPaintCircle);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawCircle(mWidth / 2, mHeight / 2, radius, mPaintStroke);
		super.onDraw(canvas);
	}

}
