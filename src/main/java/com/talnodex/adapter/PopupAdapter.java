/*
 * Shows Area provinces as a single-choice list of RadioButtons, where index holds the checked row
 * and mprovince holds the picked province. Checking a row updates index, calls
 * notifyDataSetChanged so every visible row redraws against the new index, and records the
 * province that getSelected reads back. Row 0 starts checked, and the second constructor's
 * isVisible flag hides the arrow image on every row.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.Area;

import java.util.List;

public class PopupAdapter extends BaseAdapter {

    private Context context;
    private List<Area> list;
    /**
     * Starts at 0, matching mprovince's empty default, so row 0 counts as selected before any tap.
     */
    private int index = 0;
    private boolean isVisible;
    private String mprovince = "";

    public PopupAdapter(Context context, List<Area> list) {
        this.context = context;
        this.list = list;
    }

    public PopupAdapter(Context context, List<Area> list, boolean isVisible) {
        this.context = context;
        this.list = list;
        this.isVisible = isVisible;
    }

    public int getCount() {
        return list!=null?list.size():0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_filter, null);
            viewHolder.name_tv = (RadioButton) convertView.findViewById(R.id.name_tv);
            viewHolder.right_iv = (ImageView)convertView.findViewById(R.id.right_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Area area = list.get(position);

        final String province = area.getProvince();
        viewHolder.name_tv.setText(province);
        // The listener is replaced on each bind so it captures this row's position and province.
        // It is attached before the setChecked calls below, so those calls can fire it; a true
        // state is set only where position equals index, and a false one is ignored, so they never
        // change the selection.
        viewHolder.name_tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the row that is already current changes neither index nor the selected province.
                if (isChecked&&position!=index) {
                    index = position;
                    notifyDataSetChanged();
                    // Row 0 stands for the whole level above, so it selects nothing.
                    setSelected(position == 0 ? "" : province);
                }
            }
        });

        if (index == position) {
            viewHolder.name_tv.setChecked(true);
        } else {
            viewHolder.name_tv.setChecked(false);
        }

        // The arrow image never shows on row 0, and when isVisible is true it shows on no row.
        if (position==0){
            viewHolder.right_iv.setVisibility(View.GONE);
        }else{
            if (isVisible){
                viewHolder.right_iv.setVisibility(View.GONE);
            }else{
                viewHolder.right_iv.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private void setSelected(String province) {
        mprovince = province;
    }

    /**
     * Returns "" while row 0 is checked.
     */
    public String getSelected() {
        return mprovince;
    }


    class ViewHolder {
        RadioButton name_tv;
        ImageView right_iv;
    }

}
