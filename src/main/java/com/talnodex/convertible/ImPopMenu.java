/*
 * Shows a horizontal pop-up bar of text buttons just above an anchor view. Callers register one
 * listener per button text with addMenuItem, then call Show with the anchor, an item position and
 * the texts to display. Show builds the bar through createView, measures it and places it on
 * screen. A tap runs the matching listener with that position and closes the bar. The PopupWindow
 * and its content view are kept in fields that the dismiss listener clears, so dismiss does
 * nothing before the first Show or after the bar has closed.
 */
package com.talnodex.convertible;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：
 * （模仿QQ的弹出框的样式）
 */
public class ImPopMenu {
    private LayoutInflater inflater;
    private View view;
    private Context mContext;
    private PopupWindow popMenu;
    /**
     * Keyed by the button text itself. Adding the same text twice keeps only the later listener,
     * and a text passed to Show with no registered listener gets a button that does nothing.
     */
    private HashMap<String, OnMenuClickListener> menuItemMap;
    int position;

    /*
     * 创建ImPopMenu
     */
    public ImPopMenu(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
        this.mContext = context;
        this.menuItemMap = new HashMap<String, OnMenuClickListener>();
    }

    /*
    1、添加菜单选项
    2、OnMenuClickListener 实现的监听器
     */
    public void addMenuItem(String itemText, OnMenuClickListener menuItemClick) {
        menuItemMap.put(itemText, menuItemClick);
    }

    /**
     * Puts a "|" separator entry between every two texts, so ["A","B"] becomes ["A","|","B"] with
     * listSize 3. Separators are looked up in menuItemMap like any other text, and pos is captured
     * for every click.
     */
    private void createView(ArrayList<String> arrMenu,final int pos) {
        LinearLayout ll_menu = new LinearLayout(mContext);
        ArrayList<String> arrayList = new ArrayList<String>();
        final int size = arrMenu.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                arrayList.add("|");
            }
            arrayList.add(arrMenu.get(i));
        }

        int listSize = arrayList.size();
        for (int i = 0; i < listSize; i++) {
            final String menuText = arrayList.get(i);
            View localView = this.inflater.inflate(R.layout.im_popmenu_item, null);
            Button btn_menu = (Button) localView.findViewById(R.id.menu_item_button);
            ImageView line = (ImageView) localView.findViewById(R.id.menu_item_iv);
            btn_menu.setText(menuText);
            // 设置背景
            btn_menu.setBackgroundResource(R.drawable.btn_mid);
            // A single entry gets the delete-style right background and shows its line image.
            // Otherwise the first entry is left-rounded and the last right-rounded. The entry at
            // listSize/2 shows its line image; with three entries that is index 1, the separator.
            // Every other entry keeps btn_mid.
            if (listSize == 1) {
                btn_menu.setBackgroundResource(R.drawable.btn_right_delete);
                line.setVisibility(View.VISIBLE);
            } else {
                if (i == 0) {
                    btn_menu.setBackgroundResource(R.drawable.btn_left);
                } else if (i == listSize - 1) {
                    btn_menu.setBackgroundResource(R.drawable.btn_right);
                } else if (i == listSize / 2) {
                    line.setVisibility(View.VISIBLE);
                }
            }

            final OnMenuClickListener listener = menuItemMap.get(menuText);
            if (listener!=null) {
                btn_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(pos);
                        // Closing after the callback fires the dismiss listener below, which drops
                        // this window and its view.
                        dismiss();
                    }
                });
            }
            ll_menu.addView(localView);
        }

        this.popMenu = new PopupWindow(ll_menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The transparent background is set together with outside-touchable so that a touch
        // outside the bar closes it.
        this.popMenu.setBackgroundDrawable(new ColorDrawable(0));
        this.popMenu.setOutsideTouchable(true);
        this.popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing both fields makes dismiss() a no-op until the next Show, which always
                // builds a fresh window.
                popMenu = null;
                view = null;
            }
        });
        this.view = ll_menu;
    }

    public void Show(View v, int pos, ArrayList<String> arrMenu) {
        position = pos;
        // 获取View的位置坐标
        int[] arrayOfInt = new int[2];
        v.getLocationInWindow(arrayOfInt);
        int y = arrayOfInt[1];
        // 创建window
        createView(arrMenu,pos);
        this.view.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int mWidth = view.getMeasuredWidth();
        int mHeight = view.getMeasuredHeight();
        // 设置popwindow显示的位置
        int y_pos;
        // Keeps the bar below the status bar. With the anchor at y 120, a 100 px menu and a 50 px
        // status bar, 20 is under 50, so y_pos becomes 50. With the anchor at y 300, y_pos is 300
        // - 100 + 2 = 202, overlapping the anchor top by 2 px.
        if (y - mHeight < Config.HEIGHT_STATUSBAR) {
            y_pos = Config.HEIGHT_STATUSBAR;
        } else {
            y_pos = y - mHeight + 2;
        }
        // For example, an anchor at x 0 that is 400 px wide and a menu 200 px wide give x_pos 100.
        int x_pos = arrayOfInt[0] + v.getWidth() / 2 - mWidth / 2;
        popMenu.showAtLocation(v, Gravity.NO_GRAVITY, x_pos, y_pos);
    }

    // 设置菜单隐藏
    public void dismiss() {
        // popMenu is null before the first Show and after a dismissal.
        if (this.popMenu != null) {
            this.popMenu.dismiss();
        }
    }

    /*
     * 菜单单击事件的监听器
     */
    public interface OnMenuClickListener {
        void onClick(int pos);
    }
}
