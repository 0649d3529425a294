/*
 * Shows a month of work plans in a grid and lets the user open a plan or switch to another month.
 * On create it shows a guide dialog and a progress dialog, then asks WPlanHandler to fetch plans.
 * The result arrives as a List in a Message to mHandler, which fills the adapter and shows the
 * year and month of the handler's Calendar. That Calendar is shared state: the month picker writes
 * the chosen year and month into it before refetching. A plan screen that returns with "reflash"
 * set triggers a refetch of the same month.
 */
package com.talnodex.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.WorkPlanAdapter;
import com.talnodex.server.WPlanHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.ShowGuideDialogUtils;

import java.util.Calendar;
import java.util.List;

public class WorkPlanActivity extends BaseActivity implements View.OnClickListener {
	private GridView mGridView
	                 = null;
	private WorkPlanAdapter mWPAdapter; 
	private TextView mYear
	                 = null;
	private TextView mMonth
	                 = null;
	private LinearLayout mTopMonthLayout 
	                     = null;
	private WPlanHandler mWPlanHandler;
	/**
	 * Replaced on each tap of the month area. The date-set listener and onDateChanged reach the
	 * current dialog through this field.
	 */
	private CustomerDatePickerDialog mDatePickerDialog = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示引导页
		new ShowGuideDialogUtils().ShowGuideDialog(this, "guide28", 28, 0);
		createProgress("请稍候", "正在获取数据……");
		initData();
	}
	@Override
	public void initData() {
		// mHandler is a field initializer, so it already exists when onCreate reaches this call.
		// Fetch results are delivered to it.
		mWPlanHandler = new WPlanHandler(context,mHandler);
		mWPAdapter = new WorkPlanAdapter(context);
		mWPlanHandler.getWorkPlan();
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each delivery dismisses the progress dialog and rebinds the adapter. It uses views
			// bound in initView, so those must exist before the first result arrives.
			// Calendar.MONTH is zero-based, so January (0) is shown as 1.
			dissmissProgress();
			mWPAdapter.setList((List)msg.obj);
			mGridView.setAdapter(mWPAdapter);
			mYear.setText(mWPlanHandler.getCalendar().get(Calendar.YEAR)+"");
			mMonth.setText((mWPlanHandler.getCalendar().get(Calendar.MONTH) + 1)+"");
		}
	};
	@Override
	public void initView() {
		leftImgBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		topTitle = (TextView)findViewById(R.id.top_activity_name);
		mTopMonthLayout = (LinearLayout)findViewById(R.id.top_center);
		mYear = (TextView)findViewById(R.id.top_right_year);
		mMonth = (TextView)findViewById(R.id.top_activity_month);
		mGridView = (GridView)findViewById(R.id.workplan_gridview);
		//添加点击月份处理事件
		mTopMonthLayout.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped plan is passed as the "workplan" extra. The request code lets
				// onActivityResult recognise this return.
				Intent intent = new Intent(WorkPlanActivity.this,WorkPlanListActivity.class);
				intent.putExtra("workplan", mWPAdapter.getItem(position));
				startActivityForResult(intent, WPlanHandler.RESPONSE_WORKPLAN_ITEM);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent is ignored, and only an explicit "reflash" of true refetches the
		// current month.
		if (requestCode == WPlanHandler.RESPONSE_WORKPLAN_ITEM && data != null) {
			boolean reflash = data.getBooleanExtra("reflash", false);
			if (reflash) {
				mWPlanHandler.getWorkPlan();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);		
	}
	@Override
	public int getLayout() {
		return R.layout.activity_workplan_layout;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_center:
			createDatePicker();
			break;
		}
	}
	private void createDatePicker(){
		// The picker starts at today's date, not at the month on screen. Its title shows that year
		// and the 1-based month.
		Calendar cal = Calendar.getInstance();
		mDatePickerDialog = new CustomerDatePickerDialog(this, odslt, 
				      cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));		
		mDatePickerDialog.setTitle((cal.get(Calendar.YEAR))+"年"
				                   +(cal.get(Calendar.MONTH)+1)+"月");
		mDatePickerDialog.show();
		// The view search runs after show(), once the dialog's window views exist. If no
		// DatePicker is found, nothing is hidden.
		ViewGroup rootView = (ViewGroup) mDatePickerDialog.getWindow().getDecorView();
		DatePicker dp = findDatePicker(rootView);
		//隐藏日期
		if (dp != null) {
			// Depends on the platform DatePicker's internal hierarchy: the first child's first
			// child holds the spinners, and its third child is hidden.
			ViewGroup g = (ViewGroup) ((ViewGroup)dp.getChildAt(0)).getChildAt(0);
			g.getChildAt(2).setVisibility(View.GONE);
		}
 }
	//查找DatePicker组件
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found. A null group or no match
		// gives null.
		if (group != null) {
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker)child;
				} else if(child instanceof ViewGroup){
					DatePicker result = findDatePicker((ViewGroup)child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
	DatePickerDialog.OnDateSetListener odslt = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			// The month is zero-padded for display, so month 2 becomes "03" and month 10 becomes
			// "11". handleMessage sets it without padding.
			String strMonth = String.valueOf(month+1);
			if(month+1 < 10){
				strMonth = "0"+strMonth;
			}	
			mYear.setText(year+"");
			mMonth.setText(strMonth);
			Calendar calendar = mWPlanHandler.getCalendar();
			// Data is refetched only when the year or month differs from the handler's Calendar.
			// Picking the same month just updates the labels and closes the dialog. The progress
			// dialog opens only on the refetch path, and the next handleMessage closes it.
			if (!(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month)) {
				createProgress("请稍候…", "正在获取今日待办数据…");
				calendar.set(Calendar.YEAR, year);//重新设置Calendar为选择的日期
				calendar.set(Calendar.MONTH, month);
				// The handler's own Calendar is changed and set back, so getWorkPlan fetches the
				// chosen month.
				mWPlanHandler.setCalendar(calendar);
				mWPlanHandler.getWorkPlan();
			}
			mDatePickerDialog.dismiss();
		}
	};
	//继承DatePickerDialog,重写onDateChanged事件
	class CustomerDatePickerDialog extends DatePickerDialog{
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// Keeps the dialog title in step with the picker as the user scrolls, showing the year
			// and the 1-based month.
			super.onDateChanged(view, year, month, day);
			mDatePickerDialog.setTitle(year+"年"+(month+1)+"月");
		}
	}
}
