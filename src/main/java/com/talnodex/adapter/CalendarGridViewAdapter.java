/*
 * Renders one month as a grid of day cells for the planning calendar, in either single-selection
 * or multiple-day mode. Cells with state 1 are blank placeholders. Other cells show the day
 * number, coloured by month, today and the day selected through
 * PlanActivity.mCurrentMonthSelectedDayPostion, plus an event icon when the day has customers. In
 * single mode the cells at positions 0, 7, 14, 21, 28 and 35 are recorded into the shared
 * PlanActivity.CalendarDataStore.firstColumnItemlist, which the constructor clears. Binding the
 * last cell passes its view to setTodayView, which fires the optional AdapterDataTrans callback.
 */
package com.talnodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.PlanActivity;
import com.talnodex.dao.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CalendarItem> mData;
	private int mMonthViewCurrentMonth;
	private Resources resources;
	private boolean calendars;
	private boolean mIsMultiple;
	private View todayView;
	/**
	 * The host registers this callback to learn when the cell at the last position has been bound
	 * and stored through setTodayView.
	 */
	public interface AdapterDataTrans{
		public void transData();
	}
	private AdapterDataTrans mAdapterDataTrans;
	/**
	 * In single mode the shared first-column list is cleared, if it exists, so a new adapter
	 * starts with no stale cells; multiple mode leaves it untouched. templist starts empty, so
	 * this instance stores each first-column position at most once.
	 */
	public CalendarGridViewAdapter(Activity context,
			ArrayList<CalendarItem> data, int monthViewCurrentMonth,
			boolean isMultiple, boolean calendars) {
		this.calendars = calendars;
		this.mContext = context;
		this.resources = this.mContext.getResources();
		this.mData = data;
		this.mMonthViewCurrentMonth = monthViewCurrentMonth;
		this.mIsMultiple = isMultiple;
		templist = new ArrayList<Integer>();
		if(PlanActivity.CalendarDataStore.firstColumnItemlist!=null && !isMultiple){
			PlanActivity.CalendarDataStore.firstColumnItemlist.clear();
		}
	}

	public void setmData(ArrayList<CalendarItem> mData) {
		this.mData = mData;
	}

	/**
	 * The month is compared with Calendar.MONTH, so it is zero-based: 0 is January and 11 is
	 * December.
	 */
	public void setDataAndCurMonth(ArrayList<CalendarItem> data,
			int monthViewCurrentMonth) {
		this.mData = data;
		this.mMonthViewCurrentMonth = monthViewCurrentMonth;
	}

	/**
	 * Holds the positions already inserted into the shared first-column list, so that rebinding
	 * the same position does not insert it again.
	 */
	ArrayList<Integer> templist = null;

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}



	public View getTodayView() {
		return todayView;
	}

	/**
	 * Despite its name, this receives whatever view is bound at the last position. It notifies the
	 * callback every time, which can be more than once as the grid rebinds.
	 */
	public void setTodayView(View todayView) {
		this.todayView = todayView;
		if(mAdapterDataTrans!=null){
			mAdapterDataTrans.transData();
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_calendar, null);
			viewHolder.ivSelection = (ImageView) convertView
					.findViewById(R.id.item_calendar_selection);
			viewHolder.tvDay = (TextView) convertView
					.findViewById(R.id.item_calendar_text_day);
			viewHolder.tvRest = (TextView) convertView
					.findViewById(R.id.item_calendar_under_text_day);
			viewHolder.ivEvent = (ImageView) convertView
					.findViewById(R.id.item_calendar_iv_event);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CalendarItem data = (CalendarItem) getItem(position);
		// Items with state 1 are shown as a blank cell.
		if (data.getState() == 1) {
			viewHolder.tvDay.setText("");
			viewHolder.ivSelection.setBackgroundResource(R.drawable.transparent);
			viewHolder.ivEvent.setVisibility(View.INVISIBLE);
			return convertView;
		}
		if (data.getCusList() != null && data.getCusList().size() != 0) {
			viewHolder.ivEvent.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivEvent.setVisibility(View.INVISIBLE);
		}
		Date myDate = data.getDate();
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);

		int iMonth = calCalendar.get(Calendar.MONTH);
		viewHolder.ivEvent.setImageResource(R.drawable.icon_calendar_event);// 恢复原来的样子
		// The selection background applies only in single mode: bg_calendar_date for today,
		// bg_calendar_otherday for any other selected day. Every other cell is reset to
		// transparent so a recycled cell loses an old highlight.
		if (PlanActivity.mCurrentMonthSelectedDayPostion == position && !mIsMultiple) {
			if (data.isToday()) {
				viewHolder.ivSelection
						.setBackgroundResource(R.drawable.bg_calendar_date);
			} else {
				viewHolder.ivSelection
						.setBackgroundResource(R.drawable.bg_calendar_otherday);
			}
		} else {
			viewHolder.ivSelection.setBackgroundResource(R.drawable.transparent);
		}
		// isTodat is reset on each bind so a recycled holder does not carry the flag over from its
		// previous day.
		viewHolder.isTodat = false;
		// In the shown month, single mode paints today red, or white with the selected event icon
		// when today is also selected, and paints a selected day that is not today black. Multiple
		// mode, for days without the add-event flag, paints today main_red in fake bold and other
		// days calendar_noMonth.
		if (iMonth == mMonthViewCurrentMonth) { // 本月
			viewHolder.isCurrentMonth = true;
			viewHolder.tvDay.setTextColor(resources
					.getColor(R.color.calendar_text));

			if (!mIsMultiple) {
				if (data.isToday()) {// 今天的红色

					viewHolder.isTodat = true;
					viewHolder.tvDay.setTextColor(Color.RED);
					viewHolder.ivEvent.setImageResource(R.drawable.icon_calendar_event);
				}
				if (PlanActivity.mCurrentMonthSelectedDayPostion == position) {
					if (data.isToday()) {
						viewHolder.isTodat = true;
						viewHolder.tvDay.setTextColor(Color.WHITE);
						viewHolder.ivEvent
								.setImageResource(R.drawable.icon_calendar_event_select);
					} else {
						viewHolder.tvDay
								.setTextColor(resources.getColor(R.color.black));
						viewHolder.ivEvent.setImageResource(R.drawable.icon_calendar_event);
					}
				}
			}
			// 多天是区分是否是今天
			if (!data.isAddEvent() && mIsMultiple) {
				if (data.isToday()) {
					viewHolder.tvDay.setTextColor(resources.getColor(R.color.main_red));
					viewHolder.tvDay.getPaint().setFakeBoldText(true);
				} else {
					viewHolder.tvDay.setTextColor(resources.getColor(R.color.calendar_noMonth));
				}
			}
		} else {// 其他月
			viewHolder.tvDay.setTextColor(resources
					.getColor(R.color.calendar_noMonth));
		}

		// Date.getDate returns the day of the month, from 1 to 31, and that number is what the
		// cell shows.
		int day = myDate.getDate();
		viewHolder.tvDay.setText(String.valueOf(day));
		if (!mIsMultiple) {
			initTopList(convertView, position);
		}

		if (data.isRestDay()) {

		}

		if (position == getCount() - 1) {// 最后一个item
			setTodayView(convertView);
		}
		// With calendars set, the event icon is hidden after all other rules, which overrides the
		// visibility chosen earlier.
		if(calendars)
			viewHolder.ivEvent.setVisibility(View.INVISIBLE);
		return convertView;
	}
	
	
	public void setmAdapterDataTrans(AdapterDataTrans mAdapterDataTrans) {
		this.mAdapterDataTrans = mAdapterDataTrans;
	}

	/**
	 * Inserts each first-column cell at index position / 7; for example, position 21 goes to index
	 * 3. ArrayList.add throws IndexOutOfBoundsException for an index beyond the list's size, so
	 * earlier rows must be stored first. Only the first view bound at each position is kept.
	 */
	private void initTopList(View v, int position) {
		if (v != null) {
			switch (position) {
			case 0:
				if (!templist.contains(position)) {
					PlanActivity.CalendarDataStore.firstColumnItemlist.add(0, v);
					templist.add(position);
				}
				break;
			case 7:
				if (!templist.contains((Integer) (position))) {
					PlanActivity.CalendarDataStore.firstColumnItemlist.add(1, v);
					templist.add((Integer) (position));
				}
				break;
			case 14:
				if (!templist.contains(position)) {
					PlanActivity.CalendarDataStore.firstColumnItemlist.add(2, v);
					templist.add(position);
				}
				break;
			case 21:
				if (!templist.contains(position)) {
					PlanActivity.CalendarDataStore.firstColumnItemlist.add(3, v);
					templist.add(position);
				}
				break;
			case 28:
				if (!templist.contains(position)) {
					PlanActivity.CalendarDataStore.firstColumnItemlist.add(4, v);
					templist.add(position);
				}
				break;
			case 35:
				if (!templist.contains(position)) {
					PlanActivity.CalendarDataStore.firstColumnItemlist.add(5, v);
					templist.add(position);
				}
				break;
			}
		}

	}

	public class ViewHolder {
		public ImageView ivSelection;
		public TextView tvDay;
		public TextView tvRest;
		public ImageView ivEvent;
		public boolean isCurrentMonth;
		public boolean isTodat;
	}
}
