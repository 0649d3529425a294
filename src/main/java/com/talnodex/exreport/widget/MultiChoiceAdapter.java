/*
 * List adapter that shows each item's toString beside a checkbox, with check state kept in a
 * boolean array supplied by the caller. The array is used by index alongside the list, so it must
 * be at least as long as the data. selectPosition flips one entry and refreshes the list. Rows are
 * recycled through a tag holder, and the last row hides its divider.
 */
package com.talnodex.exreport.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.List;

public class MultiChoiceAdapter<T> extends BaseAdapter {
    private List<T> data;
    private static final String TAG = "MultiChoiceAdapter";
    private boolean[] select = null;
    private LayoutInflater mInflater;
    public MultiChoiceAdapter(boolean[] select, List<T> mdata,LayoutInflater minflater) {
        data = mdata;
        // Keeps the caller's array itself, so toggles made here are visible to the caller.
        this.select = select;
        this.mInflater=minflater;
    }
    /**
     * pos must be a valid index into select, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void selectPosition(int pos) {

        if(select[pos]==true) {
            select[pos]=false;
        } else {
            select[pos]=true;
        }
        notifyDataSetChanged();
    }
    class ViewHolder {
        TextView tv;
        CheckBox cb;
        View line;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.alert_multichoice_item,null);
            ViewHolder holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tvData);
            holder.cb = (CheckBox) convertView.findViewById(R.id.mycheckbox);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tv.setText(data.get(position).toString());
        holder.cb.setChecked(select[position]);
        // Both branches are needed because a recycled view may come from a row with a different
        // divider setting.
        if(position==data.size()-1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
