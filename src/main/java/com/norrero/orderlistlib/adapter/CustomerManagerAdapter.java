/*
 * Lists title and data pairs from a CustomerManager list, one row each, and reuses recycled row
 * views through a Holder stored as the view's tag. The list is held by reference, so changes to it
 * show after notifyDataSetChanged, and a null list shows no rows.
 */
package com.norrero.orderlistlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.CustomerManager;

import java.util.List;

/**
 * 客户管理各页（开票客户、返利池、授信额度、客户余额）的列表：每行一个标题和一个数据
 */
public class CustomerManagerAdapter extends android.widget.BaseAdapter {
	private Context context;
	private List<CustomerManager> list;

	public CustomerManagerAdapter(Context context, List<CustomerManager> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The Holder saves the two findViewById lookups on recycled rows. Both texts are set on
		// every call, so nothing from an earlier row stays.
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_customer_manager, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.item_manager_title);
			holder.data = (TextView) convertView.findViewById(R.id.item_manager_data);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CustomerManager item = list.get(position);
		holder.title.setText(item.getTitle());
		holder.data.setText(item.getData());
		return convertView;
	}

	static final class Holder {
		TextView title;
		TextView data;
	}
}
