/*
 * Passes every scroll offset to one listener and, after each touch gesture ends, tells it which
 * way the content moved, so the listener can pick a resting point and move there through
 * onSmoothScrollTo. The direction comes from the scroll offset saved on touch-down compared with
 * the offset after the up or cancel event has been handled, so it reflects how far the content
 * moved, not how far the finger moved.
 */
package com.talnodex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 日程页的滚动视图: 每次滚动把新的 scrollY 告诉监听者(onScroll); 手指抬起时按这次拖动的方向
 * 调用 onScrollTo: 向上拖(内容上移) 为 DIRECTION_BOTTOM_LIMIT, 向下拖为 DIRECTION_ABOVE_LIMIT,
 * 由监听者决定停靠位置, 再用 onSmoothScrollTo 滚过去.
 */
public class CalendarScrollView extends ScrollView {

    private static final int DIRECTION_ABOVE_LIMIT = 0;
    private static final int DIRECTION_BOTTOM_LIMIT = 1;

    private OnScrollListener mOnScrollListener;
    /**
     * Scroll offset at the last ACTION_DOWN, read on up or cancel to get the net movement of that
     * gesture.
     */
    private int mDownScrollY;

    public CalendarScrollView(Context context) {
        super(context);
    }

    public CalendarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);

        void onScrollTo(int direction);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void onSmoothScrollTo(int x, int y) {
        smoothScrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownScrollY = getScrollY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            // The scroll view handles the up or cancel first, so getScrollY below already includes
            // any scrolling done while handling this event.
            boolean handled = super.dispatchTouchEvent(ev);
            int moved = getScrollY() - mDownScrollY;
            // A gesture that leaves the offset unchanged sends no direction at all. Example: down
            // at scrollY 120 and up at 80 gives moved = -40, so DIRECTION_ABOVE_LIMIT is sent.
            if (mOnScrollListener != null && moved != 0) {
                mOnScrollListener.onScrollTo(moved > 0 ? DIRECTION_BOTTOM_LIMIT
                        : DIRECTION_ABOVE_LIMIT);
            }
            return handled;
        }
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
