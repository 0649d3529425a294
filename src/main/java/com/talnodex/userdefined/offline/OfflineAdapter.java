/*
 * Feeds offline records to a ListView, one row per inner list whose positions follow the ITEM_
 * constants in OfflineDataManager. A section label holding the table-name entry appears only on
 * the first row of each run of equal table names. Rows must therefore arrive grouped by table for
 * each table to get a single header. Row views are recycled through a ViewHolder stored as the
 * row's tag.
 */
package com.talnodex.userdefined.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;

public class OfflineAdapter extends BaseAdapter {
	private ArrayList<ArrayList<String>> data;
	private LayoutInflater mInflater;

	public ArrayList<ArrayList<String>> getData() {
		return data;
	}

	public void setData(ArrayList<ArrayList<String>> data) {
		this.data = data;
	}

	public OfflineAdapter(Context context, ArrayList<ArrayList<String>> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// A fresh row is inflated and its four TextViews are cached once. Recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_offline_listview, null);
			viewholder.lable = (TextView) convertView
					.findViewById(R.id.title_lable);
			viewholder.offlineName = (TextView) convertView
					.findViewById(R.id.offline_name);
			viewholder.offlineType = (TextView) convertView
					.findViewById(R.id.offline_type);
			viewholder.offlineDate = (TextView) convertView
					.findViewById(R.id.offline_time);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Each inner list needs at least five entries, up to index ITEM_TABLENAME, and each must
		// be non-null for toString.
		viewholder.offlineName.setText(data.get(position)
				.get(OfflineDataManager.ITEM_NAME).toString());
		viewholder.offlineType.setText(data.get(position)
				.get(OfflineDataManager.ITEM_TYPE).toString());
		viewholder.offlineDate.setText(data.get(position)
				.get(OfflineDataManager.ITEM_DATE).toString());
		viewholder.lable.setText(data.get(position)
				.get(OfflineDataManager.ITEM_TABLENAME).toString());

		// Example: table names A, A, B at positions 0, 1, 2 give a visible label, a hidden one,
		// then a visible one. Visibility is set in every branch because a recycled row may still
		// carry the state of the row it showed before.
		if (position != 0) {

			String pretype = data.get(position - 1).get(OfflineDataManager.ITEM_TABLENAME)
					.toString();
			String currentType = data.get(position).get(OfflineDataManager.ITEM_TABLENAME)
					.toString();
			if (pretype.equals(currentType)) {
				viewholder.lable.setVisibility(View.GONE);
			} else {
				viewholder.lable.setVisibility(View.VISIBLE);
			}

		} else {
			viewholder.lable.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		private TextView lable;
		private TextView offlineName;
		private TextView offlineType;
		private TextView offlineDate;
	}
}
