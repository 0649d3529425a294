/*
 * Shows PointInfo rows of name, address and distance in meters and marks one row by index.
 * setItems and setSelectIndex only store values; the caller must call notifyDataSetChanged for the
 * change to show.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.PointInfo;

import java.util.List;

/**
 * Lists nearby places (name, address, distance) for picking a location; the selected row shows a
 * check mark.
 */
public class PoiSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PointInfo> items;
	/**
	 * -1 means no row is marked, since no position equals it.
	 */
	private int selectIndex = -1;

	public PoiSelectAdapter(Context context, List<PointInfo> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setItems(List<PointInfo> items) {
		this.items = items;
	}

	/**
	 * Stores a position, not an item, so after setItems the mark stays on the same row number.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			convertView = inflater.inflate(R.layout.item_poi_select, parent, false);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_poi_select_name);
			vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_poi_select_address);
			vh.tvDistance = (TextView) convertView.findViewById(R.id.tv_poi_select_distance);
			vh.ivCheck = (ImageView) convertView.findViewById(R.id.iv_poi_select_check);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PointInfo info = items.get(position);
		vh.tvName.setText(info.getPoiName());
		vh.tvAddress.setText(info.getAddress());
		// Rounded to the nearest whole meter: 123.6 shows "124米" and 123.4 shows "123米".
		vh.tvDistance.setText(Math.round(info.getDistance()) + "米");
		// INVISIBLE keeps the mark's space so rows align whether marked or not.
		vh.ivCheck.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvAddress;
		TextView tvDistance;
		ImageView ivCheck;
	}
}
