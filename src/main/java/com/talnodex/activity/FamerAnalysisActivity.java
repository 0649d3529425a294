/*
 * Shows farmer analysis charts for one organization in a WebView, using JSON fetched from the
 * downlink server. Buttons and radio groups choose between a stock mode and a structure mode.
 * Stock mode draws a three-color stock chart or a growth trend over 7 or 30 days; structure mode
 * draws a pie or a histogram per topic. Every change funnels into getDataFromServer, which builds
 * the request from the current widget state. A LoadDataHttpResponseHandler snapshots that state,
 * parses the reply into chart data, passes it to the chart initialisers and posts a result code to
 * mHandler, which loads the matching local HTML page or shows an alert. The WebView height is
 * measured on the first window focus change, which also triggers the first load.
 */
package com.talnodex.activity;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.HistogramData;
import com.talnodex.customer.dao.HistogramItem;
import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.customer.dao.ThreeColorChartData;
import com.talnodex.customer.dao.ThreeColorItem;
import com.talnodex.customer.dao.TrendsData;
import com.talnodex.customer.dao.TrendsItem;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.view.OrganizationPopupView;
import com.talnodex.exreport.view.OrganizationPopupView.OnRequestListener;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.exreport.widget.AlertDialogWidget.PopupDialogClick;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The enabled state of the toggle buttons doubles as the selection: in each pair the disabled
 * button is the current choice, and getDataFromServer reads it back that way.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FamerAnalysisActivity extends BaseActivity implements
		OnRequestListener, OnClickListener
{
	/**
	 * Result codes sent to mHandler as Message.what; each selects one branch of handleMessage.
	 */
	private static final int SUCCESS = 1;

	private static final int FAILE = 2;

	private static final int NO_NET = 3;

	private static final int HAVE_NO_DATA = 4;

	private static final int NO_ORGANIZATION = 5;

	private WebView mWebView;

	private DbOperator mDbOperator;

	private Button mLastSevenDayBtn;

	private Button mLastMonthBtn;

	/**
	 * Request in flight; it is cancelled before a new request starts, on back and on destroy.
	 */
	private RequestHandle mRequestHandle;

	/**
	 * Handler of the latest request; callbacks compare themselves with it and drop their result
	 * once a newer request has replaced them. It is written on the UI thread and read in the
	 * response callbacks, hence volatile.
	 */
	private volatile LoadDataHttpResponseHandler mCurrentHandler;

	private Button mBtnOrganization;

	private ImageView mImageViewBack;

	private Button mRefreshBtn;

	/**
	 * Sent as deptCode; while it is empty every request stops with NO_ORGANIZATION.
	 */
	private String mOrganizationCode;

	private RadioGroup mStockRadioGroup;

	private RadioGroup mStructrueRadioGroup;

	private Button mBtnStockAnalysis;

	private Button mBtnStructureAnalysis;

	private TextView mRefreshDateTextView;

	private View mTopView;

	private View mSecondTopView;

	private View mBottomGroupView;

	private LinearLayout mTimeUpdateLayout;

	/**
	 * Shared-preference key holding the formatted time of the last data update, shown in
	 * mRefreshDateTextView.
	 */
	private static final String UPDATE_TIME_NAME = "farmer_analysis_updatetime";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be set before getDefaultOrganizationCode, which queries through it.
		mDbOperator = DbOperator.getInstance(context);
		mOrganizationCode = getDefaultOrganizationCode();
		createIng();
		saveHtml();
	}

	/**
	 * 初始化界面控件
	 */
	@Override
	public void initView()
	{
		mWebView = (WebView) findViewById(R.id.webview_content);
		mWebView.getSettings().setJavaScriptEnabled(true); // 可用JS
		mWebView.getSettings().setSupportZoom(true);
		mLastSevenDayBtn = (Button) findViewById(R.id.btnWeek);
		mLastSevenDayBtn.setOnClickListener(this);
		mLastMonthBtn = (Button) findViewById(R.id.btnMonth);
		mLastMonthBtn.setOnClickListener(this);
		// Week starts disabled, meaning selected, so the first stock request asks for 7 days.
		mLastSevenDayBtn.setEnabled(false);
		mBtnOrganization = (Button) findViewById(R.id.btnOrganization);
		mBtnOrganization.setOnClickListener(this);
		mImageViewBack = (ImageView) findViewById(R.id.top_left_imgBtn);
		mImageViewBack.setOnClickListener(this);
		mRefreshBtn = (Button) findViewById(R.id.top_right_btn);
		mRefreshBtn.setOnClickListener(this);
		mStockRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_stock);
		mStructrueRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_structrue);
		mBtnStockAnalysis = (Button) findViewById(R.id.btnStockAnalysis);
		mBtnStockAnalysis.setOnClickListener(this);
		mBtnStructureAnalysis = (Button) findViewById(R.id.btnStructureAnalysis);
		mBtnStructureAnalysis.setOnClickListener(this);
		// Disabling stock analysis marks it as the chosen mode, the same way the week button marks
		// the period.
		mBtnStockAnalysis.setEnabled(false);
		mRefreshDateTextView = (TextView) findViewById(R.id.textview_refreshdate);
		mTopView = findViewById(R.id.parentview);
		mSecondTopView = findViewById(R.id.second_top_view);
		mBottomGroupView = findViewById(R.id.radio_group_framelayout);
		mTimeUpdateLayout = (LinearLayout) findViewById(R.id.time_update_layout);

		// Every checked option triggers the same reload, because getDataFromServer reads the
		// checked id itself to choose trendType; unknown ids do nothing.
		mStockRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						switch (checkedId)
						{
							case R.id.radioButtonStock:
								getDataFromServer();
								break;
							case R.id.radioButtonStructure:
								getDataFromServer();
								break;
							default:
								break;
						}
					}
				});

		// Each topic triggers the same reload; getDataFromServer maps the checked id to the
		// request type.
		mStructrueRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						switch (checkedId)
						{
							case R.id.customer_status_radiobtn:
								getDataFromServer();
								break;
							case R.id.sow_herds_radiobtn:
								getDataFromServer();
								break;
							case R.id.pig_herds_radiobtn:
								getDataFromServer();
								break;
							case R.id.market_radiobtn:
								getDataFromServer();
								break;
							case R.id.material_habit_radiobtn:
								getDataFromServer();
								break;
							case R.id.farmers_question_radiobtn:
								getDataFromServer();
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * 设置股存和结构分析按钮是可用的
	 */
	private void setAnalysisEnable()
	{
		mBtnStockAnalysis.setEnabled(true);
		mBtnStructureAnalysis.setEnabled(true);
	}

	/**
	 * 设置近一周，近一月是可用的
	 */
	private void setTimeEnable()
	{
		mLastSevenDayBtn.setEnabled(true);
		mLastMonthBtn.setEnabled(true);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.top_left_imgBtn:
				finish();
				break;
			case R.id.top_right_btn:
				getDataFromServer();
				break;
			// Re-enabling both and then disabling the tapped one leaves it as the only selected
			// period; e.g. tapping month leaves week enabled, so the request sends dayNum 30.
			case R.id.btnWeek:
				setTimeEnable();
				mLastSevenDayBtn.setEnabled(false);
				getDataFromServer();
				break;
			case R.id.btnMonth:
				setTimeEnable();
				mLastMonthBtn.setEnabled(false);
				getDataFromServer();
				break;
			// The visibility of mStockRadioGroup is what getDataFromServer, mHandler and the
			// response handler use to tell the two modes apart, so it must change before the
			// reload.
			case R.id.btnStockAnalysis:
				setAnalysisEnable();
				mBtnStockAnalysis.setEnabled(false);
				mStockRadioGroup.setVisibility(View.VISIBLE);
				mStructrueRadioGroup.setVisibility(View.GONE);
				setTimeGapBtnVisible(true);
				getDataFromServer();
				break;
			// Structure mode hides the period buttons because its requests carry no dayNum.
			case R.id.btnStructureAnalysis:
				setAnalysisEnable();
				mBtnStructureAnalysis.setEnabled(false);
				mStockRadioGroup.setVisibility(View.GONE);
				mStructrueRadioGroup.setVisibility(View.VISIBLE);
				setTimeGapBtnVisible(false);
				getDataFromServer();
				break;

			// The popup reports its choice back through requestLocation.
			case R.id.btnOrganization:
				OrganizationPopupView view = new OrganizationPopupView(this,
						false);
				view.setListener(this);
				view.showAtLocation((View) findViewById(R.id.parentview),
						Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
				break;
		}
	}

	@Override
	public void initData()
	{
	}

	@Override
	public int getLayout()
	{
		return R.layout.activity_famers_analysis;
	}

	@Override
	public void requestLocation(Organization o)
	{
		// Called by the organization popup; the chosen code replaces the default one and the data
		// reloads at once.
		mBtnOrganization.setText(o.getName());
		mOrganizationCode = o.getCode();
		getDataFromServer();
	}

	/**
	 * The list callback has no effect on this screen.
	 */
	@Override
	public void requestLocation(ArrayList<Organization> os)
	{
	}

	/**
	 * 得到默认的组织结构代码
	 */
	private String getDefaultOrganizationCode()
	{
		Cursor cursor = null;
		try
		{
			// Reads parentCode from the first organization row whose deviceId equals the stored
			// user id; it becomes the default deptCode.
			cursor = mDbOperator.query("v30_md_organization",
					new String[] { "parentCode" }, "deviceId=?",
					new String[] { PersistentSharedConfig
							.getUserId(FamerAnalysisActivity.this) }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				String parentCode = cursor.getString(cursor
						.getColumnIndex("parentCode"));
				return parentCode;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Reached when no row matches or the query throws; the empty code later makes
		// getDataFromServer post NO_ORGANIZATION.
		return "";
	}

	/**
	 * 设置近一周，近一月按钮是否显示
	 */
	private void setTimeGapBtnVisible(boolean visible)
	{
		if (visible)
		{
			mLastSevenDayBtn.setVisibility(View.VISIBLE);
			mLastMonthBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			mLastSevenDayBtn.setVisibility(View.GONE);
			mLastMonthBtn.setVisibility(View.GONE);
		}
	}

	private void getDataFromServer()
	{
		// Without network nothing is sent and an alert is shown at once.
		if (DeviceTools.isNetworkAvailable(FamerAnalysisActivity.this))
		{
			JSONObject reqJson;
			try
			{
				reqJson = new JSONObject();
				// type starts as aah_stock and is overwritten in structure mode.
				reqJson.put("type", "aah_stock");
				reqJson.put("deviceId", PersistentSharedConfig
						.getUserId(FamerAnalysisActivity.this));
				reqJson.put("lastUpdateTime", "");
				// deptCode is required; without it no request is sent and mHandler shows the
				// no-organization alert.
				if (!mOrganizationCode.isEmpty())
					reqJson.put("deptCode", mOrganizationCode);
				else
				{
					mHandler.sendEmptyMessage(NO_ORGANIZATION);
					return;
				}
				// 股存的数据
				if (mStockRadioGroup.getVisibility() == View.VISIBLE)
				{
					// Stock mode sends reportType 1, trendType 1 for the stock chart or 2 for the
					// trend chart, and a period taken from whichever time button is disabled. If
					// no radio button is checked, trendType is left out.
					reqJson.put("reportType", "1");
					// 股存
					if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonStock)
					{
						reqJson.put("trendType", "1");
					}
					// 结构
					else if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonStructure)
					{
						reqJson.put("trendType", "2");
					}
					// Week disabled gives dayNum 7 and month disabled gives 30; with both enabled
					// no dayNum is sent.
					if (!mLastSevenDayBtn.isEnabled())
					{
						reqJson.put("dayNum", "7");
					}
					else if (!mLastMonthBtn.isEnabled())
					{
						reqJson.put("dayNum", "30");
					}
				}
				// 结构分析的数据
				else
				{
					// In structure mode the checked topic replaces type; with nothing checked,
					// type stays aah_stock.
					switch (mStructrueRadioGroup.getCheckedRadioButtonId())
					{
					// 客户使用状态
						case R.id.customer_status_radiobtn:
							reqJson.put("type", "aah_cusUsingStatus");
							break;
						// 母猪头数
						case R.id.sow_herds_radiobtn:
							reqJson.put("type", "aah_cusAnalysisSowCount");
							break;
						// 猪头数
						case R.id.pig_herds_radiobtn:
							reqJson.put("type", "aah_cusAnalysisHogCount");
							break;
						// 主要销售渠道
						case R.id.market_radiobtn:
							reqJson.put("type", "aah_cusAnalysisMarket");
							break;
						// 饲料品牌
						case R.id.material_habit_radiobtn:
							reqJson.put("type", "aah_cusAnalysisMaterials");
							break;
						// 养殖户遇到问题
						case R.id.farmers_question_radiobtn:
							reqJson.put("type", "aah_cusAnalysisFindProblem");
							break;
					}

				}

				// The progress dialog stays open until mHandler handles a result code, since
				// handleMessage dismisses it first.
				createProgress("请稍候…", "正在刷新数据…");

				AsyncHttpClient client = SOSApplication
						.getGlobalHttpClient();
				RequestParams params = new RequestParams("downlinkReqStr",
						reqJson.toString());

				// Cancelling the earlier request and replacing mCurrentHandler means only this
				// request's reply reaches the screen.
				if (mRequestHandle != null)
				{
					mRequestHandle.cancel(true);
				}
				// The handler is built here on the UI thread, so its field initialisers capture
				// the widget state this request was built from.
				mCurrentHandler = new LoadDataHttpResponseHandler();
				mRequestHandle = client.get(getApplicationContext(),
						Config.getDownlinkUrl(), params,
						mCurrentHandler);
			}
			catch (JSONException e)
			{
				// Building the JSON failed: close any progress dialog and show an alert instead of
				// sending.
				dissmissProgress();
				AlertDialogWidget.getInstance(
						FamerAnalysisActivity.this).createAlertDialogLandspace(
						"温馨提示", "未连接网络", "确定", new PopupDialogClick()
						{
							@Override
							public void onDialogBottonButtonClick()
							{
							}
						});
				e.printStackTrace();
			}
		}
		else
		// 网络未连接
		{
			dissmissProgress();
			AlertDialogWidget.getInstance(FamerAnalysisActivity.this)
					.createAlertDialogLandspace("温馨提示", "未连接网络", "确定",
							new PopupDialogClick()
							{
								@Override
								public void onDialogBottonButtonClick()
								{
								}
							});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		// Back cancels the running request before the default handling, so no result arrives for a
		// closing screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dissmissProgress();
			if (mRequestHandle != null)
			{
				mRequestHandle.cancel(true);
				mRequestHandle = null;
			}
			flag = super.onKeyDown(keyCode, event);
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Created on the UI thread, so response callbacks post result codes here and every view change
	 * happens on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dissmissProgress();
			// For every code, the refresh label shows the stored update time, or a no-data text
			// when none is stored.
			if (getShared(UPDATE_TIME_NAME).equals(""))
			{
				mRefreshDateTextView.setText("暂无数据");
			}
			else
			{
				mRefreshDateTextView.setText(getShared(UPDATE_TIME_NAME));
			}
			switch (msg.what)
			{
				case SUCCESS:
					mWebView.setVisibility(View.VISIBLE);

					// The page is chosen from the widget state at this moment: threecolors for
					// stock, trendsArea for trend, histogram for the market and farmer-question
					// topics, and the pie page for the other structure topics. These must match
					// the pages passed to the chart initialisers in onSuccess.
					if (mStockRadioGroup.getVisibility() == View.VISIBLE)
					{
						if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonStock)
						{
							mWebView.loadUrl("file://"
									+ getFilesDir()
									+ "/ixnofenClient/local_pie/threecolors.html");
						}
						else if (mStockRadioGroup
								.getCheckedRadioButtonId() == R.id.radioButtonStructure)
						{
							mWebView.loadUrl("file://"
									+ getFilesDir()
									+ "/ixnofenClient/local_pie/trendsArea.html");
						}
					}
					else
					{
						if (mStructrueRadioGroup
								.getCheckedRadioButtonId() == R.id.market_radiobtn)
						{
							mWebView.loadUrl("file://"
									+ getFilesDir()
									+ "/ixnofenClient/local_pie/histogram.html");
						}
						else if (mStructrueRadioGroup
								.getCheckedRadioButtonId() == R.id.farmers_question_radiobtn)
						{
							mWebView.loadUrl("file://"
									+ getFilesDir()
									+ "/ixnofenClient/local_pie/histogram.html");
						}
						else
						{
							mWebView.loadUrl("file://"
									+ getFilesDir()
									+ "/ixnofenClient/local_pie/workAnalysisPie.html");
						}
					}

					break;
				// Failure codes hide the WebView and show an alert; the user can retry with the
				// refresh button.
				case FAILE:
					mWebView.setVisibility(View.INVISIBLE);
					AlertDialogWidget.getInstance(
							FamerAnalysisActivity.this)
							.createAlertDialogLandspace("提示",
									"网络信号差，请点击刷新重新加载", "确定",
									new PopupDialogClick()
									{
										@Override
										public void onDialogBottonButtonClick()
										{
										}
									});
					break;
				case NO_NET:
					mWebView.setVisibility(View.INVISIBLE);
					AlertDialogWidget.getInstance(
							FamerAnalysisActivity.this)
							.createAlertDialogLandspace("提示",
									"网络未连接，请检查网络设置后重试", "确定",
									new PopupDialogClick()
									{
										@Override
										public void onDialogBottonButtonClick()
										{
										}
									});
					break;

				case HAVE_NO_DATA:
					mWebView.setVisibility(View.INVISIBLE);
					AlertDialogWidget.getInstance(
							FamerAnalysisActivity.this)
							.createAlertDialogLandspace("提示", "无法得到数据", "确定",
									new PopupDialogClick()
									{
										@Override
										public void onDialogBottonButtonClick()
										{
										}
									});
					break;
				case NO_ORGANIZATION:
					mWebView.setVisibility(View.INVISIBLE);
					AlertDialogWidget.getInstance(
							FamerAnalysisActivity.this)
							.createAlertDialogLandspace("提示", "没有组织结构，无法请求数据",
									"确定", new PopupDialogClick()
									{
										@Override
										public void onDialogBottonButtonClick()
										{
										}
									});
					break;
			}
		}
	};

	/**
	 * Maps each element's text and count to a pie slice, in array order, with a blank title and
	 * subtitle. A missing key throws JSONException, which onSuccess turns into HAVE_NO_DATA.
	 */
	private PieData getPieData(JSONArray jsonArray) throws JSONException
	{

		PieData data = new PieData();
		data.setTitle("");
		data.setSubTitle("");
		List<PieSerie> pieSeries = new ArrayList<PieSerie>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject psObj = jsonArray.getJSONObject(i);
			PieSerie ps = new PieSerie();
			ps.setName(psObj.getString("text"));
			ps.setNum(psObj.getInt("count"));
			pieSeries.add(ps);
		}
		data.setSeries(pieSeries);
		return data;
	}

	/**
	 * Uses the same text and count mapping as getPieData, producing one histogram bar per element
	 * under a fixed vertical axis title.
	 */
	private HistogramData getHistogramData(JSONArray jsonArray)
			throws JSONException
	{

		HistogramData data = new HistogramData();
		data.setVerticalAxisTitle("养殖户数（个）");
		data.setHorizontalAxisTitle("");
		List<HistogramItem> items = new ArrayList<HistogramItem>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject obj = jsonArray.getJSONObject(i);

			HistogramItem item = new HistogramItem();
			item.setName(obj.getString("text"));
			item.setNum(obj.getInt("count"));
			items.add(item);
		}
		data.setHistogramList(items);

		return data;
	}

	/**
	 * Builds one column per element, named by its historyDate.
	 */
	private ThreeColorChartData getThreeColorChartData(JSONArray jsonArray)
			throws JSONException
	{
		ThreeColorChartData threeData = new ThreeColorChartData();
		threeData.setTitle("市场");
		threeData.setyTitle("存栏量（头）");
		List<ThreeColorItem> items = new ArrayList<ThreeColorItem>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String date = jsonObject.getString("historyDate");
			int stopValue = jsonObject.getInt("valueStop");
			int useValue = jsonObject.getInt("valueIng");
			int potentialValue = jsonObject.getInt("valuePotential");

			ThreeColorItem item = new ThreeColorItem();
			item.setName(date);
			// valueStop goes to red, valuePotential to green and valueIng to blue; an element with
			// valueStop 220, valueIng 266 and valuePotential 3 gives red 220, green 3, blue 266.
			item.setRed(stopValue);
			item.setGreen(potentialValue);
			item.setBlue(useValue);

			items.add(item);
		}
		threeData.setAllItem(items);
		return threeData;
	}

	/**
	 * Builds one trend item per element, named by its historyDate.
	 */
	private TrendsData getTrendsData(JSONArray jsonArray)
			throws JSONException
	{
		TrendsData trendsData = new TrendsData();
		trendsData.setTitle("");
		trendsData.setyTitle("养殖户数（个）");
		List<TrendsItem> items = new ArrayList<TrendsItem>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String date = jsonObject.getString("historyDate");
			int growValue = jsonObject.getInt("growValue");
			int reduceValue = jsonObject.getInt("reduceValue");
			int netGrowthValue = jsonObject.getInt("netGrowthValue");

			TrendsItem item = new TrendsItem();
			item.setName(date);
			// reduceValue goes to bottom, growValue to top and netGrowthValue to area; growValue
			// 3, reduceValue 0 and netGrowthValue 3 give top 3, bottom 0, area 3.
			item.setBottom(reduceValue);
			item.setTop(growValue);
			item.setArea(netGrowthValue);

			items.add(item);
		}
		trendsData.setAllItems(items);
		return trendsData;
	}

	/**
	 * 得到webview的高度
	 */
	private int getWebViewHeight()
	{
		// 得到屏幕高度
		int screenHeight = getScreenHeight();
		// 得到状态栏高度
		int statusBarHeight = getStatusBarHeight(this);
		// 得到导航栏的高度
		int topViewHeight = mTopView.getMeasuredHeight();
		// 得到第二导航栏的高度
		int secondTopHeight = mSecondTopView.getMeasuredHeight();
		// 得到底部按钮组的高度
		int radioGroupHeight = mBottomGroupView.getMeasuredHeight();
		// 时间更新
		int timeUpdateHeight = mTimeUpdateLayout.getMeasuredHeight();
		// webview的高度(px)
		int webViewHeight = screenHeight - statusBarHeight - topViewHeight
				- secondTopHeight - radioGroupHeight - timeUpdateHeight;
		// The pixel height is the screen height minus the status bar and the measured top bar,
		// second bar, radio-group frame and update-time row, e.g. 1920 − 75 − 144 − 120 − 150 − 60
		// = 1371 px. Tools.px2dip then converts it to dp. Measured heights are zero before layout,
		// so this is called only after a window focus change.
		int dpHeight = Tools.px2dip(this, webViewHeight);
		System.out.println("messi---> dpHeight = " + dpHeight);
		return dpHeight;
	}

	/**
	 * Chart height in dp; 0 means it has not been computed yet.
	 */
	private int mWebViewHeight;

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// On the first focus change after layout this computes the height and starts the first
		// load. Both gaining and losing focus qualify, and if the result is 0 it is computed again
		// on the next change.
		if (mWebViewHeight == 0)
		{
			mWebViewHeight = getWebViewHeight();
			getDataFromServer();
		}
	}

	/**
	 * 从服务器得到数据
	 */
	private final class LoadDataHttpResponseHandler extends
			TalnodexHttpResponseHandler
	{

		/**
		 * These fields are set at construction inside getDataFromServer, so parsing follows the
		 * selection the request was made for even if the user changes it before the reply arrives.
		 */
		private final boolean mStockVisible = mStockRadioGroup.getVisibility() == View.VISIBLE;

		private final int mStockCheckedId = mStockRadioGroup.getCheckedRadioButtonId();

		private final int mStructureCheckedId = mStructrueRadioGroup.getCheckedRadioButtonId();

		public LoadDataHttpResponseHandler()
		{
			// Callbacks are asked to run on a pool thread, so they reach the views only through
			// mHandler.
			setUsePoolThread(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable)
		{
			// A failure from a request that has since been replaced is ignored.
			if (this != mCurrentHandler)
			{
				return;
			}
			mHandler.sendEmptyMessage(FAILE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString)
		{
			if (this != mCurrentHandler)
			{
				return;
			}
			// When Config.isDemo() is true, the reply is replaced with a fixed JSON sample, so the
			// same parsing runs on it.
			if (Config.isDemo())
			{
				responseString = "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185418967\",\"data\":[{\"historyDate\":\"06-17\",\"valueStop\":220,\"valueIng\":266,\"valuePotential\":3,\"growValue\":3,\"reduceValue\":0,\"netGrowthValue\":3,\"text\":\"未分级\",\"count\":266,\"allCustNum\":486,\"newCustNum\":3,\"newDate\":\"06-17 10:56\",\"level\":[{\"name\":\"未分级\",\"num\":\"266\"},{\"name\":\"A\",\"num\":\"74\"},{\"name\":\"D\",\"num\":\"68\"},{\"name\":\"B\",\"num\":\"67\"},{\"name\":\"C\",\"num\":\"11\"}]}]}";
			}
			// An empty body and an empty data array both lead to HAVE_NO_DATA.
			if (responseString.isEmpty())
			{
				mHandler.sendEmptyMessage(HAVE_NO_DATA);
			}
			else
			{
				try
				{
					JSONObject obj = new JSONObject(responseString);
					JSONArray arrayData = obj.getJSONArray("data");
					if (arrayData.length() == 0)
					{
						mHandler.sendEmptyMessage(HAVE_NO_DATA);
					}
					else
					{
						// 如果数据中有更新时间把原来的时间替换
						String formatStr = getFormatedDateStr(obj
								.getString("lastUpdateTime"));
						// The update time is stored before chart parsing, so it is kept even if
						// parsing then fails.
						addToShared(UPDATE_TIME_NAME, formatStr);
						if (mStockVisible)
						{
							// 股存
							if (mStockCheckedId == R.id.radioButtonStock)
							{
								/**
								 * 得到股存的数据
								 */
								ThreeColorChartData threeData = getThreeColorChartData(arrayData);
								// The column count is the number of dated items. Note the argument
								// order: initPie takes width before height, while the histogram,
								// three-color and trend initialisers take height, column count,
								// then width.
								int columnNum = threeData.getAllItem().size();
								initThreeColorChart(threeData,
										"/ixnofenClient/local_pie/threecolors.html",
										mWebViewHeight, columnNum,
										getScreenWidth());
							}
							// 结构
							else if (mStockCheckedId == R.id.radioButtonStructure)
							{
								/**
								 * 得到结构数据
								 */
								TrendsData trendData = getTrendsData(arrayData);
								int columnCount = trendData.getAllItems().size();
								initTrendsChart(trendData,
										"/ixnofenClient/local_pie/trendsArea.html",
										mWebViewHeight, columnCount,
										getScreenWidth());

							}
						}
						else
						{
							// The pie topics share getPieData and the pie page, and the market and
							// farmer-question topics use the histogram. An unmatched id draws
							// nothing but still posts SUCCESS.
							switch (mStructureCheckedId)
							{
							// 我的客户使用状态
								case R.id.customer_status_radiobtn:
									/**
									 * 解析数据，得到饼图所需要的数据
									 */
									PieData pieData = getPieData(arrayData);
									/**
									 * 初始化饼图
									 */
									initPie(pieData,
											"/ixnofenClient/local_pie/workAnalysisPie.html",
											getScreenWidth(), mWebViewHeight);
									break;
								// 母猪头数
								case R.id.sow_herds_radiobtn:
									/**
									 * 解析数据，得到饼图所需要的数据
									 */
									PieData pieData2 = getPieData(arrayData);
									/**
									 * 初始化饼图
									 */
									initPie(pieData2,
											"/ixnofenClient/local_pie/workAnalysisPie.html",
											getScreenWidth(), mWebViewHeight);
									break;
								// 猪头数
								case R.id.pig_herds_radiobtn:
									/**
									 * 解析数据，得到饼图所需要的数据
									 */
									PieData pieData3 = getPieData(arrayData);
									/**
									 * 初始化饼图
									 */
									initPie(pieData3,
											"/ixnofenClient/local_pie/workAnalysisPie.html",
											getScreenWidth(), mWebViewHeight);
									break;
								// 主要销售渠道
								case R.id.market_radiobtn:
									/**
									 * 得到柱状图数据
									 */
									HistogramData data = getHistogramData(arrayData);
									int columnNum = data.getHistogramList()
											.size();
									/**
									 * 初始化柱状图
									 */
									initHistogram(data,
											"/ixnofenClient/local_pie/histogram.html",
											mWebViewHeight, columnNum,
											getScreenWidth());
									break;
								// 饲料品牌
								case R.id.material_habit_radiobtn:
									/**
									 * 解析数据，得到饼图所需要的数据
									 */
									PieData pieData4 = getPieData(arrayData);
									/**
									 * 初始化饼图
									 */
									initPie(pieData4,
											"/ixnofenClient/local_pie/workAnalysisPie.html",
											getScreenWidth(), mWebViewHeight);
									break;
								// 养殖户遇到问题
								case R.id.farmers_question_radiobtn:
									/**
									 * 得到柱状图数据
									 */
									HistogramData data2 = getHistogramData(arrayData);
									int columnNum2 = data2.getHistogramList()
											.size();
									/**
									 * 初始化柱状图
									 */
									initHistogram(data2,
											"/ixnofenClient/local_pie/histogram.html",
											mWebViewHeight, columnNum2,
											getScreenWidth());
									break;
							}
						}
						// SUCCESS is posted only after the chart data is prepared, so mHandler
						// loads the page afterwards.
						mHandler.sendEmptyMessage(SUCCESS);
					}
				}
				catch (Exception e)
				{
					// Any parse error, including a missing data array or key, shows the no-data
					// alert.
					mHandler.sendEmptyMessage(HAVE_NO_DATA);
				}
			}
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels any open request so it does not outlive the activity.
		if (mRequestHandle != null)
		{
			mRequestHandle.cancel(true);
			mRequestHandle = null;
		}
	}

}
