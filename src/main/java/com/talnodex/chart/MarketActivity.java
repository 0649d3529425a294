/*
 * Shows market stock charts in a WebView. Each request goes through getDataFromServer, which
 * builds a downlink request from the current selections: herd type, stock vs change, week vs
 * month, and organization. It sends the request through the shared async HTTP client. The response
 * handler parses the "data" array into three-color or trends chart data and passes it to
 * base-class helpers that write it for a local HTML page. mHandler then updates the update-time
 * label and loads that page or shows a dialog. The first request fires when the window first gains
 * focus, once the chart height can be measured. Selections live in which buttons are disabled and
 * in two boolean flags read by getDataFromServer.
 */
package com.talnodex.chart;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.ThreeColorChartData;
import com.talnodex.customer.dao.ThreeColorItem;
import com.talnodex.customer.dao.TrendsData;
import com.talnodex.customer.dao.TrendsItem;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.view.OrganizationPopupView;
import com.talnodex.exreport.widget.AlertDialogWidget;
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
 * 实时数据一级界面（市场分析界面）
 */
@SuppressLint("NewApi")
public class MarketActivity extends BaseActivity implements View.OnClickListener,
		OrganizationPopupView.OnRequestListener {
	private WebView mWebViewContent;
	private ImageView mImageViewBack;

	// 当前存量相关界面控件
	private TextView mOrganizationTextView;// 标题
	/**
	 * Refreshed by every mHandler message from the saved update time, or set to a placeholder when
	 * none is stored yet.
	 */
	private TextView mRefreshDateTextView;// 数据更新时间
	private Button mBtnRefresh;
	private RadioGroup mRadioGroupTrends;
	/** 时间范围Tab页：近一周、近一月*/
	private Button mBtnWeek, mBtnMonth;
	/** 图表类型Tab页*/
	private Button mBtnSowHerds, mBtnPigsHerds;
	// 组织结构
	private String mOrganizationCode;
	private LinearLayout mOrganizationLinearLayout;

	private DbOperator mDbOperator;
	/**
	 * Chart height in dp; zero means not yet measured, and while it stays zero every focus gain
	 * recomputes it and requests data again.
	 */
	private int mWebViewHeight;
	private View mTopView, mSecondTopView, mBottomGroupView;
	private LinearLayout mTimeUpdateLayout;

	/**
	 * Holds only the most recent request, which onDestroy cancels.
	 */
	private RequestHandle mRequestHandle;

	/**
	 * Set by getDataFromServer from the radio group; true selects the three-color chart and false
	 * the trends chart, both when parsing the response and when mHandler picks the page to load.
	 */
	private boolean mStockRadioBtnIsChecked = true;
	private boolean mSowHerdsIsChecked=true;//true 可繁母猪；false 肉猪

	/**
	 * Shared-preferences key: onSuccess stores the formatted last update time under it and
	 * mHandler reads it back.
	 */
	private static final String UPDATE_TIME_NAME = "market_updatetime";
	/**
	 * Message codes posted to mHandler by getDataFromServer and the response callbacks, so all UI
	 * changes go through handleMessage.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILE = 2;
	private static final int NO_NET = 3;
	private static final int HAVE_NO_DATA = 4;
	private static final int NO_ORGANIZATION = 5;

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity. Every message first closes the progress dialog and refreshes the time label, then
	 * acts on its code.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			// An empty stored value means no response with data has been saved yet.
			if (getShared(UPDATE_TIME_NAME).equals("")) {
				mRefreshDateTextView.setText("暂无数据");
			} else {
				mRefreshDateTextView.setText(getShared(UPDATE_TIME_NAME));
			}
			switch (msg.what) {
			case SUCCESS:
				mWebViewContent.setVisibility(View.VISIBLE);
				// The page loaded must be the same HTML file the response handler wrote:
				// threecolors for stock, trendsArea for change.
				if(mStockRadioBtnIsChecked){
					mWebViewContent.loadUrl("file://"+getFilesDir()+ "/ixnofenClient/local_pie/threecolors.html");
				}else{
					mWebViewContent.loadUrl("file://"+getFilesDir()+ "/ixnofenClient/local_pie/trendsArea.html");
				}
				break;
			case FAILE:
				AlertDialogWidget.getInstance(MarketActivity.this)
						.createAlertDialogLandspace("提示", "网络信号差，请点击刷新重新加载",
								"确定", new AlertDialogWidget.PopupDialogClick() {
									@Override
									public void onDialogBottonButtonClick() {
									}
								});
				mWebViewContent.setVisibility(View.INVISIBLE);
				break;
			case NO_NET:
				mWebViewContent.setVisibility(View.INVISIBLE);
				AlertDialogWidget.getInstance(MarketActivity.this)
						.createAlertDialogLandspace("提示", "网络未连接，请检查网络设置后重试",
								"确定", new AlertDialogWidget.PopupDialogClick() {

									@Override
									public void onDialogBottonButtonClick() {
									}
								});
				break;
			case HAVE_NO_DATA:
				AlertDialogWidget.getInstance(MarketActivity.this)
						.createAlertDialogLandspace("提示", "无法得到数据",
								"确定", new AlertDialogWidget.PopupDialogClick() {
									@Override
									public void onDialogBottonButtonClick() {
									}
								});
				break;
			case NO_ORGANIZATION:
				mWebViewContent.setVisibility(View.INVISIBLE);
				AlertDialogWidget.getInstance(MarketActivity.this)
						.createAlertDialogLandspace("提示", "没有组织结构，无法请求数据",
								"确定", new AlertDialogWidget.PopupDialogClick() {

									@Override
									public void onDialogBottonButtonClick() {
									}
								});
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before getDefaultOrganizationCode, which queries this database.
		mDbOperator = DbOperator.getInstance(context);
		// An empty code here makes every request stop with NO_ORGANIZATION until an organization
		// is picked in the popup.
		mOrganizationCode = getDefaultOrganizationCode();
		createIng();
		saveHtml();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mRefreshDateTextView = (TextView) findViewById(R.id.textview_refreshdate);
		mImageViewBack = (ImageView) findViewById(R.id.top_left_imgBtn);
		mImageViewBack.setOnClickListener(this);
		mBtnWeek = (Button) findViewById(R.id.btnWeek);
		mBtnWeek.setOnClickListener(this);
		mBtnMonth = (Button) findViewById(R.id.btnMonth);
		mBtnMonth.setOnClickListener(this);
		mBtnSowHerds = (Button) findViewById(R.id.btnSowHerds);
		mBtnSowHerds.setOnClickListener(this);
		mOrganizationTextView = (TextView) findViewById(R.id.organization_name_textview);
		mTopView = findViewById(R.id.parentview);
		mSecondTopView = findViewById(R.id.second_top_view);
		mBottomGroupView = findViewById(R.id.radiogroup_trends);
		mTimeUpdateLayout = (LinearLayout) findViewById(R.id.time_update_layout);

		mBtnPigsHerds = (Button) findViewById(R.id.btnPigsHerds);
		mBtnPigsHerds.setOnClickListener(this);

		mOrganizationLinearLayout = (LinearLayout) findViewById(R.id.btnOrganization);
		mOrganizationLinearLayout.setOnClickListener(this);
		mBtnRefresh = (Button) findViewById(R.id.top_right_btn);
		mBtnRefresh.setOnClickListener(this);
		mWebViewContent = (WebView) findViewById(R.id.webview_content);
		mWebViewContent.getSettings().setJavaScriptEnabled(true);
		mWebViewContent.getSettings().setSupportZoom(true);
		// A disabled button marks the current choice, so week range and sow herds start selected;
		// getDataFromServer reads these enabled states.
		mBtnWeek.setEnabled(false);
		mBtnSowHerds.setEnabled(false);

		mRadioGroupTrends = (RadioGroup) findViewById(R.id.radiogroup_trends);
		mRadioGroupTrends
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both options send the same request; getDataFromServer reads the checked
						// id to set trendType and the chart flag.
						switch (checkedId) {
						case R.id.radiobutton_stock:
							createProgress("请稍候…", "正在刷新数据…");
							getDataFromServer();
							break;

						case R.id.radiobutton_change:
							createProgress("请稍候…", "正在刷新数据…");
							getDataFromServer();
							break;
						}
					}
				});
	}
	/*
	 * 时间按键点击相关操作：内部业务逻辑
	 * */
	private void setTimeEnable() {
		// Re-enables both buttons, then the caller disables the one chosen, so one stays disabled
		// as the selection marker.
		mBtnWeek.setEnabled(true);
		mBtnMonth.setEnabled(true);
	}
	/*
	 * 图表按键点击相关操作：内部业务逻辑
	 * */
	private void setChartEnable() {
		// Same pattern as setTimeEnable: the caller then disables the chosen chart button.
		mBtnSowHerds.setEnabled(true);
		mBtnPigsHerds.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.top_left_imgBtn:
				finish();
				break;
			case R.id.top_right_btn:
				createProgress("请稍候…", "正在刷新数据…");
				getDataFromServer();
			break;
			case R.id.btnWeek:
				// 近一周
				setTimeEnable();
				mBtnWeek.setEnabled(false);
				createProgress("请稍候…", "正在刷新数据…");
				getDataFromServer();
			break;
			case R.id.btnMonth:
				// 近一月
				setTimeEnable();
				mBtnMonth.setEnabled(false);
				createProgress("请稍候…", "正在刷新数据…");
				getDataFromServer();
			break;
			// 组织结构
			case R.id.btnOrganization:
				// The popup reports the chosen organization back through requestLocation.
				OrganizationPopupView view = new OrganizationPopupView(this,
						true);
				view.setListener(this);
				view.showAtLocation((View) findViewById(R.id.parentview),
							Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
			break;
			case R.id.btnSowHerds:
				//可繁屠宰母猪
				setChartEnable();
				//防止重复点击
				mBtnSowHerds.setEnabled(false);
				// Read by getDataFromServer: true sends reportType 3, false sends 4.
				mSowHerdsIsChecked = true;
				createProgress("请稍候…", "正在刷新数据…");
				getDataFromServer();

			break;
			case R.id.btnPigsHerds:
					//肉猪屠宰
					setChartEnable();
					mBtnPigsHerds.setEnabled(false);
					mSowHerdsIsChecked = false;
					createProgress("请稍候…", "正在刷新数据…");
					getDataFromServer();

			break;
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_market;
	}

	@Override
	public void requestLocation(Organization o) {
		mOrganizationTextView.setText(o.getName());
		// The chosen code replaces the default for all later requests.
		mOrganizationCode = o.getCode();
		createProgress("请稍候…", "正在刷新数据…");
		getDataFromServer();
	}

	@Override
	public void requestLocation(ArrayList<Organization> os) {
	}

	/**
	 * 获取数据
	 *
	 */
	private void getDataFromServer() {
		// Without network it posts NO_NET, which hides the WebView.
		if (DeviceTools.isNetworkAvailable(MarketActivity.this)) {
			JSONObject reqJson = new JSONObject();
			try {
				reqJson.put("type", "aah_stock");
				/*
				*  reportType：3 母猪存栏；4 肉猪存栏
				*
				* */
				if(mSowHerdsIsChecked){
					reqJson.put("reportType", "3");
				}else {
					reqJson.put("reportType", "4");
				}
				reqJson.put("deviceId", PersistentSharedConfig.getUserId(this));
				reqJson.put("lastUpdateTime", "");
				// If neither radio id is checked, trendType is left out and the chart flag keeps
				// its previous value.
				if (mRadioGroupTrends.getCheckedRadioButtonId() == R.id.radiobutton_stock) {
					mStockRadioBtnIsChecked = true;
					reqJson.put("trendType", "1");
				} else if (mRadioGroupTrends.getCheckedRadioButtonId() == R.id.radiobutton_change) {
					mStockRadioBtnIsChecked = false;
					reqJson.put("trendType", "2");
				}
				// dayNum comes from whichever time button is disabled: 7 for week, 30 for month.
				// If both are enabled, it is omitted.
				if (!mBtnWeek.isEnabled()) {
					reqJson.put("dayNum", "7");
				} else if (!mBtnMonth.isEnabled()) {
					reqJson.put("dayNum", "30");
				}

				// An empty organization code aborts here, before any HTTP call is made.
				if (!mOrganizationCode.isEmpty()) {
					reqJson.put("deptCode", mOrganizationCode);
				} else {
					mHandler.sendEmptyMessage(NO_ORGANIZATION);
					return;
				}

				AsyncHttpClient httpClient = SOSApplication
						.getGlobalHttpClient();
				RequestParams requestParams = new RequestParams();
				// The whole JSON goes as one query parameter, for example
				// downlinkReqStr={"type":"aah_stock","reportType":"3",...,"dayNum":"7","deptCode":...}.
				requestParams.put("downlinkReqStr", reqJson.toString());
				mRequestHandle = httpClient
						.get(getApplicationContext(), Config.getDownlinkUrl(),
								requestParams, new LoadDataHttpResponseHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mHandler.sendEmptyMessage(NO_NET);
		}
	}

	/**
	 * 解析三色图数据
	 *
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private ThreeColorChartData getThreeColorChartData(JSONArray jsonArray) throws JSONException {
		// The title and y-axis label are fixed. There is one item per array element, kept in
		// server order.
		ThreeColorChartData threeData = new ThreeColorChartData();
		threeData.setTitle("市场");
		threeData.setyTitle("存栏量（头）");
		List<ThreeColorItem> items = new ArrayList<ThreeColorItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String date = jsonObject.getString("historyDate");
			int stopValue = jsonObject.getInt("valueStop");
			int useValue = jsonObject.getInt("valueIng");
			int potentialValue = jsonObject.getInt("valuePotential");
			ThreeColorItem item = new ThreeColorItem();
			item.setName(date);
			// valueStop maps to red, valuePotential to green and valueIng to blue. A missing key
			// throws JSONException, which onSuccess turns into HAVE_NO_DATA.
			item.setRed(stopValue);
			item.setGreen(potentialValue);
			item.setBlue(useValue);
			items.add(item);
		}
		threeData.setAllItem(items);
		return threeData;
	}

	/**
	 * 解析趋势图数据
	 *
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private TrendsData getTrendsData(JSONArray jsonArray) throws JSONException {
		TrendsData trendsData = new TrendsData();
		trendsData.setTitle("");
		trendsData.setyTitle("存栏量");
		List<TrendsItem> items = new ArrayList<TrendsItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String date = jsonObject.getString("historyDate");
			int growValue = jsonObject.getInt("growValue");
			int reduceValue = jsonObject.getInt("reduceValue");
			int netGrowthValue = jsonObject.getInt("netGrowthValue");
			TrendsItem item = new TrendsItem();
			item.setName(date);
			// reduceValue maps to bottom, growValue to top and netGrowthValue to area. For the
			// demo element (grow 3, reduce 0, net 3) this gives top 3, bottom 0 and area 3.
			item.setBottom(reduceValue);
			item.setTop(growValue);
			item.setArea(netGrowthValue);
			items.add(item);
		}
		trendsData.setAllItems(items);
		return trendsData;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @return 获取缺省组织结构code; 如果返回空字符串 , 则未获取到值
	 * */
	private String getDefaultOrganizationCode() {
		Cursor cursor = null;
		try {
			cursor = mDbOperator.query(
					"v30_md_organization",
					new String[] { "parentCode" },
					"deviceId=?",
					new String[] { PersistentSharedConfig.getUserId(this) },
					null, null, null);
			// No row for the current user gives an empty code, which getDataFromServer treats as
			// no organization.
			if (cursor == null || !cursor.moveToFirst()) {
				return "";
			}
			// Only the first matching row's parentCode is used.
			return cursor.getString(cursor.getColumnIndex("parentCode"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		// Reached only after an exception, because the try block returns on every other path.
		return "";
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured view heights exist only after layout, and the first focus gain is the point
		// used here to read them.
		if (mWebViewHeight == 0) {
			mWebViewHeight = getWebViewHeight();
			// 首次获得焦点时请求数据
			createProgress("请稍候…", "正在刷新数据…");
			getDataFromServer();
		}
	}

	/**
	 * 获取图表H5高度
	 *
	 * @return
	 */
	private int getWebViewHeight() {
		int screenHeight = getScreenHeight();
		// 获取状态栏高度
		int statusHeight = getStatusBarHeight(this);
		int topHeight = mTopView.getMeasuredHeight();
		int secondTopHeight = mSecondTopView.getMeasuredHeight();
		int radioGroupHeight = mBottomGroupView.getMeasuredHeight();
		int timeUpdateHeight = mTimeUpdateLayout.getMeasuredHeight();
		// For example, a 1920 px screen minus a 60 px status bar and views of 150, 100, 120 and 80
		// px leaves 1410 px, which is then converted to dp.
		int webViewHeight = screenHeight - statusHeight - topHeight
				- secondTopHeight - radioGroupHeight - timeUpdateHeight;
		int dpHeight = Tools.px2dip(this, webViewHeight);
		System.out.println("debug---> dpHeight = " + dpHeight);
		return dpHeight;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the latest outstanding request when the activity is destroyed.
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
			mRequestHandle = null;
		}
	}

	private final class LoadDataHttpResponseHandler extends
			TalnodexHttpResponseHandler {
		public LoadDataHttpResponseHandler() {
			// Results reach the UI only through mHandler messages, never by touching views here.
			super.setUsePoolThread(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			mHandler.sendEmptyMessage(FAILE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// In demo mode, a fixed one-element sample response replaces the server's body.
			String s = Config.isDemo() ? "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185418967\",\"data\":[{\"historyDate\":\"06-17\",\"valueStop\":220,\"valueIng\":266,\"valuePotential\":3,\"growValue\":3,\"reduceValue\":0,\"netGrowthValue\":3,\"allCustNum\":486,\"newCustNum\":3,\"newDate\":\"06-17 10:56\",\"level\":[{\"name\":\"未分级\",\"num\":\"266\"},{\"name\":\"A\",\"num\":\"74\"},{\"name\":\"D\",\"num\":\"68\"},{\"name\":\"B\",\"num\":\"67\"},{\"name\":\"C\",\"num\":\"11\"}]}]}"
					: responseString;
			try {
				JSONObject obj = new JSONObject(s);
				JSONArray arrayData = obj.getJSONArray("data");
				// An empty data array reports HAVE_NO_DATA without saving an update time.
				if (arrayData.length() == 0) {
					mHandler.sendEmptyMessage(HAVE_NO_DATA);
				} else {
					// The time is stored before the chart is built, so a later parse error still
					// leaves the new time saved.
					String formatStr = getFormatedDateStr(obj.getString("lastUpdateTime"));
					// 保存更新时间
					addToShared(UPDATE_TIME_NAME, formatStr);
					if (mStockRadioBtnIsChecked) {
						ThreeColorChartData threeData = getThreeColorChartData(arrayData);
						// 写入图表
						int columnNum = threeData.getAllItem().size();
						// columnNum is the item count. It is passed with the measured height and
						// the screen width to the base-class helper that writes the chart data for
						// the HTML page.
						initThreeColorChart(threeData,
								"/ixnofenClient/local_pie/threecolors.html",
								mWebViewHeight, columnNum, getScreenWidth());
					} else {
						TrendsData trendData = getTrendsData(arrayData);
						int columnNum = trendData.getAllItems().size();
						initTrendsChart(trendData,
								"/ixnofenClient/local_pie/trendsArea.html",
								mWebViewHeight, columnNum, getScreenWidth());
					}
					// SUCCESS is posted only after the chart data is written, so the page loaded
					// by mHandler uses the new data.
					mHandler.sendEmptyMessage(SUCCESS);
				}
			} catch (Exception e) {
				// Any exception, such as malformed JSON or a missing key, is reported as
				// HAVE_NO_DATA.
				mHandler.sendEmptyMessage(HAVE_NO_DATA);
				e.printStackTrace();
			}
		}
	}
}
