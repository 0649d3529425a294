/*
 * Shows the gray-warning report by location as a bar chart or a table, switching between them by
 * the filter's type. onCreate reads the filter (sift) from the intent, builds the data controller
 * with the handler, wires the views, and adds the table fragment hidden under the visible bar
 * fragment. The first resume starts GetlocationGrayTask, which loads rows and averages in the
 * background and hands them to both fragments, then updates the title and the visible fragment.
 * The refresh button asks the controller to sync, and the controller's finish message reloads
 * through the handler. Closing the menu overlay reloads when the filter flag says it changed.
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

import com.talnodex.dao.GrayPointSort;
import com.talnodex.dao.SummaryTable;
import com.talnodex.report.ReportBaseActivity;
import com.talnodex.report.module.ReportSift;
import com.talnodex.report.module.location.LocationDataController;
import com.talnodex.report.module.location.LocationGrayBarFragment;
import com.talnodex.report.module.location.LocationGrayFormFragment;
import com.talnodex.report.module.location.ReportLocationMenuFragment;
import com.talnodex.report.view.ChartData;
import com.talnodex.report.view.LinePairs;
import com.talnodex.userdefined.warings.IssueWaringActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *  灰色预警
 *
 */
public class GrayChatActivity extends ReportBaseActivity implements View.OnClickListener{

	/**
	 * Shared filter holding type ("bar" or "form"), time label, department, isOwner and the
	 * organization list. It is handed to the controller and fragments, and it is saved across
	 * state loss.
	 */
	private ReportSift sift;
	//数据控制器
	private LocationDataController sumController;
	
	/**
	 * Which of the bar and table fragments is shown now; switchMainFragment compares it with
	 * sift.type.
	 */
	private Fragment currentFragment;//当前的fragment
	private LocationGrayBarFragment barFragment;
	private LocationGrayFormFragment formFragment;
	
	private ReportLocationMenuFragment menuFragment;
	
	/**
	 * The one running load task. refresh, onPause and onDestroy cancel it before replacing or
	 * dropping it.
	 */
	private GetlocationGrayTask getlocationGrayTask;
	
	/**
	 * Receives controller callbacks on the main thread; it must exist before fetchData passes it
	 * to the controller.
	 */
	private WeakerHandler handler;
	//切换主页面的内容
	private final static int SWITCH_MAINFRAGMENT = 0x0;
	
	private TextView top_left_imgBtn,tv_location_refresh,tv_location_menu,
					tv_location_warning,tv_desc;
	/**
	 * Dimming mask, visible only while the menu fragment is open.
	 */
	private View v_zhezhao;
	
