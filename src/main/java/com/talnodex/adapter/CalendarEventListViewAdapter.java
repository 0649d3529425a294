/*
 * Shows planned customer visits as rows with the customer's name, target, visit count and days
 * since the last visit, plus a checkbox mirroring each event's state. The caller chooses the row
 * layout id, and that layout must contain the five view ids looked up here. A shared isCheck flag
 * shows or hides the checkbox on every row at once. Callers must refresh the list after changing
 * the flag or the data.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.CalendarEvent;

import java.util.List;

public class CalendarEventListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<CalendarEvent> mData;
	private int mId;
	/**
	 * Defaults to true, so the checkbox shows until setCheck(false) is called.
	 */
	private boolean isCheck = true;

	public CalendarEventListViewAdapter(Context context,
			List<CalendarEvent> data, int id) {
		mContext = context;
		mData = data;
		mId = id;
	}

	public int getCount() {
		// A null list counts as zero rows, so getView is then never asked for a row.
		return mData == null ? 0 : mData.size();
	}

	public CalendarEvent getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<CalendarEvent> getData() {
		return mData;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * Empties the caller's list in place, since mData is held by reference.
	 */
	public void clear() {
		if (mData != null) {
			mData.clear();
		}
	}

	public void setData(List<CalendarEvent> data) {
		this.mData = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(mId, null);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.title_item_calendar_title);
			vh.tvCon1 = (TextView) convertView
					.findViewById(R.id.title_item_calendar_con1);
			vh.tvCon2 = (TextView) convertView
					.findViewById(R.id.title_item_calendar_con2);
			vh.tvCon3 = (TextView) convertView
					.findViewById(R.id.title_item_calendar_con3);
			vh.checkState = (CheckBox) convertView
					.findViewById(R.id.title_item_calendar_checkbox);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 计划点查看区分
		if (isCheck) {
			vh.checkState.setVisibility(View.VISIBLE);
		} else {
			vh.checkState.setVisibility(View.GONE);
		}

		CalendarEvent event = mData.get(position);
		vh.tvTitle.setText(event.getCustomer().getName());
		vh.tvCon1.setText("指标:" + event.getCustomer().getTarget());
		// The checkbox only reflects the stored state. No listener here writes the user's toggles
		// back to the event.
		vh.checkState.setChecked(event.isState());
		vh.tvCon2.setText("累计:" + event.getCustomer().getVisitCount());

		String VisitTime = event.getCustomer().getRecentlyVisitTime();
		String time = "";
		// 如果最后一次拜访时间为空
		if ("".equals(VisitTime) || VisitTime == null) {
			// A null or empty last-visit time shows as 0 days rather than as unknown.
			time = "0";
		} else {
			// 求未拜访的时间差(毫秒)
			long cha = System.currentTimeMillis()
					- Long.parseLong(VisitTime.toString());
			// 求出天数
			long t = cha / (1000 * 60 * 60 * 24);
			// The last-visit time is parsed as epoch milliseconds and the difference is
			// integer-divided by 86,400,000. For example, a visit 36 hours ago gives 129,600,000 /
			// 86,400,000 = 1 day.
			time = String.valueOf(t);

		}
		// 显示未拜访的时间差
		vh.tvCon3.setText(time + "日未拜访");

		return convertView;
	}

	public class ViewHolder {
		TextView tvTitle;
		TextView tvCon1;
		TextView tvCon2;
		TextView tvCon3;
		public CheckBox checkState;
	}

}
