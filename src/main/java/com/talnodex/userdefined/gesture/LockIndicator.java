package com.talnodex.userdefined.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势设置页顶部的小九宫格: 显示已记录的图案, setPath 给出的密码里出现的点(1..9)实心显示.
 */
public class LockIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String path = "";

	public LockIndicator(Context context) {
		this(context, null);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 3f;
		float cellH = getHeight() / 3f;
		float radius = Math.min(cellW, cellH) / 3f;
		for (int i = 0; i < 9; i++) {
			boolean selected = path.indexOf((char) ('1' + i)) >= 0;
			paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(selected ? Color.parseColor("#3399FF") : Color.parseColor("#CCCCCC"));
			canvas.drawCircle(cellW * (i % 3) + cellW / 2, cellH * (i / 3) + cellH / 2, radius,
					paint);
		}
	}
}
