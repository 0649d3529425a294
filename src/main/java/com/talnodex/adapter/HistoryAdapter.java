/*
 * Displays WorkHistory records as rows with a date, a duration in hours and a description. getView
 * parses the record's date as a long and formats it as yyyy-MM-dd. It derives the duration from
 * the numeric start and end times, which getDuration turns into hours with one decimal place. The
 * list can be given at construction or through setList. getCount returns 0 for a null list, and
 * item ids come from each record's own id rather than its position.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.WorkHistory;
import com.talnodex.log.HLog;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private static final String TAG = "HistoryAdapter";
	private LayoutInflater inflater = null;
	private List<WorkHistory> list = null;

	public HistoryAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<WorkHistory>();
	}

	public HistoryAdapter(Context context, List<WorkHistory> _list) {
		this.inflater = LayoutInflater.from(context);
		this.list = _list;
	}

	public List<WorkHistory> getList() {
		return list;
	}

	public void setList(List<WorkHistory> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list, possible through the two-argument constructor or setList, yields 0 rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public WorkHistory getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from WorkHistory.getId, so they stay tied to the record if its position in the
		// list changes.
		return list.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.history_item_layout, null);
			viewHolder.date = (TextView) convertView.findViewById(R.id.history_date);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.history_dur);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.history_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getDate must hold a decimal long string, or Long.parseLong throws NumberFormatException
		// and the row is not built.
		viewHolder.date.setText(DateTool.getFormatDate(Long.parseLong(getItem(position).getDate()), "yyyy-MM-dd"));
		String endTime = getItem(position).getEndTime();
		String startTime = getItem(position).getStartTime();
		// An empty field, or either field failing DeviceTools.isNum, leaves the duration blank
		// instead of letting parseLong throw.
		if(TextUtils.isEmpty(endTime)||TextUtils.isEmpty(startTime)||!DeviceTools.isNum(endTime)||!DeviceTools.isNum(startTime)){
			viewHolder.duration.setText("");
		}else{
			// Times are in milliseconds: start 1000000 and end 6400000 give 5400000 ms, then 5400
			// s, shown as "1.5小时".
			long durationTime = Long.parseLong(endTime)-Long.parseLong(startTime);
			long second = durationTime/1000;
			viewHolder.duration.setText(getDuration(String.valueOf(second), "3600")+"小时");
			HLog.i(TAG,"durationTime:"+durationTime+"     时长:"+getDuration(String.valueOf(second), "3600"));
		}
		viewHolder.desc.setText(getItem(position).getDesc());
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView duration;
		TextView desc;
	}
	
	
	/**
	 * f1 and f2 are decimal strings, here seconds and 3600. The quotient is first rounded to 2
	 * places (half-even) and then to 1 place (half-up). For example, 3000 s gives 0.8333, then
	 * 0.83, then "0.8", and 1650 s gives 0.4583, then 0.46, then "0.5".
	 */
	private String getDuration(String f1, String f2) {
		long v1 = Long.parseLong(f1);
		long v2 = Long.parseLong(f2);
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		BigDecimal df = b1.divide(b2, 2, BigDecimal.ROUND_HALF_EVEN);
		df.floatValue();
		BigDecimal b = df.setScale(1, BigDecimal.ROUND_HALF_UP);
		return String.valueOf(b);
	}
}
