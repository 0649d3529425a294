package com.talnodex.widget.ptrListview;

/**
 * Tracks how far the header of a PtrFrameLayout is pulled down: the current and the previous
 * offset of the content in pixels, and the offset at which a release starts a refresh.
 */
public class PtrIndicator {

    private int mCurrentPosY = 0;
    private int mLastPosY = 0;
    private int mHeaderHeight = 0;
    private int mOffsetToRefresh = 0;

    public int getCurrentPosY() {
        return mCurrentPosY;
    }

    public int getLastPosY() {
        return mLastPosY;
    }

    void setCurrentPos(int current) {
        mLastPosY = mCurrentPosY;
        mCurrentPosY = current;
    }

    int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * The refresh line lies at the full header height, so the whole header is shown before a
     * release refreshes.
     */
    void setHeaderHeight(int height) {
        mHeaderHeight = height;
        mOffsetToRefresh = height;
    }

    int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    boolean isOverOffsetToRefresh() {
        return mCurrentPosY >= mOffsetToRefresh;
    }

    boolean isInStartPosition() {
        return mCurrentPosY == 0;
    }
}
