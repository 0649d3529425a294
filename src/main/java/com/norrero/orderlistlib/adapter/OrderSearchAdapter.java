/*
 * Fills a grid with one CheckBox per label and makes position 0 mutually exclusive with every
 * other box. Checking position 0 unchecks the other visible boxes and makes it unclickable.
 * Checking any other box re-enables and unchecks position 0, and unchecking the last of the others
 * re-checks it. Checked labels are collected in the public order_checked list. Every change also
 * clears the selections held by the activity's sa_preOrder and sa_outBound adapters.
 */
package com.norrero.orderlistlib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.activity.AboutSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchAdapter extends BaseAdapter {

    private AboutSearchActivity context;
    private String[] buttonName;
    private GridView gridview;
    public List<String> order_checked;

    public OrderSearchAdapter(AboutSearchActivity context, String[] buttonName,
                              GridView gridview) {
        this.context = context;
        this.buttonName = buttonName;
        this.gridview = gridview;
        order_checked = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return buttonName != null ? buttonName.length : 0;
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
        // A new view is inflated on every call, with no recycling, so each CheckBox gets its own
        // listener bound to its position.
        View view = View.inflate(context, R.layout.item_gridview, null);
        CheckBox button = (CheckBox) view.findViewById(R.id.bt);
        button.setText(buttonName[position]);
        button.setOnCheckedChangeListener(new MyCheckListener(position, button));

        return view;
    }

    public class MyCheckListener implements OnCheckedChangeListener {
        private int position;
        private CheckBox button;

        public MyCheckListener(int position, CheckBox button) {
            this.position = position;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The first grid child is position 0 only while the grid is scrolled to the top, so
            // otherwise firstChild is null and left alone.
            CheckBox firstChild = gridview.getFirstVisiblePosition() == 0 ? (CheckBox) gridview.getChildAt(0) : null;
            CheckBox child;
            if (position == 0 && isChecked) {
                for (int i = 0; i < context.order_gridview.getChildCount(); i++) {
                    // Adding the first visible position to the child index maps it to an adapter
                    // position. Only on-screen boxes can be unchecked this way.
                    if (context.order_gridview.getFirstVisiblePosition() + i > 0) {
                        child = (CheckBox) context.order_gridview.getChildAt(i);
                        child.setChecked(false);
                    }
                }

                if (firstChild != null) firstChild.setClickable(false);
                // The unchecks above fire their own listeners, which remove their labels. Clearing
                // afterwards guarantees the list is empty before this box's label is added below.
                order_checked.clear();
            } else if (position > 0 && isChecked && firstChild != null) {
                firstChild.setClickable(true);
                firstChild.setChecked(false);
            }

            if (button.isChecked()) {
                order_checked.add(button.getText().toString());
            } else {
                order_checked.remove(button.getText().toString());
            }

            // Once no box other than 0 is checked, position 0 is re-checked. That re-check
            // re-enters this listener with position 0.
            if (position > 0 && order_checked.size() == 0) {
                for (int i = 0; i < context.order_gridview.getChildCount(); i++) {
                    child = (CheckBox) context.order_gridview.getChildAt(i);
                    if (context.order_gridview.getFirstVisiblePosition() + i == 0) {
                        child.setChecked(true);
                    } else {
                        child.setChecked(false);
                    }
                }
            }

            // Any change here resets the other two selection groups, so their choices never
            // coexist with this grid's.
            context.sa_preOrder.check_arr[0] = false;
            context.sa_preOrder.notifyDataSetChanged();
            context.sa_preOrder.pre_checked.clear();
            context.sa_outBound.notifyDataSetChanged();
            context.sa_outBound.outbound_checked.clear();
        }
    }
}
