/*
 * Lists customers for temporary visits, one row per VisitCustomer, showing name, target,
 * cumulative count, distance and a visit button, plus a detail panel for the expanded row. getView
 * rebinds a cached ViewHolder and forwards button and info taps to the IClickListener set by the
 * host. A tap on the visit button runs the listener first. Then, if the customer is not already in
 * a visit, the customer's name, code and promotion fields are written to SharedPreferenceTools
 * under keys prefixed by the cached "id" value.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.VisitCustomer;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;

/**
 * 临时拜访客户列表适配器
 *
 */
public class TempCustomVisitAdapter extends BaseAdapter {
	/**
	 * Position whose detail panel is open; -1 means none. getView can overwrite it when a row's
	 * own expand flag is set.
	 */
	private int expandIndex = -1;
	private LayoutInflater inflater;
	private ArrayList<VisitCustomer> list;
	private Context mContext;
	
	class ViewHolder {
		TextView customerName;
		TextView visitStatus;
		TextView target;   // 指标
		TextView visitCount;   // 累计
		TextView distance;
		LinearLayout infoLayout;
		TextView customerInfo;
		Button visitBtn;
	}
	public TempCustomVisitAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Starts empty, so getCount works before setList. clean empties this list in place, while
		// setList swaps the reference.
		list = new ArrayList<VisitCustomer>();
		mContext = context;
	}

	
	private IClickListener mIClickListener = null;
	
	public int getExpandIndex() {
		return expandIndex;
	}


	public void setmIClickListener(IClickListener mIClickListener) {
		this.mIClickListener = mIClickListener;
	}
	public void clean() {
		if(list!=null){
			list.clear();
		}
	}
		
	

	public ArrayList<VisitCustomer> getList() {
		return list;
	}




	public void setList(ArrayList<VisitCustomer> list) {
		this.list = list;
	}




	public void setExpandIndex(int expandIndex) {
		this.expandIndex = expandIndex ;
		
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
			convertView = inflater.inflate(R.layout.adapter_tempcustomervisit, null);
			viewHolder.customerName = (TextView) convertView.findViewById(R.id.custom_name);
			viewHolder.visitStatus = (TextView) convertView.findViewById(R.id.visit_state);
			viewHolder.target = (TextView) convertView.findViewById(R.id.custom_target);
			viewHolder.visitCount = (TextView) convertView.findViewById(R.id.custom_visitcount);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.custom_distance);
			viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.visit_layout);
			viewHolder.customerInfo = (TextView) convertView.findViewById(R.id.custom_info);
			viewHolder.visitBtn = (Button) convertView.findViewById(R.id.visit_btn);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VisitCustomer vc = list.get(position);
		viewHolder.customerName.setText(vc.getCustomer().getName());
		viewHolder.target.setText("指标:"+vc.getCustomer().getTarget());
		viewHolder.visitCount.setText("累计:"+vc.getCustomer().getVisitCount());
		// Distance is hidden but keeps its space when it is empty, "0" or null. Otherwise it is
		// shown in metres, e.g. "350" becomes "350米".
		if("".equals(vc.getCustomer().getDistance()) 
				|| "0".equals(vc.getCustomer().getDistance()) 
				|| vc.getCustomer().getDistance() == null){
			viewHolder.distance.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.distance.setVisibility(View.VISIBLE);
			viewHolder.distance.setText(vc.getCustomer().getDistance() + "米");
		}
		// Status "1" means a visit is in progress: the state label shows and the button reads
		// continue. Any other value hides the label and the button reads start.
		if(vc.getCustomer().getVisitStatus().equals("1")){
			viewHolder.visitStatus.setText("拜访中");
			viewHolder.visitStatus.setVisibility(View.VISIBLE);
			viewHolder.visitBtn.setText("继续拜访");
		}else{
			viewHolder.visitStatus.setVisibility(View.GONE);
			viewHolder.visitBtn.setText("开始拜访");
		}
		// The button is clickable only when the item's isVisit flag is true.
		viewHolder.visitBtn.setEnabled(vc.isVisit());
		viewHolder.visitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIClickListener != null){
					mIClickListener.onVisitClick(position);
					// The item is read again after onVisitClick, so the status check sees any
					// change the callback made to that object. Promotion data is saved only when a
					// visit starts, not when it continues.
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
		// A row expands if it is expandIndex or its isExpand flag is true. In the second case
		// expandIndex moves to it, so among several flagged rows the last one bound wins.
		if(expandIndex == position || vc.isExpand() == true){
			expandIndex = position;
			viewHolder.infoLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.infoLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Copies the customer name and code and the promotion number, start time and end time into the
	 * preference cache, storing "" for any null.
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
	
	/**
	 * Callbacks receive the adapter position; TodayCustomVisitAdapter uses this interface too.
	 */
	public interface IClickListener {
		public void onVisitClick(int position);
		public void onInfoClick(int position);
	}


}
