/*
 * Backs the outbound filter grid in AboutSearchActivity, where position 0 acts as "all" and
 * checked labels collect in outbound_checked. Each check change keeps the first cell and the rest
 * mutually exclusive on the activity's outbound_gridview, mapping child indices to positions
 * through the first visible position. It then resets the selections of the activity's sa_preOrder
 * and sa_order adapters. getView keeps no checked state, so every rebuilt cell starts unchecked.
 */
package com.norrero.orderlistlib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.activity.AboutSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：出货搜索的适配器
 */

public class outBoundSearchAdapter extends android.widget.BaseAdapter {

    private String[] buttonName;
    private AboutSearchActivity context;
    private GridView gridview;
    public List<String> outbound_checked;

    public outBoundSearchAdapter(AboutSearchActivity context, String[] buttonName, GridView gridview) {
        super();
        this.context = context;
        this.buttonName = buttonName;
        this.gridview = gridview;
        this.outbound_checked = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return buttonName == null ? 0 : buttonName.length;
    }

    @Override
    public Object getItem(int position) {
        return buttonName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ve = View.inflate(context, R.layout.item_gridview, null);
        CheckBox bt = (CheckBox) ve.findViewById(R.id.bt);
        bt.setText(buttonName[position]);
        bt.setOnCheckedChangeListener(new MyCheckListener(position, bt));
        return ve;
    }


    public class MyCheckListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        private CheckBox button;

        public MyCheckListener(int position, CheckBox button) {
            this.position = position;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // getChildAt indexes attached children, so child 0 is position 0 only when the grid is
            // scrolled to the top; otherwise bt is null and the first-cell adjustments are
            // skipped.
            CheckBox bt = gridview.getFirstVisiblePosition() == 0 ? (CheckBox) gridview.getChildAt(0) : null;
            if (position == 0 && isChecked) {// 当点击全部并且这个按钮被选中

                for (int i = 0; i < context.outbound_gridview.getChildCount(); i++) {
                    // Child index i maps to adapter position firstVisible + i; e.g. with position
                    // 3 first visible, child 0 is position 3 and is unchecked.
                    if (context.outbound_gridview.getFirstVisiblePosition() + i > 0) {
                        CheckBox bt1 = (CheckBox) context.outbound_gridview.getChildAt(i);
                        bt1.setChecked(false);
                    }
                }
                if (bt != null) bt.setClickable(false);
                outbound_checked.clear();
            } else if (position > 0 && isChecked && bt != null) {// 点击其余非全部的选项
                bt.setClickable(true);
                // Unchecking the first cell re-enters this listener with position 0 and isChecked
                // false, which removes its label and resets the other adapters again.
                bt.setChecked(false);
            }

            // 往集合中添加选项
            if (button.isChecked()) {
                outbound_checked.add(button.getText().toString());
            } else {
                outbound_checked.remove(button.getText().toString());
            }

            // 处理点击非全部后集合长度为0的情况下

            if (position > 0 && outbound_checked.size() == 0) {

                // When the last other option is unchecked, the cell at position 0 is re-checked if
                // it is attached, and the rest are unchecked.
                for (int i = 0; i < context.outbound_gridview.getChildCount(); i++) {
                    CheckBox bt1 = (CheckBox) context.outbound_gridview.getChildAt(i);

                    if (context.outbound_gridview.getFirstVisiblePosition() + i == 0) {
                        bt1.setChecked(true);
                    } else {
                        bt1.setChecked(false);
                    }
                }

            }

            // 数据刷新
            context.sa_preOrder.check_arr[0] = false;
            context.sa_preOrder.notifyDataSetChanged();
            context.sa_preOrder.pre_checked.clear();

            context.sa_order.notifyDataSetChanged();
            context.sa_order.order_checked.clear();

        }

    }

}
