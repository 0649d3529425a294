/*
 * Shows a visit ranking report as a bar chart or a table, with both fragments kept in one
 * container and only one of them visible. onCreate reads the filter (ReportSift) from the intent
 * and binds a VisitDataController to a weakly held handler. On first resume, and after the menu
 * changes the filter, GetVistRankingTask loads ranking rows and averages off the main thread and
 * scales them to percentages. It then hands the result to both fragments, and switchMainFragment
 * shows the one that sift.type asks for. The refresh button makes the controller sync; its
 * SYNC_DATA_FINISHED message comes back through the handler and runs the task again.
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
import com.talnodex.report.module.visit.VisitRankingBarFragment;
import com.talnodex.report.module.visit.VisitRankingFormFragment;
import com.talnodex.report.view.ChartData;
import com.talnodex.report.view.LinePairs;
import com.talnodex.userdefined.warings.IssueWaringActivity;
import com.talnodex.util.MathHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VisitChartActivity extends ReportBaseActivity implements View.OnClickListener {

	/**
	 * Static handler subclass holding the activity weakly, so messages from the controller do not
	 * keep a finished activity alive.
	 */
	private WeakerHandler handler;
	private TextView top_left_imgBtn;
	private TextView tv_desc;
	private TextView tv_location_refresh;
	private TextView tv_location_menu;
	private TextView tv_location_warning;
	private View v_zhezhao;

	/**
	 * The filter shared by the task, the title, the warning intent and the menu (through getSift);
	 * it is saved and restored across recreation.
	 */
	private ReportSift sift;
	private static final String SIFT = "SIFT";
	private static final int SWITCH_MAINFRAGMENT = 0;
	private VisitDataController sumController;
	/**
	 * At most one task is kept; refresh cancels the previous one before starting a new one.
	 */
	private GetVistRankingTask getlocationGrayTask;
	private static final String BAR_TAG = "BAR";
	private static final String FORM_TAG = "FORM";
	private VisitRankingBarFragment barFragment;
	private VisitRankingFormFragment formFragment;

	private Fragment currentFragment;// 当前展示的Fragment

	private ReportVisitMenuFragment menuFragment;
	private String industry;// 行业平均拜访率

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new WeakerHandler(this);
		setContentView(R.layout.report_visit_ranking);

		// fetchData must run before initData, because setTitleDesc reads sift; initView must run
		// before registListener sets listeners on the views it finds.
		fetchData();
		initView();
		registListener();
		addMainFragments();
		initData();
	}

	private void fetchData() {
		sift = (ReportSift) getIntent().getParcelableExtra("LocationSift");
		if(sift == null){
			sift = new ReportSift("bar", "昨日", "", "", false, false);// 默认bar
		}
		
		// The controller posts its results to handler, so the handler must already exist, which is
		// why it is created first in onCreate.
		sumController = new VisitDataController(handler,sift);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		top_left_imgBtn = (TextView) findViewById(R.id.top_left_imgBtn);
		tv_location_refresh = (TextView) findViewById(R.id.tv_location_refresh);
		tv_location_menu = (TextView) findViewById(R.id.tv_location_menu);
		tv_location_warning = (TextView) findViewById(R.id.tv_location_warning);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		v_zhezhao = findViewById(R.id.v_zhezhao);
	}

	private void registListener() {
		top_left_imgBtn.setOnClickListener(this);
		tv_location_refresh.setOnClickListener(this);
		tv_location_menu.setOnClickListener(this);
		tv_location_warning.setOnClickListener(this);
		v_zhezhao.setOnClickListener(this);
	}

	private void addMainFragments() {
		FragmentManager manager = getFragmentManager();
		// After recreation the fragment manager has restored the fragments into the container, so
		// a non-null child means they are already there.
		Fragment child = manager.findFragmentById(R.id.report_charts_content);
		
		// When the container already holds a fragment, as after recreation, nothing is added and
		// the restored fragments are looked up by tag. switchMainFragment adds any not found.
		if (child != null) {
			barFragment = (VisitRankingBarFragment) manager.findFragmentByTag(BAR_TAG);
			formFragment = (VisitRankingFormFragment) manager.findFragmentByTag(FORM_TAG);
		} else {
		
			barFragment = new VisitRankingBarFragment();
			formFragment = new VisitRankingFormFragment();
			FragmentTransaction trans = manager.beginTransaction();
			// Form is added hidden and bar visible, matching currentFragment being barFragment
			// below.
			trans.add(R.id.report_charts_content, formFragment, FORM_TAG).hide(formFragment)
					.add(R.id.report_charts_content, barFragment, BAR_TAG)
					.commitAllowingStateLoss();
		
		}
		currentFragment = barFragment;
			
	}

	public void initData() {
		setTitleDesc();
	}
	
	
	/**
	 * Reuses a fragment already registered under BAR_TAG and only creates and adds one when the
	 * lookup finds none.
	 */
	private void addBarFragment(){
		barFragment = (VisitRankingBarFragment) getFragmentManager().findFragmentByTag(BAR_TAG);
		if(barFragment != null)return;
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		barFragment = new VisitRankingBarFragment();
		trans.add(R.id.report_charts_content, barFragment, BAR_TAG)
		.commitAllowingStateLoss();
		
	
	}
	
	/**
	 * Same as addBarFragment, but the new form fragment is added hidden, so the visible page only
	 * changes in switchMainFragment.
	 */
	private void addFormFragment(){
		formFragment = (VisitRankingFormFragment) getFragmentManager().findFragmentByTag(FORM_TAG);
		if(formFragment != null)return;
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		formFragment = new VisitRankingFormFragment();
		trans.add(R.id.report_charts_content, formFragment, FORM_TAG).hide(formFragment)
		.commitAllowingStateLoss();
		
		
	}
	
	private void showBarFragment(){
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		
		barFragment = new VisitRankingBarFragment();
		if(barFragment == null){
			
			barFragment = new VisitRankingBarFragment();
			trans.add(R.id.report_charts_content, barFragment);
			
		}else {
			trans.show(barFragment);
		}
		
		trans.commitAllowingStateLoss();
	}
	
	private void showFormFragment(){
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		formFragment = new VisitRankingFormFragment();
		if(formFragment == null){
			formFragment = new VisitRankingFormFragment();
			trans.add(R.id.report_charts_content, formFragment);
			
		}else {
			trans.show(formFragment);
		}
		trans.commitAllowingStateLoss();
	}
	

	

	/**
	 * Brings the visible fragment in line with sift.type; it only acts when the visible page
	 * differs from the type, so calling it repeatedly with an unchanged type does nothing.
	 */
	private void switchMainFragment() {
		
		if(barFragment == null)addBarFragment();
		if(formFragment == null)addFormFragment();
		
		if(currentFragment == null)currentFragment = barFragment;
		
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		// Example: bar visible and type "form" makes the bar slide out and the form come in; any
		// type other than "form" or "bar" leaves the current page as is.
		if (currentFragment == barFragment && "form".equals(sift.type)) {// 切换到表单页面
			trans.setCustomAnimations(R.animator.short_menu_pop_right_in,
					R.animator.short_menu_pop_left_out);
			trans.hide(barFragment)
					.show(formFragment).commitAllowingStateLoss();
			currentFragment = formFragment;
			
		} else if (currentFragment == formFragment && "bar".equals(sift.type)) {// 切换到图表页面
			trans.setCustomAnimations(R.animator.short_menu_pop_left_in,
					R.animator.short_menu_pop_right_out);

			trans.hide(formFragment)
					.show(barFragment).commitAllowingStateLoss();
			currentFragment = barFragment;
		
		}
		
		
		
	}

	@Override
	public void onFirstResume() {
		refresh();
	}

	@Override
	protected void onPause() {
		// The flag is only set to true when the task had not finished, so a completed load is not
		// repeated on resume.
		if(getlocationGrayTask != null&&!getlocationGrayTask.isCancelled()){
			// A task cut off here loads again through onFirstResume on the next resume.
			isFirstResume = getlocationGrayTask.getStatus() != AsyncTask.Status.FINISHED;
			getlocationGrayTask.cancel(true);
	
		}
		removeMenuFragment();
		// Drops pending handler messages, including the self-repeating switch message, so nothing
		// runs on a paused activity.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(getlocationGrayTask != null&&!getlocationGrayTask.isCancelled()){
			getlocationGrayTask.cancel(true);

		}
		getlocationGrayTask = null;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View viewId) {
		switch (viewId.getId()) {
		case R.id.top_left_imgBtn:// 头部返回按钮
			doBack();
			break;
			

		case R.id.tv_location_refresh:// 头部刷新按钮
			onRefresh();
			break;

		case R.id.tv_location_menu:// 头部菜单按钮
			openMenuFragment();
			break;
		// Opens the warning screen with the time range and, once a load has set it, the industry
		// average.
		case R.id.tv_location_warning:// 预警
			
			Intent it = new Intent();
			it.setClass(VisitChartActivity.this, IssueWaringActivity.class);
			it.putExtra("jumpType", "1");
			if (!TextUtils.isEmpty(industry)) {
				it.putExtra("average", industry + "");
			}
			
			// Maps the time filter to a period code: "昨日" gives "0", "本周" gives "1", and any other
			// value gives "2".
			if (sift.time.equals("昨日")) {
				it.putExtra("pointType", "0");// 日
			} else if (sift.time.equals("本周")) {
				it.putExtra("pointType", "1");// 周
			} else {
				it.putExtra("pointType", "2");// 月
			}

			startActivity(it);
			
			
			break;

		
		}
	}

	private void doBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key with no repeat always returns true, so the default handling never runs; the
		// menu gets the first chance to consume it, and only otherwise is the activity finished.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 如果有fragment,优先关闭fragment
																				
			if (menuFragment == null || !menuFragment.onBackPressedFragment()) {// 询问完fragment后，再动自身

				doBack();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Unlike refresh, this does not start the task directly; the controller's sync ends with
	 * SYNC_DATA_FINISHED, which makes the handler call refresh.
	 */
	private void onRefresh() {
		 createProgress("正在刷新数据...");
		if(sumController == null
				|| sumController.getSift()==null){
			sumController = new VisitDataController(handler, sift);
		}
		sumController.syncLocationPoint();
	}
	
	@Override
	public void cancelHttpRequest() {
		if(sumController!=null){
			sumController.cancelRequest();
		}
		
		
	}

	
	/**
	 * Entry point for loading the chart; called on first resume, after the filter changes in the
	 * menu, and after a sync finishes.
	 */
	private void refresh() {
		if(getlocationGrayTask != null&&!getlocationGrayTask.isCancelled()){
			getlocationGrayTask.cancel(true);
		}
		getlocationGrayTask = new GetVistRankingTask();
		getlocationGrayTask.execute();
	}

	/**
	 * Produces either null or a two-element list: the ranking rows at index 0 and the ChartData
	 * built from them at index 1.
	 */
	private class GetVistRankingTask extends AsyncTask<Void, Void, ArrayList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isProgressShowing()){
				 createProgress("正在刷新数据...");
			}
		}

		@Override
		protected ArrayList doInBackground(Void... paramArrayOfParams) {
			
			if(this.isCancelled()){
				return null;
			}
			if(sumController == null
					|| sumController.getSift()==null){
				sumController = new VisitDataController(handler, sift);
			}
			
			// Fills the department list from the controller only when the filter has none, writing
			// it into the shared sift.
			if (sift.organizationsList == null || sift.organizationsList.size() == 0) {
				sift.organizationsList = sumController.getDepartments();

			}
			
			ArrayList<VisitSummaryTable> list = sumController.getVisitRankingPoint();
			VisitPointSort entity = sumController.getVisitPointSortInfo();

			ArrayList resultList = null;

			// An empty or null ranking leaves resultList null, so onPostExecute skips the fragment
			// update but still updates the title and switches fragments.
			if (list != null && list.size() > 0) {
				resultList= new ArrayList();
				resultList.add(list);
				
				ChartData data = new ChartData(false);

				ArrayList<String> bottomlabels = new ArrayList<String>();
				ArrayList<String> toplabels = new ArrayList<String>();
				ArrayList<Integer> datalist = new ArrayList<Integer>();
				ArrayList<Float> tempDatalist = new ArrayList<Float>();
		
				VisitSummaryTable temp;
				String name;
				float tempPoiont = 0;
				for (int i = 0; i < list.size(); i++) {
					temp = list.get(i);
					name = temp.getName();
					bottomlabels.add(name);
					// A "---" rate is shown as the label "0" with a bar height of 0.
					if (temp.getVisitPoint().equals("---")) {
						toplabels.add("0");
						tempDatalist.add(0f);
					} else {
						
						toplabels.add(temp.getVisitPoint());
						tempPoiont = getFloatValue(temp.getVisitPoint());
						
						tempDatalist.add(tempPoiont);
					}
				}
	
				String industryStr = entity.getIndustryAvgRate();
				String enterPriseStr = entity.getEnterpriseAvgRate();
	
				float maxRate = 0;
				
				// The scale top is the largest of the first row's rate and the two averages; if
				// the first row is "---", maxRate stays 0.
				if(!list.get(0).getVisitPoint().equals("---")){
					
					float topRate = 0;
					float industryRate = 0;
					float enterpriseRate = 0;
					
					topRate = getFloatValue(list.get(0).getVisitPoint());
					if (!TextUtils.isEmpty(industryStr) && !industryStr.equals("---")) {
						industryRate = getFloatValue(industryStr);
					}
					if (!TextUtils.isEmpty(enterPriseStr) && !enterPriseStr.equals("---")) {
						enterpriseRate = getFloatValue(enterPriseStr);
					}
					

					// Example: first row 80, enterprise 60, industry 90 gives maxRate 90.
					maxRate = topRate;
					if (enterpriseRate > topRate) 
						maxRate = enterpriseRate;

					if (industryRate > maxRate) 
						maxRate = industryRate;
						
				}
	
				// When labels come back, the last label becomes the scale top, so bars and average
				// lines share the axis the labels describe.
				List<Float> numLabelslist = MathHelper.getLabels(0, maxRate, 9);

				if (numLabelslist != null && numLabelslist.size() > 0) {
					maxRate = numLabelslist.get(numLabelslist.size() - 1);
				}

				// getPersentValue turns each rate into a share of the scale top, for example 45
				// against 90 gives 50.
				for (Float tempFloat : tempDatalist) {
					datalist.add(getPersentValue(tempFloat, maxRate));
				}

				ArrayList<LinePairs> alines = new ArrayList<LinePairs>();
				float line;
				// A non-empty average adds a horizontal line; a value such as "---" parses to 0
				// through getFloatValue and puts the line at 0.
				if (!TextUtils.isEmpty(enterPriseStr)) {
					line = getFloatValue(enterPriseStr);
					alines.add(new LinePairs(getPersentValue(line, maxRate),
							VisitChartActivity.this.getResources().getColor(
									R.color.report_visit_bar_horline_01),
							enterPriseStr));
				}

				if (!TextUtils.isEmpty(industryStr)) {
					// Kept for the warning screen intent built in onClick.
					industry = industryStr;
					line = getFloatValue(industryStr);
					alines.add(new LinePairs(getPersentValue(line, maxRate),
							VisitChartActivity.this.getResources().getColor(
									R.color.report_visit_bar_horline_02),
							industryStr));
				}

				if (alines.size() > 0) {
					data.setHorLines(alines);
				}
				data.setBottomLabels(bottomlabels);
				data.setTopLabels(toplabels);
				data.setMainDatas(datalist);
				

				resultList.add(data);
			}
			
			
			return resultList;

		}

		@Override
		protected void onPostExecute(ArrayList resultList) {
			super.onPostExecute(resultList);
			// The size check matches the two-element shape built in doInBackground.
			if (resultList != null && resultList.size() == 2) {
				ArrayList<VisitSummaryTable> list = (ArrayList<VisitSummaryTable>) resultList
						.get(0);
				ChartData data = (ChartData) resultList.get(1);
				
				if (barFragment != null && !barFragment.isDetached()) {
					// Each fragment receives the data only while it is still attached.
					barFragment.setMainData(data, list);
				}
				if (formFragment != null && !formFragment.isDetached()) {
					formFragment.setMainData(list);
				}
				
			} 
			
			setTitleDesc();
			dissmissProgress();
			
			// Applied after the data is set, so a type change made in the menu takes effect
			// together with the new data.
			switchMainFragment();//主线程切换

		}

	}

	/**
	 * 打开设置界面
	 */
	private void openMenuFragment() {
		// Opens the menu only when none is open; the overlay v_zhezhao is made visible with it,
		// and its click goes through onClick.
		if (menuFragment == null) {
			FragmentTransaction ftransaction = getFragmentManager()
					.beginTransaction();
			ftransaction
					.setCustomAnimations(
							R.animator.short_menu_pop_bottom_in,
							R.animator.short_menu_pop_bottom_out);
			menuFragment = new ReportVisitMenuFragment();
			ftransaction.replace(R.id.fl_menu_content, menuFragment);
			ftransaction.commitAllowingStateLoss();
			v_zhezhao.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭菜单fragment
	 */
	@Override
	public void removeMenuFragment() {
		if (menuFragment != null) {
			v_zhezhao.setVisibility(View.GONE);
			FragmentTransaction ftransaction = getFragmentManager()
					.beginTransaction();
			ftransaction.remove(menuFragment).commitAllowingStateLoss();
			menuFragment = null;
			// Pops the whole back stack along with the removal.
			getFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		if (isSiftChange) {
			isSiftChange = false;
			refresh();
		}
	}


	/**
	 * 抬头描述
	 */
	private void setTitleDesc() {
		// Only owners also see the department after the time range in the header.
		if (sift.isOwner) {
			tv_desc.setText(sift.time + "，" + sift.department);
		} else {
			tv_desc.setText(sift.time);
		}
	}

	@Override
	public ReportSift getSift() {
		return sift;
	}
	
	/**
	 * Any string that does not parse, such as "---", yields 0 instead of throwing.
	 */
	private float getFloatValue(String value){
		float floatValue = 0;
		try {
			floatValue = Float.valueOf(value);
		} catch (NumberFormatException e) {
			floatValue = 0;
		}
		return floatValue;
	}
	
	/**
	 * Float division, then truncation toward zero: 33.3 against 90 gives 37.
	 */
	private int getPersentValue(float value , float maxValue){
		return 	(int)(value / maxValue * 100);
	}
	
	/**
	 * The message handling below ignores messages once the activity is gone or finishing.
	 */
	static class WeakerHandler extends Handler {
	    private WeakReference<VisitChartActivity> wr;
	    
	    public WeakerHandler (VisitChartActivity a) {
	        this.wr = new WeakReference<VisitChartActivity> (a);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        VisitChartActivity activity = this.wr.get();
	        if (activity != null && !activity.isFinishing()) {
	            switch (msg.what) {
	                case SWITCH_MAINFRAGMENT:// 切换fragemnt
	                	activity.switchMainFragment();
	                	// Once this message arrives, it schedules itself again every 2000 ms until
	                	// the callbacks are removed in onPause or onDestroy.
	                	sendEmptyMessageDelayed(SWITCH_MAINFRAGMENT, 2000);// 定时重复切换
	                	break;
	                // Posted by the controller when a sync ends, so the chart reloads from the
	                // synced data.
	                case VisitDataController.SYNC_DATA_FINISHED:// 数据同步完成后刷新
						activity.refresh();
	                    break;
	                default:
	                    break;
	            }
	        }
	    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	
		// Saves the current filter so a recreated activity keeps it instead of the one from the
		// intent.
		outState.putParcelable(SIFT,sift);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// This runs after onCreate, so a saved filter replaces the one fetchData read, and a new
		// controller is built around it.
		if(savedInstanceState.getParcelable(SIFT)!=null){
			sift = savedInstanceState.getParcelable(SIFT);
			sumController = new VisitDataController(handler, sift);
		}
		
		
		super.onRestoreInstanceState(savedInstanceState);
	}
}
