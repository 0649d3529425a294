/*
 * Radio button that paints its own content: if no center text is configured, it draws the styled
 * drawable scaled into the left half and a separate text string in the right half; otherwise it
 * draws only the center text, centred. The constructor reads both attributes and hides the
 * standard radio indicator. onDraw recomputes the whole layout from the current size on every
 * draw.
 */
package com.talnodex.exreport.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;

public class CenteredRadioImageButton extends RadioButton {

	Drawable image;
	private String text="0";
	private String centerText;
	private Paint paint;

	/**
	 * This takes a String, so it overloads rather than overrides TextView's setText; it changes
	 * only the string drawn beside the image.
	 */
	public void setText(String text) {
		this.text = text;
	};

	public CenteredRadioImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RadioButtonView, 0, 0);
		// The drawable is read only when this is empty, so a button shows either the image with
		// its text or the center text, never both.
		centerText=a.getString(1);
		if(TextUtils.isEmpty(centerText))
		{
			image = a.getDrawable(0);
		}
		// A transparent button drawable hides the radio circle so only the custom painting shows.
		this.setButtonDrawable(android.R.color.transparent);
		a.recycle();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setTextSize(DeviceTools.dip2px(context, 12));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (image != null) {

			// image fits into the left half of the button, text goes to the right half
			image.setState(this.getDrawableState());
			int iconHeight = image.getIntrinsicHeight();
			int iconWidth = image.getIntrinsicWidth();
			int width = this.getWidth();
			int height = this.getHeight();
			float sacleX = 1.f;
			float scale = 1.f;
			// Example: width 100, height 40, icon 80x30 gives scale = min(50/80, 40/30) = 0.625,
			// so the icon is drawn 50 wide, and left = (50 - 50) + 2 = 2.
			if (iconHeight > height || iconWidth > width / 2) {
				sacleX = (float) (width / 2) / iconWidth;
				scale = Math.min(sacleX, (float) height / iconHeight);
			}

			int left = (int) ((width / 2 - iconWidth * scale) * 1f
					+ 2f);
			int top = (int) ((height - iconHeight * scale) * 0.5f + 0.5f);
			image.setBounds(left, top, (int) (scale * iconWidth + left),
					(int) (scale * iconHeight + top));
			image.draw(canvas);

			float len = paint.measureText(text);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Starts 30% of the way into the right half's leftover space; with width 100 and text
			// 20 wide, left = 50 + 0.3 * 30 = 59.
			left = (int) (width / 2 + 0.3f * (width / 2 - len));
			// Baseline that centres the box from fm.top to fm.bottom vertically.
			top = (int) (((height - fm.bottom + fm.top) / 2f - fm.top));
			canvas.drawText(text, left, top, paint);

		} else if (!TextUtils.isEmpty(centerText)) {
			int width = this.getWidth();
			int height = this.getHeight();
			float len = paint.measureText(centerText);
			Paint.FontMetrics fm = paint.getFontMetrics();
			int left = (int) (0.5f + 0.5f * (width - len));
			int top = (int) (((height - fm.bottom + fm.top) / 2f - fm.top));
			canvas.drawText(centerText, left, top, paint);
		}
	}

}
