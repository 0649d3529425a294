/*
 * Shows a work-analysis report as charts in a WebView. A request runs on a background thread and
 * sends an HTTP GET with a JSON request string. Its handler parses the "today", "week" and "month"
 * arrays into pie and histogram models, which are cached in two maps keyed by TODAY, WEEK and
 * MONTH. The handler then posts UPDATE_SUCESS to mUIHandler. There the period flags and
 * mShowPieChat choose one model and an HTML path, and that page is loaded. The first request
 * starts on the first window focus change. Period and chart buttons redraw from the cached maps,
 * while refresh and organization picks fetch again.
 */
package com.talnodex.chart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.HistogramWithLineData;
import com.talnodex.customer.dao.HistogramWithLineItem;
import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.view.OrganizationPopupView;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 工作分析
 */
public class JobAnalysisActivity extends BaseActivity implements View.OnClickListener, OrganizationPopupView.OnRequestListener{
	private Button mBtnDay;
	private Button mBtnWeek;
	private Button mBtnMonth;
	private Button mBtnWorkPerformed;
	private Button mBtnTimeDistribution;
	private Button mBtnOrganization;
	private Button mBtnRefresh;
	private WebView mWebViewContent;
	private TextView mRefreshDateTextView;
	private ImageView mImageViewBack;
	private View mTopView;
	private View mSecondTopView;
	private LinearLayout mTimeUpdateLayout;
	private int wvWidth;
	private int wvHeight;
	
	private RequestHandle mRequestHandle ;
	
	/**
	 * Pie models for each period, keyed by TODAY, WEEK or MONTH; both maps are filled in the same
	 * success callback and read by the UI handler.
	 */
	private HashMap<Integer,PieData> mAllPieData = new HashMap<Integer,PieData>();
	private HashMap<Integer,HistogramWithLineData> mHistogramWithLineData = new HashMap<Integer,HistogramWithLineData>();
	
	/**
	 * When true, the UI handler draws the time-distribution pie; when false, it draws the
	 * plan-versus-actual histogram.
	 */
	private boolean mShowPieChat = false; //是否显示饼状图
	/**
	 * Exactly one of these three flags is true after any period click, because setTimeEnable
	 * clears all three before one is set; Today is the default, matching the disabled Day button
	 * in initView.
	 */
	private boolean mTodayIsSelected = true;
	private boolean mWeekIsSelected = false;
	private boolean mMonthIsSelected = false;
	
	/**
	 * Organization codes from the last organization pick; the refresh button resends them, and
	 * while the array is empty the request carries no "code" key.
	 */
	private JSONArray mJsonArray = new JSONArray();
	
	public static final int TODAY = 1; //今天
	public static final int WEEK = 2; //本周
	public static final int MONTH = 3; //本月
	public static final int NO_NET = 3; // 网络未连接
	public static final int TIME_OUT = 2;
	public static final int HAVE_NO_DATA = 4;
	
	/**
	 * Message code that makes the UI handler redraw from the cached maps; it is sent after a
	 * successful fetch and after any period or chart button click.
	 */
	public static final int UPDATE_SUCESS = 35; //请求本地数据成功
	public static final String REQUEST_DATA = "aah_workAnalysisReport"; //时空助手-工作分析报表
	/**
	 * Shared-config key under which the formatted lastUpdateTime is stored and read back for the
	 * refresh-date label.
	 */
	protected static final String UPDATE_TIME_NAME = "job_analysis";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		saveHtml();
		
		createIng();
		
