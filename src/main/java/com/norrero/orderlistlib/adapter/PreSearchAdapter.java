/*
 * Backs a grid of checkbox filters in AboutSearchActivity where position 0 acts as the "all"
 * option and every other cell adds its label to pre_checked. Each listener writes its cell's flag
 * into check_arr, but getView reads that array back only for position 0. Each check change keeps
 * the first cell and the rest mutually exclusive by toggling the activity's report_gridview
 * children. It then clears the selections held by the activity's sa_order and sa_outBound
 * adapters.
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
 * 类描述：预约搜索的适配器
 */

public class PreSearchAdapter extends android.widget.BaseAdapter {

    private String[] buttonName;
    private com.norrero.orderlistlib.activity.AboutSearchActivity context;
    public GridView gridview;
    /**
     * Labels of the checked non-first cells; emptied when position 0 is checked, and also cleared
     * from outBoundSearchAdapter.
     */
    public List<String> pre_checked;
    /**
     * Shared array supplied by the caller; it needs at least getCount() entries because each
     * listener writes its own position into it.
     */
    public boolean[] check_arr;

    public PreSearchAdapter(AboutSearchActivity context, String[] buttonName, GridView gridview,boolean[] check_arr) {
        super();
        this.context = context;
        this.buttonName = buttonName;
        this.gridview = gridview;
        this.pre_checked = new ArrayList<>();
        this.check_arr = check_arr;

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
        // A new row is inflated on every call. The "all" row takes its checked state from
        // check_arr, the others from pre_checked, and it always gets a fresh listener.
        View ve = View.inflate(context, R.layout.item_gridview, null);
        CheckBox bt = (CheckBox) ve.findViewById(R.id.bt);
        bt.setText(buttonName[position]);
        bt.setChecked(position == 0 ? check_arr[0] : pre_checked.contains(buttonName[position]));
        bt.setOnCheckedChangeListener(new MyCheckListener(position, bt));
        return ve;
    }

    /**
     * Bound to one cell's position and box so the handler knows which label to add or remove.
     */
    public class MyCheckListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        private CheckBox button;

        public MyCheckListener(int position, CheckBox button) {
            this.position = position;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            check_arr[position] = isChecked;

            // Child index 0 of gridview is the first attached view, which this code treats as the
            // "all" cell.
            CheckBox bt = (CheckBox) gridview.getChildAt(0);
            if (position == 0 && isChecked) {// 当点击全部并且这个按钮被选中

                for (int i = 0; i < context.report_gridview.getCount(); i++) {
                    if (i > 0) {
                        CheckBox bt1 = (CheckBox) context.report_gridview.getChildAt(i);
                        // getChildAt returns null for positions that have no attached view,
                        // because the loop runs up to getCount() rather than the child count.
                        if (bt1 != null) {
                            bt1.setChecked(false);
                        }
                    }
                }
                // While selected, the first cell cannot be clicked, so the user cannot clear it
                // directly.
                bt.setClickable(false);
                pre_checked.clear();
            } else if (position > 0 && isChecked) {// 点击其余非全部的选项
                bt.setClickable(true);
                // Unchecking the first cell here re-enters this listener with position 0 and
                // isChecked false, which writes check_arr[0] = false and removes its label from
                // pre_checked.
                bt.setChecked(false);
            }

            // 往集合中添加选项
            if (button.isChecked()) {
                pre_checked.add(button.getText().toString());
            } else {
                pre_checked.remove(button.getText().toString());
            }

            // 处理点击非全部后集合长度为0的情况下

            if (position > 0 && pre_checked.size() == 0) {

                // When the last other option is unchecked, the first cell is re-checked; that
                // nested callback clears pre_checked and makes the first cell unclickable again.
                for (int i = 0; i < context.report_gridview.getCount(); i++) {
                    CheckBox bt1 = (CheckBox) context.report_gridview.getChildAt(i);
                    if (bt1 == null) {
                        continue;
                    }

                    if (i == 0) {
                        bt1.setChecked(true);
                    } else {
                        bt1.setChecked(false);
                    }
                }

            }

            // 数据刷新

            context.sa_order.notifyDataSetChanged();
            // notifyDataSetChanged only schedules a relayout, so the lists are already empty when
            // those grids rebuild.
            context.sa_order.order_checked.clear();
            context.sa_outBound.notifyDataSetChanged();
            context.sa_outBound.outbound_checked.clear();
        }

    }


}
