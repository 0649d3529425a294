/*
 * Binds a list of WorkHistory records to the rows of a timeline list, reusing row views through a
 * ViewHolder kept in each view's tag. A record with id 0 is drawn as a date row, labelled 今天, 昨天
 * or MM.dd. Any other record is drawn as a visit row with a start-end time range. Both kinds of
 * row show the type name and the farmer or agency name. setList only replaces the list reference
 * and does not refresh the view itself.
 */
package com.talnodex.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.WorkHistory;
import com.talnodex.util.DeviceTools;

import java.util.List;

public class VisitHistoryAdapter extends BaseAdapter {
	private Context ctx;
	private List<WorkHistory> list;
	public VisitHistoryAdapter(Context ctx,List<WorkHistory> list){
		this.ctx = ctx;
		this.list = list;
	}
	public void setList(List<WorkHistory> list)
	{
		this.list = list;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return list == null ? 0:list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once. Recycled rows take the
		// holder from their tag, which avoids repeated findViewById calls.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.visit_farmer_agency_history_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Id 0 marks a date row. Time and content are hidden with INVISIBLE rather than GONE, so
		// they keep their layout space.
		if(list.get(position).getId()==0){
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.INVISIBLE);
			holder.ll_content.setVisibility(View.INVISIBLE);
			// Only a non-empty, numeric date string is parsed as epoch milliseconds and labelled.
			if(!TextUtils.isEmpty(list.get(position).getDate()) && DeviceTools.isNum(list.get(position).getDate())){
				long date = Long.parseLong(list.get(position).getDate());
				long today = DeviceTools.getTodayMills();
				// A day spans 86,400,000 ms on each side of getTodayMills. Example: with today at
				// T, a date of T+3h reads 今天, T-5h reads 昨天, and T-30h falls through to an MM.dd
				// string.
				long tomorrow = today + 24*60*60*1000;
				long yesterday = today - 24*60*60*1000;
				if(date>=today && date < tomorrow){
					holder.tv_date.setText("今天");
				}else if(date<today && date>= yesterday){
					holder.tv_date.setText("昨天");
				}else{
					holder.tv_date.setText(DeviceTools.format(list.get(position).getDate(), "MM.dd"));
				}
				holder.icon.setBackgroundResource(R.drawable.iv_icon_blue_con_point);
			}
		}else{
			holder.tv_date.setVisibility(View.INVISIBLE);
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.ll_content.setVisibility(View.VISIBLE);
			// An empty start or end becomes an empty string, so a missing start gives text like
			// "-10:30".
			holder.tv_time.setText((TextUtils.isEmpty(list.get(position).getStartTime())?"":DeviceTools.format(list.get(position).getStartTime(),"HH:mm")) + "-" +
					(TextUtils.isEmpty(list.get(position).getEndTime())?"":DeviceTools.format(list.get(position).getEndTime(), "HH:mm")));
			holder.icon.setBackgroundResource(R.drawable.iv_icon_blue_circle);
		}
		
		// Both kinds of row set these texts, so a recycled view never keeps the previous record's
		// names.
		holder.content.setText(list.get(position).getTypeName());
		holder.desc.setText(list.get(position).getFarmerOrAgencyName());
		return convertView;
	}
	private class ViewHolder{
		public TextView tv_date;
		public TextView tv_time;
		public TextView content;
		public ImageView icon;
		public TextView desc;
		public LinearLayout ll_content;
	}
}