	/**
	 * Bundle key under which the filter is saved and restored.
	 */
	private static final String SIFT ="SIFT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because fetchData hands it to the controller.
		handler = new WeakerHandler(this);
		setContentView(R.layout.report_location_gray);
		fetchData();
		initView();
		registListener();
		addMainFragments();
		// Runs last because it writes tv_desc, which initView has just looked up.
		initData();
		
	}
	private void fetchData() {
		sift = getIntent().getParcelableExtra("LocationSift");
		// No filter in the intent, so a default one is built here.
		if(null == sift)
			sift = new ReportSift("bar", "今日", "", "", false, false);
		sumController = new LocationDataController(handler,sift);
	}
	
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
	
	private void addMainFragments(){
		FragmentManager fm = getFragmentManager();
		// After recreation the container already holds restored fragments, so none are added and
		// both fields stay null; switchMainFragment later adds fresh ones.
		Fragment fragment = fm.findFragmentById(R.id.report_charts_content);
		if(null == fragment){
			barFragment = new LocationGrayBarFragment();
			formFragment = new LocationGrayFormFragment();
			FragmentTransaction beginTransaction = fm.beginTransaction();
			// The table is added hidden first and the bar on top visible, which matches
			// currentFragment being the bar.
			beginTransaction.add(R.id.report_charts_content, formFragment).hide(formFragment)
			.add(R.id.report_charts_content, barFragment).commitAllowingStateLoss();
		}
		currentFragment = barFragment;
	}
	
	public void initData() {
		setTitleDesc();
	}
	
	/**
	 * Adds a fresh bar fragment and hides the table so only the bar shows.
	 */
	private void addBarFragment(){
		FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
		barFragment = new LocationGrayBarFragment();
		beginTransaction.add(R.id.report_charts_content, barFragment).hide(formFragment).commitAllowingStateLoss();
	}
	
	/**
	 * Adds a fresh table fragment but keeps it hidden until switchMainFragment reveals it.
	 */
	private void addFormFragment(){
		FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
		formFragment = new LocationGrayFormFragment();
		beginTransaction.add(R.id.report_charts_content, formFragment).hide(formFragment).commitAllowingStateLoss();
	}
	
	private void showBarFragment(){
		FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
		barFragment = new LocationGrayBarFragment();
		if(null == barFragment){
			barFragment = new LocationGrayBarFragment();
			beginTransaction.add(R.id.report_charts_content, barFragment);
		}else{
			beginTransaction.show(barFragment);
		}
		beginTransaction.commitAllowingStateLoss();
	}
	private void showFormFragment(){
		FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
		formFragment = new LocationGrayFormFragment();
		if(null == formFragment){
			formFragment = new LocationGrayFormFragment();
			beginTransaction.add(R.id.report_charts_content, formFragment);
		}else{
			beginTransaction.show(formFragment);
		}
		beginTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Makes the shown fragment match sift.type, adding missing fragments first. Example: the bar
	 * is current and type is "form", so the bar slides out left, the table slides in right, and
	 * current becomes the table. When the type already matches, nothing changes.
	 */
	private void switchMainFragment(){
		if(null == formFragment)addFormFragment();
		if(null == barFragment)addBarFragment();
		if(null == currentFragment)
			currentFragment = barFragment;
		FragmentTransaction beginTransaction = getFragmentManager()
				.beginTransaction();
		if (currentFragment == barFragment && "form".equals(sift.type)) {
			beginTransaction.setCustomAnimations(R.animator.short_menu_pop_right_in, R.animator.short_menu_pop_left_out);
			beginTransaction.hide(barFragment).show(formFragment).commitAllowingStateLoss();
			currentFragment = formFragment;
		} else if (currentFragment == formFragment && "bar".equals(sift.type)) {
			beginTransaction.setCustomAnimations(R.animator.short_menu_pop_left_in, R.animator.short_menu_pop_right_out);
			beginTransaction.hide(formFragment).show(barFragment).commitAllowingStateLoss();
			currentFragment = barFragment;
		}
	}

	@Override
	public void onFirstResume() {
		// The first load happens here, not in onCreate.
		refresh();
	}

	@Override
	protected void onPause() {
		// Cancelling stops onPostExecute from touching fragments after pause, and clearing the
		// handler drops pending switch and sync messages.
		if(getlocationGrayTask != null && !getlocationGrayTask.isCancelled()){
			getlocationGrayTask.cancel(true);
		}
		removeMenuFragment();
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(getlocationGrayTask != null && !getlocationGrayTask.isCancelled()){
			getlocationGrayTask.cancel(true);
		}
		getlocationGrayTask = null;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			doBack();
			break;
		case R.id.tv_location_refresh:
			onRefresh();
			break;
		case R.id.tv_location_menu:
			openMenuFragment();
			break;
		case R.id.tv_location_warning:
			Intent mIntent = new Intent();
			mIntent.setClass(this, IssueWaringActivity.class);
			// Maps the time label to the warning screen's pointType: "今日" gives "0", "本周" gives
			// "1", and any other label gives "2".
			if(sift.time.equals("今日"))
				mIntent.putExtra("pointType", "0");
			else if(sift.time.equals("本周"))
				mIntent.putExtra("pointType", "1");
			else
				mIntent.putExtra("pointType", "2");
			startActivity(mIntent);
			break;
		}
	}
	
	private void doBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean flag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The open menu gets first chance at Back; only if it does not consume it does the
			// activity finish. A first Back press is always reported as handled, while repeats and
			// other keys go to the base class.
			if(null == menuFragment || !menuFragment.onBackPressedFragment())
				doBack();
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 刷新
	 */
	private void onRefresh() {
		// The progress shown here is reused by the task that the sync-finished message starts,
		// because onPreExecute shows a new one only if none is showing.
		createProgress("正在刷新数据...");
		// Rebuilds the controller when it is missing or has lost its filter, so the sync uses the
		// current sift.
		if(sumController == null || sumController.getSift() == null){
			sumController = new LocationDataController(handler, sift);
		}
		sumController.syncLocationPoint();
	}
	
	@Override
	public void cancelHttpRequest() {
		// Forwards cancellation to the controller when one exists.
		if(sumController != null){
			sumController.cancelRequest();
		}
	}

	/**
	 * Returns an untyped list of exactly two entries, the summary rows at index 0 and the
	 * ChartData at index 1, or null when there are no rows.
	 */
	private class GetlocationGrayTask extends AsyncTask<Void, Void, ArrayList>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isProgressShowing()){
				createProgress("正在刷新数据...");
			}
		}
		@Override
		protected ArrayList doInBackground(Void... params) {
			// Skips all work if the task was cancelled before it started.
			if(isCancelled())return null;

			if(sumController == null || sumController.getSift() == null){
				sumController = new LocationDataController(handler, sift);
			}
			// Fills the shared filter's organization list from the controller when it is empty;
			// this runs off the main thread.
			if(sift.organizationsList == null || sift.organizationsList.size()==0){
				sift.organizationsList = sumController.getDepartments();
			}

			ArrayList<SummaryTable> summarys = sumController.getLocationGrayPoint();
			GrayPointSort grayPointSortInfo = sumController.getGrayPointSortInfo();
			ArrayList<Object> result = null;
			if(summarys != null && summarys.size() > 0){
				result = new ArrayList<Object>();
				result.add(summarys);
				ChartData data = new ChartData(false);
				ArrayList<String> bottomLabels = new ArrayList<String>();
				ArrayList<String> topLables = new ArrayList<String>();
				ArrayList<Integer> mainDatas = new ArrayList<Integer>();
				for(SummaryTable summary : summarys){
					String name = summary.getName();
					bottomLabels.add(name);
					// The top label keeps the raw text, while the bar height is parsed. Example:
					// "35" gives label "35%" and height 35, but "35.5" gives label "35.5%" and
					// height 0.
					topLables.add(summary.getGrayPoint()+"%");
					mainDatas.add(getLegalValue(summary.getGrayPoint()));
				}
				data.setBottomLabels(bottomLabels);
				data.setTopLabels(topLables);
				data.setMainDatas(mainDatas);

				//画平均值横线
				ArrayList<LinePairs> horLines = new ArrayList<LinePairs>();
				// Draws one horizontal average line per non-empty rate: the enterprise average in
				// color 01 and the industry average in color 02. The list is set only if it holds
				// at least one line.
				String enterpriseAvgRate = grayPointSortInfo.getEnterpriseAvgRate();
				if(!TextUtils.isEmpty(enterpriseAvgRate)){
					horLines.add(new LinePairs(getLegalValue(enterpriseAvgRate), getResources().getColor(R.color.report_report_location_bar_horline_01)));
				}
				String industryAvgRate = grayPointSortInfo.getIndustryAvgRate();
				if(!TextUtils.isEmpty(industryAvgRate)){
					horLines.add(new LinePairs(getLegalValue(industryAvgRate), getResources().getColor(R.color.report_report_location_bar_horline_02)));
				}
				if(horLines.size() > 0){
					data.setHorLines(horLines);
				}

				result.add(data);

			}
			return result;
		}
		@Override
		protected void onPostExecute(ArrayList result) {
			super.onPostExecute(result);
			// The size check matches the two-entry shape built by doInBackground; a null result
			// skips the fragment update.
			if(result != null && result.size() == 2){
				@SuppressWarnings("unchecked")
				ArrayList<SummaryTable> locationOtherPoint = (ArrayList<SummaryTable>) result.get(0);
				ChartData chartData = (ChartData) result.get(1);
				// Each fragment gets data only if it exists and is still attached.
				if(barFragment != null && !barFragment.isDetached()){
					barFragment.setMainData(chartData,locationOtherPoint);
				}
				if(formFragment != null && !formFragment.isDetached()){
					formFragment.setMainData(locationOtherPoint);
				}
			}
			// These run even with no data, so the title, progress and shown fragment are always
			// brought up to date.
			setTitleDesc();
			dissmissProgress();
			switchMainFragment();
		}
	}
	
	private void refresh(){
		// Cancels a running load so only the newest task delivers results.
		if(getlocationGrayTask != null && !getlocationGrayTask.isCancelled()){
			getlocationGrayTask.cancel(true);
		}
		getlocationGrayTask = new GetlocationGrayTask();
		getlocationGrayTask.execute();
	}
	
	/**
	 * 打开菜单
	 */
	private void openMenuFragment(){
		// Opens the menu only once; it slides up into fl_menu_content and the mask is shown.
		if(menuFragment == null){
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.animator.short_menu_pop_bottom_in, R.animator.short_menu_pop_bottom_out);
			menuFragment = new ReportLocationMenuFragment();
			transaction.replace(R.id.fl_menu_content, menuFragment);
			transaction.commitAllowingStateLoss();
			v_zhezhao.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void removeMenuFragment() {
		if(menuFragment != null){
			// Hides the mask, removes the menu, nulls the field so it can reopen, and clears the
			// whole back stack.
			v_zhezhao.setVisibility(View.GONE);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(menuFragment).commitAllowingStateLoss();
			menuFragment = null;
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// The flag is reset before the reload so that later closes do not repeat it.
		if(isSiftChange){
			isSiftChange = false;
			refresh();
		}
	}
	

	/**
	 * 设置title desc
	 */
	private void setTitleDesc() {
		// Example: when isOwner is set with time "今日", the text is the time, a Chinese comma, then
		// the department; otherwise it is only the time.
		if (sift.isOwner) {
			tv_desc.setText(sift.time+"，"+sift.department);
		}else {
			tv_desc.setText(sift.time);
		}
	}
	
	@Override
	public ReportSift getSift() {
		return sift;
	}

	/**
	 * 转换数值，非法数值返回0
	 * @param score
	 * @return
	 */
	private int getLegalValue(String score){
		int enterpriseScore = 0;
		try {
			enterpriseScore = Integer.parseInt(score);
		} catch (NumberFormatException e) {

		}
		return enterpriseScore;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive, and ignores messages once
	 * it is gone or finishing.
	 */
	private static class WeakerHandler extends Handler{
		private WeakReference<GrayChatActivity> activityRef;
		public WeakerHandler(GrayChatActivity activity){
			activityRef = new WeakReference<GrayChatActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			GrayChatActivity activity = activityRef.get();
			if(activity==null || activity.isFinishing()) return;
			switch (msg.what) {
			case SWITCH_MAINFRAGMENT:
				activity.switchMainFragment();
				// Reschedules itself every 2000 ms, looping until onPause or onDestroy removes the
				// messages.
				sendEmptyMessageDelayed(SWITCH_MAINFRAGMENT, 2000);
				break;
			case LocationDataController.SYNC_DATA_FINISHED:
				// Sync done: reload the local data into the fragments.
				activity.refresh();
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the filter so a recreated activity keeps the user's choices.
		outState.putParcelable(SIFT, sift);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Replaces the filter from fetchData with the saved one and rebuilds the controller, since
		// the old controller holds the earlier sift.
		if (savedInstanceState.getParcelable(SIFT)!=null) {
			sift = (ReportSift) savedInstanceState.getParcelable(SIFT);
			sumController = new LocationDataController(handler, sift);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
