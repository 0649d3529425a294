package com.talnodex.userdefined.workdaily;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工作日报列表：日期、时间与内容(行数据见 WorkDailyDataManager)
 */
public class WorkDailyAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public WorkDailyAdapter(ArrayList<HashMap<String, String>> data, LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
	}

	public int getCount() {
		return data.size();
	}

	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_workdaily, null);
			holder.date = (TextView) convertView.findViewById(R.id.workdaily_item_date);
			holder.time = (TextView) convertView.findViewById(R.id.workdaily_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.workdaily_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> row = data.get(position);
		holder.date.setText(row.get("renderTime"));
		holder.time.setText(row.get("renderTime2"));
		holder.content.setText(row.get("content"));
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView content;
	}
}
