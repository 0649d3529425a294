/*
 * Shows Customer records in rows of the visit_collect_tab_item layout with name, level, last visit
 * date and visit count. A ViewHolder cached in the row's tag lets recycled rows skip the
 * findViewById lookups, and each getView call rebinds all four texts from the list at that
 * position. Backgrounds alternate by row parity, and the list passed in is held by reference
 * rather than copied.
 */
package com.talnodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.Customer;

import java.util.List;

public class CustomVisitAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Customer> allCustomVisit;

	public CustomVisitAdapter(LayoutInflater inflater, List<Customer> allCustomVisit) {
		this.inflater = inflater;
		this.allCustomVisit = allCustomVisit;
	}

	@Override
	public int getCount() {
		return allCustomVisit.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not a Customer, so callers of getItem get an Integer.
		return position;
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
			convertView = inflater.inflate(R.layout.visit_collect_tab_item, null);
			vh.tvCustomName = (TextView) convertView.findViewById(R.id.tvCustomName);
			vh.tvCustomLevel = (TextView) convertView.findViewById(R.id.tvCustomLevel);
			vh.tvVisitLastDate = (TextView) convertView.findViewById(R.id.tvVisitLastDate);
			vh.tvVisitNum = (TextView) convertView.findViewById(R.id.tvVisitNum);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Parity picks the colour: position 3 gets isHoliday_BgColor, position 4 gets
		// summary_item_bg.
		if (position % 2 == 1) {
			convertView.setBackgroundResource(R.color.isHoliday_BgColor);
		} else {
			convertView.setBackgroundResource(R.color.summary_item_bg);
		}
		vh.tvCustomName.setText(allCustomVisit.get(position).getName());
		vh.tvCustomLevel.setText(allCustomVisit.get(position).getLevel());
		// getLastVisitDate is shown as returned, with no formatting applied here.
		vh.tvVisitLastDate.setText(allCustomVisit.get(position).getLastVisitDate());
		// The + "" turns the int count into a String; passing the bare int would call setText(int)
		// and look it up as a string resource id.
		vh.tvVisitNum.setText(allCustomVisit.get(position).getVisitNum() + "");
		return convertView;
	}

	class ViewHolder {
		TextView tvCustomName;
		TextView tvCustomLevel;
		TextView tvVisitLastDate;
		TextView tvVisitNum;
	}
}
