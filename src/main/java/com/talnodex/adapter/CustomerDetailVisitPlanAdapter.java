/*
 * Lists VisitPlan entries as rows with a formatted date and a checkbox, for a customer detail
 * screen. The edit flag set through setEdit decides on each getView whether the checkbox shows,
 * and each checkbox's tick is copied from the plan's check state. setList swaps in a new list
 * object, which getCount, getItem and getView read from then on. Rows are recycled through a
 * ViewHolder stored as the view tag.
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

import com.talnodex.dao.VisitPlan;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划拜访 adapter
 */
public class CustomerDetailVisitPlanAdapter extends BaseAdapter {

	/**
	 * Read on every getView, so a change through setEdit only shows on rows drawn after it.
	 */
	private boolean isEdit = false;
	/**
	 * Starts as an empty list so getCount returns 0 before setList is ever called.
	 */
	private List<VisitPlan> list = new ArrayList<VisitPlan>();
	private Context mContext;

	public CustomerDetailVisitPlanAdapter(Context context) {
		this.mContext = context;
	}

	public List<VisitPlan> getList() {
		return list;
	}

	public void setList(List<VisitPlan> list) {
		this.list = list;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VisitPlan getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_plan_customer_detail, null);
			viewHolder.planData = (TextView) convertView.findViewById(R.id.title_item_title);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.title_item_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isEdit) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so the date does not shift
			// when edit mode toggles.
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}
		// The tick is only read from the model here; no listener in this adapter writes a user's
		// tap back to the VisitPlan.
		viewHolder.checkBox.setChecked(list.get(position).isCheckState());
		// The plan date is passed through DeviceTools.format with the pattern yyyy-MM-dd for
		// display.
		viewHolder.planData.setText(DeviceTools.format(list.get(position).getPlanData(), "yyyy-MM-dd"));
		return convertView;
	}

	public class ViewHolder {
		public TextView planData;
		public CheckBox checkBox;
	}
}
