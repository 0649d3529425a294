/*
 * Calendar grid that measures to its full content height, records where it was first drawn, and
 * limits how far up it can be moved. onDraw takes startY once and, when a first child exists,
 * stores the row height and grid height in the application object. setY reads the row height and
 * the selected index back from that object and keeps y between startY minus row height times the
 * selected row number, and startY.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.talnodex.application.SOSApplication;

/**
 * 日历 用的是gridview
 */
public class MyGridView extends GridView {

    private float startY;
    private float currentY;

    public MyGridView(Context context) {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the default selector with a solid colour drawable.
        setSelector(new ColorDrawable(Color.parseColor("#f8f8f8")));
    }

    private boolean isDraw = false;

    @Override
    public void setY(float y) {

        int h = ((SOSApplication) getContext().getApplicationContext()).getItemH();
        int select = ((SOSApplication) getContext().getApplicationContext()).getSelect();
        // Row of the selected cell in a seven-column grid; select 16 gives row 2.
        int num = select / 7;
        // Example: with startY 300, h 80 and num 2, y is held within 140 to 300, so the grid can
        // slide up until the selected row sits where the first row began.
        if (y > startY) {
            y = startY;
        } else if (y < startY - h * num) {
            y = startY - h * num;
        }

        super.setY(y);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 重新计算GridView的高度，以在ScrollView中完整显示
         */
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // isDraw is set only once a first child exists, so the capture repeats on later draws
        // until the adapter has produced an item, and startY is read again each time.
        if (!isDraw) {
            startY = (int) getY();
            View item = getChildAt(0);
            if (item != null) {
                ((SOSApplication) getContext().getApplicationContext()).setItemH(item
                        .getMeasuredHeight());
                ((SOSApplication) getContext().getApplicationContext())
                        .setCalendarH(getMeasuredHeight());
                isDraw = true;
            }
        }

    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public float getCurrentY() {
        return currentY;
    }

    public void setCurrentY(int currentY) {
        this.currentY = currentY;
    }
}
