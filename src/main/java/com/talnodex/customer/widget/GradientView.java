/*
 * Paints a vertical rainbow gradient across the whole view on a white background. The paints are
 * built once in the constructor, and the gradient shader is rebuilt on each draw so that it
 * follows the view's current size.
 */
package com.talnodex.customer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talnodex.util.Tools;

public class GradientView extends View {
	private Paint mColorPaint;
	private Paint mTextPaint;
	private float textLength;
	private static final int[] COLORS = new int[] { 0xFFFF0000, 0xFFFFFF00,
			0xFF00FF00, 0xFF00FFFF, 0xFF0000FF };

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColorPaint = new Paint();
		// Alpha 200 of 255 on the paint also fades the shader colors, so the white background
		// shows through slightly.
		mColorPaint.setAlpha(200);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(Tools.dip2px(context, 17));
		textLength = mTextPaint.measureText(" 密集 ");
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawColorRect(canvas);
	}

	private void drawColorRect(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Start and end share x = width/3, so the color changes only from top to bottom. With null
		// positions the five colors are spread evenly; for example, a height of 400 puts the stops
		// at 0, 100, 200, 300 and 400.
		LinearGradient lg = new LinearGradient(getWidth() / 3, 0, getWidth() / 3,
				getHeight(), COLORS, null, Shader.TileMode.CLAMP);
		mColorPaint.setShader(lg);
		canvas.drawRect(0, 0, width, height, mColorPaint);
	}

	private void drawText(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		int baseline = (int) ((height - fm.bottom + fm.top) / 2 - fm.top);
		canvas.drawText(" 密集 ", 0, baseline, mTextPaint);
		canvas.drawText(" 稀少 ", (int) (width - textLength), baseline, mTextPaint);
	}
}
