/*
 * Detects a long press from touch events passed in from a view's dispatchTouchEvent. A down event
 * schedules the listener to fire after 800 ms on the handler. An up or cancel event, or a move too
 * far from the down point, removes the pending callback.
 */
package com.talnodex.report.firstpage;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

public class ViewLongPress {

    public interface OnViewLongPressListener {
        void onLongPressed();
    }

    private Context context;

    /**
     * The no-argument Handler binds to the looper of the creating thread, so this object needs a
     * thread with a looper, normally the UI thread, where the listener then runs.
     */
    private Handler handler = new Handler();
    private int longPressMillisecond = 800;
    private OnViewLongPressListener viewLongPressListener;
    int downX, downY;
    int moveX, moveY;

    public ViewLongPress(Context context, OnViewLongPressListener listener) {
        this.viewLongPressListener = listener;
        this.context = context;
    }

    private Runnable mLongClickRunnable = new Runnable() {

        @Override
        public void run() {
            viewLongPressListener.onLongPressed();
        }
    };

    /**
     * True when the finger has moved more than 30 pixels on either axis from the down point; down
     * (100, 100) then move (120, 135) gives true because 35 exceeds 30.
     */
    private boolean moveToMuch() {
        if (Math.abs(moveX - downX) > 30 || Math.abs(moveY - downY) > 30) {
            return true;
        } else {
            return false;
        }
    }

    public void processDispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                handler.postDelayed(mLongClickRunnable, longPressMillisecond);

                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(mLongClickRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                if (moveToMuch()) {
                    handler.removeCallbacks(mLongClickRunnable);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(mLongClickRunnable);
                break;
        }
    }
}
