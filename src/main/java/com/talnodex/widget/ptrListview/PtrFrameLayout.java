/*
 * Lays the header out above the content and shifts both by the offset held in the shared
 * PtrIndicator; every move goes through movePos. dispatchTouchEvent turns vertical drags into
 * movePos calls once the content cannot scroll further up. When the finger lifts, onRelease picks
 * the target offset, and smoothMoveTo animates to it with a Scroller stepped by mScrollRunnable,
 * which again calls movePos. Status runs INIT, PREPARE (header leaving 0), LOADING (refresh
 * started), COMPLETE (refreshComplete called), then back to INIT once the offset is 0; each change
 * is reported through the abstract onUI methods.
 */
package com.talnodex.widget.ptrListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

/**
 * 下拉刷新容器: 顶部是 initHeaderView() 给出的头部视图, 其下是布局里的第一个子视图(内容).
 * 内容滚到顶部后继续下拉会把头部拉出来; 拉过头部高度再松手就开始刷新, 回调
 * OnPtrRefreshListener.onRefreshBegin, 数据回来后调用 refreshComplete()/stopRefresh() 收起头部.
 * 状态变化通过 onUIReset/onUIRefreshPrepare/onUIRefreshBegin/onUIRefreshComplete/onUIPositionChange
 * 通知子类更新头部的显示.
 */
public abstract class PtrFrameLayout extends ViewGroup {

    /**
     * Status values held in mStatus; only startOnRefresh, refreshComplete, movePos, performRefresh
     * and tryToNotifyReset assign it.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /** 手指移动距离与头部移动距离之比 */
    private static final float RESISTANCE = 1.7f;
    /**
     * Durations in milliseconds for Scroller.startScroll: the shorter one moves the header to its
     * full height for loading, the longer one closes it to 0.
     */
    private static final int DURATION_TO_CLOSE = 200;
    private static final int DURATION_TO_CLOSE_HEADER = 500;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private OnPtrRefreshListener mRefreshListener;
    private boolean mPullRefreshEnable = true;
    private boolean mKeepHeaderWhenRefresh = true;
    /**
     * Read by movePos: when true, crossing the refresh line while still touching starts loading
     * without waiting for the release.
     */
    private boolean mPullToRefresh = false;

    private int mTouchSlop;
    private float mDownX, mDownY, mLastY;
    private boolean mIsUnderTouch = false;
    private boolean mIsBeingDragged = false;
    /**
     * Makes sendCancelEvent send at most one cancel to the children per gesture; each ACTION_DOWN
     * resets it.
     */
    private boolean mHasSendCancelEvent = false;
    private Scroller mScroller;
    /**
     * The Scroller runs from 0 to the distance, so the runnable passes movePos only the step since
     * its last frame; smoothMoveTo resets this to 0.
     */
    private int mLastScrollerY;
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: closing from 150 to 0 scrolls 0 to -150; frames at -40 and -90 call
            // movePos(-40) and then movePos(-50), so steps never drift and the clamp at 0 in
            // movePos still applies.
            boolean running = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            movePos(y - mLastScrollerY);
            mLastScrollerY = y;
            // The final frame calls onScrollFinish, so a close that reaches 0 resets the status.
            if (running && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                onScrollFinish();
            }
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The slop decides when a move starts to count as a vertical drag in dispatchTouchEvent.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        // The header is added here, before any inflated children, and findContent skips it by
        // identity when it looks for the content.
        mHeaderView = initHeaderView();
        if (mHeaderView != null) {
            addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /** 刷新回调 */
    public interface OnPtrRefreshListener {
        void onRefreshBegin(PtrFrameLayout frame);
    }

    /** 创建头部视图, 在构造时调用一次 */
    public abstract View initHeaderView();

    /** 头部回到顶部, 一次刷新结束 */
    public abstract void onUIReset(PtrFrameLayout frame);

    /** 头部开始被拉出 */
    public abstract void onUIRefreshPrepare(PtrFrameLayout frame);

    /** 开始刷新 */
    public abstract void onUIRefreshBegin(PtrFrameLayout frame);

    /** 刷新完成, 头部开始收起 */
    public abstract void onUIRefreshComplete(PtrFrameLayout frame);

    /** 头部位置变化 */
    public abstract void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch,
            byte status, PtrIndicator ptrIndicator);

