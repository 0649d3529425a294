/*
 * Relative layout that remembers its y at first draw, never lets itself be placed below that
 * point, and reports its offset from it. Returning false from onInterceptTouchEvent leaves touch
 * gestures to its children.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ScrollRelativeLayout extends RelativeLayout {

    private boolean isDraw = false;
    private float startY;

    public ScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw run so startY is
        // captured.
        setWillNotDraw(false);
    }

    @Override
    public void setY(float y) {
        super.setY(y > startY ? startY : y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isDraw) {
            startY = (int) getY();
            isDraw = true;
            System.out.println("startY = " + startY);
        }

    }

    public int getOffY() {
        // Example: y 250 with startY 200 gives 50; any y above startY gives 0.
        return (int) ((getY() - startY) < 0 ? 0 : getY() - startY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
