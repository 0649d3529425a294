/*
 * Fills rows of the farmers_listview layout from a list of Farmers, showing name, a visit-history
 * label, a benchmark icon, sow and fattening-pig counts and customer status. Tapping the
 * visit-history text starts HistoryListActivity, passing the farmer's code and a title built from
 * the name. The list starts empty and can be replaced through setList. Views are recycled through
 * a ViewHolder held in each row's tag, and every field is rebound on each getView call.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.HistoryListActivity;
import com.talnodex.dao.Farmers;

import java.util.ArrayList;
import java.util.List;

public class FarmersAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Farmers> list = null;
	/**
	 * Kept to build and start the Intent from a row's click listener.
	 */
	private Context ctx;

	public FarmersAdapter(Context ctx) {
		this.inflater = LayoutInflater.from(ctx);
		this.list = new ArrayList<Farmers>();
		this.ctx  = ctx;
	}

	public List<Farmers> getList() {
		return list;
	}

	public void setList(List<Farmers> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.farmers_listview, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.listview_farmers_name);
			viewHolder.visitHistory = (TextView) convertView.findViewById(R.id.listview_farmers_visitHistory);
			viewHolder.benchMarking = (ImageView) convertView.findViewById(R.id.listview_bench_marking);
			viewHolder.amountSow = (TextView) convertView.findViewById(R.id.listview_amount_sow);
			viewHolder.amountFat = (TextView) convertView.findViewById(R.id.listview_amount_fat);
			viewHolder.customerState = (TextView) convertView.findViewById(R.id.listview_customer_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(list.get(position).getName());
		// The label is a fixed prefix plus getVisitHistory, e.g. a value of 5 shows "历史拜访  5".
		viewHolder.visitHistory.setText("历史拜访  "+list.get(position).getVisitHistory());
		// A fresh listener is attached on every bind, replacing the one a recycled row carried, so
		// a click always uses this call's position.
		viewHolder.visitHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, HistoryListActivity.class);
				// The "code" extra identifies the farmer, and the "name" extra is a ready-made
				// title such as "拜访列表(name)".
				intent.putExtra("code", list.get(position).getCode());
				intent.putExtra("name", "拜访列表(" + list.get(position).getName()+")");
				// Starting an Activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				ctx.startActivity(intent);
			}
		});
		viewHolder.customerState.setText(list.get(position).getCustomerStatus());
		if (list.get(position).isBenchMarking()) {
			viewHolder.benchMarking.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space so the row layout does not move between benchmarked
			// and other farmers.
			viewHolder.benchMarking.setVisibility(View.INVISIBLE);
		}
		// The count is appended to a label, e.g. a sow count of 120 shows "母猪:120".
		viewHolder.amountSow.setText("母猪:" + list.get(position).getSow());
		viewHolder.amountFat.setText("育肥猪:" + list.get(position).getFatteningPig());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView visitHistory;
		ImageView benchMarking; // 对标状态
		TextView amountSow; // 母猪
		TextView amountFat; // 育肥猪
		TextView customerState; // 客户状态
	}
}
