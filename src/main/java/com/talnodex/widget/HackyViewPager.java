/*
 * Intercepts touches like a ViewPager, but when interception throws IllegalArgumentException it
 * returns false instead of crashing.
 */
package com.talnodex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的ViewPager. 页面里的图片缩放手势会让 ViewPager 在拦截触摸时抛出
 * IllegalArgumentException(多指索引失效), 这里吞掉该异常, 当作不拦截.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Reporting no interception leaves the event with the child page.
            return false;
        }
    }
}
