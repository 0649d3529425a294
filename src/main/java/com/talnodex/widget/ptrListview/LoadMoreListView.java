/*
 * Adds a subclass-built footer to the list, wrapped in a FrameLayout that is attached once before
 * the first adapter is set. Subclasses supply the footer view and the code for its three displays,
 * and the public methods map loading events onto them: enabling or stopLoadMore shows the can-load
 * display, stopNoMore shows the no-more display. The footer view starts hidden, and each touch
 * move is reported to the listener.
 */
package com.talnodex.widget.ptrListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 底部带"加载更多"的ListView. 底部视图由子类的 initFooterView() 给出, 其三种显示状态
 * (加载中/可加载/没有更多)由 onUIMoreRefresh_REFRESH/DOWN/NOMORE 切换; 子类在用户请求
 * 加载时调用 mOnMoreRefreshListener.onMoreRefresh().
 */
public abstract class LoadMoreListView extends ListView {

    /**
     * Protected so subclasses can call onMoreRefresh when the user asks for the next page.
     */
    protected OnMoreRefreshListener mOnMoreRefreshListener;

    /** 包住子类底部视图的容器; 关闭加载更多时只隐藏里面的视图, 容器本身留在列表里 */
    private FrameLayout mFooterContainer;
    private View mFooterView;
    /**
     * Makes only the first setAdapter call attach the container; later adapters reuse it.
     */
    private boolean mFooterAdded = false;

    public LoadMoreListView(Context context) {
        super(context);
        // initFooterView runs before the subclass constructor body and field initializers, so it
        // must not rely on them.
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    public interface OnMoreRefreshListener {
        /** 用户请求加载下一页 */
        void onMoreRefresh();

        /** 用户拖动了列表 */
        void onListViewScrolled();
    }

    /** 创建底部视图, 构造时调用一次 */
    public abstract View initFooterView();

    /** 显示加载中 */
    public abstract void onUIMoreRefresh_REFRESH();

    /** 显示可以加载更多 */
    public abstract void onUIMoreRefresh_DOWN();

    /** 显示没有更多数据 */
    public abstract void onUIMoreRefresh_NOMORE();

    private void initFooter(Context context) {
        mFooterContainer = new FrameLayout(context);
        mFooterView = initFooterView();
        if (mFooterView != null) {
            mFooterContainer.addView(mFooterView);
            // Hidden until setPullLoadEnable(true) or setFooterVisible.
            mFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部视图要在设置适配器之前加入
        if (!mFooterAdded) {
            // Passing false makes the footer row not selectable as a list item.
            addFooterView(mFooterContainer, null, false);
            mFooterAdded = true;
        }
        super.setAdapter(adapter);
    }

    public void setOnMoreRefreshListener(OnMoreRefreshListener listener) {
        mOnMoreRefreshListener = listener;
    }

    /** 打开时显示"加载更多", 关闭时隐藏底部视图 */
    public void setPullLoadEnable(boolean enable) {
        if (mFooterView == null) {
            // Without a footer view, this does nothing.
            return;
        }
        if (enable) {
            mFooterView.setVisibility(View.VISIBLE);
            onUIMoreRefresh_DOWN();
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the footer without changing which display it holds.
     */
    public void setFooterVisible() {
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    /** 一页加载结束, 可以继续加载 */
    public void stopLoadMore() {
        if (mFooterView != null) {
            // Changes only the display; a hidden footer stays hidden.
            onUIMoreRefresh_DOWN();
        }
    }

    /** 一页加载结束, 没有更多数据 */
    public void stopNoMore() {
        if (mFooterView != null) {
            onUIMoreRefresh_NOMORE();
        }
    }

    public void setHasMore(boolean hasMore) {
        // true maps to the can-load display, false to the no-more display.
        if (hasMore) {
            stopLoadMore();
        } else {
            stopNoMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fires on every move event while a listener is set, not once per drag; the list still
        // handles the event normally.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mOnMoreRefreshListener != null) {
            mOnMoreRefreshListener.onListViewScrolled();
        }
        return super.onTouchEvent(ev);
    }
}