		// The progress dialog opened by a click or a fetch is dismissed here, and refresh is
		// enabled again, only once the generated page has finished loading.
		mWebViewContent.setWebViewClient(new WebViewClient(){ 
			 @Override 
			 public void onPageFinished(WebView view, String url) { 
			  super.onPageFinished(view, url);
			  mBtnRefresh.setEnabled(true);
			  dissmissProgress();
			 }
		});
		
	}
	
	/**
	 * Every message first refreshes the date label from shared config, then handles the error
	 * codes or redraws the chart; a handler created in a field initializer of the activity runs on
	 * the main looper, so background threads and HTTP callbacks report through it.
	 */
	private Handler mUIHandler =  new Handler(){
		
		public void handleMessage(Message msg) {
			if(getShared(UPDATE_TIME_NAME).equals("")){
				mRefreshDateTextView.setText("暂无数据");
			}else{
				mRefreshDateTextView.setText(getShared(UPDATE_TIME_NAME));
			}
			
			switch (msg.what) {
			// Posted from every onFailure callback of the HTTP handler; each error dialog enables
			// refresh again only when its button is clicked.
			case TIME_OUT:
				AlertDialogWidget.getInstance(JobAnalysisActivity.this).createAlertDialog("提示", "网络信号差，请刷新或退出再试", "确定", new AlertDialogWidget.PopupDialogClick(){
					@Override
					public void onDialogBottonButtonClick() {
						mBtnRefresh.setEnabled(true);
					}
				});	
				dissmissProgress();
				break;
			case NO_NET:
				AlertDialogWidget.getInstance( JobAnalysisActivity.this)
				.createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定", new AlertDialogWidget.PopupDialogClick(){
					@Override
					public void onDialogBottonButtonClick() {
						mBtnRefresh.setEnabled(true);
					}
				});	
				dissmissProgress();
				break;
			case HAVE_NO_DATA:
				AlertDialogWidget.getInstance( JobAnalysisActivity.this)
				.createAlertDialog("提示", "服务端异常，无法得到数据", "确定", new AlertDialogWidget.PopupDialogClick(){
					@Override
					public void onDialogBottonButtonClick() {
						mBtnRefresh.setEnabled(true);
					}
				});
				dissmissProgress();
				break;
			case UPDATE_SUCESS:
				// The maps are filled together, so this branch fires only before any successful
				// load, such as a period click before the first response arrives.
				if(mAllPieData.isEmpty() || mHistogramWithLineData.isEmpty()){
					AlertDialogWidget.getInstance( JobAnalysisActivity.this)
					.createAlertDialogLandspace("提示", "无法得到数据！", "确定", new AlertDialogWidget.PopupDialogClick(){
						@Override
						public void onDialogBottonButtonClick() {
							mBtnRefresh.setEnabled(true);
						}
					});	
					dissmissProgress();
				}else{
					if(mShowPieChat){
						if(mTodayIsSelected){
							initPie(mAllPieData.get(TODAY),"/ixnofenClient/local_pie/workAnalysisPie.html",wvWidth,wvHeight);
						}else if(mWeekIsSelected){
							initPie(mAllPieData.get(WEEK),"/ixnofenClient/local_pie/workAnalysisPie.html",wvWidth,wvHeight);
						} else if(mMonthIsSelected){
							initPie(mAllPieData.get(MONTH),"/ixnofenClient/local_pie/workAnalysisPie.html",wvWidth,wvHeight);
						}
						mWebViewContent.loadUrl("file://"+ getFilesDir() + "/ixnofenClient/local_pie/workAnalysisPie.html");  
					}else{
						// Column counts are 1 for today and 7 for the week; the width is the full
						// screen width rather than wvWidth.
						if(mTodayIsSelected){
							initHistogramWithLine(mHistogramWithLineData.get(TODAY),"/ixnofenClient/local_pie/histogram_with_line.html",wvHeight,1,getScreenWidth());
						}else if(mWeekIsSelected){
							initHistogramWithLine(mHistogramWithLineData.get(WEEK),"/ixnofenClient/local_pie/histogram_with_line.html",wvHeight,7,getScreenWidth());
						} else if(mMonthIsSelected){
							// The month chart shows at least 7 columns: 4 categories give columNum
							// 7, and 10 categories give 10.
							int size = mHistogramWithLineData.get(MONTH).getHistogramList().size();
							int columNum;
							if(size<=7){
								columNum = 7;
							}else{
								columNum = size;
							}
							initHistogramWithLine(mHistogramWithLineData.get(MONTH),"/ixnofenClient/local_pie/histogram_with_line.html",wvHeight,columNum,getScreenWidth());
						}
						mWebViewContent.loadUrl("file://"+ getFilesDir() + "/ixnofenClient/local_pie/histogram_with_line.html"); 
					}
					
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still in flight so its callbacks do not post to a finished activity.
		if(mRequestHandle != null){
			mRequestHandle.cancel(true);
			mRequestHandle = null;
		}
	}
	
	@Override
	public void initData() {
		
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void initView() {
		mBtnDay = (Button) findViewById(R.id.btnDay);
		mBtnDay.setOnClickListener(this);
		
		mBtnWeek = (Button) findViewById(R.id.btnWeek);
		mBtnWeek.setOnClickListener(this);
		
		mBtnMonth = (Button) findViewById(R.id.btnMonth);
		mBtnMonth.setOnClickListener(this);
		
		mBtnRefresh = (Button) findViewById(R.id.top_right_btn);
		mBtnRefresh.setOnClickListener(this);
		
		mBtnWorkPerformed = (Button) findViewById(R.id.btnWorkPerformed);
		mBtnWorkPerformed.setOnClickListener(this);
		
		mBtnTimeDistribution = (Button) findViewById(R.id.btnTimeDistribution);
		mBtnTimeDistribution.setOnClickListener(this);
		
		mImageViewBack = (ImageView) findViewById(R.id.top_left_imgBtn);
		mImageViewBack.setOnClickListener(this);
		
		mBtnOrganization = (Button) findViewById(R.id.btnOrganization);
		mBtnOrganization.setOnClickListener(this);
		
		// Initial state: Day and Work Performed are disabled because they are the active choices,
		// matching mTodayIsSelected true and mShowPieChat false.
		mBtnDay.setEnabled(false);
		mBtnWorkPerformed.setEnabled(false);
		
		mWebViewContent = (WebView)findViewById(R.id.webview_content);
		mRefreshDateTextView = (TextView) findViewById(R.id.textview_refreshdate);
		mTopView = findViewById(R.id.parentview);
		mSecondTopView = findViewById(R.id.second_top_view);
		mTimeUpdateLayout = (LinearLayout)findViewById(R.id.time_update_layout);
		
		mWebViewContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
              
            }  
        });  
		mWebViewContent.getSettings().setJavaScriptEnabled(true);
		mWebViewContent.getSettings().setSupportZoom(true);
		mWebViewContent.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		
		saveHtml();
	}
	
	/**
	 * Clears all period flags and enables all three period buttons; the caller then sets one flag
	 * and disables its button, so the disabled button marks the current period.
	 */
	private void setTimeEnable(){
		mTodayIsSelected = false;
		mWeekIsSelected = false;
		mMonthIsSelected = false;
		
		mBtnDay.setEnabled(true);
		mBtnWeek.setEnabled(true);
		mBtnMonth.setEnabled(true);
	}
	
	private void setChartEnable(){
		mBtnWorkPerformed.setEnabled(true);
		mBtnTimeDistribution.setEnabled(true);
	}

	@Override
	public int getLayout() {

		return R.layout.activity_job_analysis;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			finish();
			break;
		case R.id.top_right_btn:
			// Refresh stays disabled until the page finishes loading or an error dialog is
			// dismissed, which blocks overlapping requests.
			mBtnRefresh.setEnabled(false);
			createProgress("请稍后", "正在刷新数据");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// syncTrajectory runs off the main thread; it only builds and starts the
					// request, and the result comes back through LoadDataHttpResponseHandler.
					syncTrajectory( mJsonArray, "", null);
				}
			}).start();
			break;
		case R.id.btnDay:
			setTimeEnable();
			mTodayIsSelected = true;
			mBtnDay.setEnabled(false);
			createProgress("请稍后", "正在加载数据");
			// No network request here: the handler redraws from cached data for the newly selected
			// period.
			mUIHandler.sendEmptyMessage(UPDATE_SUCESS);
			break;
		case R.id.btnWeek:
			setTimeEnable();
			mWeekIsSelected = true;
			mBtnWeek.setEnabled(false);
			createProgress("请稍后", "正在加载数据");
			mUIHandler.sendEmptyMessage(UPDATE_SUCESS);
			break;
		case R.id.btnMonth:
			setTimeEnable();
			mMonthIsSelected = true;
			mBtnMonth.setEnabled(false);
			createProgress("请稍后", "正在加载数据");
			mUIHandler.sendEmptyMessage(UPDATE_SUCESS);
			break;
		case R.id.btnOrganization:
			OrganizationPopupView popupForEmployee = new OrganizationPopupView(this,false);
			popupForEmployee.setListener(this);
			popupForEmployee.showAtLocation(
					(View) findViewById(R.id.parentview),
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		
			break;
		case R.id.btnWorkPerformed:
			mShowPieChat = false;
			setChartEnable();
			mBtnWorkPerformed.setEnabled(false);
			mUIHandler.sendEmptyMessage(UPDATE_SUCESS);
			
			break;
		case R.id.btnTimeDistribution:
			mShowPieChat = true;
			setChartEnable();
			mBtnTimeDistribution.setEnabled(false);
			mUIHandler.sendEmptyMessage(UPDATE_SUCESS);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void requestLocation(Organization group) {
		
		mBtnOrganization.setText(group.getName());
		
		if(!(group.getIsEmployee().equals("0"))){
			String code = group.getCode();
			JSONObject obj = new JSONObject();
			// With a null code the object stays empty, yet it is still added, so the array then
			// holds one empty object.
			if(code != null){
				 try {
					obj.put("code", code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			mJsonArray = null;
			mJsonArray = new JSONArray();
			mJsonArray.put(obj);
			
			createProgress("请稍后", "正在刷新数据");
			new Thread(new Runnable() {
				public void run() {
					syncTrajectory(mJsonArray, "",null);
				}
			}).start();
		}
	 }

	@Override
	public void requestLocation(ArrayList<Organization> groups) {
		
		mJsonArray = null;
		mJsonArray = new JSONArray();
		for(int i = 0; i<groups.size(); i++){
			JSONObject obj = new JSONObject();
			try {
					if(groups.get(i).getCode() != null){
						obj.put("code", groups.get(i).getCode());	
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			mJsonArray.put(obj);  
		}
		createProgress("请稍后", "正在刷新数据");
		new Thread(new Runnable() {
			public void run() {
				syncTrajectory(mJsonArray, "",null);
			}
		}).start();
	}
	
	/**
	 * 客户统计时空助手-工作分析报表
	 * @param code
	 * @param day
	 * @param listener
	 */
	private void syncTrajectory(JSONArray code, String day, final SynchronizedListener listener) {
		// When offline no request is made; NO_NET is posted so the UI handler shows a dialog and
		// closes the progress dialog.
		if(DeviceTools.isNetworkAvailable(this)){

			JSONObject json = new JSONObject();
			try {
				json.put("type", REQUEST_DATA);
				json.put("deviceId", PersistentSharedConfig.getUserId(context));
				
				// An empty array leaves out "code" entirely, as on the first load from
				// onWindowFocusChanged; "time" and "lastUpdateTime" are always sent empty.
				if( code.length() != 0){
					json.put("code", code);
				}
				
				json.put("time", "");
				json.put("lastUpdateTime", "");
				
				AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
				RequestParams requestParams = new RequestParams();
				// The whole JSON request travels as one query parameter, "downlinkReqStr", of a
				// GET to the downlink URL.
				requestParams.put("downlinkReqStr", json.toString());
				 
				// The handle is kept so onDestroy can cancel the request.
				mRequestHandle = httpClient.get(getApplicationContext(), Config.getDownlinkUrl(),requestParams, new LoadDataHttpResponseHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			mUIHandler.sendEmptyMessage(NO_NET);
		}

	}
	
	private final class LoadDataHttpResponseHandler extends TalnodexHttpResponseHandler{
		
		public LoadDataHttpResponseHandler() {
			// Callbacks may run on a pool thread, so both overrides only post message codes to
			// mUIHandler and never touch views.
			setUsePoolThread(true);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			mUIHandler.sendEmptyMessage(TIME_OUT);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			try {
				JSONObject obj = new JSONObject(responseString);
				// A response without "data" is reported the same way as a parse failure.
				if(!obj.has("data")){
					mUIHandler.sendEmptyMessage(HAVE_NO_DATA);
					return;
				}

				if (obj.has("lastUpdateTime")) {
					String formatStr = getFormatedDateStr(obj.getString("lastUpdateTime"));
					addToShared(UPDATE_TIME_NAME, formatStr);
				}
				
				// A missing "month", "week" or "today" array throws JSONException and reports
				// HAVE_NO_DATA; because the periods are stored in the order month, week, today, a
				// missing later array leaves the earlier periods already replaced.
				JSONObject dataObj = obj.getJSONObject("data");
				
				JSONArray monthArray = dataObj.getJSONArray("month");
				PieData pdMonth = getPieData(monthArray);
				HistogramWithLineData hWLMonthData = getHistogramWithLineData(monthArray);
				mAllPieData.put(MONTH, pdMonth);
				mHistogramWithLineData.put(MONTH, hWLMonthData);
				
				JSONArray weekArray = dataObj.getJSONArray("week");
				HistogramWithLineData hWLWeekData = getHistogramWithLineData(weekArray);
				PieData pdWeek = getPieData(weekArray);
				mAllPieData.put(WEEK, pdWeek);
				mHistogramWithLineData.put(WEEK, hWLWeekData);
				
				JSONArray todayArray = dataObj.getJSONArray("today");
				PieData pdToday = getPieData(todayArray);
				HistogramWithLineData hWLTodayData = getHistogramWithLineData(todayArray);
				mAllPieData.put(TODAY, pdToday);
				mHistogramWithLineData.put(TODAY, hWLTodayData);
				
				mUIHandler.sendEmptyMessage(UPDATE_SUCESS);
				
			} catch (JSONException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(HAVE_NO_DATA);
			}
		}
	}
	
	/*
	  			"today":[
					{"category":"个人兴趣","actualDuration":"0","planDuration":"0"},
					{"category":"调研","actualDuration":"1566","planDuration":"900"},
					{"category":"沟通","actualDuration":"0","planDuration":"0"},
					{"category":"报告","actualDuration":"900","planDuration":"900"}
				],
				"week":[
					{"category":"个人兴趣","actualDuration":"0","planDuration":"0"},
					{"category":"调研","actualDuration":"1566","planDuration":"1800"},
					{"category":"沟通","actualDuration":"0","planDuration":"0"},
					{"category":"报告","actualDuration":"900","planDuration":"1800"}
				],
				"month":[
					{"category":"个人兴趣","actualDuration":"0","planDuration":"0"},
					{"category":"调研","actualDuration":"1566","planDuration":"3600"},
					{"category":"沟通","actualDuration":"0","planDuration":"0"},
					{"category":"报告","actualDuration":"900","planDuration":"3600"}
				]
	 * */
	private PieData getPieData( JSONArray jsonArray) throws JSONException{
		// Builds one slice per category, sized by actualDuration parsed as a float; in the sample
		// above, today gives slices 0, 1566, 0 and 900, so planDuration does not appear in the
		// pie.
		PieData pdMonth = new PieData();
		pdMonth.setTitle("工作分析");
		pdMonth.setSubTitle("工作分析");
		List<PieSerie> pieSeries = new ArrayList<PieSerie>();
		PieSerie ps;
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject psObj = jsonArray.getJSONObject(i);
			ps = new PieSerie();
			ps.setName(psObj.getString("category"));
			float numFloat = new Float(psObj.getString("actualDuration")).floatValue();
			ps.setNum(numFloat);
			
			pieSeries.add(ps);
		}
		pdMonth.setSeries(pieSeries);
		return pdMonth;
	}
	
	/**
	 * Builds one histogram item per category holding both durations as floats; in the sample, the
	 * "调研" row for the week gives planNum 1800 and realityNum 1566, in input order.
	 */
	public HistogramWithLineData getHistogramWithLineData(JSONArray jsonArray) throws JSONException{
		HistogramWithLineData histogramWithLineData = new HistogramWithLineData();
		histogramWithLineData.setHorizontalAxisTitle("工作分析图");
		histogramWithLineData.setVerticalAxisTitle("数值");
		
		List<HistogramWithLineItem> items = new ArrayList<HistogramWithLineItem>();
		HistogramWithLineItem item;
		for(int i = 0 ; i < jsonArray.length() ; i++){
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			item = new HistogramWithLineItem();
			item.setName(jsonObj.getString("category"));
			String planStr = jsonObj.getString("planDuration");
			float planFloat = new Float(planStr).floatValue();
			item.setPlanNum(planFloat);
			
			String actualStr = jsonObj.getString("actualDuration");
			float actualFloat = new Float(actualStr).floatValue();
			item.setRealityNum(actualFloat);
			
			items.add(item);
		}
		histogramWithLineData.setHistogramList(items);
		
		return histogramWithLineData;
	}
	
	
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void startActivity(String name){
		}
	}
	
	/**
	 * Measured heights are only valid after layout, which is why this is called from
	 * onWindowFocusChanged and not from initView.
	 */
	private int getWebViewHeight(){
		int screenHeight = getScreenHeight();
		int statusBarHeight = getStatusBarHeight(this);
		int topViewHeight = mTopView.getMeasuredHeight();
		int secondTopHeight = mSecondTopView.getMeasuredHeight();
		int timeUpdateHeight = mTimeUpdateLayout.getMeasuredHeight();
		
		// The WebView height is the screen height minus the status bar and the three header views,
		// converted from pixels to dp; for example, 1920 − 75 − 150 − 120 − 60 gives 1515 px
		// before conversion.
		int webViewHeight = screenHeight - statusBarHeight -topViewHeight - secondTopHeight -timeUpdateHeight;
		
		return Tools.px2dip(this, webViewHeight);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// wvHeight doubles as a first-run flag: the height is computed and the first fetch, with
		// no organization codes, starts only while it is still zero, so later focus changes do
		// nothing once a nonzero height is stored.
		if(wvHeight == 0){
			createProgress("请稍后", "正在刷新数据");
			wvHeight = getWebViewHeight();
			new Thread(new Runnable() {
				public void run() {
					JSONArray array = new JSONArray();
					syncTrajectory(array, "",null);
				}
			}).start();
		}
		
		
	}
	
}
