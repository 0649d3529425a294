/*
 * Shows a title-less dialog from a layout resource, wires the given button ids to one click
 * listener, and can close itself after a countdown. show(int) stores a seconds count in index and
 * starts a Timer that posts a message to mHandler every second, after a one-second delay, and then
 * decrements index. The handler cancels the dialog and the timer once index is zero or below. A
 * timer is created only when none exists, so a second show(int) during a countdown only resets
 * index.
 */
package com.talnodex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用对话框类
 */
public class MyDialog extends Dialog implements OnClickListener {

    private int mId;
    /**
     * Ids of views inside the layout that get this dialog as click listener; null means no buttons
     * are wired.
     */
    private int[] mBtnId;
    private MyDialogListener mListener;
    /**
     * Seconds left in the auto-close countdown; show(int) sets it, the timer task decrements it,
     * and the handler clamps it to 0.
     */
    private int index;
    private Timer mTimer;
    private final int HANDLER_NUM = 0x00;

    public interface MyDialogListener {
        public void onDialogClickListener(View v);
    }

    /**
     * A Handler built with no arguments is bound to the creating thread's looper, so cancel() and
     * isShowing() run there and not on the Timer thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case HANDLER_NUM:
                if (index <= 0) {
                    index = 0;
                    // Cancels only while still showing, so a dialog already closed by a button is
                    // not cancelled again.
                    if (isShowing()) {
                        cancel();
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                        // allow the next show(int) to start a new countdown
                        mTimer = null;
                    }
                }
                break;

            default:
                break;
            }

        }
    };

    public MyDialog(Context context, int id) {
        super(context);
        this.mId = id;
    }

    public MyDialog(Context context, int id, int[] btnId) {
        super(context);
        this.mId = id;
        this.mBtnId = btnId;
    }

    public MyDialog(Context context, int id, int[] btnId, int themId) {
        super(context, themId);
        this.mId = id;
        this.mBtnId = btnId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mId);
        // The null test is part of the loop condition, so a dialog built without button ids wires
        // nothing.
        for (int i = 0; mBtnId != null && i < mBtnId.length; i++) {
            findViewById(mBtnId[i]).setOnClickListener(this);
        }
    }

    public void setListener(MyDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * 根据传回的时间参数来控制对话框的显示时间单位为s默认为1s刷新一次
     * */
    public void show(int s) {
        super.show();
        // index is set after super.show(), and an existing timer keeps running, so a repeat call
        // restarts the count from s.
        index = s;
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mHandler.sendEmptyMessage(HANDLER_NUM);
                    index--;
                }
            }, 1000, 1000);
        }
    }

    public void setAnim(int id) {
        getWindow().setWindowAnimations(id);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the clicked view and tells the buttons apart by its id; it must be set
        // before any button is clicked.
        mListener.onDialogClickListener(v);
    }
}
