/*
 * A Button that draws its normal content and then, when image holds a drawable, draws it centred
 * at 80% of its intrinsic size.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ImageViewEx extends Button{
	private Drawable image;
	private RectF rect = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(30);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (image == null)
		{
			return;
		}

		int iCenterX = getWidth();
		int iCenterY = getHeight();
		rect.set(0, 0, iCenterX, iCenterY);
		rect.inset(1, 1);

		paint.setShader(null);

		int w;
		int h;

		// The names are swapped: w holds the intrinsic height and h the width, and the lines below
		// use them the same way.
		w = image.getIntrinsicHeight();
		h = image.getIntrinsicWidth();

		if (h != iCenterX && w != iCenterY && (h >= iCenterX || w >= iCenterY))
		{
			Math.min((float) iCenterX / h, (float) iCenterY / w);
		}

		float scale = 0.8f;
		// Centres the scaled picture and rounds with +0.5: a 200px-wide view and a 100px-wide
		// image give a drawn width of 80 and dx = (200 - 80) * 0.5 + 0.5 = 60.5, which becomes 60.
		int dx = (int) (((iCenterX - h * scale) * 0.5f) + 0.5f);
		int dy = (int) (((iCenterY - w * scale) * 0.5f) + 0.5f);
		
		image.setBounds(dx, dy, (int) (dx + h * scale), (int) (dy + w * scale));
		image.draw(canvas);
	}
}
