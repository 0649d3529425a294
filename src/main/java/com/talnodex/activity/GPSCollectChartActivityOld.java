/*
 * Shows point statistics for one organisation level, either as a three-value histogram or as a
 * list, for the day, week or month table selected by tableType. A string stack records the
 * drill-down path: "-1" stands for the logged-in user's own level, and each department code pushed
 * above it is a deeper level. Clicks on the time buttons, a chart bar or back call SummaryHandler,
 * which replies through the Handler field. That reply replaces the shared data list and then
 * refreshes the adapter and the chart in turn.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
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

import com.talnodex.adapter.SummaryTableAdapter;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customwidget.chartview.HistogramThreeData;
import com.talnodex.customwidget.chartview.MyThreeView;
import com.talnodex.customwidget.chartview.RedBlueHistogram;
import com.talnodex.dao.SummaryTable;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.SummaryHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.GuideDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GPSCollectChartActivityOld extends BaseActivity implements
		View.OnClickListener, SummaryTableAdapter.SummaryNameIterface {
	
	private final static String TAG = "GPSCollectChartActivity";
	
	private Button btnChartDigital, btnChartImg, btnDay, btnMonth, btnWeek;
	private View vChartImg;
	/**
	 * Holds the table name used by every load and refresh; the Day, Week and Month buttons change
	 * it, and the current stack level is then reloaded with it.
	 */
	private String tableType = "ixnofen_today_point_tb";
	private SummaryTable sumaryTable = null;
	private ListView tableListview = null;
	private TextView lastUpdateTime = null;
	private RelativeLayout listLayout = null;
	private SummaryHandler summaryHandler = null;
	private SummaryTableAdapter stAdapter = null;
	private MyThreeView mtv;
	private List<SummaryTable> data = null;//数据源
	private GuideDialog mGuideDialog;

	/**
	 * The bottom entry is "-1", pushed by initData, and each entry above it is a department code
	 * pushed by showNextLevel. doBack pops entries and leaves the screen when none remain.
	 */
	public Stack<String> stack = new Stack<String>();
	
	private TextView tvRefreshDate;//历史记录刷新日期
	
	public TextView leftTextBtn;
	
	/**
	 * 处理后台发送返回的消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			//关闭菊花
			dissmissProgress();
			//从msg中取出返回的数据源
			data = (List<SummaryTable>) msg.obj;
			// data is taken from msg.obj before the switch, so any message replaces the list, even
			// one whose what value matches no case here.
			switch (msg.what) {
			
			// 出现异常
			case SummaryHandler.SYNC_DATA_ERROR:
				dealWithResponse(getString(R.string.report_service_error_exception));
				break;
				
			// 访问超时
			case SummaryHandler.SYNC_DATA_TIMEOUT:
				dealWithResponse(getString(R.string.report_service_timeout_exception));
				break;
				
			//发送成功
			case SummaryHandler.GET_DATA_DB:
				dealWithResponse(null);
				break;

			//无需刷新
			case SummaryHandler.SYNC_DATA_SUCCESS:
				// The reply needed no update, so the list and chart are rebuilt from the returned
				// data and only a toast is shown instead of a dialog.
				dealWithResponse(null);
				Toast.makeText(context, "已经是最新数据", Toast.LENGTH_SHORT).show();
				break;
				
			//网络未链接
			case SummaryHandler.SYNC_DATA_NONET:
				dealWithResponse(getString(R.string.report_service_no_internetconnect));
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Both views are rebuilt from the same data field, so this runs after the handler has stored
	 * the new list; msg is non-null only for failures and becomes a dialog shown last.
	 */
	private void dealWithResponse(String msg) {
		
		/**
		 *	先更新列表 
		 **/
		initTableList();
		
		/**
		 * 再更新表格
		 */
		initChartImg();
		
		/**
		 * 最后提示信息
		 */
		if(msg != null){
			createDialog(msg);
		}
	}
	
	
	
	@SuppressLint("NewApi")
	private void createDialog(String msg){
		AlertDialogWidget.getInstance(this).createAlertDialogLandspace(getString(R.string.alert_dialog_tip), msg, getString(R.string.friendly_ok), new AlertDialogWidget.PopupDialogClick() {

			@Override
			public void onDialogBottonButtonClick() {
				
			}
		});
	}
	
	/**
	 * Used only by reFlash: if the progress dialog is cancelled, the running sync is stopped.
	 */
	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {
		
		@Override
		public void onCancel() {
			if (summaryHandler != null) {
				summaryHandler.cancelSyncLocationPoint();
			}
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		createProgress("请稍候…", "正在刷新数据…");
		createIng();
	}

	/**
	 * 显示指导页面
	 */
	public void ShowGuideDialog(Context mcontext,String target,int guiderId){
		// If the guide for target was seen before and guides are switched on, loading starts at
		// once. Otherwise the guide is shown and its flag is set, and loading waits until
		// disGuideDialog.
		if(SharedPreferenceTools.getInstance(mcontext).getBoolean(target)&&(SharedPreferenceTools.getInstance(this).getBoolean("switchGuide"))){
			createProgress("请稍候…", "正在刷新数据…");
			createIng();
		}else{
			if(null == mGuideDialog){
				mGuideDialog = new  GuideDialog(mcontext, new GuideDialog.GuideDialogListener() {

					@Override
					public void onClick(View v) {
						disGuideDialog();
					}

				}, guiderId, 0);
			}

			if(! mGuideDialog.isShowing()){
				mGuideDialog.show();
				SharedPreferenceTools.getInstance(mcontext).setBoolean(target,true);
			}
		}
	}

	/**
	 * 消除指导页面
	 */
	private void disGuideDialog(){
		// The guide's only listener calls this method, so the load that ShowGuideDialog skipped
		// starts only after the guide is closed.
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.cancel();
		}
		createProgress("请稍候…", "正在刷新数据…");
		createIng();
	}
	
	/**
	 * 表格赋值
	 */
	private void initChartImg(){
		RedBlueHistogram rb = mtv.getRb();
		// 栈顶为 -1 时取当前登录用户的信息
		
		String code = stack.peek();
		// "-1" means the user's own level. The code comes from the cached employee code, or from
		// the device's user id when the cache is empty, and is then passed through getCurrentName
		// before the department title is looked up.
		if(code.equals("-1")){
			code = SharedPreferenceTools.getInstance(getApplicationContext()).getCache("employeeCode");
			if("".equals(code)){
				code = summaryHandler.getCodeByDeviceId(PersistentSharedConfig.getUserId(context));
			}
			code = summaryHandler.getCurrentName(code);
		}
		mtv.getTitle().setContent(summaryHandler.getCurrentDeptName(code));
		rb.getAllHistogram().clear();
		String updateTime = summaryHandler.getLastUpdatetime(tableType);
		tvRefreshDate.setText("最近更新:"+updateTime);
		// Index 0 is skipped, so bar n stands for data entry n+1; the chart click listener adds 1
		// for the same reason.
		for(int i = 1 ; i < data.size() ; i++){
			String length = "" + data.get(i).getEmployeeCount();
			// The name gets fewer characters as the employee count grows. For example, a count of
			// 35 has two digits, so l = (12-2)/2 = 5, and a seven-character name becomes its first
			// five characters plus "...".
			int l = (12-length.length())/2;
			String title = "";
			if (data.get(i).getName().length()>l){
				title = data.get(i).getName().substring(0, l)+"...";
			}else{
				title = data.get(i).getName();
			}
			if(data.get(i).getType().equals("0")){
				title = title + "(" + data.get(i).getEmployeeCount() + ")";
			}
			// A row where any of the three values is "---" is drawn as a zero-height bar, so
			// Float.parseFloat only ever sees the other values.
			if(data.get(i).getBluePoint().equals("---")||data.get(i).getRedPoint().equals("---")||data.get(i).getGrayPoint().equals("---")){
				rb.getAllHistogram().add(new HistogramThreeData(title, 0f,0f,0f));
			}else{
				rb.getAllHistogram().add(new HistogramThreeData(title, Float.parseFloat(data.get(i).getRedPoint()),Float.parseFloat(data.get(i).getBluePoint()),Float.parseFloat(data.get(i).getGrayPoint())));
			}
			
		}
		mtv.startAnimation();
	}
	
	/**
	 * 表格列表赋值
	 */
	private void initTableList() {
		// 设置统计数据适配器
		stAdapter.setTables(data);
		stAdapter.notifyDataSetChanged();
		// The list uses the same update time as the chart's tvRefreshDate, both read for the
		// current tableType.
		lastUpdateTime.setText("最近更新:"+summaryHandler.getLastUpdatetime(tableType));
	}

	private void setChartEnable(){
		btnChartDigital.setEnabled(true);
		btnChartImg.setEnabled(true);
	}
	
	private void setTimeEnable(){
		btnDay.setEnabled(true);
		btnWeek.setEnabled(true);
		btnMonth.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gray_btn:
			// 切换到CHAT GRAY
			Intent i = new Intent(this,GrayChatActivity.class);
			startActivity(i);
			break;
		// Chart and list swap visibility; the button for the view now shown is disabled, so the
		// other button is the only one that can be pressed.
		case R.id.btnChartImg:// 点击图表图标
			setChartEnable();
			btnChartImg.setEnabled(false);
			vChartImg.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			break;
		case R.id.btnChartDigital:// 点击列表图标
			setChartEnable();
			btnChartDigital.setEnabled(false);
			vChartImg.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btnDay:// 当天
			// Changing tableType alone does nothing; changeData must follow so the level on top of
			// the stack is loaded again with the new table.
			tableType = "ixnofen_today_point_tb";
			setTimeEnable();
			btnDay.setEnabled(false);
			changeData();
			break;
		case R.id.btnWeek:// 本周
			tableType = "ixnofen_week_point_tb";
			setTimeEnable();
			btnWeek.setEnabled(false);
			changeData();
			break;
		case R.id.btnMonth:// 本月
			tableType = "ixnofen_month_point_tb";
			setTimeEnable();
			btnMonth.setEnabled(false);
			changeData();
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化数据 显示当前登录用户所属部门的数据
	 */
	@Override
	public void initData() {
			//以 -1 标记当前登录用户所在的层级
			stack.push("-1");
			summaryHandler.getPoint(1, "ixnofen_today_point_tb");
	}
	
	/**
	 * 切换数据
	 */
	private void changeData() {		
		String code = stack.peek();
		// The "-1" level is loaded with getPoint, and a department code is loaded through
		// getDeptmentSummary. doBack makes the same choice.
		if(code.equals("-1")){
			createProgress("请稍候…", "正在刷新数据…");
			summaryHandler.getPoint(1, tableType);
		}else{
			getNextLevels(code);
		}
	}

	/**
	 * 刷新动态数据
	 */
	private void reFlash() {
		// 进入动画
		createProgress("请稍候…", "正在刷新数据…", onCancelListener);
		// Unlike the other loads, this is a sync whose progress dialog can be cancelled, and
		// cancelling calls cancelSyncLocationPoint.
		summaryHandler.syncLocationPoint(1, tableType);
	}
	

	/**
	 * 初始化数据处理和列表适配器
	 */
	private void initIntent() {
		// The handler is given this activity's Handler, so every reply comes back through
		// handleMessage. The adapter starts on an empty list that later replies replace.
		summaryHandler = new SummaryHandler(context, handler);
		data = new ArrayList<>();
		stAdapter = new SummaryTableAdapter(data, context);
		stAdapter.setSumaryInterFace(this);
		tableListview.setAdapter(stAdapter);
	}
	
	@Override
	public void initView() {
		vChartImg = findViewById(R.id.chartImg);
		
		mButtonGray = (TextView) findViewById(R.id.gray_btn);
		mButtonGray.setOnClickListener(this);
		// 图表
		mtv = (MyThreeView) findViewById(R.id.myHistogram1);
		// The chart reports i counted from its first drawn bar, and that bar is data index 1, so
		// i+1 gives the matching data row.
		mtv.setOnMyClickListener(new MyThreeView.MyOnclikListener() {
			@Override
			public void onClick(int i) {
				showNextLevel(i+1);
			}
		});
		leftTextBtn = (TextView) findViewById(R.id.top_left_imgBtn);
		leftTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		
		tvRefreshDate = (TextView) findViewById(R.id.tvRefreshDate);
		
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("汇总");
		TextView skip_sn_change = (TextView) findViewById(R.id.top_right_btn);
		skip_sn_change.setText("刷新");
		skip_sn_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In demo mode the refresh button does nothing.
				if(!Config.isDemo())
					reFlash();
			}
		});
		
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

		listLayout = (RelativeLayout)findViewById(R.id.table_list);
		tableListview = (ListView) findViewById(R.id.table_listview);

		lastUpdateTime = (TextView) findViewById(R.id.table_lastupdate_time);

		// This runs last because the adapter is attached to tableListview, which must already have
		// been found.
		initIntent();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_collect;
	}

	
	private TextView mButtonGray;
	
	/**
	 * 得到下一级别的详细数据
	 */
	private void getNextLevels(String code) {
		createProgress("请稍候…", "正在刷新数据…");
		summaryHandler.getDeptmentSummary(code,tableType);
	}

	/**
	 * 显示下一层数据信息
	 * 
	 * @param index
	 *            表格索引
	 */
	@Override
	public void showNextLevel(int index) {
		// 只有部门且有员工时才进入下一层
		if (data.get(index).getType().equals("0") && data.get(index).getEmployeeCount()>0 ) {
			// 下一层
			getNextLevels(data.get(index).getCode());
			stack.push(data.get(index).getCode());// 记录下当前的部门
		}
	}
	
	

	@Override
	public void doBack() {
		// The current level is popped first. If it was the last one, the base class handles back;
		// otherwise the new top level is reloaded with the current tableType.
		if(!stack.isEmpty()){
			stack.pop();
		}
		if(stack.size() == 0){
			super.doBack();
		}else{
			if(stack.peek().equals("-1")){
				createProgress("请稍候…", "正在刷新数据…");
				summaryHandler.getPoint(1, tableType);
			}else{
				getNextLevels(stack.peek());
			}
		}
	}

}
