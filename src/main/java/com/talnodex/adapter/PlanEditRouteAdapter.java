/*
 * Lists Route entries, each with its name, a customer count and a checkbox that mirrors the
 * route's isState. One isCheck flag shows or hides every row's checkbox, and rows reuse a
 * ViewHolder kept in the view tag. The list is kept by reference, so clear empties the caller's
 * list, and setData needs a later notifyDataSetChanged.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.Route;

import java.util.List;

public class PlanEditRouteAdapter extends BaseAdapter {
    private Context       mContext;

    private List<Route>   mData;

    private boolean       isCheck = true;

    public PlanEditRouteAdapter(Context context, List<Route> data) {
        mContext = context;
        mData = data;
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

    public List<Route> getData() {
        return mData;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
    }

    public void setData(List<Route> data) {
        this.mData = data;
    }

    public class ViewHolder {
        TextView tvTitle;

        TextView tvCon;

        public CheckBox checkState;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_plan_editroute, null);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.title_item_title);
            vh.tvCon = (TextView) convertView.findViewById(R.id.title_item_con);
            vh.checkState = (CheckBox) convertView.findViewById(R.id.title_item_checkbox);

            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();

        }
        // Reapplied on each bind because rows are recycled.
        if (isCheck) {
            vh.checkState.setVisibility(View.VISIBLE);
        }
        else {
            vh.checkState.setVisibility(View.GONE);
        }
        Route route = mData.get(position);
        vh.tvTitle.setText(route.getName());
        // The count is the number of comma-separated customer codes: "A1,B2,C3" gives 3, and
        // "A1,B2," gives 2 because split drops trailing empty strings. The empty string is handled
        // first because "".split(",") returns one empty element and would count as 1.
        if (route.getCustomeCode().equals("")) {
            vh.tvCon.setText("共0家客户");
        }
        else {
            String[] routeList = route.getCustomeCode().split(",");
            vh.tvCon.setText("共" + routeList.length + "家客户");
        }
        vh.checkState.setChecked(route.isState());

        return convertView;
    }
}
