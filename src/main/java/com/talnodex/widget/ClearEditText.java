/*
 * Shows a clear icon as the right compound drawable only while the field has focus and holds text,
 * and clears the text when a touch ends over that icon. Visibility is recomputed on focus changes
 * and on text changes; mHasFocus carries the focus state into onTextChanged.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 获得焦点且有内容时在右侧显示清除图标, 点图标清空内容.
 * 图标取布局里设置的右侧 drawable, 没有时用系统的清除图标.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;
    private boolean mHasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 of the compound drawables is the right one, so a right drawable set in the
        // layout becomes the clear icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is a square 1.2 times the text size, truncated to whole pixels; for example, 14
        // px text gives 16.8, so a 16 px square.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        // Starts hidden because the view has no focus yet; hiding sets the right drawable to null
        // and keeps the other three.
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked only while the icon is shown; when hidden, the right drawable is null and the
        // tap is ignored here.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The touch counts when x lies between the left edge of the right padding-plus-icon
            // area and the plain right padding. Example: width 300, total right padding 40, right
            // padding 8 gives x in (260, 292).
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                // setText("") runs onTextChanged, which hides the icon while focused; the event
                // still goes on to the EditText's normal handling.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        mHasFocus = focused;
        // Both conditions are needed: focus alone with empty text keeps the icon hidden.
        setClearIconVisible(focused && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] ds = getCompoundDrawables();
        setCompoundDrawables(ds[0], ds[1], right, ds[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 构造过程中也会调用到这里, 那时还没有图标
        if (mHasFocus && mClearDrawable != null) {
            setClearIconVisible(text.length() > 0);
        }
    }
}
