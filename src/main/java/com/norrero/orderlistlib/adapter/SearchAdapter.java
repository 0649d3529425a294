/*
 * Drives a grid of checkboxes where position 0 is the default choice and the others can be
 * combined. checked holds the state getView draws, and mChecked holds the labels of checked
 * options other than position 0. The click listener updates both, then calls notifyDataSetChanged
 * so the grid redraws from checked.
 */
package com.norrero.orderlistlib.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norrero.orderlistlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：搜索界面适配器
 */

public class SearchAdapter extends android.widget.BaseAdapter {
    public List<String> mChecked;
    private Activity context;
    private String[] buttonName;
    public boolean[] checked;

    public SearchAdapter(Activity context, String[] buttonName) {
        super();
        this.context = context;
        this.buttonName = buttonName;
        this.mChecked = new ArrayList<>();
        // Sized from buttonName, so the constructor needs a non-null array even though getCount
        // tolerates null.
        this.checked = new boolean[buttonName.length];
        initAttr();
    }

    /**
     * Resets to the default: only position 0 checked.
     */
    private void initAttr() {
        for (int i = 0; i < buttonName.length; i++) {
            if (i == 0) {
                checked[i] = true;

            } else {
                checked[i] = false;
            }

        }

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
        View v = View.inflate(context, R.layout.item_gridview, null);
        CheckBox gv_item_button = (CheckBox) v.findViewById(R.id.bt);
        gv_item_button.setText(buttonName[position]);
        gv_item_button.setChecked(checked[position]);
        // A click listener rather than a check-change listener, so setChecked during binding does
        // not trigger it; the box has already toggled by the time onClick runs.
        gv_item_button.setOnClickListener(new MyClickListener(position));
        return v;
    }

    private class MyClickListener implements View.OnClickListener {

        private int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            CheckBox btn = (CheckBox) v;
            checked[position] = btn.isChecked();
            if (btn.isChecked()) {
                mChecked.add(buttonName[position]);
            } else {
                mChecked.remove(buttonName[position]);
            }
            if (btn.isChecked() && position == 0) {
                mChecked.clear();
                initAttr();
                SearchAdapter.this.notifyDataSetChanged();
            } else if (btn.isChecked() && position > 0) {
                checked[0] = false;
                SearchAdapter.this.notifyDataSetChanged();

            } else if (mChecked.size() == 0 || mChecked == null) {
                mChecked.clear();
                initAttr();
                SearchAdapter.this.notifyDataSetChanged();
            }
        }

    }
}
