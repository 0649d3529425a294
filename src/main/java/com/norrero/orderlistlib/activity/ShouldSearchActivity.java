/*
 * Lets the user pick a begin date, an end date and an order status, checks the range, then shows
 * ShouldOrderFragment over the screen with those values as arguments. The date fields start at
 * SimpleDateUtil.day7Before() and today. Each date is changed by launching WheelViewDateActivity
 * for a result, and onActivityResult writes the returned value back by request code. initData
 * needs gridview, which initView looks up, so initView has to run first. The mark flag links
 * onClick and goBack: while the fragment is shown, back removes it and restores the search button
 * instead of closing the activity.
 */
package com.norrero.orderlistlib.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.SearchAdapter;
import com.norrero.orderlistlib.fragment.ShouldOrderFragment;
import com.norrero.orderlistlib.util.DialogUtils;
import com.norrero.orderlistlib.util.SimpleDateUtil;
import com.norrero.orderlistlib.wheelView.WheelViewDateActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShouldSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onActivityResult matches the literal cases 0 and 1, so these two codes must keep those
	 * values.
	 */
	private int requestCode_beginTime = 0;
	private int requestCode_endTime = 1;
	private GridView gridview;
	private TextView beginTime, endTime;
	private SearchAdapter adapter;
	private Intent it;
	/**
	 * Labels for the status grid; with one entry the grid shows a single button.
	 */
	private String[] buttonName = new String[] { "全部" };
	private ShouldOrderFragment sof;
	/**
	 * True only while the fragment added by the search button is on screen.
	 */
	private boolean mark;
	private Activity context;
	/**
	 * The texts written with this pattern are later parsed back by SimpleDateUtil.stringToDate in
	 * judgmentData.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void initView() {
		top_right_name.setVisibility(View.VISIBLE);
		top_right_name.setText("搜索");
		gridview = (GridView) findViewById(R.id.gridview);
		beginTime = (TextView) findViewById(R.id.beginTime);
		endTime = (TextView) findViewById(R.id.endTime);
		((TextView) findViewById(R.id.other_title)).setText("选择应收单状态");
		String date = sdf.format(new Date());
		beginTime.setText(SimpleDateUtil.day7Before());
		endTime.setText(date);
		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		top_right_name.setOnClickListener(this);
		top_left_text.setOnClickListener(this);
		context = this;
	}

	@Override
	public void initData() {
		adapter = new SearchAdapter(this, buttonName);
		gridview.setAdapter(adapter);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_search_order;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.beginTime) {
			it = new Intent(this, WheelViewDateActivity.class);
			it = new Intent(this, WheelViewDateActivity.class);
			it.putExtra("date", beginTime.getText().toString());
			startActivityForResult(it, requestCode_beginTime);
		} else if (id == R.id.endTime) {
			it = new Intent(this, WheelViewDateActivity.class);
			it = new Intent(this, WheelViewDateActivity.class);
			it.putExtra("date", endTime.getText().toString());
			startActivityForResult(it, requestCode_endTime);
		} else if (id == R.id.top_right_name) {
			// judgmentData returns true when a check failed and its dialog was shown, so the
			// search runs only on false.
			boolean dataIsRight = judgmentData();
			if (!dataIsRight) {
				List<String> list = adapter.mChecked;
				StringBuilder sb = new StringBuilder();
				// Adds a comma after each checked label, so the labels "a" and "b" give "a,b,".
				for (int i = 0; i < list.size(); i++) {
					sb.append(list.get(i)).append(",");
				}
				String status = sb.toString();
				// With nothing checked, the status falls back to the grid's only label plus a
				// comma, the same shape as one checked item.
				if (TextUtils.isEmpty(status)) {
					status = "全部,";
				}
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				sof = new ShouldOrderFragment();
				Bundle bd = new Bundle();
				bd.putString("status", status);
				bd.putString("beginTime", beginTime.getText().toString());
				bd.putString("endTime", endTime.getText().toString());
				sof.setArguments(bd);
				ft.add(R.id.id_content, sof);
				ft.commit();
				// Hiding the button stops a second fragment from being stacked while mark is true.
				top_right_name.setVisibility(View.GONE);
				mark = true;
			}
		} else if (id == R.id.top_left_text) {
			goBack();
		}
	}

	// 判断时间选择是否符合条件
	private boolean judgmentData() {
		// The checks run in order and only the first failure shows its dialog: end before begin,
		// then end later than now, then a span above 30 days, so a begin 31 days before the end is
		// refused.
		boolean back = true;
		String begin_time = beginTime.getText().toString();
		String end_time = endTime.getText().toString();
		Date beginDate = SimpleDateUtil.stringToDate(begin_time);
		Date endDate = SimpleDateUtil.stringToDate(end_time);
		long currentTime = new Date().getTime();
		if (endDate.getTime() < beginDate.getTime()) {
			DialogUtils.showOneBtnComfirmAlert(context, getResources().getString(R.string.endDateGreater), null);
		} else if (endDate.getTime() > currentTime) {
			DialogUtils.showOneBtnComfirmAlert(context, getResources().getString(R.string.endDate_prompt), null);
		} else if (SimpleDateUtil.daysBetween(beginDate, endDate) > 30) {
			DialogUtils.showOneBtnComfirmAlert(context, getResources().getString(R.string.date_prompt), null);
		} else {
			back = false;
		}
		return back;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without returning data leaves both fields unchanged; resultCode is not
		// checked.
		if (data != null) {
			String time = data.getStringExtra("time");
			switch (requestCode) {
				case 0:
					beginTime.setText(time);
					break;
				case 1:
					endTime.setText(time);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// Removes the instance saved in sof, so this branch needs the same fragment the search
		// button added.
		if (mark) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(sof).commit();
			top_right_name.setVisibility(View.VISIBLE);
			mark = false;
		} else {
			finish();
		}
	}
}
