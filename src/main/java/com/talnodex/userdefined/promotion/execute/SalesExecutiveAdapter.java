/*
 * Binds a list of row maps to list items, inflating one layout per item and caching its text views
 * in a ViewHolder tag for reuse.
 */
package com.talnodex.userdefined.promotion.execute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DESC:促销执行列表适配器
 */
public class SalesExecutiveAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	
	public SalesExecutiveAdapter(Context ctx, ArrayList<HashMap<String, Object>> data){
		this.context = ctx;
		// A null list at construction becomes an empty one. setData stores its argument as given,
		// so callers must pass a non-null list because getCount calls size on it.
		this.data = data == null ? new ArrayList<HashMap<String, Object>>() : data;
		inflater = LayoutInflater.from(this.context);
	}
	
	public ArrayList<HashMap<String, Object>> getData(){
		return data;
	}
	
	public void setData(ArrayList<HashMap<String, Object>> data){
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so a row is identified only by its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;  
		// A recycled view keeps its holder in the tag, so findViewById runs only when a new item
		// is inflated.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(R.layout.sales_executive_listview_layout, null);
			viewHolder.promotionsId = (TextView) convertView.findViewById(R.id.sales_listview_id);
			viewHolder.name = (TextView) convertView.findViewById(R.id.sales_listview_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.sales_listview_time);
			viewHolder.state = (TextView) convertView.findViewById(R.id.sales_listview_state);
			convertView.setTag(viewHolder);  
		}else{
			viewHolder=(ViewHolder) convertView.getTag();  
		}  
		// Values are read with SalesExecutiveDataManager's column keys and cast to String. The
		// number gets a fixed prefix, and the time shown is the value stored under the startTime
		// key.
		viewHolder.promotionsId.setText("促销编号:"+(String) data.get(position).get(SalesExecutiveDataManager.COLUMN_ORDER_ID));
		viewHolder.name.setText((String) data.get(position).get(SalesExecutiveDataManager.COLUMN_NAME));
		viewHolder.time.setText((String) data.get(position).get(SalesExecutiveDataManager.COLUMN_TIME));
		return convertView;
	}
	
	class ViewHolder{
		TextView promotionsId;
		TextView name;
		TextView time;
		TextView state;
	}


}
