/*
 * Shows customer search results, with the name and customer code on each row, from a list held by
 * reference; a null list shows no rows. Row views are recycled with a Holder stored in the tag,
 * and both texts are set on every bind.
 */
package com.norrero.orderlistlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.Customer;

import java.util.List;

/**
 * 客户搜索结果：每行客户名称和客户编码
 */
public class SearchCustomerAdapter extends android.widget.BaseAdapter {
	private Context context;
	private List<Customer> list;

	public SearchCustomerAdapter(Context context, List<Customer> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Customer itself, so an item-click handler can cast it to read the chosen
		// customer.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_customer_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Customer customer = list.get(position);
		holder.tv_name.setText(customer.getName());
		holder.tv_number.setText(customer.getCustomer_code());
		return convertView;
	}

	static final class Holder {
		TextView tv_name;
		TextView tv_number;
	}
}
