/*
 * Shows a forecast's products as read-only rows: name, main-unit quantity with its unit, and unit
 * price. Each row has a see text that reports its position to an AdapterOperation. Rows are
 * recycled through a Holder kept as the view's tag, and the list is held by reference and never
 * changed here.
 */
package com.norrero.orderlistlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.ForecastOrderItem;
import com.norrero.orderlistlib.util.NumberUtils;

import java.util.List;

/**
 * 预报单详情的产品：每行产品名称、主单位数量、单价，可查看明细
 */
public class ProductDetailAdapter extends android.widget.BaseAdapter {
	private Context context;
	private List<ForecastOrderItem> list;
	private AdapterOperation adapterOperation;

	public ProductDetailAdapter(Context context, List<ForecastOrderItem> list) {
		this.context = context;
		this.list = list;
	}

	public void setAdapterOperation(AdapterOperation adapterOperation) {
		this.adapterOperation = adapterOperation;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_product_detail_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_see = (TextView) convertView.findViewById(R.id.tv_see);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ForecastOrderItem item = list.get(position);
		holder.tv_name.setText(item.getProduct());
		// A null unit shows as nothing after the rounded quantity.
		holder.tv_number.setText(NumberUtils.round(item.getnHMainUnitQuantity())
				+ (item.getnHUnitOfMeasure() == null ? "" : item.getnHUnitOfMeasure()));
		holder.tv_money.setText(NumberUtils.round(item.getUnitPriceDisplay()));
		// The listener is set on each bind so a recycled row reports the position it now shows;
		// with no AdapterOperation set, the tap is ignored.
		holder.tv_see.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapterOperation != null) {
					adapterOperation.seeDetail(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * seeDetail gets a position in the list given to the constructor, and getItem(position)
	 * returns that item.
	 */
	public interface AdapterOperation {
		void seeDetail(int position);
	}

	static final class Holder {
		TextView tv_name;
		TextView tv_number;
		TextView tv_money;
		TextView tv_see;
	}
}
