/*
 * Draws a filled, anti-aliased circle in one colour, black unless setColor changes it. The circle
 * fills a square whose side is the width the parent allows.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形色块
 */
public class PieListPoint extends View{
	

	public PieListPoint(Context context) {
		this(context, null, 0);
	}
	public PieListPoint(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public PieListPoint(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		 initPaints();
	}
	
	
	private float pieRadius;
	private Paint paint;
	
	private PointF pieCenterPoint;
   
    /**
     * Called from every constructor, so paint and pieCenterPoint exist before measuring or
     * drawing.
     */
    private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		pieCenterPoint = new PointF();
	}
    public void setColor(int color)
    {
    	if(paint==null)
    		initPaints();
    	paint.setColor(color);
    	
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mViewWidth = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
        
        // Height is forced to equal the width, so the circle's diameter is the measured width. For
        // example, a width of 20 gives radius 10, centred at (10, 10).
        setMeasuredDimension(mViewWidth,mViewWidth);
        pieRadius = getMeasuredWidth() * 1.0f / 2;
		pieCenterPoint.set(pieRadius, pieRadius);
	
    }
    @Override
	protected void onDraw(Canvas canvas) {
		
		// Uses the radius and centre stored by the last onMeasure.
		canvas.drawCircle(pieCenterPoint.x,pieCenterPoint.y,pieRadius, paint);
		
	}

}
