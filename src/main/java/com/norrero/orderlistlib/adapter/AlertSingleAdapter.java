/*
 * Backs a single-choice list: each row shows its item's toString on one truncated line, the image
 * is selected only at the chosen position, and the divider is hidden under the last row.
 */
package com.norrero.orderlistlib.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrero.orderlistlib.R;

import java.util.List;

public class AlertSingleAdapter<T> extends android.widget.BaseAdapter {

	private List<T> data;
	/**
	 * -1 leaves every row unselected.
	 */
	private int select = -1;
	private LayoutInflater mInflater;

	public AlertSingleAdapter(int select, List<T> mdata, LayoutInflater inflater) {
		this.data = mdata;
		this.select = select;
		mInflater = inflater;
	}

	/**
	 * Only stores the position; the list redraws once the caller calls notifyDataSetChanged.
	 */
	public void selectPosition(int position) {
		select = position;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the element at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alert_sigle_item_new, null);
			ViewHolder vh = new ViewHolder();
			vh.tv = (TextView) convertView.findViewById(R.id.tvData);
			vh.iv = (ImageView) convertView.findViewById(R.id.imageView1);
			vh.line = convertView.findViewById(R.id.line);
			convertView.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.tv.setSingleLine(true);
		vh.tv.setEllipsize(TextUtils.TruncateAt.END);
		vh.tv.setText(data.get(position).toString());
		vh.iv.setSelected(select == position);
		// Hides the divider under the final row, for example row index 4 of 5.
		if (position == data.size() - 1) {
			vh.line.setVisibility(View.INVISIBLE);
		} else {
			vh.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		ImageView iv;
		View line;
	}

}
