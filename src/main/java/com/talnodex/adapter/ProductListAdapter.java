/*
 * Shows Product rows of name, code and supply price. The list starts empty, and setList swaps in
 * the caller's list by reference. A ViewHolder kept in each row's tag caches the three text views.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品选择列表：名称、编码与供货价
 */
public class ProductListAdapter extends BaseAdapter {
	/**
	 * Starts empty so the list shows no rows before data is set.
	 */
	private List<Product> list;
	private LayoutInflater inflater;

	public ProductListAdapter(Context context) {
		this.list = new ArrayList<Product>();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换数据，之后需调用 notifyDataSetChanged
	 */
	public void setList(List<Product> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Product getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_product_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.product_name);
			holder.code = (TextView) convertView.findViewById(R.id.product_code);
			holder.price = (TextView) convertView.findViewById(R.id.product_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = list.get(position);
		holder.name.setText(product.getName());
		holder.code.setText(product.getCode());
		// The price is shown exactly as the string the product holds, without formatting.
		holder.price.setText(product.getSupply_price());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView code;
		TextView price;
	}
}
