/*
 * List adapter that draws order rows into the order list item layout. Each row is a map keyed by
 * OrderDataManager column names. The constructor turns a null list into an empty one, but setData
 * stores its argument as given, which is why getCount checks for null again. getView reuses
 * recycled row views through a ViewHolder kept in the view tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.talnodex.userdefined.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, Object>> data;
	
	private LayoutInflater mInflater;
	
	public OrderAdapter(Context ctx,ArrayList<HashMap<String, Object>> data)
	{
		this.data = data == null?new ArrayList<HashMap<String, Object>>():data;
		mInflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return data != null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so position is the only way to tell rows apart.
		return 0;
	}
	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Replaces the list reference without notifying the ListView; the caller has to trigger a
	 * refresh. A null list makes getCount return 0.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_listview_layout,null);
			viewHolder.id = (TextView)convertView.findViewById(R.id.order_listview_id);
			viewHolder.name = (TextView)convertView.findViewById(R.id.order_listview_name);
			viewHolder.state = (TextView)convertView.findViewById(R.id.order_listview_state);
			viewHolder.time = (TextView)convertView.findViewById(R.id.order_listview_time);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view already carries its holder from the branch above, so no lookups are
			// repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each map value is cast to String, so any other value type would throw
		// ClassCastException. The order number is shown after a fixed label.
		viewHolder.id.setText("订单编号:" + (String)data.get(position).get(OrderDataManager.COLUMN_ORDER_ID));
		viewHolder.name.setText((String)data.get(position).get(OrderDataManager.COLUMN_NAME));
		viewHolder.state.setText((String)data.get(position).get(OrderDataManager.COLUMN_STATE));
		viewHolder.time.setText((String)data.get(position).get(OrderDataManager.COLUMN_TIME));
		return convertView;
	}

	class ViewHolder {
		public TextView id;
		public TextView name;
		public TextView state;
		public TextView time;
	}
}
