/*
 * Lists planned CalendarEvent entries, one row per event, showing its customer's name, target,
 * visit count and days since the last visit, plus a checkbox that mirrors the event's isState. A
 * single isCheck flag shared by all rows decides whether the checkboxes show. The list is held by
 * reference: clear empties the caller's own list, and setData and setCheck do not notify, so a
 * redraw needs notifyDataSetChanged.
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

import com.talnodex.dao.CalendarEvent;

import java.util.List;

public class PlanEditPlanAdapter extends BaseAdapter {
    private Context             mContext;

    private List<CalendarEvent> mData;

    /**
     * Defaults to true, so checkboxes show until setCheck(false) is called.
     */
    private boolean             isCheck = true;

    public PlanEditPlanAdapter(Context context, List<CalendarEvent> data) {
        mContext = context;
        mData = data;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public CalendarEvent getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<CalendarEvent> getData() {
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

    public void setData(List<CalendarEvent> data) {
        this.mData = data;
    }

    public class ViewHolder {
        TextView tvTitle;

        TextView tvCon1;

        TextView tvCon2;

        TextView tvCon3;

        public CheckBox checkState;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_calendar_event_rect, null);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.title_item_calendar_title);
            vh.tvCon1 = (TextView) convertView.findViewById(R.id.title_item_calendar_con1);
            vh.tvCon2 = (TextView) convertView.findViewById(R.id.title_item_calendar_con2);
            vh.tvCon3 = (TextView) convertView.findViewById(R.id.title_item_calendar_con3);
            vh.checkState = (CheckBox) convertView.findViewById(R.id.title_item_calendar_checkbox);

            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();

        }

        // Set on every bind because a recycled row keeps the visibility of the row it last showed.
        if (isCheck) {
            vh.checkState.setVisibility(View.VISIBLE);
        }
        else {
            vh.checkState.setVisibility(View.GONE);
        }

        CalendarEvent event = mData.get(position);
        vh.tvTitle.setText(event.getCustomer().getName());
        vh.tvCon1.setText("指标：" + event.getCustomer().getTarget());
        vh.checkState.setChecked(event.isState());
        vh.tvCon2.setText("累计：" + event.getCustomer().getVisitCount());
        String time = "";
        String VisitTime = event.getCustomer().getRecentlyVisitTime();
        // The recent-visit value is read as milliseconds and subtracted from the current time,
        // then divided by 86,400,000 ms per day; integer division truncates, so a visit 3.5 days
        // ago shows 3. A null or empty value shows 0, and a non-numeric one makes Long.parseLong
        // throw NumberFormatException.
        if (!"".equals(VisitTime) && VisitTime != null) {
            long t = (System.currentTimeMillis() - Long.parseLong(VisitTime))
                    / (24 * 60 * 60 * 1000);

            time = String.valueOf(t);

        }
        else {
            time = "0";
        }

        vh.tvCon3.setText(time + "日未拜访");

        return convertView;
    }
}
