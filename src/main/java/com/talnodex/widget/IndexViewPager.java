/*
 * Pages only when swiping has been enabled, and can hand vertical drags to a listener first.
 * onInterceptTouchEvent records the down point; once a move passes the touch slop and is more
 * vertical than horizontal, it asks the listener, and if the listener takes it, mVerticalHandled
 * is set and onTouchEvent swallows the rest of that gesture until up or cancel. With no listener,
 * only the swipe switch decides whether the pager intercepts or handles touches.
 */
package com.talnodex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 主界面/客户详情的ViewPager. 默认不能左右滑动翻页(只由底部标签切换), setScanScroll(true)
 * 后才能滑动. 设置了 IViewPagerScrollListener 时, 竖直方向的拖动会先交给它: 上拖调用
 * scrollToUp, 下拖调用 scrollToDown, 返回 false 表示它已处理(播放了动画), 这次拖动就被
 * 本视图吃掉, 不再传给页面.
 */
public class IndexViewPager extends ViewPager {

    private boolean mCanScroll = false;
    private IViewPagerScrollListener mIViewPagerScrollListener;
    /**
     * System touch slop in pixels: how far a finger must move before the movement counts as a
     * drag.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Set when the listener takes a drag and cleared only on that gesture's up or cancel in
     * onTouchEvent; shared by intercept and touch handling.
     */
    private boolean mVerticalHandled;

    public IndexViewPager(Context context) {
        this(context, null);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface IViewPagerScrollListener {
        /** 内容上拖; 返回 false 表示已处理 */
        boolean scrollToUp();

        /** 内容下拖; 返回 false 表示已处理 */
        boolean scrollToDown();
    }

    public void setScanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setmIViewPagerScrollListener(IViewPagerScrollListener listener) {
        mIViewPagerScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIViewPagerScrollListener != null) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mVerticalHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The listener is asked on each qualifying move until it returns false. Example:
                // slop 16, dx 5, dy -30 gives scrollToUp.
                if (!mVerticalHandled && Math.abs(dy) > mTouchSlop
                        && Math.abs(dy) > Math.abs(dx)) {
                    boolean passOn = dy < 0 ? mIViewPagerScrollListener.scrollToUp()
                            : mIViewPagerScrollListener.scrollToDown();
                    if (!passOn) {
                        mVerticalHandled = true;
                        // Returning true takes the gesture from the child page; its later events
                        // arrive in onTouchEvent.
                        return true;
                    }
                }
                break;
            default:
                break;
            }
        }
        // When swiping is off, the super call is skipped entirely and nothing is intercepted, so
        // children get the events.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVerticalHandled) {
            // The gesture stays swallowed until it ends, then the flag is cleared for the next
            // one.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mVerticalHandled = false;
            }
            return true;
        }
        // With swiping off, this returns false without calling super, so the pager never changes
        // page by touch.
        return mCanScroll && super.onTouchEvent(ev);
    }
}
