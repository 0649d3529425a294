/*
 * Draws 28 labels in equal vertical slots and turns each touch's y position into a slot index.
 * mChoose holds the highlighted index, -1 for none; every touch event recomputes the index, and
 * the listener and the popup text are updated only when it changes. Up or cancel clears the
 * highlight and background and hides the popup. Every touch event is consumed.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条: "↑"(回到顶部)、A-Z 和 "#" 自上而下等分排列. 手指按下或滑过某个字母
 * 时回调 onTouchingLetterChanged, 并把该字母显示在 setTextView 给出的居中提示框里, 抬手后隐藏.
 */
public class SideBar extends View {

    private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "#" };

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * -1 never equals a valid index, so the first touched slot is always reported.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // scaledDensity makes the 12 sp text follow the user's font-size setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHeight() == 0) {
            return;
        }
        // Example: height 560 gives 20 px per slot.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            // Moves the baseline so the glyphs sit centred in the slot; ascent is negative.
            // Example: slot 20, i = 1, ascent -11, descent 3 gives y = 20 + 10 + 4 = 34.
            float y = singleHeight * i + singleHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Example: y 45 on a height of 560 gives 45/560*28 = 2.25, so index 2 ("B"). The cast
        // truncates toward zero, so a touch less than one slot above the top still maps to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mChoose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            // Returns early, so the up position never selects a letter.
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        }
        // Moving within the same slot fires nothing; positions past the bottom give indexes of 28
        // or more, which are ignored while the previous selection stays.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            mChoose = index;
            invalidate();
        }
        return true;
    }
}
