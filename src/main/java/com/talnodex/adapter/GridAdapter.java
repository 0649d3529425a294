/*
 * Presents an array of labels as a grid of checkboxes and tracks which labels the user has ticked.
 * The selection lives in a list of label strings, so it outlives the recycling of individual cell
 * views. Each tick or untick updates that list and calls settitle, which writes the selection into
 * the summary TextView given to the constructor. When nothing is selected, that TextView is shown
 * with a placeholder instead.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 品类名称
 */
public class GridAdapter extends BaseAdapter {
	/**
	 * Selected labels in the order they were ticked; getView reads it to restore each checkbox's
	 * state.
	 */
	private List<String> list = new ArrayList<String>();
	private Context context;
	/**
	 * Summary view owned by the caller; settitle changes its text and visibility.
	 */
	private TextView channel_after;
	private String[] grid_channel;

	public GridAdapter(Context context, String[] grid_channel, TextView channel_after) {
		this.context = context;
		this.grid_channel = grid_channel;
		this.channel_after = channel_after;
	}

	@Override
	public int getCount() {
		return grid_channel.length;
	}

	@Override
	public Object getItem(int position) {
		return grid_channel[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.grid_channel, null);
			viewHolder.channel_cb = (CheckBox) convertView.findViewById(R.id.channel_cb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The old listener is cleared first so setChecked below, while rebinding a recycled cell,
		// does not fire it and add or remove the wrong label.
		viewHolder.channel_cb.setOnCheckedChangeListener(null);
		viewHolder.channel_cb.setText(grid_channel[position]);
		// Captures this cell's label for the new listener, so a later tick applies to this label
		// and not a recycled cell's old one.
		final String text = viewHolder.channel_cb.getText().toString();
		viewHolder.channel_cb.setChecked(list.contains(text));
		viewHolder.channel_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					list.add(text);
				} else {
					list.remove(text);
				}
				settitle();
			}
		});
		return convertView;
	}

	class ViewHolder {
		CheckBox channel_cb;
	}

	private void settitle() {
		// Each selected label is appended with a leading space, e.g. selections A and B give " A
		// B".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(" " + list.get(i));
		}
		if (list.size() == 0) {
			channel_after.setVisibility(View.VISIBLE);
			// With more than 4 labels the placeholder reads "所有渠道", otherwise "全部品类".
			if (grid_channel.length > 4) {
				channel_after.setText("所有渠道");
			} else {
				channel_after.setText("全部品类");
			}
		} else {
			// With a selection the summary view is set to GONE, and its text is still updated.
			channel_after.setVisibility(View.GONE);
			channel_after.setText(sb.toString());
		}
	}
}
