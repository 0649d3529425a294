/*
 * Pull-to-refresh frame layout with a classic header: a hint title, a ready-to-release title, a
 * last-refresh time, an arrow and a loading spinner. Each UI hook sets these views for one stage
 * of a pull. Prepare shows the arrow and the pull hint, and crossing the release line flips the
 * arrow with a rotate animation and swaps titles. Begin hides the arrow and shows the spinner,
 * complete stamps the refresh time, and reset hides the arrow, spinner and ready title.
 */
package com.talnodex.widget.ptrListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;

import java.util.Date;

public class PtrClassicDefaultFrameLayout extends PtrClassicFrameLayout {

    /**
     * Root of the header content; it is also returned as the header view if inflation fails part
     * way.
     */
    private RelativeLayout mHeaderContent;
    private TextView mHtvTitle;
    /**
     * Title shown in place of mHtvTitle once a pull passes the release line in release-to-refresh
     * mode.
     */
    private TextView mHtvTitle_back;
    private LinearLayout mHtvTime_content;
    private TextView mHtvTime;
    private ImageView mIvArrow;
    private ProgressBar mPbLoading;

    private RotateAnimation mPullAnimation;
    private RotateAnimation mReverseAnimation;

    public PtrClassicDefaultFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicDefaultFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicDefaultFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View initHeaderView() {
        View view = null;
        try {
            view = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_header, null);
            mHeaderContent = (RelativeLayout) view.findViewById(R.id.xlistview_header_content);
            mHtvTitle = (TextView) view.findViewById(R.id.xlistview_header_hint_textview);
            mHtvTitle_back = (TextView) view
                    .findViewById(R.id.xlistview_header_hint_textview_ready);
            mHtvTime_content = (LinearLayout) view.findViewById(R.id.xlistview_header_time_title);
            mHtvTime = (TextView) view.findViewById(R.id.xlistview_header_time);
            mIvArrow = (ImageView) view.findViewById(R.id.xlistview_header_arrow);
            mPbLoading = (ProgressBar) view.findViewById(R.id.xlistview_header_progressbar);

            mHtvTitle.setText("下拉刷新");
            // setRefreshTime writes to mHtvTime, so it runs only after the view lookups.
            setRefreshTime();

            // The pull arrow turns from 0 to -180 degrees about its centre in 250 ms; the reverse
            // turns back in 200 ms.
            mPullAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mPullAnimation.setInterpolator(new LinearInterpolator());
            mPullAnimation.setDuration(250);
            // fillAfter keeps the arrow at its rotated angle after the animation ends, which is
            // how it stays flipped while the finger is held.
            mPullAnimation.setFillAfter(true);
            mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mReverseAnimation.setInterpolator(new LinearInterpolator());
            mReverseAnimation.setDuration(200);
            mReverseAnimation.setFillAfter(true);
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception came after mHeaderContent was found, that content view is returned
            // instead of the full header; if it came earlier the result is null.
            view = mHeaderContent;
        }
        return view;
    }

    public void setRefreshBackGroundColor(int color) {
        // The argument is used as a resource id, so callers pass a drawable or colour resource,
        // not a colour value.
        mHeaderContent.setBackgroundResource(color);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mPbLoading.setVisibility(View.INVISIBLE);
        mIvArrow.setVisibility(View.INVISIBLE);
        mHtvTitle_back.setVisibility(View.INVISIBLE);
        // Clearing the animation drops the angle kept by fillAfter, so the next pull starts with
        // the arrow facing its original way.
        mIvArrow.clearAnimation();
        mHtvTitle.setText("刷新完成");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mIvArrow.setVisibility(View.VISIBLE);
        mPbLoading.setVisibility(View.INVISIBLE);
        // make sure the title is visible again
        mHtvTitle.setVisibility(View.VISIBLE);
        mHtvTitle.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // clean the animation effect, make sure the next animation will run correctly
        mIvArrow.clearAnimation();

        mIvArrow.setVisibility(View.INVISIBLE);
        mHtvTitle_back.setVisibility(View.INVISIBLE);

        mPbLoading.setVisibility(View.VISIBLE);
        mHtvTitle.setVisibility(View.VISIBLE);
        mHtvTitle.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The time is stamped when a refresh completes, so the header shows when the last one
        // finished.
        setRefreshTime();
        mPbLoading.setVisibility(View.INVISIBLE);
        mHtvTitle.setText("刷新完成");
    }

    @Override
    public void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        // The ready title is swapped in only in release-to-refresh mode; in pull-to-refresh mode
        // the pull title stays.
        if (!frame.isPullToRefresh()) {
            mHtvTitle.setVisibility(View.INVISIBLE);
            mHtvTitle_back.setVisibility(View.VISIBLE);
        }

        if (mIvArrow != null) {
            mIvArrow.clearAnimation();
            // The old animation is cleared first, so the flip restarts from 0 even if the reverse
            // turn was still running.
            mIvArrow.startAnimation(mPullAnimation);
        }
    }

    @Override
    public void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        mHtvTitle_back.setVisibility(View.INVISIBLE);
        mHtvTitle.setVisibility(View.VISIBLE);

        if (mIvArrow != null) {
            mIvArrow.clearAnimation();
            mIvArrow.startAnimation(mReverseAnimation);
        }
    }

    public void setRefreshTime() {
        // Formats the current time as year-month-day hours:minutes:seconds through DeviceTools.
        String date = DeviceTools.getDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
        mHtvTime.setText(date);
    }

    public void setRefreshTime(String date) {
        mHtvTime.setText(date);
    }

    public void setRefreshTimeVisibility(int visibility) {
        mHtvTime_content.setVisibility(visibility);
    }

}
