/*
 * Shows AccompanyOrg entries as rows of name and organization. The adapter starts with an empty
 * list, and setList later swaps in a caller's list by reference. A ViewHolder stored in each row's
 * tag caches the two text views for reuse.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.AccompanyOrg;

import java.util.ArrayList;
import java.util.List;

/**
 * 陪访人员列表：姓名与所属机构
 */
public class AccompanyListAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 until data arrives.
	 */
	private List<AccompanyOrg> list;
	private LayoutInflater inflater;

	public AccompanyListAdapter(Context context) {
		this.list = new ArrayList<AccompanyOrg>();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换数据，之后需调用 notifyDataSetChanged
	 */
	public void setList(List<AccompanyOrg> list) {
		// Keeps the caller's list itself; later changes to it show after notifyDataSetChanged.
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public AccompanyOrg getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only once; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_accompany_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.accompany_item_name);
			holder.orgName = (TextView) convertView.findViewById(R.id.accompany_item_org);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccompanyOrg org = list.get(position);
		holder.name.setText(org.getName());
		holder.orgName.setText(org.getOrgName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView orgName;
	}
}
