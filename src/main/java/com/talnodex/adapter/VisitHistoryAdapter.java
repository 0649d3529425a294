/*
 * Shows visit history rows grouped under date headers; each row has a time, a type and an agency
 * number. The month-day header appears only when it differs from the row above. Dates arrive as
 * millisecond strings and are formatted with DateTool on every bind.
 */
package com.talnodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.WorkHistory;
import com.talnodex.util.DateTool;

import java.util.List;

/**
 * 拜访管理页面,拜访历史列表适配器
 *
 */
public class VisitHistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference. Each item's date goes through Long.parseLong, so a non-numeric date
	 * string throws during binding.
	 */
	private List<WorkHistory> mData;

	public VisitHistoryAdapter(List<WorkHistory> list, LayoutInflater inflater) {
		mInflater = inflater;
		mData = list;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ViewHolder vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.visit_history_item, null);
			
			vh.linearLayoutDate = (LinearLayout) convertView.findViewById(R.id.linearlayout_date);
			vh.textviewDate = (TextView) convertView.findViewById(R.id.textview_date);
			vh.textviewTime = (TextView) convertView.findViewById(R.id.textview_time);
			vh.textviewType = (TextView) convertView.findViewById(R.id.textview_type);
			vh.textviewName = (TextView) convertView.findViewById(R.id.textview_name);
			convertView.setTag(vh);
		}
		// The tag is read on both paths, because a newly inflated view was tagged just above.
		ViewHolder vh = (ViewHolder) convertView.getTag();
		
		WorkHistory item = mData.get(position);
		
		String mill = item.getDate();
		String date = DateTool.getFormatDate(Long.parseLong(mill), "MM-dd");
		
		// The header hides when the previous row has the same "MM-dd", e.g. "03-05" after "03-05",
		// and shows for "03-06" or at position 0. Only month and day are compared, so same-day
		// rows share one header only when they are adjacent.
		if (position > 0) {
			WorkHistory itemPrevious = mData.get(position - 1);
			String millPrevious = itemPrevious.getDate();
			String datePrevious = DateTool.getFormatDate(Long.parseLong(millPrevious), "MM-dd");

			if (datePrevious.equals(date)) {
				vh.linearLayoutDate.setVisibility(View.GONE);
			} else {
				vh.linearLayoutDate.setVisibility(View.VISIBLE);
			}
		} else {
			vh.linearLayoutDate.setVisibility(View.VISIBLE);
		}

		vh.textviewDate.setText(date);
		vh.textviewName.setText(item.getAgencyNum());
		vh.textviewTime.setText(DateTool.getFormatDate(Long.parseLong(mill), "HH-mm"));
		vh.textviewType.setText(item.getType());
		return convertView;
	}

	class ViewHolder {
		TextView textviewTime;
		TextView textviewDate;
		TextView textviewType;
		TextView textviewName;
		LinearLayout linearLayoutDate;
	}

}
