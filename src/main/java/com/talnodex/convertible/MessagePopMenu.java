/*
 * Wraps a PopupWindow that holds an inflated menu with left, middle, right and delete buttons,
 * placed just above an anchor view. The constructor reads the screen size, inflates the layout,
 * wires every button and shows the left arrow image. Show stores the row position, chooses the
 * visible button group from its type argument, measures the content and places it. For type 1 it
 * then shows the arrow that matches the chosen alignment. Each click passes the stored position to
 * the listener given to setListener and dismisses the popup, so setListener has to be called
 * before the menu can be clicked.
 */
package com.talnodex.convertible;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;

public class MessagePopMenu {

    onMenuClickListener mListener;
    private int screenHeight;
    /**
     * The screen width, read once in the constructor, decides which side a narrow anchor aligns
     * to.
     */
    private int screenWidth;
    private PopupWindow popMenu;
    private View view;
    private int mWidth;
    private int mHeight;
    LinearLayout ll_mid;
    LinearLayout ll_full;
    LinearLayout ll_delete;
    ImageView iv_mid;
    ImageView iv_left;
    ImageView iv_right;
    private ImageView iv_delete;
    Button bt_mid;
    Button bt_left;
    Button bt_right;
    private Button bt_delete;
    /**
     * Show sets this, and every button callback passes it back.
     */
    int position;
    /**
     * Only the constructor assigns this field. Show uses its own type parameter instead.
     */
    private int type = 0;

    public MessagePopMenu(WindowManager wm, LayoutInflater flater, int resid) {
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();
        initUIHanlder(flater, resid);
        type = 0;
        // direct 0 shows the left arrow, so the menu starts with that arrow visible.
        updateUI(type);
    }

    public void setListener(onMenuClickListener l) {
        mListener = l;
    }

