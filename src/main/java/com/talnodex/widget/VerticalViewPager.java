/*
 * Pages vertically through PagerAdapter pages: each page is laid out one view height below the
 * previous one by adapter position, and the view scrolls to mCurItem * height. populate keeps
 * mItems in step with the adapter around the current page. Touch handling starts in
 * onInterceptTouchEvent, which claims vertical drags; onTouchEvent then scrolls within bounds and,
 * on release, picks a page from fling velocity or offset and hands it to setCurrentItemInternal.
 * setCurrentItemInternal either jumps or starts a Scroller that computeScroll advances frame by
 * frame. The listener receives page positions, the selected page and scroll states, with repeated
 * states filtered out.
 */
package com.talnodex.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 上下翻页的ViewPager: 每页占满整个视图, 页面自上而下排列, 上下滑动翻页.
 * 与 ViewPager 一样由 PagerAdapter 提供页面, 当前页前后各保留 setOffscreenPageLimit 页,
 * 翻页过程通过 ViewPager.OnPageChangeListener 回调.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * Converted to pixels with the screen density in the constructor; releases faster than this
     * pick the page by direction.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp/s
    /**
     * Milliseconds for a settle over one full page height; shorter distances take proportionally
     * less.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    /**
     * Links the adapter's object to its page position, which is used for layout and for
     * destroyItem.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * Pages that currently exist; not kept sorted, so the lookups scan the whole list.
     */
    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * The last state reported; setScrollState compares against it.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * Start point of the gesture, and mLastY the y of the previous move, used for incremental
     * scrolling.
     */
    private float mDownX, mDownY, mLastY;
    private boolean mIsBeingDragged;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            // Old pages are destroyed inside a startUpdate/finishUpdate pair; removeAllViews then
            // drops any views left from the old adapter.
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
        }
        mAdapter = adapter;
        // A new adapter always starts at page 0, scrolled to the top.
        mCurItem = 0;
        scrollTo(0, 0);
        if (mAdapter != null) {
            populate();
        }
        requestLayout();
    }

    public void setOffscreenPageLimit(int limit) {
        // Values below 1 become 1, so at least one neighbour on each side is kept.
        if (limit < 1) {
            limit = 1;
        }
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            // Rebuilds only when the limit actually changes.
            populate();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /** 建立当前页前后 mOffscreenPageLimit 页, 销毁范围外的页 */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Example: count 10, limit 1: current 0 keeps 0..1, current 5 keeps 4..6. With count 0,
        // end is -1, so every page is destroyed and none is created.
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        // Walks backward so removing an entry does not skip the next one.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            // Existing pages are reused; only missing positions are instantiated, and
            // PagerAdapter.instantiateItem adds the page view to this container.
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) {
            // Tells the adapter which page is current; skipped when the current position is out of
            // range.
            mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        }
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Finds a child's page by asking the adapter whether the view belongs to each stored object;
     * callers must ensure mAdapter is non-null.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers (0 if unspecified); each page is then measured to
        // exactly the size inside the padding.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After a height change the old offset no longer lands on a page edge, so any animation is
        // stopped and the view jumps to the current page. Example: page 3, height changing from
        // 800 to 600 gives scrollY 1800.
        if (h != oldh) {
            mScroller.forceFinished(true);
            scrollTo(0, mCurItem * h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The full height, padding included, is the page spacing, so it matches the scroll
        // offsets. Example: page 2 at height 800 and top padding 0 is laid out at top 1600.
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            // Children that match no tracked page are not positioned.
            if (ii == null) {
                continue;
            }
            int top = ii.position * height + getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }

    private int getMaxScrollY() {
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        // Example: 5 pages of height 800 give 3200; no pages give 0.
        return Math.max(0, (count - 1) * getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mLastY = mDownY;
            // A touch during a settle animation catches the page: the animation stops and this
            // gesture is taken as a drag right away.
            mIsBeingDragged = !mScroller.isFinished();
            if (mIsBeingDragged) {
                mScroller.abortAnimation();
                setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = Math.abs(ev.getY() - mDownY);
            float dx = Math.abs(ev.getX() - mDownX);
            // Only moves past the slop that are more vertical than horizontal are claimed; mLastY
            // is reset so the scroll starts here instead of jumping by the slop.
            if (dy > mTouchSlop && dy > dx) {
                mIsBeingDragged = true;
                mLastY = ev.getY();
                setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        default:
            break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent instead of the child.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, touches are not consumed.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        // The tracker is created lazily for each gesture and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mScroller.abortAnimation();
            mDownY = ev.getY();
            mLastY = mDownY;
            break;
        case MotionEvent.ACTION_MOVE: {
            float y = ev.getY();
            // Covers gestures no child took, where interception never ran its drag check.
            if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
                mIsBeingDragged = true;
                setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
            }
            if (mIsBeingDragged) {
                // A finger moving up (y falling) scrolls toward later pages, bounded to [0,
                // getMaxScrollY()]. Example: scrollY 800, mLastY 300, y 250 gives 850.
                int target = getScrollY() + (int) (mLastY - y);
                target = Math.max(0, Math.min(target, getMaxScrollY()));
                scrollTo(0, target);
                pageScrolled(target);
            }
            // Updated on every move, even before dragging starts, so scrolling begins without a
            // jump.
            mLastY = y;
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (mIsBeingDragged && getHeight() > 0) {
                // Velocity in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                // current is the page whose top is at or above the view's top, and offset is how
                // far into the next page the view has moved. Example: height 800, scrollY 1000
                // gives current 1 and offset 0.25.
                int current = getScrollY() / getHeight();
                float offset = (float) (getScrollY() - current * getHeight()) / getHeight();
                int next;
                // A fast upward fling (negative velocity) goes to the next page; a fast downward
                // one returns to current. Example: scrollY 1000 with velocity +1200 settles at
                // page 1 (scrollY 800). Slow releases advance only past half a page.
                if (Math.abs(velocity) > mMinimumVelocity) {
                    next = velocity < 0 ? current + 1 : current;
                } else {
                    next = offset > 0.5f ? current + 1 : current;
                }
                // Keeps the target inside the adapter's pages.
                next = Math.max(0, Math.min(next, mAdapter.getCount() - 1));
                setCurrentItemInternal(next, true);
            }
            mIsBeingDragged = false;
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        default:
            break;
        }
        return true;
    }

    private void setCurrentItemInternal(int item, boolean smooth) {
        // Compared before updating, so onPageSelected fires only for a different page.
        boolean changed = item != mCurItem;
        mCurItem = item;
        // Pages around the target are created before scrolling so the destination exists.
        populate();
        int destY = item * getHeight();
        int dy = destY - getScrollY();
        if (smooth && dy != 0) {
            setScrollState(ViewPager.SCROLL_STATE_SETTLING);
            // Duration scales with distance: a full page takes 600 ms and half a page 300 ms; zero
            // height gives 0.
            int duration = Math.min(MAX_SETTLE_DURATION,
                    getHeight() > 0 ? Math.abs(dy) * MAX_SETTLE_DURATION / getHeight() : 0);
            mScroller.startScroll(0, getScrollY(), 0, dy, duration);
            // The invalidate leads to computeScroll, which moves the view along the scroller.
            invalidate();
        } else {
            // A jump, or a target already in place, reports the position and idle state at once.
            scrollTo(0, destY);
            pageScrolled(destY);
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
        }
        // The selection is reported when the move starts, not when the animation ends.
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position, reports it and posts another frame; idle is
        // reported on the frame where the scroller finishes.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollTo(0, y);
            pageScrolled(y);
            postInvalidate();
            if (mScroller.isFinished()) {
                setScrollState(ViewPager.SCROLL_STATE_IDLE);
            }
        }
    }

    private void pageScrolled(int scrollY) {
        if (mOnPageChangeListener == null || getHeight() == 0) {
            return;
        }
        // Example: height 800, scrollY 1000 gives position 1, fraction 0.25, 200 px.
        int position = scrollY / getHeight();
        int offsetPixels = scrollY - position * getHeight();
        mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / getHeight(),
                offsetPixels);
    }

    private void setScrollState(int state) {
        // The same state twice in a row is reported only once.
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
