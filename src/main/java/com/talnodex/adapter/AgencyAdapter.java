/*
 * Binds a list of Agency records to ListView rows, and reuses inflated rows through a tag-held
 * ViewHolder so that each row view looks up its child views only once. Each row shows the name, an
 * exclusive-sale marker, the visit history text, the farmer count, the funds and the customer
 * status. Tapping the history text opens HistoryListActivity for that agency's code. The list
 * starts empty and setList replaces it by reference, so callers must notify the adapter
 * themselves.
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
import com.talnodex.dao.Agency;

import java.util.ArrayList;
import java.util.List;

public class AgencyAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Agency> list = null;
	private Context ctx;

	/**
	 * The context is kept so that row clicks can start activities. FLAG_ACTIVITY_NEW_TASK is added
	 * there so that a context which is not an Activity can still start them.
	 */
	public AgencyAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		list = new ArrayList<Agency>();
		this.ctx = ctx;
	}

	public List<Agency> getList() {
		return list;
	}

	/**
	 * Swaps the backing list by reference and does not call notifyDataSetChanged. A null list
	 * makes getCount throw.
	 */
	public void setList(List<Agency> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.agency_listview, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.listview_agency_name);
			viewHolder.isUniqueSale = (ImageView) convertView.findViewById(R.id.listview_isunique_sale);
			viewHolder.visitHistory = (TextView) convertView.findViewById(R.id.listview_visithistory);
			viewHolder.amountFarmer = (TextView) convertView.findViewById(R.id.listvie_amount_farmer);
			viewHolder.fundAbility = (TextView) convertView.findViewById(R.id.listvie_fund_ability);
			viewHolder.agencyFlag = (TextView) convertView.findViewById(R.id.listview_agency_flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(list.get(position).getName());

		// 是否唯一销售
		if ("专营".equals(list.get(position).getIsUniqueSale())) {
			// The icon shows only when the sale type equals the exact string "专营". INVISIBLE, not
			// GONE, keeps the icon's space in the row layout.
			viewHolder.isUniqueSale.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isUniqueSale.setVisibility(View.INVISIBLE);
		}

		viewHolder.visitHistory.setText("查看历史拜访 " + list.get(position).getVisitHistory());

		// A new listener is set on every bind, so a recycled row opens the history for the
		// position it now shows, not the one it was inflated for.
		viewHolder.visitHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, HistoryListActivity.class);
				intent.putExtra("code", list.get(position).getCode());
				intent.putExtra("name", "拜访列表" + "(" + list.get(position).getName() + ")");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		});

		// 养殖户数量
		viewHolder.amountFarmer.setText("养殖户:" + list.get(position).getAmountFarmer());

		// 资金能力
		viewHolder.fundAbility.setText("金额:" + list.get(position).getFundAbility());

		// 经销商标记
		viewHolder.agencyFlag.setText(list.get(position).getCustomerStatus());

		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView isUniqueSale;
		TextView visitHistory;
		TextView amountFarmer;
		TextView amountFat;
		TextView amountSow;
		TextView fundAbility;
		TextView agencyFlag;
	}
}
