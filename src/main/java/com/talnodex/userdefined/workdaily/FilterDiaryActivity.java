/*
 * Lists the daily work reports for the time passed in the launching intent's "time" extra, and
 * shows a dialog with a report's content when its row is tapped. The list comes from
 * WorkDailyDataManager.filterData and is kept in a field, so the click handler reads the same rows
 * the adapter shows.
 */
package com.talnodex.userdefined.workdaily;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.userdefined.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterDiaryActivity extends BaseActivity{
	private ListView listView_other;
	/**
	 * One map per row. The click handler reads the keys "renderTime", "renderTime2" and "content",
	 * so each must be present and non-null, or toString throws.
	 */
	private ArrayList<HashMap<String, String>> data;

	@Override
	public void initView() {
		TextView leftImgBtn = (TextView) findViewById(R.id.top_left_text);
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		TextView topRightText = (TextView) findViewById(R.id.top_right_text);
		listView_other = (ListView) findViewById(R.id.rl_list_other);

		leftImgBtn.setText("返回");
		topTitle.setText("工作日报");
		topRightText.setVisibility(View.GONE);

		leftImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Needs listView_other, so it must run after the findViewById calls above.
		setView();
	}

	private void setView() {

		Intent intent = getIntent();
		String time = intent.getStringExtra("time");

		WorkDailyDataManager manager = new WorkDailyDataManager(FilterDiaryActivity.this);
		data = manager.filterData(time);
		LayoutInflater mInflater = getLayoutInflater();
		WorkDailyAdapter mAdapter = new WorkDailyAdapter(data, mInflater);
		listView_other.setAdapter(mAdapter);

		listView_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Ignores taps when the list is null or empty, or when the position is past the
				// end.
				if (data == null || data.size() == 0
						|| arg2 >= data.size()) {
					return;
				} else {
					// The title joins the two time strings with no separator and then adds the
					// report label.
					String popDialogTitle = data.get(arg2).get("renderTime").toString() + data.get(arg2).get("renderTime2").toString() + " 工作日报";
					String content = data.get(arg2).get("content").toString();

					popDialog(content, popDialogTitle);
				}
			}

		});
	}

	private void popDialog(CharSequence msg, String name) {
		AlertDialogWidget.getInstance(this).createAlertDialog(name, msg, "好的",new AlertDialogWidget.PopupDialogClick() {

			@Override
			public void onDialogBottonButtonClick() {
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_filter_diary;
	}
}
