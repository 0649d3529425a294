/*
 * Renders one calendar cell per WorkPlan day, showing the day number, up to five work item slots
 * and the planned hours. The list must be set through setList before the adapter is queried, since
 * getCount reads its size directly. Each bind resets the recycled cell in a fixed order:
 * background by month and today, day colour by weekend, then the item slots and the duration row.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.WorkPlan;
import com.talnodex.server.WPlanHandler;
import com.talnodex.util.DateTool;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanAdapter extends BaseAdapter {
    private List<WorkPlan> list = null;

    private Context context = null;

    public WorkPlanAdapter(Context context) {
        this.context = context;
    }

    public List<WorkPlan> getList() {
        return list;
    }

    public void setList(List<WorkPlan> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WorkPlan getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // The five slot views are collected in layout order so slot i matches the i-th plan
            // detail.
            vh.workItems = new ArrayList<TextView>();
            convertView = LayoutInflater.from(context).inflate(R.layout.workplan_calendar_item, null);
            vh.calendar = (TextView) convertView.findViewById(R.id.calendar_data);
            vh.workItems.add((TextView) convertView.findViewById(R.id.work_item_1));
            vh.workItems.add((TextView) convertView.findViewById(R.id.work_item_2));
            vh.workItems.add((TextView) convertView.findViewById(R.id.work_item_3));
            vh.workItems.add((TextView) convertView.findViewById(R.id.work_item_4));
            vh.workItems.add((TextView) convertView.findViewById(R.id.work_item_5));
            // The first slot's colours are captured at inflation, before any item has been
            // recoloured, and are used later to restore slots that a completed item turned blue.
            vh.workItemColor = vh.workItems.get(0).getTextColors();
            vh.durationLayout = (LinearLayout) convertView.findViewById(R.id.duration_layout);
            vh.duration = (TextView) convertView.findViewById(R.id.duration);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Today's background overrides the this-month background and applies only inside the same
        // month; days of other months get the other-month drawable.
        if (list.get(position).isSameMonth()) {
            convertView.setBackgroundResource(R.drawable.workplan_calendar_this_month);
            if (getItem(position).isToday()) {
                convertView.setBackgroundResource(R.drawable.workplan_calendar_today);
            }
        } else {
            convertView.setBackgroundResource(R.drawable.workplan_calendar_other_month);
        }

        vh.calendar.setText(String.valueOf(list.get(position).getNumberOfMonth()));
        // planDate holds milliseconds as a string, parsed here to pick the weekend or weekday
        // colour.
        if (DateTool.isWeekend(Long.parseLong(list.get(position).getPlanDate()))) {
            vh.calendar.setTextColor(context.getResources().getColorStateList(R.color.workplan_calendar_textcolor_weekend));
        } else {
            vh.calendar.setTextColor(context.getResources().getColorStateList(R.color.workplan_calendar_textcolor));
        }

        if (list.get(position).getPlanDetails() != null && list.get(position).getPlanDetails().size() > 0) {
            // All slots are made visible, blank and default-coloured first, so a day with fewer
            // items than the recycled cell showed has empty slots instead of stale names.
            for (int i = 0; i < vh.workItems.size(); i++) {
                vh.workItems.get(i).setVisibility(View.VISIBLE);
                vh.workItems.get(i).setText("");
                vh.workItems.get(i).setTextColor(vh.workItemColor);
            }
            // With six or more details, the first four names fill slots 0 to 3 and slot 4 shows
            // the remainder, e.g. 7 details give "+3"; exactly five details all fit by name.
            if (list.get(position).getPlanDetails().size() > 5) {
                // only four names fit; the fifth slot shows how many more there are
                for (int i = 0; i < vh.workItems.size() - 1; i++) {
                    vh.workItems.get(i).setText(list.get(position).getPlanDetails().get(i).getWorkName());
                    // Completed items are drawn in calendar_blue; the others keep the colour
                    // restored above.
                    if (WPlanHandler.WORK_STATUS_COMPLETE.equals(list.get(position).getPlanDetails().get(i).getWorkStatus())) {
                        vh.workItems.get(i).setTextColor(context.getResources().getColorStateList(R.color.calendar_blue));
                    }
                }
                vh.workItems.get(4).setText("+" + (list.get(position).getPlanDetails().size() - 4));
            } else {
                for (int i = 0; i < list.get(position).getPlanDetails().size(); i++) {
                    vh.workItems.get(i).setText(list.get(position).getPlanDetails().get(i).getWorkName());
                    if (WPlanHandler.WORK_STATUS_COMPLETE.equals(list.get(position).getPlanDetails().get(i).getWorkStatus())) {
                        vh.workItems.get(i).setTextColor(context.getResources().getColorStateList(R.color.calendar_blue));
                    }
                }
            }
            vh.durationLayout.setVisibility(View.VISIBLE);
            vh.duration.setText(list.get(position).getDuration() + " 小时");
        } else {
            // A day without details hides every slot and the duration row.
            for (int i = 0; i < vh.workItems.size(); i++) {
                vh.workItems.get(i).setVisibility(View.GONE);
            }
            vh.durationLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView calendar;

        List<TextView> workItems;

        ColorStateList workItemColor;

        LinearLayout durationLayout;

        TextView duration;
    }
}
