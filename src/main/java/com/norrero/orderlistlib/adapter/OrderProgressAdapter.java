/*
 * Renders OrderProgress entries as timeline rows. It inflates one of two row layouts depending on
 * whether the app version string matches the salesman version. Each row shows a date and a time
 * cut from the entry's date string. The date header appears only on the last row or where the next
 * entry falls on a different day. Taps on the detail and trace views are forwarded by position to
 * an optional AdapterOperation. Listeners read that field at click time, so it can be set after
 * the list is shown.
 */
package com.norrero.orderlistlib.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.OrderProgress;
import com.norrero.orderlistlib.util.MetaDataUtils;

import java.util.List;

public class OrderProgressAdapter extends BaseAdapter {

    private Activity context;
    private List<OrderProgress> list;
    private boolean isSaleManVersion;

    public AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }

    public void setAdapterOperation(AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }

    private AdapterOperation adapterOperation;


    public OrderProgressAdapter(Activity context, List<OrderProgress> list) {
        this.context = context;
        this.list = list;
        // The flag is fixed for the adapter's lifetime, so every recycled row has the same layout
        // and holder shape.
        isSaleManVersion = MetaDataUtils.getAPPVersion(context).equals("cn.talnodex.fuda.salemap");
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if(isSaleManVersion) {
                convertView = View.inflate(context, R.layout.layout_order_check_progress_item, null);
            } else {
                convertView = View.inflate(context, R.layout.layout_order_check_progress_item_customer, null);
            }
            viewHolder.ll_time = (LinearLayout)convertView.findViewById(R.id.ll_time);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            if(!isSaleManVersion) {
                // Only the customer layout has the trace view. In the salesman version this field
                // stays null and is never touched later.
                viewHolder.tv_see_trace = (TextView) convertView.findViewById(R.id.tv_see_trace);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderProgress item = list.get(position);
        try {
            // Expects the date string to hold the date in characters 0–9 and the time in
            // characters 11–18. A shorter or null string throws, the exception is caught, and a
            // recycled row keeps its previous texts.
            String date = item.getDate().substring(0, 10);
            String time = item.getDate().substring(11, 19);
            viewHolder.tv_date.setText(date);
            viewHolder.tv_time.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.tv_content.setText(item.getContent());
        // The last row always shows its header. Other rows show it only when their day differs
        // from the next entry's day, so each run of same-day entries has a single header on its
        // final row. If either date is too short, the visibility is left as it was.
        if(position == list.size() - 1) {
            viewHolder.ll_time.setVisibility(View.VISIBLE);
        } else {
            try {
                if(!item.getDate().substring(0, 10).equals(list.get(position + 1).getDate().substring(0, 10))) {
                    viewHolder.ll_time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ll_time.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The salesman version hides the detail view for type 3. The customer version always shows
        // it and shows the trace link only for type 4.
        if (isSaleManVersion) {
            if(item.getType() == 3) {
                viewHolder.tv_detail.setVisibility(View.GONE);
            } else {
                viewHolder.tv_detail.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tv_detail.setVisibility(View.VISIBLE);
            if (item.getType() == 4) {
                viewHolder.tv_see_trace.setVisibility(View.VISIBLE);
                viewHolder.tv_see_trace.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapterOperation != null) {
                            adapterOperation.onItemTrack(position);
                        }
                    }
                });
            } else {
                viewHolder.tv_see_trace.setVisibility(View.GONE);
            }
        }
        // The listener is reattached on every bind, so the position it reports always matches the
        // row's current item.
        viewHolder.tv_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterOperation != null) {
                    adapterOperation.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Callback through which the host screen handles row actions, keyed by adapter position.
     */
    public interface AdapterOperation {
        void onItemClick(int position);

        void onItemTrack(int position);
    }

    private class ViewHolder {
        LinearLayout ll_time;
        TextView tv_date;
        TextView tv_time;
        TextView tv_content;
        TextView tv_detail;
        TextView tv_see_trace;
    }
}
