/*
 * Turns each move of the pulled header into at most one crossing callback. This happens only while
 * a finger is down and the status is PREPARE. The previous and current offsets are compared with
 * the refresh line, and the matching method that a subclass implements is called to swap its hint.
 */
package com.talnodex.widget.ptrListview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 经典样式的下拉刷新: 在手指按住下拉的过程中, 头部越过刷新线(向下)时调用
 * crossRotateLineFromTopUnderTouch, 退回刷新线以上时调用 crossRotateLineFromBottomUnderTouch,
 * 子类据此切换"下拉刷新"/"松开刷新"的提示.
 */
public abstract class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        // Release animations and loading report with isUnderTouch false or another status, so the
        // hint flips only during a manual pull.
        if (!isUnderTouch || status != PTR_STATUS_PREPARE) {
            return;
        }
        int offsetToRefresh = ptrIndicator.getOffsetToRefresh();
        int currentPos = ptrIndicator.getCurrentPosY();
        int lastPos = ptrIndicator.getLastPosY();
        // Example with the line at 120: a move from 125 to 110 fires the bottom callback, and 110
        // to 125 fires the top one. A move that lands exactly on 120 fires nothing, but the next
        // move off it does, because the last position is compared with >= and <=.
        if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
            crossRotateLineFromBottomUnderTouch(frame);
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            crossRotateLineFromTopUnderTouch(frame);
        }
    }

    /** 下拉越过刷新线, 松手即刷新 */
    public abstract void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame);

    /** 回到刷新线以上, 松手不刷新 */
    public abstract void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame);
}
