/*
 * Lists IMGroup chat groups, each with a shared group icon and a display name. The list starts
 * empty so getCount works before data arrives. updateListView swaps the list and redraws, while
 * setmData only swaps it.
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

import com.talnodex.im.dao.IMGroup;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<IMGroup> mData;

	public SelectGroupAdapter(Context context) {
		mContext = context;
		mData = new ArrayList<IMGroup>();
	}

	public List<IMGroup> getmData() {
		return mData;
	}

	public void setmData(List<IMGroup> mData) {
		this.mData = mData;
	}

	public class ViewHolder {
		ImageView groupIcon;
		TextView groupName;

	}

	public int getCount() {
		return mData.size();
	}

	public IMGroup getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Views are found once per inflated row and taken from the tag on recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_select_group, null);

			holder.groupIcon = (ImageView) convertView
					.findViewById(R.id.select_group_icon);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.select_group_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IMGroup imGroup = getItem(position);
		holder.groupIcon.setImageResource(R.drawable.contact_head_group);
		// A group whose name equals the literal "群聊" shows its default name instead; any other
		// name is shown trimmed.
		holder.groupName.setText(imGroup.getGroup_name().equals("群聊") ? imGroup
				.getDefaultName() : imGroup.getGroup_name().trim());

		return convertView;
	}

	public void updateListView(List<IMGroup> data) {
		mData = data;
		this.notifyDataSetChanged();
	}
}
