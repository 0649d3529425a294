/*
 * Dims the whole view with translucent black except for a clear horizontal band, outlined in
 * white. onMeasure sizes and fills an off-screen bitmap. onDraw cuts the band out of it with a
 * DST_IN paint of alpha 0, copies the result to the screen and strokes the band's border, so it
 * relies on onMeasure having created mCanvas.
 */
package com.talnodex.userdefined.setting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talnodex.util.Tools;

/**
 * 半透明遮罩上的镂空矩形
 */
public class RectView extends View {

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaintStroke;
	private Paint mPaintRect;

	private int mWidth;
	private int mHeight;

	private float radius = 101;

	public RectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		radius = Tools.dip2px(context, radius);

		mPaintStroke = new Paint();
		mPaintStroke.setColor(Color.WHITE);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(Tools.dip2px(getContext(), 2f));
		mPaintStroke.setAntiAlias(true);

		mPaintRect = new Paint();
		mPaintRect.setAlpha(0);
		// DST_IN scales the destination by this paint's alpha (0 here), clearing whatever the
		// rectangle covers.
		mPaintRect.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaintRect.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// Alpha 0x88 gives the translucent mask; a new bitmap is made on each measure pass.
		mCanvas.drawARGB(0x88, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The band spans the full width and the middle three fifths of the height, using integer
		// division. For example, a height of 1003 gives 1003/5 = 200, so it runs from 200 to 803.
		mCanvas.drawRect(
				new RectF(0, mHeight/5, mWidth, mHeight - mHeight/5),
				mPaintRect);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		// The same bounds are stroked afterwards on the screen canvas, so the border sits on top
		// of the mask edge.
		canvas.drawRect(
				new RectF(0, mHeight/5, mWidth, mHeight - mHeight/5),
				mPaintStroke);
		super.onDraw(canvas);
	}

}
