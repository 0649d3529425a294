/*
 * Shows a bottom-aligned dialog-style activity in which the user pages through calendar months and
 * taps days to build a plan. A ViewPager starts at page 500 and is moved by swipes or by the back
 * and next buttons, and the header shows the current month. Day taps arrive through a static
 * CalendarFragment listener that is registered on each resume. Selected days are kept in two
 * parallel lists. OK saves them with the comma-separated customer codes from the intent, then
 * returns a result carrying refresh=true.
 */
package com.talnodex.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.CalendarFragment;
import com.talnodex.activity.CalendarFragment.Listener;
import com.talnodex.adapter.ScreenSlidePagerAdapter;
import com.talnodex.dao.CalendarItem;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.util.CalendarUtils;
import com.talnodex.util.DateTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarDialog extends FragmentActivity implements OnClickListener {

	private MyViewPager viewPager;
	private ScreenSlidePagerAdapter screenSlidePagerAdapter;
	/**
	 * Current page index, shared by the page-change listener and the back and next buttons.
	 */
	private int mPosition;
	private TextView mTvDate;
	/**
	 * Day keys from DateTool.getOneDayMillisecond, kept in step with mDateTimeList; removal
	 * matches by equal string.
	 */
	private List<String> dateTimeList = new ArrayList<String>();
	private List<CalendarItem> mDateTimeList = new ArrayList<CalendarItem>();
	private TextView mBtnOk;
	private TextView mTvTitle;
	private PlanEventCustimerHandler mEventhandler;
	private String mCusCode;
	private Date mDate;
	/**
	 * Rebuilt from mCusCode on every day tap, and null until the first tap.
	 */
	private List<String> strCusCodeList;
	/**
	 * True only between onResume and onPause; it stops the static listener from acting on taps
	 * while this activity is paused.
	 */
	private boolean isShow;
	public static final String INTENT_CUSCODE = "intent_cusCode";
	public static final String INTENT_ROUTE_NAME = "intent_routeName";
	/**
	 * Also passed as the result code in setResult when OK is pressed.
	 */
	public static final int INTENT_PLAN_REQUEST_CODE = 1681;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_plan);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mBtnOk = (TextView) findViewById(R.id.btn_ok);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnOk.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// 实例化viewpager适配器
		screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager(), 0, true);
		// 默认起始页位置
		mPosition = 500;
		// Back and next each move one page from the start page of 500, and onPageSelected maps any
		// index to its month.
		viewPager.setAdapter(screenSlidePagerAdapter);
		viewPager.setCurrentItem(mPosition);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Calendar.MONTH is zero-based, so index 2 becomes 3 and is padded to 03 in the
				// year-month header.
				Calendar calendar = CalendarUtils.getSelectCalendar(position);
				String mDate = calendar.get(Calendar.YEAR) + "年" + CalendarUtils.LeftPad_Tow_Zero(calendar.get(Calendar.MONTH) + 1) + "月";
				mTvDate.setText(mDate);
				// Keeps mPosition matched to swipes so the back and next buttons continue from the
				// page on screen.
				mPosition = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		setParams();
		initData();
	}
	@Override
	protected void onPause() {
		isShow = false;
		super.onPause();
	}
	@Override
	protected void onResume() {
		isShow = true;
		super.onResume();
		// The listener is registered again on every resume, so this activity receives taps after
		// it returns to the front.
		CalendarFragment.onListener(new Listener() {
			@Override
			public void onItemListener(AdapterView<?> parent, View view, int position, long id) {
				if(isShow){
					CalendarItem mItemdata = (CalendarItem) parent.getItemAtPosition(position);
					// A single code with no comma gives a one-element list.
					String[] strCode = mCusCode.split(",");
					strCusCodeList = new ArrayList<String>();
					for (int i = 0; i < strCode.length; i++) {
						strCusCodeList.add(strCode[i]);
					}
					mDate = mItemdata.getDate();
					if (mItemdata.isSelect()) {
						// Date.getYear counts from 1900, so 1900 is added back; the month is
						// passed zero-based as it is. Selecting adds the day key and the item, and
						// deselecting removes both.
						dateTimeList.add(DateTool.getOneDayMillisecond(mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate()));
						mDateTimeList.add(mItemdata);
					} else {
						dateTimeList.remove(DateTool.getOneDayMillisecond(mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate()));
						mDateTimeList.remove(mItemdata);
					}
					// OK is shown only while every selected item reports isAddEvent; the first one
					// that does not hides the button and stops the loop. An empty list leaves the
					// visibility unchanged.
					for (CalendarItem mDateTime : mDateTimeList) {
						if (mDateTime.isAddEvent()) {
							mBtnOk.setVisibility(View.VISIBLE);
						} else {
							mBtnOk.setVisibility(View.INVISIBLE);
							break;
						}
					}
				}
			}
		});
	}
	
	private void initData() {
		mCusCode = getIntent().getStringExtra(INTENT_CUSCODE);
		mEventhandler = new PlanEventCustimerHandler(this);
		mTvTitle.setText(getIntent().getStringExtra(INTENT_ROUTE_NAME));
		String monthDetailStr = Calendar.getInstance().get(Calendar.YEAR) + "年" + CalendarUtils.LeftPad_Tow_Zero(Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";
		mTvDate.setText(monthDetailStr);
	}

	private void setParams() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The window is 70% of screen height and full width, and is pinned to the bottom.
		p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		p.width = (int) (d.getWidth() * 1.0); // 宽度与屏幕相同
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setGravity(Gravity.BOTTOM); // 设置靠底部对齐
		getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			finish();
		} else if (id == R.id.btn_ok) {
			// Saves every selected day for each customer code, then tells the caller to refresh.
			mEventhandler.savePlanForDateList(dateTimeList, strCusCodeList);
			Intent intent = new Intent();
			intent.putExtra("refresh", true);
			setResult(INTENT_PLAN_REQUEST_CODE,intent);
			finish();
		} else if (id == R.id.btn_back) {
			// Moving the pager fires onPageSelected, which rewrites the month header.
			mPosition--;
			viewPager.setCurrentItem(mPosition);
		} else if (id == R.id.btn_next) {
			mPosition++;
			viewPager.setCurrentItem(mPosition);
		}
	}
}
