/*
 * Lists SalesVo promotion records, each row showing the labelled promotion number, the customer
 * name, the state and the creation time. The data list starts empty so getCount works before
 * setData is called, and getData returns the held list itself.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.SalesVo;

import java.util.ArrayList;

public class SalesListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SalesVo> data;
	private LayoutInflater inflater;
	
	public SalesListAdapter(Context ctx){
		this.context = ctx;
		this.data = new ArrayList<SalesVo>();
		inflater = LayoutInflater.from(context);
	}
	
	
	public ArrayList<SalesVo> getData() {
		return data;
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged to redraw;
	 * a null argument makes getCount throw.
	 */
	public void setData(ArrayList<SalesVo> data) {
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public SalesVo getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and taken from the ViewHolder in the tag
		// afterwards.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.promotions_listview_layout, null);
			viewHolder.promotionsId = (TextView)convertView.findViewById(R.id.promotions_listview_id);
			viewHolder.name = (TextView)convertView.findViewById(R.id.promotions_listview_name);
			viewHolder.time = (TextView)convertView.findViewById(R.id.promotions_listview_time);
			viewHolder.state = (TextView)convertView.findViewById(R.id.promotions_listview_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.promotionsId.setText("促销编号:"+data.get(position).getPromotionNum());
		viewHolder.name.setText(data.get(position).getCustomerName());
		viewHolder.state.setText(data.get(position).getState());
		viewHolder.time.setText(data.get(position).getCreateTime());
		return convertView;
	}
	
	class ViewHolder {
		TextView promotionsId;
		TextView name;
		TextView state;
		TextView time;
	}
	
}
