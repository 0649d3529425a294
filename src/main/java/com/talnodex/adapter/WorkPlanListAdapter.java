/*
 * Lists the work plan details of a day with a time range, name, description and an action button
 * whose text and enabled state depend on whether the plan date is before, equal to or after today.
 * Button clicks report the row position to the WorkPlanItemBtnListener given at construction.
 * After setCheckBoxShow(true) and a redraw, each row shows a delete checkbox that writes its state
 * straight into the item's delFlag, so callers read the selection back from the list.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.WorkPlanDetail;
import com.talnodex.server.WPlanHandler;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanListAdapter extends BaseAdapter {

    private List<WorkPlanDetail> list = null;

    private Context context = null;

    private boolean checkBoxShow = false;

    private WorkPlanItemBtnListener mAddListener;

    /**
     * Starts with an empty list, so the adapter can be attached before data arrives.
     */
    public WorkPlanListAdapter(Context context, WorkPlanItemBtnListener addBtnListener) {
        this.context = context;
        list = new ArrayList<WorkPlanDetail>();
        mAddListener = addBtnListener;
    }

    public WorkPlanListAdapter(Context context, List<WorkPlanDetail> list, WorkPlanItemBtnListener addBtnListener) {
        this.context = context;
        this.list = list;
        mAddListener = addBtnListener;
    }

    public List<WorkPlanDetail> getList() {
        return list;
    }

    public void setList(List<WorkPlanDetail> list) {
        this.list = list;
    }

    public void setCheckBoxShow(boolean checkBoxShow) {
        this.checkBoxShow = checkBoxShow;
    }

    public boolean isCheckBoxShow() {
        return checkBoxShow;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WorkPlanDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record id rather than the position as the row id.
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.workplan_listview_layout, null);
            vh.workPlanTime = (TextView) convertView.findViewById(R.id.workplan_date);
            vh.workPlanName = (TextView) convertView.findViewById(R.id.workplan_name);
            vh.workPlanDetail = (TextView) convertView.findViewById(R.id.workplan_detail);
            vh.workPlanBtn = (Button) convertView.findViewById(R.id.workplan_btn);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
            vh.delLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The range is shown only when both ends are non-null and non-empty, e.g. "09:00~10:00";
        // otherwise the field is cleared so a recycled row does not keep an old range.
        if (getItem(position).getStartTime() == null || getItem(position).getStartTime().equals("")
                || getItem(position).getEndTime() == null || getItem(position).getEndTime().equals("")) {
            vh.workPlanTime.setText("");
        } else {
            vh.workPlanTime.setText(getItem(position).getStartTime() + "~" + getItem(position).getEndTime());
        }
        vh.workPlanName.setText(getItem(position).getWorkName());
        vh.workPlanDetail.setText(getItem(position).getName());

        // 今天以前的日程只能查看日程详情
        if (Long.parseLong(getItem(position).getPlanDate()) < DeviceTools.getTodayMills()) {
            // Past plans: start and in-progress buttons are disabled and any other status becomes
            // an enabled view button; getWorkStatus must be non-null or equals throws.
            if (getItem(position).getWorkStatus().equals(WPlanHandler.WORK_STATUS_START)) {
                vh.workPlanBtn.setText("开始工作");
                vh.workPlanBtn.setEnabled(false);
            } else if (getItem(position).getWorkStatus().equals(WPlanHandler.WORK_STATUS_ING)) {
                vh.workPlanBtn.setText("进行中");
                vh.workPlanBtn.setEnabled(false);
            } else {
                vh.workPlanBtn.setText("查看工作");
                vh.workPlanBtn.setEnabled(true);
            }
        } else if (Long.parseLong(getItem(position).getPlanDate()) == DeviceTools.getTodayMills()) {
            // Only a planDate exactly equal to getTodayMills counts as today; the button is then
            // always enabled, and a status other than start or in progress reads 查看详情.
            if (getItem(position).getWorkStatus().equals(WPlanHandler.WORK_STATUS_START)) {
                vh.workPlanBtn.setText("开始工作");
            } else if (getItem(position).getWorkStatus().equals(WPlanHandler.WORK_STATUS_ING)) {
                vh.workPlanBtn.setText("进行中");
            } else {
                vh.workPlanBtn.setText("查看详情");
            }
            vh.workPlanBtn.setEnabled(true);
        } else {
            // Future plans keep their status text, but the button is always disabled.
            if (getItem(position).getWorkStatus().equals(WPlanHandler.WORK_STATUS_START)) {
                vh.workPlanBtn.setText("开始工作");
            } else if (getItem(position).getWorkStatus().equals(WPlanHandler.WORK_STATUS_ING)) {
                vh.workPlanBtn.setText("进行中");
            } else {
                vh.workPlanBtn.setText("查看工作");
            }
            vh.workPlanBtn.setEnabled(false);
        }

        // A fresh listener per bind captures the current position and fires only if a listener was
        // supplied.
        vh.workPlanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddListener != null) {
                    mAddListener.onclick(position);
                }
            }
        });

        if (checkBoxShow) {
            vh.delLayout.setVisibility(View.VISIBLE);
            // The listener is replaced before setChecked because setChecked fires it; with the old
            // listener still attached, restoring this row's state would write into the item
            // previously bound to this recycled view.
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getItem(position).setDelFlag(isChecked);
                }
            });
            vh.checkBox.setChecked(getItem(position).isDelFlag());
        } else {
            // While hidden, the checkbox keeps its last listener but cannot be clicked.
            vh.delLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {

        TextView workPlanTime;

        TextView workPlanName;

        TextView workPlanDetail;

        Button workPlanBtn;

        CheckBox checkBox;

        LinearLayout delLayout;

    }

    /**
     * Implemented by the caller to act on a row's button; it receives the adapter position, not
     * the item id.
     */
    public interface WorkPlanItemBtnListener {
        void onclick(int position);
    }
}
