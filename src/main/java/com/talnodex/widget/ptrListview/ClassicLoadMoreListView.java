/*
 * Load-more list whose footer is inflated from a layout holding a progress bar and a hint text,
 * with three states. Loading shows the bar and hides the hint; the normal and no-more states show
 * a clickable hint with different text and hide the bar. Tapping the hint switches to loading and
 * then calls the more-refresh listener if one is set. The state methods use views found in
 * initFooterView, so that method must run first.
 */
package com.talnodex.widget.ptrListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

/**
 * 上拉加载更多的ListView控件
 */
public class ClassicLoadMoreListView extends LoadMoreListView {

    public ClassicLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicLoadMoreListView(Context context) {
        super(context);
    }

    public ClassicLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private View mProgressBar;
    private TextView mHintView;

    @Override
    public View initFooterView() {
        // On any inflation error the exception is printed and null is returned as the footer.
        LinearLayout moreView = null;
        try {
            moreView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.xlistview_footer, null);
            mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
            mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
            mHintView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The footer goes to loading before the callback runs, so any state the
                    // listener sets afterwards replaces it.
                    onUIMoreRefresh_REFRESH();
                    if (mOnMoreRefreshListener != null) {
                        mOnMoreRefreshListener.onMoreRefresh();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moreView;
    }

    @Override
    public void onUIMoreRefresh_REFRESH() {
        mHintView.setText(R.string.xlistview_header_hint_loading);
        // The loading text is set, but the hint is hidden and unclickable, so taps cannot start
        // another load while the bar shows.
        mHintView.setVisibility(View.INVISIBLE);
        mHintView.setClickable(false);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIMoreRefresh_DOWN() {
        mHintView.setText(R.string.xlistview_footer_hint_normal);
        mHintView.setVisibility(View.VISIBLE);
        mHintView.setClickable(true);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIMoreRefresh_NOMORE() {
        mHintView.setText(R.string.xlistview_footer_hint_nomore);
        mHintView.setVisibility(View.VISIBLE);
        // The no-more hint stays clickable, so a tap still sends another load request.
        mHintView.setClickable(true);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

}
