/*
 * Shows visit totals per department or employee as a bar chart or a table, for a day, week or
 * month period chosen by tableType. VisitHandler posts its results to handler, which stores
 * msg.obj in data and then refreshes the table adapter and rebuilds the chart from that same list.
 * The stack tracks drill-down: "-1" marks the top level, tapping a chart title pushes the child's
 * code and loads its summary, and going back pops one level and reloads the parent, or leaves the
 * screen once the stack is empty. The chart skips row 0 of data, so bar i always matches data row
 * i + 1.
 */
package com.talnodex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.VisitSummaryAdapter;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customwidget.chartview.GrayHistogram;
import com.talnodex.customwidget.chartview.HistogramGrayData;
import com.talnodex.customwidget.chartview.MyGrayView;
import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.VisitHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.MathHelper;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.GuideDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 拜访汇总页面
 * 
 */
public class VisitCollectChartActivityOld extends BaseActivity implements
		View.OnClickListener, VisitSummaryAdapter.SummaryNameIterface {

	private static final String TAG = "GPSCollectChartActivity";
	private Button btnChartImg;
	private MyGrayView mtv;
	private Button btnChartDigital;
	private Button btnDay;
	private Button btnWeek;
	private Button btnMonth;
	private View vChartImg;
	public TextView leftTextBtn;
	private String tableType = "ixnofen_today_visit_tb";
	private ListView tableListview = null;
	private TextView lastUpdateTime = null;
	private RelativeLayout listLayout = null;
	private TextView tvRefreshDate;
	private TextView tvLeftVisit;
	private VisitHandler summaryHandler = null;

	private VisitSummaryAdapter stAdapter = null;
	private List<VisitSummaryTable> data = null;
	public Stack<String> stack = new Stack<String>();
	/**
	 * Each message first dismisses the progress dialog and replaces data with msg.obj before
	 * branching. So the timeout, error and no-network cases also redraw from the list the message
	 * carries, and then show their dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dissmissProgress();
			data = (List<VisitSummaryTable>) msg.obj;
			switch (msg.what) {
			case VisitHandler.SYNC_DATA_SUCCESS:
				dealWithResponse(null);
				Toast.makeText(context, "已经是最新数据", Toast.LENGTH_SHORT).show();
				break;
			case VisitHandler.SYNC_DATA_TIMEOUT:
				dealWithResponse(getString(R.string.report_service_timeout_exception));
				break;
			case VisitHandler.SYNC_DATA_ERROR:
				dealWithResponse(getString(R.string.report_service_error_exception));
				break;
			case VisitHandler.SYNC_DATA_NONET:
				dealWithResponse(getString(R.string.report_service_no_internetconnect));
				break;
			case VisitHandler.GET_DATA_DB:
				dealWithResponse(null);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The table is refreshed before the chart. A null msg means the load succeeded and no dialog
	 * is shown.
	 */
	private void dealWithResponse(String msg) {
		initTableList();
		initChartImg();
		if (msg != null) {
			createDialog(msg);
		}
	}

	private void createDialog(String msg) {
		AlertDialogWidget.getInstance(this).createAlertDialogLandspace(
				getString(R.string.alert_dialog_tip), msg,
				getString(R.string.friendly_ok),
				new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createProgress("请稍候…", "正在刷新数据…");
		this.createIng();
	}

	/* 第一次进入到本页面时显示引导信息，之后不再显示 */
	private GuideDialog mGuideDialog;

	/**
	 * If both the per-screen target flag and the global "switchGuide" flag are true, the guide is
	 * skipped and loading starts at once. Otherwise the guide is shown once, its flag is saved,
	 * and loading waits until the guide is dismissed through disGuideDialog.
	 */
	public void ShowGuideDialog(Context context, String target, int index) {
		if (SharedPreferenceTools.getInstance(context).getBoolean(target)
				&& SharedPreferenceTools.getInstance(this).getBoolean(
						"switchGuide")) {
			createProgress("请稍候…", "正在刷新数据…");
			this.createIng();
			return;
		} else {
			if (mGuideDialog == null) {
				mGuideDialog = new GuideDialog(context,
						new GuideDialog.GuideDialogListener() {

							@Override
							public void onClick(View v) {
								disGuideDialog();
							}
						}, index, 0); // 子标题默认为0
			}
			if (!mGuideDialog.isShowing()) {
				mGuideDialog.show();
				SharedPreferenceTools.getInstance(context).setBoolean(target,
						true);
			}
		}
	}

	private void disGuideDialog() {
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.cancel();
		}
		createProgress("请稍候…", "正在刷新数据…");
		this.createIng();
	}

	private void initChartImg() {
		GrayHistogram global = mtv.getGh();

		mtv.hideBubble();
		// At the top level ("-1") the title code is the cached employeeCode. If that is empty, the
		// code is looked up from the device's user id, and it is then passed through
		// getCurrentName before the department name is fetched.
		String code = stack.peek();
		if (code.equals("-1")) {
			code = SharedPreferenceTools.getInstance(getApplicationContext())
					.getCache("employeeCode");
			if ("".equals(code)) {
				code = summaryHandler.getCodeByDeviceId(PersistentSharedConfig
						.getUserId(context));
			}
			code = summaryHandler.getCurrentName(code);
		}
		mtv.getTitle().setContent(summaryHandler.getCurrentDeptName(code));
		mtv.setHavePercentage(false);
		String time = summaryHandler.getLastUpdatetime(tableType);
		tvRefreshDate.setText("最近更新:" + time);

		float visitSum = 0;

		float allDay = 0;

		global.getAllHistogram().clear();
		// Fewer than two rows means there are no child rows to draw. The "no bound customers" tip
		// appears only while count is 0, that is, before any drill-down has happened on this
		// screen.
		if (data.size() < 2) {
			if (count == 0) {
				showTips("无绑定客户");
			}
		}

		float max = 0;
		// The loop starts at 1 because row 0 is left out of the chart.
		for (int i = 1; i < data.size(); i++) {
			// Labels are kept near 12 characters, including the employee count. For example, a
			// count of 15 gives len 10 and mid 5, so a type "0" name of 7 characters becomes its
			// first 5 characters followed by "(15)".
			int len = 12 - (data.get(i).getEmployeeCount() + "").length();

			int mid = len / 2;
			String name = "";
			if (data.get(i).getName().length() > mid) {
				if (data.get(i).getType().equals("0")) {
					name = data.get(i).getName().substring(0, mid) + "("
							+ data.get(i).getEmployeeCount() + ")";
				} else {
					name = data.get(i).getName().substring(0, mid);
				}
			} else {
				if (data.get(i).getType().equals("0")
						&& data.get(i).getEmployeeCount() != 0) {
					name = data.get(i).getName() + "("
							+ data.get(i).getEmployeeCount() + ")";
				} else {
					name = data.get(i).getName();
				}
			}

			// A "---" in either field still adds a bar of height 0, so bar positions stay aligned
			// with data rows. That row is left out of both sums used for the average.
			if (data.get(i).getVisitPoint().equals("---")
					|| data.get(i).getAllDay().equals("---")) {
				global.getAllHistogram().add(
						new HistogramGrayData(name, 0));
				continue;
			}
			float visit = Float.parseFloat(data.get(i).getVisitPoint());
			visitSum = visitSum + visit;
			String temp = data.get(i).getAllDay();
			float alldays = Float.parseFloat(temp);
			// 这里算出每个框图的高度
			allDay = allDay + alldays;
			if (alldays != 0) {
				// The bar height is visits per working day, rounded to one decimal. For example, 7
				// visits over 3 days gives 2.333, which becomes round(23.33) / 10 = 2.3.
				float percent = visit / alldays;
				percent = (float) Math.round(percent * 10) / 10;
				global.getAllHistogram().add(
						new HistogramGrayData(name, percent));
				// max feeds the left axis labels, so the tallest bar sets the scale.
				max = max > percent ? max : percent;
			} else {
				global.getAllHistogram().add(
						new HistogramGrayData(name, 0));
			}
		}

		// 求每个团队平均拜访数
		if (allDay != 0) {
			// This is a weighted average, total visits over total days, not the mean of the bars.
			// Rows of 10/4 and 2/1 give 12/5 = 2.4, while the mean of their bars would be 2.25.
			float avg = visitSum / allDay;

			avg = (float) Math.round(avg * 10) / 10;
			global.setAverageIndustry(avg);
		} else {
			global.setAverageIndustry(0);
		}
		// The axis labels run from 0 up to the largest bar value.
		mtv.getXyAxis().setLeftContent(
				MathHelper.getLabels(0.0, max, 9));
		mtv.startAnimation();
	}

	private void showTips(String title) {
		AlertDialogWidget.getInstance(this).createAlertDialogLandspace("提示",
				title, "确定", new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}
				});
	}

	private void initTableList() {
		stAdapter.setTables(data);
		stAdapter.notifyDataSetChanged();
		lastUpdateTime.setText("最近更新:"
				+ summaryHandler.getLastUpdatetime(tableType));
	}

	private void setChartEnable() {
		btnChartDigital.setEnabled(true);
		btnChartImg.setEnabled(true);
	}

	private void setTimeEnable() {
		btnDay.setEnabled(true);
		btnWeek.setEnabled(true);
		btnMonth.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			doBack();
			break;
		case R.id.top_right_btn:
			// Manual refresh does nothing in demo mode.
			if (!Config.isDemo()) {
				reFlash();
			}
			break;
		case R.id.btnChartImg:
			// The chart/table buttons work as tabs: all are enabled, and then the one for the
			// visible view is disabled.
			setChartEnable();
			btnChartImg.setEnabled(false);
			vChartImg.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			break;
		case R.id.btnChartDigital:
			setChartEnable();
			btnChartDigital.setEnabled(false);
			vChartImg.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btnDay:
			// The period buttons set tableType and then reload the level currently shown, not the
			// top level.
			dissmissProgress();
			tableType = "ixnofen_today_visit_tb";
			setTimeEnable();
			btnDay.setEnabled(false);
			changeData();
			break;
		case R.id.btnWeek:
			dissmissProgress();
			tableType = "ixnofen_week_visit_tb";
			setTimeEnable();
			btnWeek.setEnabled(false);
			changeData();
			break;
		case R.id.btnMonth:
			dissmissProgress();
			tableType = "ixnofen_month_visit_tb";
			setTimeEnable();
			btnMonth.setEnabled(false);
			changeData();
			break;
		case R.id.top_visit_btn:
			Intent intent = new Intent(this.getApplicationContext(),
					VisitChartActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		// The "-1" sentinel marks the top level. changeData, doBack and initChartImg test for it
		// to choose between the top-level query and a department query.
		stack.push("-1");

		summaryHandler.getPoint(1, "ixnofen_today_visit_tb");
	}

	private void changeData() {
		String code = stack.peek();
		// The top level uses getPoint, and any deeper level uses the department summary for the
		// code on top of the stack.
		if (code.equals("-1")) {
			createProgress("请稍候…", "正在刷新数据…");
			summaryHandler.getPoint(1, tableType);
		} else {
			getNextLevels(code);
		}
	}

	/**
	 * The progress dialog here can be cancelled, and cancelling also stops the network sync
	 * through onCancelListener.
	 */
	private void reFlash() {
		createProgress("请稍候…", "正在刷新数据…", onCancelListener);
		summaryHandler.syncLocationPoint(1, tableType);
	}

	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {

		@Override
		public void onCancel() // 取消时候，同时取消网络操作
		{
			if (null != summaryHandler) {
				summaryHandler.cancelSyncLocationPoint();
			}
		}
	};

	/**
	 * data starts as an empty list so the adapter has rows before any result arrives. This needs
	 * tableListview, so initView calls it last.
	 */
	private void initIntent() {
		summaryHandler = new VisitHandler(context, handler);
		data = new ArrayList<VisitSummaryTable>();
		stAdapter = new VisitSummaryAdapter(data, context);

		stAdapter.setSumaryInterFace(this);
		tableListview.setAdapter(stAdapter);
	}

	@Override
	public void initView() {
		vChartImg = findViewById(R.id.chartImg);
		mtv = (MyGrayView) findViewById(R.id.mygrayview);
		mtv.setShowAverageText(true);
		mtv.setOnMyClickListener(new MyGrayView.MyOnclikListener() {
			@Override
			public void onTitleClick(int i) {
				// Title index i maps to data row i + 1 because the chart skips row 0.
				showNextLevel(i + 1);
			}

			@Override
			public void onHistogramClick(int i) {
				// The bubble reads its counts from data row i + 1 and the daily average from bar
				// i, the same offset used in initChartImg.
				mtv.showBubble(i, new String[] { "拜访总数："
						+ data.get(i + 1).getVisitPoint(), "日人均拜访："
						+ mtv.getGh().getAllHistogram().get(i).getGray(),
						"累计工作日：" + data.get(i + 1).getAllDay() });
			}
		});
		tvLeftVisit = (TextView) findViewById(R.id.top_visit_btn);
		tvLeftVisit.setText("排名");
		tvLeftVisit.setOnClickListener(this);
		leftTextBtn = (TextView) findViewById(R.id.top_left_imgBtn);
		leftTextBtn.setOnClickListener(this);
		tvRefreshDate = (TextView) findViewById(R.id.tvRefreshDate);
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("拜访汇总");
		TextView btnRefresh = (TextView) findViewById(R.id.top_right_btn);
		btnRefresh.setText("刷新");
		btnRefresh.setOnClickListener(this);
		btnChartImg = (Button) findViewById(R.id.btnChartImg);
		btnChartImg.setEnabled(false);
		btnChartImg.setOnClickListener(this);
		btnChartDigital = (Button) findViewById(R.id.btnChartDigital);
		btnChartDigital.setOnClickListener(this);
		btnDay = (Button) findViewById(R.id.btnDay);
		btnDay.setEnabled(false);
		btnDay.setOnClickListener(this);
		btnWeek = (Button) findViewById(R.id.btnWeek);
		btnWeek.setOnClickListener(this);
		btnMonth = (Button) findViewById(R.id.btnMonth);
		btnMonth.setOnClickListener(this);

		listLayout = (RelativeLayout) findViewById(R.id.table_list);
		tableListview = (ListView) findViewById(R.id.table_listview);
		lastUpdateTime = (TextView) findViewById(R.id.table_lastupdate_time);

		initIntent();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_visit;
	}

	private void getNextLevels(String code) {
		createProgress("请稍候…", "正在刷新数据…");
		summaryHandler.getDeptmentSummary(code, tableType);
	}

	/**
	 * The number of drill-downs made on this screen. Going back does not lower it.
	 */
	private int count = 0;

	@Override
	public void showNextLevel(int index) {
		VisitSummaryTable vTab = data.get(index);
		// Only type "0" rows with at least one employee can be opened. Other rows are ignored and
		// the stack stays as it is.
		if (vTab.getType().equals("0")
				&& data.get(index).getEmployeeCount() > 0) {
			count++;
			getNextLevels(vTab.getCode());
			stack.push(vTab.getCode());
		}
	}

	@Override
	public void doBack() {
		// Popping removes the level being shown. If the stack is then empty, the screen closes;
		// otherwise the new top is reloaded, using the top-level query for "-1" and a department
		// query for any other code.
		if (!stack.isEmpty()) {
			stack.pop();
		}
		if (stack.size() == 0) {
			super.doBack();
		} else if (stack.peek().equals("-1")) {
			createProgress("请稍候…", "正在刷新数据…");
			summaryHandler.getPoint(1, tableType);
		} else {
			getNextLevels(stack.peek());
		}
	}

}
