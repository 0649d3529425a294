/*
 * Pager whose vertical position is clamped the same way as the calendar grid: setY keeps y between
 * its first-drawn position and that position minus the stored row height times the selected row.
 * startY is taken once at the first draw. The row height and selection come from the application
 * object, so the lower limit depends on values other views store there.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.talnodex.application.SOSApplication;

public class MyViewPager extends ViewPager {

    private float startY;
    private float currentY;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isDraw = false;

    @Override
    public void setY(float y) {
        
        int h = ((SOSApplication) getContext().getApplicationContext()).getItemH();
        int select = ((SOSApplication) getContext().getApplicationContext()).getSelect();
        int num = select / 7;
        // Before the first draw startY is 0, so any positive y is clamped to 0.
        if (y > startY) {
            y = startY;
        } else if (y < startY - h * num) {
            y = startY - h * num;
        }

        super.setY(y);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isDraw) {
            startY = (int) getY();
            isDraw = true;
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
