/*
 * Shows a gray-point chart and a table for one period (today, week or month), chosen by tableType,
 * and reloads both whenever SummaryHandler posts a result to handler. Period buttons set tableType
 * and ask SummaryHandler for points through getPoint, while the refresh button starts a network
 * sync through syncLocationPoint. Either way the reply arrives as a Message whose obj becomes
 * data. dealWithResponse then redraws the histogram in initChartImg and gives the same list to the
 * table adapter, showing a dialog only for error replies. summaryHandler and gpAdapter are built
 * in initIntent at the end of initView, so initData and every later load depend on initView having
 * run.
 */
package com.talnodex.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.GrayPointSortAdapter;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customwidget.chartview.GrayHistogram;
import com.talnodex.customwidget.chartview.HistogramGrayData;
import com.talnodex.customwidget.chartview.MyGrayView;
import com.talnodex.dao.GrayPoint;
import com.talnodex.dao.GrayPointSort;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.SummaryHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.warings.IssueWaringActivity;
import com.talnodex.util.MathHelper;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.GuideDialog;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class GrayChatActivityOld extends BaseActivity implements View.OnClickListener{

	private MyGrayView mtv;
    /**
     * Names the period's table. It is passed to every SummaryHandler call and mapped to the
     * pointType extra of the warning screen. It starts on the today table, which matches btnDay
     * being disabled in initView.
     */
    private String tableType = "ixnofen_today_point_tb";
    private TextView tvRefreshDate, tvRanking;
    private Button btnChartImg, btnChartDigital, btnDay, btnWeek, btnMonth;
    private ListView tableListview = null;
    private TextView lastUpdateTime = null;
    private View vChartImg;
    private RelativeLayout listLayout = null;
    private SummaryHandler summaryHandler = null;
    private GrayPointSortAdapter gpAdapter = null;
    
    /**
     * Holds the last list received by handler; initChartImg iterates it and the table adapter
     * shows it, so chart and table show the same reply.
     */
    private List<GrayPoint> data = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createProgress("请稍候…", "正在刷新数据…");
		createIng();
	}

	private GuideDialog mGuideDialog;

	
	/**
	 * 第一次进入此页面显示引导层的方法
	 * @param context
	 * @param target 为了显示各个页面的标记
	 * @param index
	 */
	public void ShowGuideDialog(Context context,String target, int index){

		//已显示过引导层且开启了引导功能时直接加载数据，否则显示引导层
		if(SharedPreferenceTools.getInstance(context).getBoolean(target) && SharedPreferenceTools.getInstance(this).getBoolean("switchGuide") ){
					createProgress("请稍候…", "正在刷新数据…");
					createIng();
		}else{
			// Otherwise the dialog is built once and reused. Its click handler is disGuideDialog,
			// which closes it and then starts loading.
			if(mGuideDialog==null)
			{
				mGuideDialog = new GuideDialog(context, new GuideDialog.GuideDialogListener(){
					
					@Override
					public void onClick(View v) {
						disGuideDialog();
						
					}
					
				},index,0);
			}
			if(!mGuideDialog.isShowing())
			{
				mGuideDialog.show();
				// The page flag is set as soon as the guide is shown, so on a later visit the
				// first branch loads data directly, provided switchGuide is also true.
				SharedPreferenceTools.getInstance(context).setBoolean(target, true);
			}
					
				
		}

     }
     /**
      * Closes the guide if it is still showing, then runs the same loading steps as onCreate, so
      * on this path data loads only after the guide is dismissed.
      */
     private void disGuideDialog()
     {
  		if(mGuideDialog!=null && mGuideDialog.isShowing())
  		{
  			mGuideDialog.cancel();
  		}
  		createProgress("请稍候…", "正在刷新数据…");
		createIng();
     }
	
	/**
	 * Receives every SummaryHandler result on the thread that created the activity. The progress
	 * dialog is closed and data is replaced by msg.obj before the switch, for error replies too,
	 * so the redraw in dealWithResponse uses whatever list the reply carried.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			dissmissProgress();
			data = (List<GrayPoint>) msg.obj;

			
			switch (msg.what) {
			case SummaryHandler.GET_DATA_DB:
				dealWithResponse(null);				
				break;
			case SummaryHandler.SYNC_DATA_ERROR:
				dealWithResponse(getString(R.string.report_service_error_exception));
				break;
			case SummaryHandler.SYNC_DATA_TIMEOUT:
				dealWithResponse(getString(R.string.report_service_timeout_exception));
				break;
			case SummaryHandler.SYNC_DATA_NONET:
				dealWithResponse(getString(R.string.report_service_no_internetconnect));
				break;
				
            // A completed sync redraws like a local read and also shows a short toast saying the
            // data is already current.
            case SummaryHandler.SYNC_DATA_SUCCESS:
            	dealWithResponse(null);
            	Toast.makeText(context, "已经是最新数据", Toast.LENGTH_SHORT).show();
            	break;
			default:
			    break;

			}
		}
	};
	
	/**
	 * Redraws chart and table first, then shows content in a dialog when it is non-null. Callers
	 * pass null for successful reads and a string resource text for error, timeout and no-network
	 * replies.
	 */
	private void dealWithResponse(String content)
	{
		initChartImg();
		initTableList();
		
		if (content != null) {
			createDialog(content);
		}		
	}
	
	private void createDialog(String content)
	{
		AlertDialogWidget.getInstance(this).createAlertDialogLandspace(getString(R.string.alert_dialog_tip), content, getString(R.string.friendly_ok), new AlertDialogWidget.PopupDialogClick() {
			@Override
			public void onDialogBottonButtonClick() {
				
			}
		});
	}
	
	/**
	 * Only reFlash gives this to the progress dialog, so cancelling that dialog stops a running
	 * network sync; changeData opens its progress dialog without it.
	 */
	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {

		@Override
		public void onCancel() {
			if (summaryHandler != null) {
				summaryHandler.cancelSyncLocationPoint();
			}
		}
	};
	
	/**
	 * Rebuilds the histogram from data. It sets the department title, update date, ranking line
	 * and both average lines, then adds one column per point, and finally picks the left axis
	 * labels from the highest of the points and the two averages before animating.
	 */
	private void initChartImg()
	{
		final float CONSTANTGRAY = -1;//表示该列不显示
		
		GrayHistogram gh = mtv.getGh();
		
		String employeeCode = SharedPreferenceTools.getInstance(getApplicationContext()).getCache("employeeCode");
        // An empty cached code falls back to the code stored for the current user id.
        if ("".equals(employeeCode)) {
        	employeeCode = summaryHandler.getCodeByDeviceId(PersistentSharedConfig.getUserId(context));
        }
        String code = summaryHandler.getCurrentName(employeeCode);
        mtv.getTitle().setContent(summaryHandler.getCurrentDeptName(code));
        GrayPointSort gs = summaryHandler.getGrayPointSortInfo(tableType);
        String date = summaryHandler.getLastUpdatetime(tableType);
        tvRefreshDate.setText("最近更新:" + date);
        // The ranking line needs both numbers. INVISIBLE rather than GONE keeps its space in the
        // layout.
        if(gs.getEntTotal()!=null && gs.getEntRank()!=null){
        	Spanned line = Html.fromHtml("定位水平："
        			+ "在图搜<font color='#fd6c92'>"+ gs.getEntTotal() +"</font>家企业中排名"
        			+ "<font color='#1da0e4'>"+ gs.getEntRank() +"</font>");
        	tvRanking.setVisibility(View.VISIBLE);
        	tvRanking.setText(line);
        }else{
        	tvRanking.setVisibility(View.INVISIBLE);
        }
        // An average that is null, empty or not numeric by Tools.isNumeric is set to 0 instead of
        // being parsed.
        if(gs.getIndustryAvgRate()!=null && !gs.getIndustryAvgRate().equals("") && Tools.isNumeric(gs.getIndustryAvgRate()) ){
        	gh.setAverageIndustry(Float.parseFloat(gs.getIndustryAvgRate()));
        }else{
        	gh.setAverageIndustry(0f);
        }
        if(gs.getEnterpriseAvgRate()!=null && !gs.getEnterpriseAvgRate().equals("") && Tools.isNumeric(gs.getEnterpriseAvgRate()) ){
        	gh.setAverageSos(Float.parseFloat(gs.getEnterpriseAvgRate()));
        }else{
        	gh.setAverageSos(0f);
        }
		
		// Columns are appended below, so the previous reply's columns must be removed first or
		// they would pile up.
		gh.getAllHistogram().clear();
		
		// Starting at 0 means max is never below 0, even when data is empty or every point is
		// "---".
		float gpGray = 0; //灰点值
		
		for (GrayPoint gp : data) {
			float grayValue = 0f;
			//名字过长时截断显示
			String name;
			// Names of 7 or more characters keep their first 5 plus two dots. An 8-character name
			// becomes 5 characters and "..", while a 6-character name is shown whole.
			if( gp.getName().length()>=7 )
				name = gp.getName().substring(0,5) + "..";
			else
				name = gp.getName();
			// A "---" point gets the -1 marker column and is skipped for the maximum, so the
			// maximum counts only parsed values.
			if (gp.getGrayPoint().equals("---")) {
			    gh.getAllHistogram().add(new HistogramGrayData(name, CONSTANTGRAY));
				continue;
			}
			grayValue = Float.parseFloat(gp.getGrayPoint());
			gh.getAllHistogram().add(new HistogramGrayData(name, grayValue));
			
			if (grayValue > gpGray) gpGray = grayValue;
		}

		float avIndustry = gh.getAverageIndustry();   //同行平均灰度
		float avSos = gh.getAverageSos();             //总单位平均灰度
		
		float max = Math.max(gpGray, Math.max(avIndustry, avSos));
		
		// Above 90 the axis is fixed at 0 to 100 in steps of 10, which gives eleven labels.
		// Otherwise MathHelper.getLabels(0, max, 10) supplies them. For example, a top point of 95
		// gives the fixed labels, while a top of 42 goes to getLabels(0, 42, 10).
		if (max > 90)
		{
			ArrayList<Float> content = new ArrayList<Float>();
			for (int i =0;i<11;i++)
			{
				content.add(10*i+0.0f);
			}
			mtv.getXyAxis().setLeftContent(content);
		}
		else 
		{
			mtv.getXyAxis().setLeftContent(MathHelper.getLabels(0.0, (double)(max), 10));
		}
		mtv.startAnimation();
	}
	
	/**
	 * Hands the same list to the adapter and shows the last update time of the current table.
	 */
	private void initTableList()
	{
		//设置给gpAdapter
		gpAdapter.setTables(data);
		gpAdapter.notifyDataSetChanged();
		
		lastUpdateTime.setText("最近更新:" + summaryHandler.getLastUpdatetime(tableType));
	}
	
	public TextView grayBtn;
	public TextView leftTextBtn;
	@Override
	public void initView()
	{	
		vChartImg = findViewById(R.id.chartImg);
		mtv = (MyGrayView) findViewById(R.id.mygrayview);
		leftTextBtn = (TextView) findViewById(R.id.top_left_imgBtn);
		leftTextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBack();
			}
		});		
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("灰点");
        TextView tvRightTextBtn = (TextView) findViewById(R.id.top_right_btn);
        tvRightTextBtn.setText("刷新"); 
        tvRightTextBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
                // In demo mode the refresh button does nothing.
                if (!Config.isDemo()) {
    				reFlash();
                }
			}
		});
        grayBtn = (TextView) findViewById(R.id.waring_btn);
        grayBtn.setText("警告");
        grayBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass( GrayChatActivityOld.this , IssueWaringActivity.class);
				// Today maps to pointType 0, week to 1, and month or any other table to 2.
				if (tableType.equals("ixnofen_today_point_tb")){
					intent.putExtra("pointType", "0");
				}else if (tableType.equals("ixnofen_week_point_tb")){
					intent.putExtra("pointType", "1");
				}else{
					intent.putExtra("pointType", "2");
				}
				startActivity(intent);
			}
		});
        tvRefreshDate = (TextView) findViewById(R.id.tvRefreshDate);
        tvRanking = (TextView) findViewById(R.id.tvRanking);
        btnChartImg = (Button) findViewById(R.id.btnChartImg);
        // A disabled button marks the active choice, so the image chart and the day period are
        // active at start.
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
        //显示列表
        listLayout = (RelativeLayout) findViewById(R.id.table_list);
        tableListview = (ListView) findViewById(R.id.table_listview);
        lastUpdateTime = (TextView) findViewById(R.id.table_lastupdate_time);
        //初始化数据
        initIntent();
	}
	
	private void setChartEnable()
	{
		btnChartDigital.setEnabled(true);
        btnChartImg.setEnabled(true);
	}
	
	private void setTimeEnable()
	{
		btnDay.setEnabled(true);
        btnWeek.setEnabled(true);
        btnMonth.setEnabled(true);
	}

	@Override
	public void onClick(View v)
	{
		// Each case enables every button of its group, then disables the chosen one, leaving
		// exactly one disabled button per group.
		switch (v.getId()) {
		case R.id.btnChartImg:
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
			// Any open progress dialog is closed before changeData opens a new one for the chosen
			// period.
			dissmissProgress();
			tableType = "ixnofen_today_point_tb";
			setTimeEnable();
			btnDay.setEnabled(false);
			changeData();
			break;

		case R.id.btnWeek:
			dissmissProgress();
			tableType = "ixnofen_week_point_tb";
			setTimeEnable();
			btnWeek.setEnabled(false);
			changeData();
			break;
		case R.id.btnMonth:
			dissmissProgress();
			tableType = "ixnofen_month_point_tb";
			setTimeEnable();
			btnMonth.setEnabled(false);
			changeData();
			break;
		}
	}
	
	//第一次进入页面加载今天数据
    @Override
    public void initData()
    {
    	// The first load reads the today table, matching tableType's initial value.
    	summaryHandler.getPoint(0, "ixnofen_today_point_tb");
    }
    
    /**
     * Reads points for the current tableType through getPoint; the reply redraws both views in
     * handler.
     */
    private void changeData()
    {
	    //用于loading
    	createProgress("请稍候…",		"正在刷新数据…");
		
		summaryHandler.getPoint(0, tableType);
	}
    
    /**
     * Starts a network sync for tableType with a cancellable progress dialog. Cancelling it calls
     * cancelSyncLocationPoint through onCancelListener.
     */
    private void reFlash()
    {
    	//用于loading
    	createProgress("请稍候…",		"正在刷新数据…",onCancelListener);
		
		summaryHandler.syncLocationPoint(0, tableType);
    }
    
	/**
	 * Binds the SummaryHandler to handler and starts data as an empty list before any load. The
	 * adapter is attached with no tables until initTableList sets data.
	 */
	private void initIntent()
	{
		summaryHandler = new SummaryHandler(context, handler);
		data = new ArrayList<GrayPoint>();
		
		//gpAdapter 的使用
		gpAdapter = new GrayPointSortAdapter(null, context);
		tableListview.setAdapter(gpAdapter);
	}
	

	@Override
	public int getLayout() {
		return R.layout.activity_gray;
	}

	
}