    public void Show(View parentView, int pos, int type) {
        position = pos;
        int y;
        int offsetX;
        int offsetY;
        int width;
        int height;
        int[] location;
        // direct stays 1, the middle arrow, unless a narrow anchor picks side 0 (left) or 2
        // (right).
        int direct = 1;
        width = parentView.getWidth();
        height = parentView.getHeight();
        location = new int[2];
        // getLocationInWindow gives the anchor's top-left corner relative to its window, not the
        // screen.
        parentView.getLocationInWindow(location);
        offsetX = location[0];
        offsetY = location[1];
        // For type 1, demo builds show the delete group and other builds show the full
        // three-button group. Types 2 to 5 show only the delete group. Any other type keeps the
        // visibility from the previous call.
        switch (type) {
            case 1:
                if (Config.isDemo()) {

                    ll_full.setVisibility(View.GONE);
                    ll_delete.setVisibility(View.VISIBLE);

                } else {
                    ll_full.setVisibility(View.VISIBLE);
                    ll_delete.setVisibility(View.GONE);
                    ll_mid.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                ll_full.setVisibility(View.GONE);
                ll_delete.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
        // The view is measured again because the visibility changes above alter its size.
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();
        // The popup sits 2 px down onto the anchor: offsetY 300 and mHeight 80 give y 222. offsetY
        // 100 and mHeight 80 give 20, which is pinned to HEIGHT_STATUSBAR whenever that value is
        // larger than 20.
        if (offsetY - mHeight < Config.HEIGHT_STATUSBAR)
            y = Config.HEIGHT_STATUSBAR;
        else
            y = offsetY - mHeight + 2;
        // A wider anchor centres the popup: width 400, mWidth 200, offsetX 20 give x 120. A
        // narrower anchor aligns left edges in the left half of the screen and right edges
        // otherwise. Equal widths are centred too.
        if (width >= mWidth) {
            direct = 1;
            popMenu.showAtLocation(parentView, Gravity.NO_GRAVITY, (width - mWidth) / 2
                    + offsetX, y);
        } else if (width < mWidth) {
            // With screenWidth 1080, offsetX 600, width 100 and mWidth 200, the anchor is in the
            // right half, so x is 600 - 100 = 500 and the popup's right edge lands at 700, the
            // anchor's right edge.
            if (offsetX < screenWidth / 2) {
                direct = 0;
                popMenu.showAtLocation(parentView, Gravity.NO_GRAVITY, offsetX, y);
            } else {
                direct = 2;
                popMenu.showAtLocation(parentView, Gravity.NO_GRAVITY, offsetX - (mWidth - width), y);
            }
        }
        // Arrows follow the alignment only for type 1. Other types keep whatever arrows were last
        // set.
        if (type == 1)
            updateUI(direct);
    }

    /**
     * direct 0, 1 and 2 each show exactly one arrow (left, middle, right), and any other value
     * hides all three.
     */
    private void updateUI(int direct) {
        switch (direct) {
            case 0:
                iv_left.setVisibility(View.VISIBLE);
                iv_mid.setVisibility(View.INVISIBLE);
                iv_right.setVisibility(View.INVISIBLE);
                break;
            case 1:
                iv_left.setVisibility(View.INVISIBLE);
                iv_mid.setVisibility(View.VISIBLE);
                iv_right.setVisibility(View.INVISIBLE);
                break;
            case 2:
                iv_left.setVisibility(View.INVISIBLE);
                iv_mid.setVisibility(View.INVISIBLE);
                iv_right.setVisibility(View.VISIBLE);
                break;
            default:
                iv_left.setVisibility(View.INVISIBLE);
                iv_mid.setVisibility(View.INVISIBLE);
                iv_right.setVisibility(View.INVISIBLE);
        }

    }

    private void initUIHanlder(LayoutInflater flater, int resid) {
        view = flater.inflate(resid, null);
        popMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        popMenu.setBackgroundDrawable(new ColorDrawable(0));

        // 设置点击窗口外边窗口消失
        popMenu.setOutsideTouchable(true);

        // These first sizes are replaced in Show after the group visibility is set.
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();
        ll_mid = (LinearLayout) view.findViewById(R.id.ll_popmenu_middle);
        ll_full = (LinearLayout) view.findViewById(R.id.popup_full);
        ll_delete = (LinearLayout) view.findViewById(R.id.popup_delete);
        iv_left = (ImageView) view.findViewById(R.id.iv_leftstate);
        iv_mid = (ImageView) view.findViewById(R.id.iv_midstate);
        iv_right = (ImageView) view.findViewById(R.id.iv_rightstate);
        bt_left = (Button) view.findViewById(R.id.button_left);
        bt_mid = (Button) view.findViewById(R.id.button_mid);
        bt_right = (Button) view.findViewById(R.id.button_right);
        // The arrow image looks pressed only on ACTION_DOWN, and any later action clears it.
        // Returning false lets the click listener still fire.
        bt_left.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent even) {
                if (even.getAction() == MotionEvent.ACTION_DOWN) {
                    iv_left.setPressed(true);
                } else
                    iv_left.setPressed(false);
                return false;
            }
        });
        bt_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position stored by the last Show call is reported before the popup closes.
                mListener.onLeftClick(position);
                dismiss();
            }
        });
        bt_mid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent even) {
                if (even.getAction() == MotionEvent.ACTION_DOWN) {
                    iv_mid.setPressed(true);
                } else
                    iv_mid.setPressed(false);
                return false;
            }
        });
        bt_mid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onMidClick(position);
                dismiss();
            }
        });
        bt_right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent even) {
                if (even.getAction() == MotionEvent.ACTION_DOWN) {
                    iv_right.setPressed(true);
                } else
                    iv_right.setPressed(false);
                return false;
            }
        });
        bt_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onRightClick(position);
                dismiss();
            }
        });
        // The delete group has its own arrow image, which is pressed along with bt_delete.
        iv_delete = (ImageView) view.findViewById(R.id.iv_rightstate_l);
        bt_delete = (Button) view.findViewById(R.id.button_delete);

        bt_delete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv_delete.setPressed(true);
                } else
                    iv_delete.setPressed(false);
                return false;
            }
        });

        bt_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete button reports through onRightClick, the same callback as the right
                // button, so a listener cannot tell the two apart.
                mListener.onRightClick(position);
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (popMenu != null) {
            popMenu.dismiss();
        }
    }

    /**
     * Each callback receives the position that was passed to Show.
     */
    public interface onMenuClickListener {
        void onLeftClick(int position);

        void onMidClick(int position);

        void onRightClick(int position);
    }
}
