/*
 * Base for list adapters that bind rows through a holder. Subclasses give the row layout, create a
 * holder for a new row view and fill a holder for a position. getView inflates a row and tags its
 * holder only when no row is recycled, then always calls onBindViewHolder, so binding must set
 * every view it uses.
 */
package com.norrero.orderlistlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器基类：行布局由 getItemLayout 给出，ViewHolder 随行视图复用，onBindViewHolder 填数据。
 */
public abstract class BaseAdapter<VH extends ViewHolder, T> extends android.widget.BaseAdapter {
	protected Context mContext;
	protected List<T> mData;

	public BaseAdapter(Context mContext, List<T> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	public abstract int getItemLayout();

	public abstract VH onCreateViewHolder(View view);

	public abstract void onBindViewHolder(VH holder, int position);

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
			holder = onCreateViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		onBindViewHolder(holder, position);
		return convertView;
	}
}
