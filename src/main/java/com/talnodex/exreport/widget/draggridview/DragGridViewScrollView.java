/*
 * A ScrollView whose interception of child touch events can be switched off at runtime. While
 * interception is off, touch gestures stay with the child views instead of being claimed for
 * scrolling.
 */
package com.talnodex.exreport.widget.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DragGridViewScrollView extends ScrollView {

	/**
	 * Starts as true, so the view behaves like a plain ScrollView until
	 * setInterceptTouchEvent(false) is called.
	 */
	private boolean mInterceptTouchEvent = true;
	
	public DragGridViewScrollView(Context context) {
		super(context);
	}
	
	public DragGridViewScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DragGridViewScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setInterceptTouchEvent(boolean interceptTouchEvent){
		this.mInterceptTouchEvent = interceptTouchEvent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means the scroll view never takes a gesture away from the child that is
		// receiving it.
		return mInterceptTouchEvent ? super.onInterceptTouchEvent(ev) : false;
	}
}
