/*
 * Lists the day's customers, one row per VisitCustomer, showing name, address, a marker image for
 * temporary visits, a status label and a visit button, plus a detail panel for the expanded row.
 * getView rebinds a cached ViewHolder and forwards taps to a TempCustomVisitAdapter.IClickListener
 * set by the host. A visit-button tap runs that listener first. Then, if the customer is not
 * already in a visit, the customer's name, code and promotion fields go to SharedPreferenceTools
 * under keys prefixed by the cached "id" value.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.VisitCustomer;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;

/**
 * 当天拜访客户列表适配器
 *
 */
public class TodayCustomVisitAdapter extends BaseAdapter {
	/**
	 * -1 means no row is expanded. getView moves it to any bound row whose isExpand flag is set.
	 */
	private int expandIndex = -1;
	private LayoutInflater inflater;
	private ArrayList<VisitCustomer> list;
	private Context mContext;
	
	class ViewHolder {
		TextView customerName;
		TextView visitStatus;
		ImageView visitFlagImg;
		TextView address;   
		LinearLayout infoLayout;
		TextView customerInfo;
		Button visitBtn;
	}
	public TodayCustomVisitAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		list = new ArrayList<VisitCustomer>();
		mContext = context;
	}

	
	/**
	 * Shares the callback type of the temporary-visit list, so one host listener can serve both
	 * adapters.
	 */
	private TempCustomVisitAdapter.IClickListener mIClickListener = null;
	
	public int getExpandIndex() {
		return expandIndex;
	}


	public void setExpandIndex(int expandIndex) {
		this.expandIndex = expandIndex;
	}


	public void setmIClickListener(TempCustomVisitAdapter.IClickListener mIClickListener) {
		this.mIClickListener = mIClickListener;
	}

	public ArrayList<VisitCustomer> getList() {
		return list;
	}


	public void setList(ArrayList<VisitCustomer> list) {
		this.list = list;
	}




	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VisitCustomer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_todaycustomervisit, null);
			viewHolder.customerName = (TextView) convertView.findViewById(R.id.custom_name);
			viewHolder.visitStatus = (TextView) convertView.findViewById(R.id.visit_state);
			viewHolder.visitFlagImg = (ImageView) convertView.findViewById(R.id.visit_temp_image);
			viewHolder.address = (TextView) convertView.findViewById(R.id.custom_address);
			viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.visit_layout);
			viewHolder.customerInfo = (TextView) convertView.findViewById(R.id.custom_info);
			viewHolder.visitBtn = (Button) convertView.findViewById(R.id.visit_btn);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VisitCustomer vc = list.get(position);
		viewHolder.customerName.setText(vc.getCustomer().getName());
		viewHolder.address.setText(vc.getCustomer().getAddress());

		// The marker image shows only when the temp-visit flag is exactly "1"; a null flag hides
		// it.
		if(vc.getTempVisitFalg() != null && vc.getTempVisitFalg().equals("1")){
			viewHolder.visitFlagImg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.visitFlagImg.setVisibility(View.GONE);
		}
		// Three outcomes. Status "1" shows "拜访中" and a continue button. Otherwise, a sign time
		// equal to the string form of DeviceTools.getTodayMills() shows "已完成". In every other case
		// no label shows. Both non-"1" cases show the start button.
		if(vc.getCustomer().getVisitStatus().equals("1")){
			viewHolder.visitStatus.setText("拜访中");
			viewHolder.visitStatus.setVisibility(View.VISIBLE);
			viewHolder.visitBtn.setText("继续拜访");
		}else{
			if(vc.getCustomer().getSignTIme() != null 
					&& vc.getCustomer().getSignTIme().equals(String.valueOf(DeviceTools.getTodayMills()))){
				viewHolder.visitStatus.setText("已完成");
				viewHolder.visitStatus.setVisibility(View.VISIBLE);
			}else{
				viewHolder.visitStatus.setVisibility(View.GONE);
			}
			viewHolder.visitBtn.setText("开始拜访");
		}
		// The button is clickable only when isVisit is true.
		viewHolder.visitBtn.setEnabled(vc.isVisit());
		viewHolder.visitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIClickListener != null){
					mIClickListener.onVisitClick(position);	
					// The item is read again after the callback, and promotion data is stored only
					// when the status is not "1", so continuing a visit leaves the cache as it
					// was.
					VisitCustomer vC =	getItem(position);
					if (!vC.getCustomer().getVisitStatus().equals("1")) {
						setPromtionDate(position);
					}
				}
			}
		});
		viewHolder.customerInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIClickListener != null){
					mIClickListener.onInfoClick(position);
				}
			}
		});
		// A row expands when it is expandIndex or flagged with isExpand. A flagged row also
		// becomes expandIndex, so the last flagged row bound wins.
		if(expandIndex == position || vc.isExpand() == true){
			expandIndex = position;
			viewHolder.infoLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.infoLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Uses the same key suffixes and null-to-"" rule as TempCustomVisitAdapter, so both lists
	 * overwrite the same cache entries under one "id" prefix.
	 */
	private void setPromtionDate(int position) {
		VisitCustomer temVisitCustomer = getItem(position);
		
		String poiName = temVisitCustomer.getCustomer().getName();
		String poiCode = temVisitCustomer.getCustomer().getCode();
		String promotionCode = temVisitCustomer.getPromotionNum();
		String startTime = temVisitCustomer.getStartTime() ;
		String endTime = temVisitCustomer.getEndTime();
		
		SharedPreferenceTools stp = SharedPreferenceTools.getInstance(mContext);
		// 签到点名称,code
        stp.setCache(stp.getCache("id") + "_v30_md_customer_name", poiName == null ? "" : poiName);
        stp.setCache(stp.getCache("id") + "_v30_md_customer_code", poiCode == null ? "" : poiCode);
        
		stp.setCache(stp.getCache("id") + "_v30_bd_promotion_code", promotionCode == null ? "" : promotionCode);
		stp.setCache(stp.getCache("id") + "_v30_bd_promotion_starttime", startTime == null ? "" : startTime);
		stp.setCache(stp.getCache("id") + "_v30_bd_promotion_endtime", endTime == null ? "" : endTime);
	}

}
