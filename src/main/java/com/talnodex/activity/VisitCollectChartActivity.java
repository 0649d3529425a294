/*
 * Shows a visit summary report as either a bar chart or a table, chosen by the type in a
 * ReportSift filter. onCreate takes the filter from the launching intent and builds a
 * VisitDataController that reports back through a weak handler. It then adds both panels with the
 * table hidden. Each refresh runs GetVisitSumTask, which reads rows from the controller off the
 * main thread and builds ChartData, then gives the results to both panels and shows the one
 * matching sift.type. The refresh button asks the controller to sync; its SYNC_DATA_FINISHED
 * message triggers the local reload.
 */
package com.talnodex.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.VisitPointSort;
import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.report.ReportBaseActivity;
import com.talnodex.report.module.ReportSift;
import com.talnodex.report.module.visit.ReportVisitMenuFragment;
import com.talnodex.report.module.visit.VisitDataController;
import com.talnodex.report.module.visit.VisitSumBarFragment;
import com.talnodex.report.module.visit.VisitSumFormFragment;
import com.talnodex.report.view.ChartData;
import com.talnodex.report.view.LinePairs;
import com.talnodex.util.MathHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VisitCollectChartActivity extends ReportBaseActivity implements View.OnClickListener {


	/**
	 * 切换主要内容的部分
	 */
	private VisitSumBarFragment barFragment;
	/**
	 * Holds whichever of barFragment and formFragment is visible; switchMainFragment compares it
	 * by identity to decide which way to switch.
	 */
	private Fragment currentFragment;
	private VisitSumFormFragment formFragment;



	/**
	 * The latest reload task, kept so a new reload, onPause or onDestroy can cancel it.
	 */
	private GetVisitSumTask getVisitSumTask;
	private VisitDataController sumController;

	private WeakerHandler handler;

	/**
	 * hander 消息常量 “切换MainFragment”
	 */
	private final static int SWITCH_MAINFRAGMENT = 0;

	private TextView top_left_imgBtn, tv_location_refresh, tv_location_menu, tv_desc;
	private TextView gray_btn;
	private View v_zhezhao;

	/**
	 * Filter shared by the controller, the background task and the title; its type field ("bar" or
	 * "form") picks the visible panel.
	 */
	private ReportSift sift;
  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new WeakerHandler(this);
		setContentView(R.layout.report_visit_sum);
		fetchData();
		initView();
		registListener();
		addMainFragments();
		initData();
	}

	private void fetchData() {
		// Without an extra, the default filter has type "bar", so the bar panel is shown first.
		sift = getIntent().getParcelableExtra("LocationSift");
		if (sift == null) {
			sift = new ReportSift("bar", "昨日", "", "", false, false);
		}
		// The controller posts its results to handler, so handler must already exist; onCreate
		// creates it before calling this.
		sumController = new VisitDataController(handler, sift);
	}

	public void initView() {
		top_left_imgBtn = (TextView) findViewById(R.id.top_left_imgBtn);
		gray_btn=(TextView) findViewById(R.id.gray_btn);
		tv_location_refresh = (TextView) findViewById(R.id.tv_location_refresh);
		tv_location_menu = (TextView) findViewById(R.id.tv_location_menu);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		v_zhezhao = findViewById(R.id.v_zhezhao);
	}

	private void registListener() {
		top_left_imgBtn.setOnClickListener(this);
		gray_btn.setOnClickListener(this);
		tv_location_refresh.setOnClickListener(this);
		tv_location_menu.setOnClickListener(this);
		v_zhezhao.setOnClickListener(this);
	}

	private static final String TAG_BAR = "visit_sum_bar";
	private static final String TAG_FORM = "visit_sum_form";

	private void addMainFragments() {
		FragmentManager fm = getFragmentManager();
		// Fragments survive recreation in the FragmentManager, so adding new ones again would
		// stack duplicates in the container.
		Fragment fragment = fm.findFragmentById(R.id.report_charts_content);
		// If the container already holds a fragment, as after recreation, the restored instances
		// are looked up by tag. switchMainFragment adds new instances for any not found.
		if (fragment != null) {
			barFragment = (VisitSumBarFragment) fm.findFragmentByTag(TAG_BAR);
			formFragment = (VisitSumFormFragment) fm.findFragmentByTag(TAG_FORM);
		} else {
			barFragment = new VisitSumBarFragment();
			formFragment = new VisitSumFormFragment();
			FragmentTransaction transaction = fm.beginTransaction();
			// The table panel is added first and hidden, and the bar panel is added after it. The
			// bar panel is therefore the one visible, which matches setting currentFragment to it.
			transaction.add(R.id.report_charts_content, formFragment, TAG_FORM).hide(formFragment)
					.add(R.id.report_charts_content, barFragment, TAG_BAR).commitAllowingStateLoss();
		}
		currentFragment = barFragment;
	}

	public void initData() {
		setTitleDesc();
	}

	/**
	 * 条形图面板
	 */
	private void addBarFragment() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		barFragment = new VisitSumBarFragment();
		transaction.add(R.id.report_charts_content, barFragment, TAG_BAR);
		if (formFragment != null) {
			transaction.hide(formFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	private void addFormFragment() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		formFragment = new VisitSumFormFragment();
		transaction.add(R.id.report_charts_content, formFragment, TAG_FORM).hide(formFragment).commitAllowingStateLoss();
	}

	private void showBarFragment() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		barFragment = new VisitSumBarFragment();
		if (barFragment == null) {
			barFragment = new VisitSumBarFragment();
			transaction.add(R.id.report_charts_content, barFragment);
		} else {
			transaction.show(barFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	private void showFormFragment() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		formFragment = new VisitSumFormFragment();
		if (formFragment == null) {
			formFragment = new VisitSumFormFragment();
			transaction.add(R.id.report_charts_content, formFragment);
		} else {
			transaction.show(formFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 切换面板的切换动画
	 */
	private void switchMainFragment() {

		// Either panel may be null after recreation if its tag was not found. Both are added
		// before switching so the hide and show calls below have real fragments.
		if (barFragment == null) {
			addBarFragment();
		}
		if (formFragment == null) {
			addFormFragment();
		}

		if (currentFragment == null) {
			currentFragment = barFragment;
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// A transaction runs only when the visible panel differs from sift.type. Going bar to
		// table slides in from the right; table to bar slides the other way.
		if (currentFragment == barFragment && "form".equals(sift.type)) {
			transaction.setCustomAnimations(R.animator.short_menu_pop_right_in, R.animator.short_menu_pop_left_out);
			transaction.hide(barFragment).show(formFragment).commitAllowingStateLoss();
			currentFragment = formFragment;
		} else if (currentFragment == formFragment && "bar".equals(sift.type)) {
			transaction.setCustomAnimations(R.animator.short_menu_pop_left_in, R.animator.short_menu_pop_right_out);
			transaction.hide(formFragment).show(barFragment).commitAllowingStateLoss();
			currentFragment = barFragment;
		}
	}

	public void onFirstResume() {
		refresh();
	}

	protected void onPause() {
		// Stopping the reload also dismisses its progress dialog, since onPostExecute will not run
		// for a cancelled task.
		if (getVisitSumTask != null && !getVisitSumTask.isCancelled()) {
			getVisitSumTask.cancel(true);
			dissmissProgress();
		}
		removeMenuFragment();
		// Clears pending messages, including a rescheduled SWITCH_MAINFRAGMENT, so nothing runs
		// while paused.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	protected void onDestroy() {
		if (getVisitSumTask != null && !getVisitSumTask.isCancelled()) {
			getVisitSumTask.cancel(true);
		}
		getVisitSumTask = null;// 释放
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_left_imgBtn :
				doBack();
				break;
			case R.id.gray_btn :
                Intent gray = new Intent(VisitCollectChartActivity.this, VisitChartActivity.class);
                startActivity(gray);
				break;
			case R.id.tv_location_refresh :
				onRefresh();
				break;
			case R.id.tv_location_menu :
				openMenuFragment();
				break;
		}
	}

	private void doBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The open menu gets the back key first; the activity finishes only when there is no
			// menu or the menu does not consume it.
			if ((menuFragment == null || !menuFragment.onBackPressedFragment())) {
				doBack();
			}
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	/**
	 * 刷新
	 */
	private void onRefresh() {
		// The progress dialog stays up until the controller's SYNC_DATA_FINISHED message runs
		// refresh, whose task dismisses it in onPostExecute.
		createProgress("正在刷新数据...");
		if (sumController == null || sumController.getSift() == null) {
			sumController = new VisitDataController(handler, sift);
		}
		sumController.syncLocationPoint();
	}

	@Override
	public void cancelHttpRequest() {
		if (sumController != null) {
			sumController.cancelRequest();
		}
	}

	/**
	 * 从本地刷新数据 拼凑出需要的数据格式 并传递给BarFragment 和 FormFragment
	 */
	private void refresh() {
		// Only one reload runs at a time; a running one is cancelled before its replacement
		// starts.
		if (getVisitSumTask != null && !getVisitSumTask.isCancelled()) {
			getVisitSumTask.cancel(true);
		}
		getVisitSumTask = new GetVisitSumTask();
		getVisitSumTask.execute();
	}

	/**
	 * The result list holds the table rows at index 0 and the ChartData at index 1. A null result
	 * means cancelled or no rows.
	 */
	private class GetVisitSumTask extends AsyncTask<Void, Void, ArrayList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isProgressShowing()) {
				createProgress("正在刷新数据...");
			}
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			if (sumController == null || sumController.getSift() == null) {
				sumController = new VisitDataController(handler, sift);
			}

			if (sift.organizationsList == null || sift.organizationsList.size() == 0) {
				// Fills the organization list from the controller only when the filter carries
				// none.
				sift.organizationsList = sumController.getDepartments();
			}

			final ArrayList<VisitSummaryTable> tableList;
			final VisitPointSort visitPointSort;
		    tableList = sumController.getVisitSumPoint();
			visitPointSort = sumController.getVisitPointSortInfo();

			if (tableList == null || tableList.size() <= 0) {
				return null;
			}
			ArrayList list = new ArrayList();
			list.add(tableList);
			List<VisitSummaryTable> barList;

			// For an owner with at least two rows, row 0 is left out of the bars and the rest are
			// plotted; e.g. 4 rows give bars for rows 1 to 3. Otherwise only row 0 is plotted.
			if (sift.isOwner && tableList.size() >= 2) {
				barList = tableList.subList(1, tableList.size());
			} else {
				barList = tableList.subList(0, 1);
			}

			final ChartData data = new ChartData(false);
			final ArrayList<String> bottomLabels = new ArrayList<String>();
			final ArrayList<String> topLabels = new ArrayList<String>();
			final ArrayList<Float> tempList = new ArrayList<Float>();
			final ArrayList<Integer> datasList = new ArrayList<Integer>();

			final ArrayList<LinePairs> horLines;
			float allVisitCount = 0;
			float allDayCount = 0;
			String day;
			float allDay;
			float allVisit;
			float max = 0.0f;

			// The scale starts at the enterprise average so that line fits within the chart even
			// when every bar is lower.
			max = getLegalValue(visitPointSort.getEnterpriseAvgRate());

			for (VisitSummaryTable table : barList) {
				String name;
				// Label width budget: with 35 employees, (12 - 2) / 2 = 5. Longer names are cut to
				// 5 characters, and type "0" rows get "(35)" appended.
				int end = (12 - ("" + table.getEmployeeCount()).length()) / 2;// 要显示的长度
				if (table.getName().length() > end) {
					if (table.getType().equals("0")) {
						name = table.getName().substring(0, end) + "(" + table.getEmployeeCount() + ")";
					} else {
						name = table.getName().substring(0, end);
					}
				} else {
					if (table.getType().equals("0") && table.getEmployeeCount() != 0) {
						name = table.getName() + "(" + table.getEmployeeCount() + ")";
					} else {
						name = table.getName();
					}
				}
				bottomLabels.add(name);

				// A row with "---" visits or days is drawn as 0.0 and adds nothing to the totals
				// behind the overall average line.
				if (table.getVisitPoint().equals("---") || table.getAllDay().equals("---")) {
					topLabels.add("0.0");
					tempList.add(0.0f);
					continue;
				}

				allVisit = getLegalValue(table.getVisitPoint());
				allVisitCount += allVisit;

				day = table.getAllDay();
				allDay = getLegalValue(day);
				allDayCount += allDay;

				if (allDay != 0) {
					// Rounds to one decimal: 17 visits over 4 days gives 4.25 * 10 = 42.5, rounded
					// to 43, shown as 4.3.
					float average = Math.round(allVisit / allDay * 10) / 10.f;
					topLabels.add(String.valueOf(average));
					tempList.add(average);
                    max = Math.max(max, average);
				} else {
                    topLabels.add("0.0");
                    tempList.add(0.0f);
				}
			}

			// When MathHelper.getLabels returns values, the last one becomes max, so every
			// percentage below is relative to it.
			List<Float> numLabelslist = MathHelper.getLabels(0.0, max, 9);
			if (numLabelslist != null && numLabelslist.size() > 0) {
				max = numLabelslist.get(numLabelslist.size() - 1);
			}

			for (float tempValue : tempList) {
				// Bar heights are stored as integer percentages of max; e.g. 4.3 against 10 gives
				// 43.
				datasList.add(getPersentValue(tempValue, max));
			}

			horLines = new ArrayList<LinePairs>();
			String allAverageRate;

			// The overall line is total visits over total days of the plotted rows, not the mean
			// of the per-row averages.
			if (allDayCount != 0) {
				float allAverage = Math.round(allVisitCount / allDayCount * 10) / 10.f;
				allAverageRate = String.valueOf(allAverage);
				horLines.add(new LinePairs(getPersentValue(allAverage, max),
						getResources().getColor(R.color.report_visit_bar_horline_01), allAverageRate));
			}

			// The enterprise line keeps the original text as its label, and its position comes
			// from the parsed value.
			String enterpriseAvgRate = visitPointSort.getEnterpriseAvgRate();
			if (!TextUtils.isEmpty(enterpriseAvgRate)) {
				float enterpriseValue = getLegalValue(enterpriseAvgRate);
				horLines.add(new LinePairs(getPersentValue(enterpriseValue, max),
						getResources().getColor(R.color.report_visit_bar_horline_02), enterpriseAvgRate));
			}
			if (horLines.size() > 0) {
				data.setHorLines(horLines);
			}
			data.setBottomLabels(bottomLabels);
			data.setTopLabels(topLabels);
			data.setMainDatas(datasList);


			list.add(data);
			return list;
		}

		protected void onPostExecute(ArrayList lists) {
			super.onPostExecute(lists);

			// A cancelled, empty or malformed result skips the panel updates, but the title,
			// progress dialog and panel choice are still updated.
			if (lists != null && lists.size() == 2) {
				ArrayList<VisitSummaryTable> tableList = (ArrayList<VisitSummaryTable>) lists.get(0);
				ChartData data = (ChartData) lists.get(1);
				if (barFragment != null && !barFragment.isDetached()) {
					barFragment.setMainData(data, tableList);
				}

				if (formFragment != null && !formFragment.isDetached()) {
					formFragment.setMainData(tableList);
				}
			}
			setTitleDesc();
			dissmissProgress();
			// The panel switch runs after the data is set, so the newly shown panel already holds
			// the loaded data.
			switchMainFragment();
		}
	}

	private void setTitleDesc() {
		// Owners see the time and department; others see only the time.
		if (sift.isOwner) {
			tv_desc.setText(sift.time + "，" + sift.department);
		} else {
			tv_desc.setText(sift.time);
		}
	}


	/**
	 * Returns the live filter object, so changes made through it affect the next reload.
	 */
	public ReportSift getSift() {
		return sift;
	}

	/**
	 * Text that Float.valueOf rejects with NumberFormatException reads as 0, so bad values draw as
	 * empty bars instead of stopping the task.
	 */
	private float getLegalValue(String str) {
		float value = 0;
		try {
			value = Float.valueOf(str);
		} catch (NumberFormatException e) {

		}
		return value;
	}

	// 小数点数值转化为取整百分比 计算百分比的时候 传入两个小数点数值计算，传出来的值(百分比)不带小数点
	private int getPersentValue(float value, float standValue) {
		float finalValue = 0;

		// Truncates toward zero, so 4.39 against 10 gives 43, not 44.
		finalValue = value / standValue * 100;
		return (int) (finalValue);
	}

	private ReportVisitMenuFragment menuFragment;

	/**
	 * Only one menu can be open; the mask view is shown behind it while it is open.
	 */
	private void openMenuFragment() {
		if (menuFragment == null) {
			FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
			beginTransaction.setCustomAnimations(R.animator.short_menu_pop_bottom_in,
					R.animator.short_menu_pop_bottom_out);
			menuFragment = new ReportVisitMenuFragment();
			beginTransaction.replace(R.id.fl_menu_content, menuFragment);
			beginTransaction.commitAllowingStateLoss();
			v_zhezhao.setVisibility(View.VISIBLE);
		}
	}

	public void removeMenuFragment() {
		if (menuFragment != null) {
			v_zhezhao.setVisibility(View.GONE);
			FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
			beginTransaction.remove(menuFragment).commitAllowingStateLoss();
			menuFragment = null;
			// Clears the back stack so back-key handling goes through onKeyDown again.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// When the menu changed the filter, closing it reloads once and clears the flag.
		if (isSiftChange) {
			isSiftChange = false;
			refresh();
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity in memory;
	 * messages that arrive after finishing are dropped.
	 */
	private static class WeakerHandler extends Handler {
		private WeakReference<VisitCollectChartActivity> activityRef;

		public WeakerHandler(VisitCollectChartActivity activity) {
			activityRef = new WeakReference<VisitCollectChartActivity>(activity);
		}

		public void handleMessage(Message msg) {
			VisitCollectChartActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				// 数据同步完成，从本地重新加载
				case VisitDataController.SYNC_DATA_FINISHED :
					activity.refresh();
					break;
				case SWITCH_MAINFRAGMENT :
					activity.switchMainFragment();
					// Reschedules itself every 2000 ms until the queue is cleared in onPause or
					// onDestroy.
					sendEmptyMessageDelayed(SWITCH_MAINFRAGMENT, 2000);
					break;

			}
		}
	}

	private static final String SIFT = "SIFT";

	protected void onSaveInstanceState(Bundle outState) {
		// Saves the filter so a recreated activity keeps the user's last selection.
		outState.putParcelable(SIFT, sift);
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.getParcelable(SIFT) != null) {
			sift = (ReportSift) savedInstanceState.getParcelable(SIFT);
			// The controller is rebuilt with the restored filter; the one built in onCreate used
			// the intent's filter or the default.
			sumController = new VisitDataController(handler, sift);
			setTitleDesc();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