    public void setOnRefreshListener(OnPtrRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** 为 false 时不响应下拉 */
    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    /** 刷新过程中是否让头部停留在可见位置 */
    public void setKeepHeaderWhenRefresh(boolean keep) {
        mKeepHeaderWhenRefresh = keep;
    }

    /** 为 true 时拉过刷新线即开始刷新, 不必等松手 */
    public boolean isPullToRefresh() {
        return mPullToRefresh;
    }

    /** 不经下拉直接开始一次刷新 */
    public void startOnRefresh() {
        // Ignored unless idle, so a running or completing refresh is not restarted.
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mStatus = PTR_STATUS_PREPARE;
        onUIRefreshPrepare(this);
        // performRefresh requires PREPARE, which is why the status is set first; with
        // mKeepHeaderWhenRefresh false the header is not moved at all.
        performRefresh();
        if (mKeepHeaderWhenRefresh) {
            smoothMoveTo(mPtrIndicator.getHeaderHeight(), DURATION_TO_CLOSE);
        }
    }

    /** 刷新结束, 收起头部 */
    public void refreshComplete() {
        // Only a LOADING refresh becomes COMPLETE, but a call in any status still tries to close
        // the header.
        if (mStatus == PTR_STATUS_LOADING) {
            mStatus = PTR_STATUS_COMPLETE;
            onUIRefreshComplete(this);
        }
        // While a finger is down the header stays put; on release, onRelease closes it to 0
        // because the status is no longer LOADING.
        if (!mIsUnderTouch) {
            // At 0 no animation would run, so the reset to INIT is made directly.
            if (mPtrIndicator.isInStartPosition()) {
                tryToNotifyReset();
            } else {
                smoothMoveTo(0, DURATION_TO_CLOSE_HEADER);
            }
        }
    }

    public void stopRefresh() {
        refreshComplete();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private void findContent() {
        // Keeps the content found earlier while it is still attached here; otherwise it takes the
        // first child that is not the header, or null when there is none.
        if (mContent != null && mContent.getParent() == this) {
            return;
        }
        mContent = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                mContent = child;
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findContent();
        if (mHeaderView != null) {
            // An UNSPECIFIED height lets the header take its natural height, which setHeaderHeight
            // also makes the refresh line.
            measureChild(mHeaderView, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight());
        }
        if (mContent != null) {
            int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // The content exactly fills the padded area, clamped at 0, whatever its own layout
            // params ask for.
            mContent.measure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header's bottom is placed at the content's top, both pushed down by the current
        // offset, so a relayout keeps the position that movePos produced with offsetTopAndBottom.
        // Example: a 120-pixel header, offset 50 and top padding 0 give a header at -70..50 and
        // content from 50.
        int offset = mPtrIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeaderView != null) {
            int headerTop = top + offset - mHeaderView.getMeasuredHeight();
            mHeaderView.layout(left, headerTop, left + mHeaderView.getMeasuredWidth(),
                    headerTop + mHeaderView.getMeasuredHeight());
        }
        if (mContent != null) {
            mContent.layout(left, top + offset, left + mContent.getMeasuredWidth(),
                    top + offset + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When the view is disabled or pulling is off, or either view is missing, touches go
        // straight to the children.
        if (!isEnabled() || !mPullRefreshEnable || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops a running animation, so the finger takes over from the current
            // offset.
            mIsUnderTouch = true;
            mIsBeingDragged = false;
            mHasSendCancelEvent = false;
            mDownX = e.getX();
            mDownY = e.getY();
            mLastY = mDownY;
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
                removeCallbacks(mScrollRunnable);
            }
            // DOWN also reaches the children, and it is consumed so that the later moves of the
            // gesture arrive here.
            super.dispatchTouchEvent(e);
            return true;

        case MotionEvent.ACTION_MOVE: {
            float y = e.getY();
            float dy = y - mLastY;
            if (!mIsBeingDragged) {
                float totalY = y - mDownY;
                float totalX = e.getX() - mDownX;
                // Until a drag starts, moves shorter than the slop, or more horizontal than
                // vertical, go to the children. mLastY is not updated then, so the first drag step
                // is measured from the down point.
                if (Math.abs(totalY) < mTouchSlop || Math.abs(totalX) > Math.abs(totalY)) {
                    return super.dispatchTouchEvent(e);
                }
            }
            boolean moveDown = dy > 0;
            boolean canMoveUp = !mPtrIndicator.isInStartPosition();
            // A pull down is taken only when the content is at its top. A push up is taken while
            // the header is out, so the header closes before the list scrolls.
            if ((moveDown && !canChildScrollUp()) || (!moveDown && canMoveUp)) {
                mIsBeingDragged = true;
                mLastY = y;
                // The finger step is divided by the resistance and truncated toward zero: 17
                // pixels of finger travel move the header 10.
                movePos((int) (dy / RESISTANCE));
                // The children get one cancel so that a press or scroll they began ends; later
                // drag moves are consumed here.
                sendCancelEvent(e);
                return true;
            }
            mLastY = y;
            return super.dispatchTouchEvent(e);
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsUnderTouch = false;
            // A release with the header out decides between refresh and close. The UP of a drag is
            // consumed rather than passed on, because the children already had their cancel.
            if (!mPtrIndicator.isInStartPosition()) {
                onRelease();
                if (mIsBeingDragged) {
                    sendCancelEvent(e);
                    return true;
                }
            }
            return super.dispatchTouchEvent(e);

        default:
            return super.dispatchTouchEvent(e);
        }
    }

    private boolean canChildScrollUp() {
        if (mContent instanceof AbsListView) {
            AbsListView list = (AbsListView) mContent;
            // A list can scroll up when its first shown item is not item 0 or that item's top sits
            // above the top padding; an empty list counts as being at the top.
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        // Other views rely on canScrollVertically(-1) or a positive scrollY.
        return mContent.canScrollVertically(-1) || mContent.getScrollY() > 0;
    }

    /** 头部下拉时让内容放弃已开始的点击或滚动 */
    private void sendCancelEvent(MotionEvent e) {
        if (mHasSendCancelEvent) {
            return;
        }
        mHasSendCancelEvent = true;
        // The cancel is a copy of the current event with its action changed. It is dispatched
        // through the superclass so this class's own handling is bypassed, and then recycled.
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void movePos(int delta) {
        // The target is clamped at 0, so the content never rises above its rest place; a step that
        // changes nothing returns before any callback.
        int to = mPtrIndicator.getCurrentPosY() + delta;
        if (to < 0) {
            to = 0;
        }
        int change = to - mPtrIndicator.getCurrentPosY();
        if (change == 0) {
            return;
        }
        mPtrIndicator.setCurrentPos(to);

        // PREPARE starts only when the header leaves 0 from INIT, so a pull during COMPLETE stays
        // COMPLETE.
        if (mStatus == PTR_STATUS_INIT && mPtrIndicator.getLastPosY() == 0 && to > 0) {
            mStatus = PTR_STATUS_PREPARE;
            onUIRefreshPrepare(this);
        }
        // Reaching 0 returns PREPARE or COMPLETE to INIT; LOADING is kept, so a loading header
        // pushed up to 0 still loads.
        if (to == 0) {
            tryToNotifyReset();
        }
        if (mStatus == PTR_STATUS_PREPARE && mIsUnderTouch && mPullToRefresh
                && mPtrIndicator.isOverOffsetToRefresh()) {
            performRefresh();
        }

        // The views are shifted by the delta without a relayout; onLayout rebuilds the same
        // positions from the indicator.
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(change);
        }
        if (mContent != null) {
            mContent.offsetTopAndBottom(change);
        }
        invalidate();
        // The subclass sees the status after this step's changes, along with the indicator's last
        // and current offsets.
        onUIPositionChange(this, mIsUnderTouch, mStatus, mPtrIndicator);
    }

    private void onRelease() {
        // A release from PREPARE at or past the line (the header height) starts loading. Example
        // with a 120-pixel header: released at 130, it settles at 120 while loading; released at
        // 90, it closes to 0.
        if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            performRefresh();
        }
        if (mStatus == PTR_STATUS_LOADING && mKeepHeaderWhenRefresh) {
            smoothMoveTo(mPtrIndicator.getHeaderHeight(), DURATION_TO_CLOSE);
        } else {
            smoothMoveTo(0, DURATION_TO_CLOSE_HEADER);
        }
    }

    private void performRefresh() {
        // Only PREPARE starts a refresh, so the listener fires once per refresh even when
        // pull-to-refresh and the release both try.
        if (mStatus != PTR_STATUS_PREPARE) {
            return;
        }
        mStatus = PTR_STATUS_LOADING;
        onUIRefreshBegin(this);
        if (mRefreshListener != null) {
            mRefreshListener.onRefreshBegin(this);
        }
    }

    private void tryToNotifyReset() {
        // INIT and LOADING are left alone, and the reset happens only at offset 0.
        if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE)
                && mPtrIndicator.isInStartPosition()) {
            mStatus = PTR_STATUS_INIT;
            onUIReset(this);
        }
    }

    private void smoothMoveTo(int to, int duration) {
        // The distance is relative to the current offset; at 0 the finish handling runs at once,
        // so the reset still happens.
        int distance = to - mPtrIndicator.getCurrentPosY();
        removeCallbacks(mScrollRunnable);
        if (distance == 0) {
            onScrollFinish();
            return;
        }
        mLastScrollerY = 0;
        mScroller.forceFinished(true);
        // The Scroller runs on y from 0 to the distance, and the runnable turns it into movePos
        // steps.
        mScroller.startScroll(0, 0, 0, distance, duration);
        postOnAnimation(mScrollRunnable);
    }

    private void onScrollFinish() {
        if (mPtrIndicator.isInStartPosition()) {
            tryToNotifyReset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending animation frames so that none run after detach.
        removeCallbacks(mScrollRunnable);
    }
}
