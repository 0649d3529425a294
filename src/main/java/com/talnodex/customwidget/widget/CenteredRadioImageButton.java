/*
 * Draws a radio button with the standard indicator hidden, showing either an image in the left
 * part with a short label to its right, or one centered string. The constructor fixes which mode
 * applies, because the image is read only when the centerText attribute is empty. Both modes paint
 * with one anti-aliased paint sized to 17 dip, on top of whatever the superclass draws.
 */
package com.talnodex.customwidget.widget;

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

//radio button drawing an image in its left part with a label beside it, or a centered text when no image is used
public class CenteredRadioImageButton extends RadioButton {
    private String text = "0";
    private Paint paint;

    Drawable image;
    private String centerText;

    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonView, 0, 0);
        
        centerText = a.getString(R.styleable.RadioButtonView_centerText);
        if ( TextUtils.isEmpty(centerText) ) {
        	image = a.getDrawable(R.styleable.RadioButtonView_buttonImage);
        }
        
        setButtonDrawable(android.R.color.transparent);
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(DeviceTools.dip2px(context, 17.0f));
    }
    
    /**
     * Overloads TextView.setText for String arguments and stores only the label drawn beside the
     * image; it does not invalidate, so the change shows on the next draw.
     */
    public void setText(String t) {
        text = t;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	

    	if ( image != null ) {
 
	        image.setState(getDrawableState());
	
	        int iHeight = image.getIntrinsicHeight();
	        int iWidth = image.getIntrinsicWidth();
	        int w = getWidth();
	        int h = getHeight();
	        float scale = 1.f;
	        
	        // Downscales only when the image exceeds half the width or the full height, e.g. a
	        // 120x120 image in a 300x100 view gets min(1.25, 0.83) = 0.83 and is drawn 100x100 at
	        // (0,0).
	        if ( iWidth > w / 2 || iHeight > h ) {
		        float sw = (float)(w / 2) / iWidth;
		        float sh = (float)(h)/ iHeight;
		        scale = Math.min(sw, sh);
	        }
	        
	        int dx = (int) ((w /3 -  iWidth * scale) * .5f + 0.5f); 
	        int dy = (int) ((h  -  iHeight * scale) * .5f + 0.5f); 
	        
	        image.setBounds(dx, dy, (int) ( dx + iWidth * scale ), (int) (dy + iHeight * scale) );
	        image.draw(canvas);
	
	        float l = paint.measureText(text);
	        Paint.FontMetrics fm = paint.getFontMetrics();
 
	        int x = (int) (w / 3 + ( w / 2 -  l) * .5f );
	        // Baseline that centers the font box vertically, e.g. h=100, top=-20 and bottom=5 give
	        // (100-25)/2+20 = 57.
	        int y = (int) ((h - fm.bottom + fm.top)*0.5f - fm.top);    
	
	        canvas.drawText(text, x, y, paint); 
    	}else if ( !TextUtils.isEmpty(centerText) ) {
    		
    		int w = getWidth();
	        int h = getHeight();
	        
	        float l = paint.measureText(centerText);
	        Paint.FontMetrics fm = paint.getFontMetrics();
 
	        int x = (int) ( ( w -  l) * .5f + .5f);
	        int y = (int) ((h - fm.bottom + fm.top)*0.5f - fm.top);    
	
	        canvas.drawText(centerText, x, y, paint); 
	        
    	}
    }
}
