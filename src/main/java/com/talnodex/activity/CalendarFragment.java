/*
 * Shows one page of a calendar as a 7-column grid of 42 CalendarItem cells. create sets the page
 * number, mode and single or multiple selection; onCreate turns the page number into a Calendar
 * and builds the cells with getDates. getDates rewinds to the grid's first day, then for each day
 * loads stored data through PlanEventCustimerHandler and flags it as today, past or future. Cell
 * taps restyle the grid, then call a static Listener shared by every instance. That Listener must
 * be set through onListener before any tap, since onItemClick calls it without a check.
 */
package com.talnodex.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CalendarGridViewAdapter;
import com.talnodex.adapter.CalendarGridViewAdapter.ViewHolder;
import com.talnodex.application.SOSApplication;
import com.talnodex.dao.CalendarItem;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.util.CalendarUtils;
import com.talnodex.util.DateTool;
import com.talnodex.widget.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	private int mPageNumber;
	/** 装载Calendar */
	private Calendar mCalendar;
	private int mMonthViewCurrentMonth;
	private CalendarGridViewAdapter calendarGridViewAdapter;
	private ArrayList<CalendarItem> mDataList;

	private PlanEventCustimerHandler mEventhandler;
	public static final int MODE_MONTH = 0;
	public static final int MODE_WEEK = 1;
	public int mMode = MODE_MONTH;

	private MyGridView calendarView;
	/**
	 * Stores the loop counter of today's cell, 1 to 42, which is one more than its adapter
	 * position; it is -1 until a page containing today is built.
	 */
	private int mTodayPostion = -1;

	private boolean mIsMultiple;

	private boolean calendars;

	public static Fragment create(int pageNumber, int mode, boolean isMultiple) {
		CalendarFragment fragment = new CalendarFragment();
		// Only the page number goes into the arguments Bundle; mode and multiple selection live
		// only in fields.
		fragment.setMode(mode);
		fragment.setMultiple(isMultiple);
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/** 设置今天 */
	public void setToday() {
		if (calendarGridViewAdapter != null) {
			// Does nothing until onCreate has made the adapter; otherwise it rebuilds the cells
			// for page 500 and redraws.
			mPageNumber = 500;
			mCalendar = CalendarUtils.getSelectCalendar(mPageNumber);
			calendarGridViewAdapter.setmData(getDates());
			calendarGridViewAdapter.notifyDataSetChanged();
		}
	}

	/** 设置模式 */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** 设置单多选 */
	public void setMultiple(boolean isMultiple) {
		mIsMultiple = isMultiple;
	}

	/** 传入点击每天的监听器 */
	public static void onListener(Listener listener) {
		mListener = listener;
	}

	

	/** 点击监听器*/
	private static Listener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by create, so instances must be made through that factory.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mCalendar = CalendarUtils.getSelectCalendar(mPageNumber);
		// Java evaluates arguments left to right, so getDates runs and sets mMonthViewCurrentMonth
		// before that field is read here.
		calendarGridViewAdapter = new CalendarGridViewAdapter(getActivity(),
				getDates(), mMonthViewCurrentMonth, mIsMultiple,calendars);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.calendar_view, container, false);
		calendarView = (MyGridView) rootView.findViewById(R.id.calendarView);
		initGridView(calendarView, calendarGridViewAdapter);
		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				((SOSApplication) getActivity().getApplication()).setSelect(i);
				CalendarItem data = (CalendarItem) adapterView
						.getItemAtPosition(i);
				if (!mIsMultiple) {
					// Resets every cell to the unselected look, and assumes each of the getCount
					// items has a child view at the same index.
					for (int j = 0; j < adapterView.getCount(); j++) {
						ViewHolder vh = (ViewHolder) adapterView.getChildAt(j)
								.getTag();
						vh.ivSelection.setBackgroundDrawable(null);
						vh.tvDay.setTextColor(getResources().getColor(
								R.color.Calendar_textColor));
						vh.ivEvent
								.setImageResource(R.drawable.icon_calendar_event);
						if (vh.isCurrentMonth) {
							vh.tvDay.setTextColor(getResources().getColor(
									R.color.calendar_text));
						} else {
							vh.tvDay.setTextColor(getResources().getColor(
									R.color.calendar_noMonth));
						}
						// Today's color is applied last, so it overrides the month colors.
						if (vh.isTodat) {
							vh.tvDay.setTextColor(getResources().getColor(
									R.color.Calendar_todayColor));
						}
					}
					ViewHolder vHolder = (ViewHolder) view.getTag();
					vHolder.ivEvent
							.setImageResource(R.drawable.icon_calendar_event_select);
					vHolder.ivSelection
							.setBackgroundResource(R.drawable.bg_calendar_date);
					vHolder.tvDay.setTextColor(Color.rgb(255, 255, 255));
				} else {
					// In multiple mode only future days, whose addEvent flag getDates set, toggle;
					// a tap on today or a past day returns without calling the listener.
					if (data.isAddEvent()) {
						ViewHolder vHolder = (ViewHolder) view.getTag();
						if (data.isSelect()) {
							vHolder.ivEvent
									.setImageResource(R.drawable.icon_calendar_event);
							vHolder.ivSelection
									.setBackgroundDrawable(null);
							if (vHolder.isCurrentMonth) {
								vHolder.tvDay.setTextColor(getResources()
										.getColor(R.color.Calendar_textColor));
							} else {
								vHolder.tvDay.setTextColor(getResources()
										.getColor(R.color.calendar_noMonth));
							}
							data.setSelect(false);
						} else {
							vHolder.ivEvent
									.setImageResource(R.drawable.icon_calendar_event_select);
							vHolder.ivSelection
									.setBackgroundResource(R.drawable.bg_calendar_date);
							vHolder.tvDay.setTextColor(Color.rgb(255, 255, 255));
							data.setSelect(true);
						}
					} else {
						return;
					}
				}
				// Reached on every tap in single mode, but only after a toggle in multiple mode.
				mListener.onItemListener(adapterView, view, i, l);
			}
		});
		return rootView;
	}

	private void initGridView(GridView gridView, BaseAdapter adapter) {
		setGirdView(gridView).setAdapter(adapter);
	}

	private GridView setGirdView(GridView gridView) {
		// Seven columns give one week per row; six rows hold the 42 cells.
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w_screen = display.getWidth();
		int i = w_screen / 7;
		int j = w_screen - i * 7;
		int x = j / 2;
		// Centers the grid by padding the left edge with half the leftover pixels; for 1080 px,
		// 1080 / 7 = 154, 154 × 7 = 1078, so the padding is 2 / 2 = 1.
		gridView.setPadding(x, 0, 0, 0);
		return gridView;
	}

	/**
	 * 更新每月的一日，并回退到月视图第一格对应的日期
	 */
	private void UpdateStartDateForMonth() {
		mCalendar.set(Calendar.DATE, 1);
		// The month is recorded after moving to day 1, so the adapter can tell which cells belong
		// to this month.
		mMonthViewCurrentMonth = mCalendar.get(Calendar.MONTH);
		// Fill the gaps between this month and the first day of the week
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iDay = 0;
		iFirstDayOfWeek = Calendar.MONDAY;
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			// Calendar numbers Sunday as 1 and Monday as 2, so this counts days back to Monday,
			// with Sunday's -1 turned into 6. A month starting on Wednesday (4) gives 2.
			iDay = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iDay = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		mCalendar.add(Calendar.DAY_OF_WEEK, -iDay);

		// 周一设置一下
		mCalendar.add(Calendar.DATE, -1);
	}

	/** 获取日期列表 */
	private ArrayList<CalendarItem> getDates() {
		// t is used only to print elapsed times to the console.
		long t = System.currentTimeMillis();
		mEventhandler = new PlanEventCustimerHandler(getActivity());
		mDataList = new ArrayList<CalendarItem>();
		CalendarItem data;
		UpdateStartDateForMonth();
		List<String> dateList = new ArrayList<String>();
		Date todayDate = new Date();
		// Date.getYear counts from 1900, hence the +1900; the month is passed zero-based as Date
		// returns it. The day key comes back as a string and is parsed to a long so it can be
		// compared.
		long todayTime = Long.parseLong(((DateTool.getOneDayMillisecond(
				todayDate.getYear() + 1900, todayDate.getMonth(),
				todayDate.getDate()))));
		System.out.println("第一个:" + (System.currentTimeMillis() - t));
		if (mMode == MODE_MONTH) {
			// Only month mode fills cells; in week mode the list stays empty.
			for (int i = 1; i <= 42; i++) {
				Date date = mCalendar.getTime();
				long currentTime = Long.parseLong(((DateTool
						.getOneDayMillisecond(date.getYear() + 1900,
								date.getMonth(), date.getDate()))));
				// Stored data is looked up by the day's millisecond key as a string; a day with no
				// record gets a fresh CalendarItem.
				data = mEventhandler.queryCalendarForDate(String
						.valueOf(currentTime));
				if (data == null) {
					data = new CalendarItem();
				}
				data.setDate(date);
				data.setState(0);
				// Today and past days get addEvent false and future days get true; this flag
				// decides which cells can be toggled in multiple mode.
				if (todayTime == currentTime) {
					mTodayPostion = i;
					data.setToday(true);
					data.setAddEvent(false);
				} else if (todayTime > currentTime) {
					data.setToday(false);
					data.setAddEvent(false);
				} else {
					data.setToday(false);
					data.setAddEvent(true);
				}
				mDataList.add(data);
				dateList.add(String.valueOf((date.getTime())));
				// Leaves mCalendar 42 days past the grid start, so it must be reset first, as
				// onCreate and setToday do; otherwise the next call starts from a later month.
				mCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		System.out.println("第二个:" + (System.currentTimeMillis() - t));
		return mDataList;
	}

	public int getTodayPostion() {
		return mTodayPostion;
	}

	public interface Listener {
		public void onItemListener(AdapterView<?> adapterView, View view,
				int i, long l);
	}

}
