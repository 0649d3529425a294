/*
 * Backs a single-choice list: each row shows an element's toString(), marks the row whose position
 * equals the selected index and hides the divider under the last row. selectPosition changes the
 * selection and makes the list redraw.
 */
package com.talnodex.exreport.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.List;

public class AlertSingleAdapter<T> extends BaseAdapter {

    private List<T> data;

    private LayoutInflater mInflater;

    /**
     * -1 means no row is marked.
     */
    private int select = -1;

    public AlertSingleAdapter(int select, List<T> mdata, LayoutInflater inflater) {
        super();
        this.data = mdata;
        this.select = select;
        mInflater = inflater;
    }

    public void selectPosition(int position) {
        select = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the element, so callers read the element from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder vh = null;
        // Rows are recycled through the ViewHolder tag, so each field below is set on every call,
        // whatever the row last showed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alert_sigle_item, null);
            vh = new ViewHolder();
            vh.tv = (TextView) convertView.findViewById(R.id.tvData);
            vh.iv = (ImageView) convertView.findViewById(R.id.imageView1);
            vh.line = convertView.findViewById(R.id.line);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.tv.setText(data.get(position).toString());

        vh.iv.setSelected(select == position);

        // Both branches are needed: without the VISIBLE reset, a recycled former last row would
        // keep its divider hidden.
        if (position==data.size()-1) {
            vh.line.setVisibility(View.INVISIBLE);
        }else {
            vh.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        ImageView iv;
        View line;

    }
}
