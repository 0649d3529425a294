/*
 * Pull-to-refresh frame layout whose header has a hint title, a ready title and a last-refresh
 * time. Its spinner is a separate RotateLayout supplied through setRotateLayout. Each change in
 * pull position passes the indicator's current and last y to the RotateLayout so it turns with the
 * finger; prepare resets it, begin starts its animation, and stopRefresh calls toUp on it. These
 * hooks use mRotateLayout directly, so setRotateLayout must run before the first pull.
 */
package com.talnodex.widget.ptrListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;
import com.talnodex.widget.RotateLayout;

import java.util.Date;

public class PtrClassicWxFrameLayout extends PtrClassicFrameLayout {
    private RelativeLayout mHeaderContent;
    private TextView mHtvTitle;
    private TextView mHtvTitle_back;
    private LinearLayout mHtvTime_content;
    private TextView mHtvTime;

    /**
     * Supplied from outside through setRotateLayout; it is not part of the inflated header.
     */
    private RotateLayout mRotateLayout;
    private RotateAnimation mPullAnimation;
    private RotateAnimation mReverseAnimation;

    public PtrClassicWxFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicWxFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicWxFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View initHeaderView() {
        View view = null;
        try {
            view = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_header_wx, null);
            mHeaderContent = (RelativeLayout) view.findViewById(R.id.xlistview_header_content);
            mHtvTitle = (TextView) view.findViewById(R.id.xlistview_header_hint_textview);
            mHtvTitle_back = (TextView) view
                    .findViewById(R.id.xlistview_header_hint_textview_ready);
            mHtvTime_content = (LinearLayout) view.findViewById(R.id.xlistview_header_time_title);
            mHtvTime = (TextView) view.findViewById(R.id.xlistview_header_time);

            setKeepHeaderWhenRefresh(false);

            setRefreshTime();

            mPullAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mPullAnimation.setInterpolator(new LinearInterpolator());
            mPullAnimation.setDuration(250);
            mPullAnimation.setFillAfter(true);

            mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mReverseAnimation.setInterpolator(new LinearInterpolator());
            mReverseAnimation.setDuration(200);
            mReverseAnimation.setFillAfter(true);

        } catch (Exception e) {
            e.printStackTrace();
            // If the exception came after mHeaderContent was found, that content view is returned
            // instead of the full header; otherwise the result is null.
            view = mHeaderContent;
        }
        return view;
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        // The base handling runs first, and then the rotate layout gets the new and previous y of
        // the pull.
        super.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
        mRotateLayout.rotate(ptrIndicator.getCurrentPosY(), ptrIndicator.getLastPosY());
    }

    public void setRefreshBackGroundColor(int color) {
        // The argument is used as a resource id, so callers pass a drawable or colour resource,
        // not a colour value.
        mHeaderContent.setBackgroundResource(color);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Reset only hides the ready title; the pull title and the time keep their state.
        mHtvTitle_back.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mHtvTitle.setVisibility(View.VISIBLE);

        // The rotate layout is reset at the start of each pull, so turning from the previous pull
        // does not carry over.
        mRotateLayout.reset();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mHtvTitle_back.setVisibility(View.INVISIBLE);
        mHtvTitle.setVisibility(View.VISIBLE);

        mRotateLayout.rotateAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setRefreshTime();
    }

    @Override
    public void stopRefresh() {
        // The base stop runs before the rotate layout's toUp.
        super.stopRefresh();
        mRotateLayout.toUp();
    }

    @Override
    public void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        // The ready title is swapped in only in release-to-refresh mode; in pull-to-refresh mode
        // the pull title stays.
        if (!frame.isPullToRefresh()) {
            mHtvTitle.setVisibility(View.INVISIBLE);
            mHtvTitle_back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        mHtvTitle_back.setVisibility(View.INVISIBLE);
        mHtvTitle.setVisibility(View.VISIBLE);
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

    public void setRotateLayout(RotateLayout rl) {
        // Must be set before the first position change or prepare hook, since those call the
        // layout without checking it.
        mRotateLayout = rl;
    }
}
