/*
 * Lists Route entries with a name, a customer count and an add-plan button, and reports button
 * taps to the AdapterCallback given at construction. The adapter itself is the click listener for
 * every button, and it tags each button with its row position so the callback can recover the
 * tapped route from the view it receives.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.Route;

import java.util.List;

public class PlanRouteListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;

    private List<Route> mData;

    private AdapterCallback mCallback;

    public PlanRouteListViewAdapter(Context context, List<Route> data, AdapterCallback callback) {
        mContext = context;
        mData = data;
        mCallback = callback;
    }

     /**
      * Receives the tapped btn_addplan view, whose tag holds the row position as an Integer.
      */
     public interface AdapterCallback {
        void click(View callback);
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public Route getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
    }

    public void setData(List<Route> data) {
        this.mData = data;
    }

    private class ViewHolder {
        TextView tvName;

        TextView tvCon;

        TextView btnAddPlan;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_plan_route, null);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvCon = (TextView) convertView.findViewById(R.id.tv_con);
            vh.btnAddPlan = (TextView) convertView.findViewById(R.id.btn_addplan);

            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();

        }
        // The listener and tag are set on every bind, not only at inflation, because a recycled
        // button must carry its current position.
        vh.btnAddPlan.setOnClickListener(this);
        vh.btnAddPlan.setTag(position);
        Route route = mData.get(position);

        vh.tvName.setText(route.getName());
        // An empty code string means 0 customers, since splitting it would yield one empty
        // element; otherwise the count is the number of comma-separated codes, so "A1,B2" gives 2.
        if (route.getCustomeCode().equals("")) {
            vh.tvCon.setText("共0家客户");
        }
        else {
            String[] list = route.getCustomeCode().split(",");
            vh.tvCon.setText("共" + list.length + "家客户");
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        mCallback.click(v);
    }
}
