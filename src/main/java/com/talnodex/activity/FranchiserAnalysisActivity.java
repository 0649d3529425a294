/*
 * Shows franchiser analysis charts for one organization: it builds a JSON request from the current
 * screen selection, fetches it from the downlink URL, turns the returned rows into chart data
 * objects and loads a local HTML chart page into a WebView. The selection lives in widget state: a
 * disabled button marks the chosen chart mode or time span, and the checked radio button in
 * whichever group is visible picks the report. The first fetch waits for window focus so the
 * WebView height can be measured; later fetches follow clicks, radio changes and organization
 * picks. Results, failures and empty replies reach the UI as numbered messages to one Handler,
 * which also refreshes the last-update label.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.JavascriptInterface;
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
 * 加盟商信息分析界面
 */
@TargetApi(9)
public class FranchiserAnalysisActivity extends BaseActivity implements
        OnClickListener, OnRequestListener {

    /**
     * Message codes for mHandler. The senders and the handler's switch use the literal numbers 1
     * to 5 rather than these names, so changing a value here means changing those literals too.
     */
    private static final int SUCCESS = 1;
    private static final int FAILE = 2;
    private static final int NO_NET = 3;
    private static final int HAVE_NO_DATA = 4;
    private static final int NO_ORGANIZATION = 5;

    private static final String TAG = "FranchiserAnalysisActivity";

    /**
     * 图表按钮
     */
    private Button mChartImgBtn;
    /**
     * 数字按钮
     */
    private Button mChartDigitalBtn;
    /**
     * 最近七天按钮
     */
    private Button mLastSevenDayBtn;
    /**
     * 最近一个月按钮
     */
    private Button mLastMonthBtn;
    /**
     * 刷新按钮
     */
    private Button mRefreshBtn;

    /**
     * Back arrow in the title bar; clicking it finishes the activity.
     */
    private ImageView mBackImageView;

    /**
     * Hosts the local HTML chart pages; JavaScript is enabled on it in initView because the pages
     * draw the charts with script.
     */
    private WebView mWebView;

    private DbOperator mDbOperator;

    private View mTopView;

    /**
     * Available chart height in dp, computed once in onWindowFocusChanged. Zero means not yet
     * measured, and that zero is also the flag that triggers the first data load.
     */
    private int mWebViewHeight;

    /**
     * Two thirds of the WebView's measured height in pixels, halved again when above 440;
     * recomputed on every global layout pass.
     */
    private int wvHeight;
    private int wvWidth;

    /**
     * 记录刷新时间
     */
    private TextView mRefreshDateTextView;

    /**
     * 组织架构按钮
     */
    private LinearLayout mOrganizationView;
    /**
     * Shows the name of the organization last picked in the popup.
     */
    private TextView mOrganizationName;
    public static final int UPDATE_SUCESS = 35;

    /**
     * Measured in getWebViewHeight and subtracted from the screen height, as are mBottomGroupView
     * and mTimeUpdateLayout below.
     */
    private View mSecondTopView;

    private View mBottomGroupView;

    private LinearLayout mTimeUpdateLayout;

    /**
     * 默认的组织架构根节点的编码
     */
    private String mOrganizationCode;

    /**
     * 图形
     */
    private RadioGroup mStockRadioGroup;
    /**
     * 结构
     */
    private RadioGroup mStructrueRadioGroup;

    /**
     * Shared-config key under which the formatted last update time from the server is stored and
     * read back for the refresh label.
     */
    private static final String UPDATE_TIME_NAME = "franchiser_updatetime";

    /**
     * Handle of the request in flight, kept so a new request or onDestroy can cancel it.
     */
    private RequestHandle mRequestHandle;

    /**
     * setClickListener dereferences the button fields, so initView must already have assigned them
     * by the time super.onCreate returns. The default organization code is read before any fetch
     * can run, because getDataFromServer refuses to send without one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClickListener();
        mDbOperator = DbOperator.getInstance(context);
        mOrganizationCode = getDefaultOrganizationCode();
        createIng();
        saveHtml();
    }

    @Override
    public void onClick(View v) {
        // Each mode and time button disables itself after re-enabling its pair, so the disabled
        // button records the current choice that getDataFromServer and the response handler read
        // back.
        switch (v.getId()) {
            case R.id.top_left_imgBtn:
                finish();
                break;
            // The title bar's right button acts as refresh and re-sends the request for the
            // current selection.
            case R.id.top_right_btn:
                getDataFromServer();
                break;
            case R.id.organization_layout:
                // The popup reports the user's pick back through the requestLocation callbacks,
                // which set the code and reload. It is anchored to the bottom-right of the root
                // view.
                OrganizationPopupView view = new OrganizationPopupView(this, false);
                view.setListener(this);
                view.showAtLocation((View) findViewById(R.id.parentview),
                        Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                break;
            // Chart mode shows the stock and trend radio group and the 7 or 30 day buttons, both
            // of which getDataFromServer reads when the stock group is visible.
            case R.id.chart_img_btn:
                setChartEnable();
                mChartImgBtn.setEnabled(false);

                mStockRadioGroup.setVisibility(View.VISIBLE);
                mStructrueRadioGroup.setVisibility(View.GONE);

                setTimeGapBtnVisible(true);
                getDataFromServer();
                break;
            // Number mode swaps in the structure radio group and hides the time buttons; the
            // request then carries a structure type instead of a day count.
            case R.id.chart_digital_btn:
                setChartEnable();
                mChartDigitalBtn.setEnabled(false);

                mStockRadioGroup.setVisibility(View.GONE);
                mStructrueRadioGroup.setVisibility(View.VISIBLE);

                setTimeGapBtnVisible(false);
                getDataFromServer();
                break;
            // Which time button is disabled decides dayNum: 7 here and 30 for the month button.
            case R.id.last_seven_day_btn:
                setTimeEnable();
                mLastSevenDayBtn.setEnabled(false);
                getDataFromServer();
                break;
            case R.id.last_month_btn:
                setTimeEnable();
                mLastMonthBtn.setEnabled(false);
                getDataFromServer();
                break;
            default:
                break;
        }
    }

    /**
     * Routes every clickable view to onClick, which tells them apart by view id.
     */
    private void setClickListener() {
        mChartImgBtn.setOnClickListener(this);
        mChartDigitalBtn.setOnClickListener(this);
        mLastSevenDayBtn.setOnClickListener(this);
        mLastMonthBtn.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
        mOrganizationView.setOnClickListener(this);
    }

    /**
     * 使图表和数字按钮可点击
     */
    private void setChartEnable() {
        mChartImgBtn.setEnabled(true);
        mChartDigitalBtn.setEnabled(true);
    }

    /**
     * 使时间按钮可点击
     */
    private void setTimeEnable() {
        mLastSevenDayBtn.setEnabled(true);
        mLastMonthBtn.setEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The chart-mode button and the seven-day button start disabled, which makes chart mode
        // with a 7-day span the initial selection.
        mChartImgBtn = (Button) findViewById(R.id.chart_img_btn);
        mChartImgBtn.setEnabled(false);
        mChartDigitalBtn = (Button) findViewById(R.id.chart_digital_btn);
        mLastSevenDayBtn = (Button) findViewById(R.id.last_seven_day_btn);
        mLastMonthBtn = (Button) findViewById(R.id.last_month_btn);
        mRefreshBtn = (Button) findViewById(R.id.top_right_btn);
        mLastSevenDayBtn.setEnabled(false);

        mTopView = findViewById(R.id.parentview);
        mSecondTopView = findViewById(R.id.second_top_view);
        mBottomGroupView = findViewById(R.id.radio_group_framelayout);

        mTimeUpdateLayout = (LinearLayout) findViewById(R.id.time_update_layout);

        mRefreshDateTextView = (TextView) findViewById(R.id.textview_refreshdate);
        mBackImageView = (ImageView) findViewById(R.id.top_left_imgBtn);
        mOrganizationView = (LinearLayout) findViewById(R.id.organization_layout);
        mOrganizationName = (TextView) findViewById(R.id.organization_name_textview);
        mStockRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_stock);
        mStructrueRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_structrue);

        mWebView = (WebView) findViewById(R.id.webview_content);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setSupportZoom(true);
        // Layout listener that re-derives wvHeight from the measured WebView. For a measured
        // height of 700 px: 700 / 3 = 233 (integer division first), times 2 = 466; that exceeds
        // 440, so it is halved to 233.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        wvHeight = mWebView.getMeasuredHeight() / 3 * 2;
                        System.out.println("高：" + wvHeight + "宽" + wvWidth);
                        if (wvHeight > 440)
                            wvHeight /= 2;
                    }
                });

        // Exposes the interface object to page scripts under the name "demo"; on API 17 and later
        // only methods marked @JavascriptInterface are callable from script.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");

        // Every listed structure option triggers a reload; getDataFromServer maps the checked id
        // to the request type, so adding an option needs a case both here and there.
        mStructrueRadioGroup
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.cooperation_status_btn:
                                getDataFromServer();
                                break;
                            case R.id.funds_status_btn:
                                getDataFromServer();
                                break;
                            case R.id.cooperation_way_btn:
                                getDataFromServer();
                                break;
                            case R.id.cooperation_time_btn:
                                getDataFromServer();
                                break;
                            case R.id.age_distribute_btn:
                                getDataFromServer();
                                break;
                            case R.id.education_background_distribute_btn:
                                getDataFromServer();
                                break;
                            case R.id.problem_distribution_btn:
                                getDataFromServer();
                                break;
                            default:
                                break;

                        }

                    }
                });

        // Switching between stock and change-trend reloads; the checked id later decides both
        // trendType in the request and which chart page is built and shown.
        mStockRadioGroup
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.radioButtonStock:
                                getDataFromServer();
                                break;
                            case R.id.radioButtonChangeTrend:
                                getDataFromServer();
                                break;
                            default:
                                break;
                        }

                    }
                });

    }

    @Override
    public int getLayout() {
        return R.layout.activity_franchiser_analysis;
    }

    /**
     * Stores the picked organization's code as the department sent in later requests, shows its
     * name and reloads at once. Both branches of the employee check assign the same code.
     */
    @Override
    public void requestLocation(Organization organization) {
        mOrganizationName.setText(organization.getName());
        if (organization.getIsEmployee().equals("0")) {
            mOrganizationCode = organization.getCode();
        } else {
            mOrganizationCode = organization.getCode();
        }
        getDataFromServer();

    }

    /**
     * Builds a JSON array with one {"code": ...} object per organization in the list. If a put
     * fails, the exception is printed and that object is still appended without its code.
     */
    @Override
    public void requestLocation(ArrayList<Organization> organizationList) {
        JSONArray mJsonArray = new JSONArray();
        for (int i = 0; i < organizationList.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", organizationList.get(i).getCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mJsonArray.put(obj);
        }
    }

    /**
     * 从服务端获取数据
     */
    private void getDataFromServer() {
        // Without a network only the offline prompt is shown and no request is made;
        // dissmissProgress runs first to close any progress dialog left open.
        if (DeviceTools.isNetworkAvailable(this)) {
            createProgress("请稍候…", "正在刷新数据…");
            JSONObject reqJson = new JSONObject();
            try {
                // "aah_stock" is the default type; in number mode the switch below replaces it
                // with a structure type, and it stays "aah_stock" if no structure option is
                // checked.
                reqJson.put("type", "aah_stock");
                reqJson.put("deviceId", PersistentSharedConfig.getUserId(this));
                reqJson.put("lastUpdateTime", "");
                // An empty department code stops the request. Message 5 both shows the
                // no-organization prompt and, through handleMessage, dismisses the progress dialog
                // opened just above.
                if (!mOrganizationCode.isEmpty()) {
                    reqJson.put("deptCode", mOrganizationCode);
                } else {
                    mHandler.sendEmptyMessage(5);
                    return;
                }

                // In chart mode the request carries reportType 2, a trendType of 1 for stock or 2
                // for change trend, and dayNum from whichever time button is disabled. If no radio
                // button or no time button matches, that key is simply left out.
                if (mStockRadioGroup.getVisibility() == View.VISIBLE) {
                    reqJson.put("reportType", "2");
                    if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonStock) {
                        reqJson.put("trendType", "1");
                    } else if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonChangeTrend) {
                        reqJson.put("trendType", "2");
                    }
                    if (!mLastSevenDayBtn.isEnabled()) {
                        reqJson.put("dayNum", "7");
                    } else if (!mLastMonthBtn.isEnabled()) {
                        reqJson.put("dayNum", "30");
                    }
                } else {
                    // In number mode no reportType or dayNum is sent; only the type differs per
                    // checked option.
                    switch (mStructrueRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.cooperation_status_btn:
                            reqJson.put("type", "aah_usingStatus");
                            break;
                        case R.id.funds_status_btn:
                            reqJson.put("type", "aah_custLevels");
                            break;
                        case R.id.cooperation_way_btn:
                            reqJson.put("type", "aah_cooperation");
                            break;
                        case R.id.cooperation_time_btn:
                            reqJson.put("type", "aah_cooperateTimeType");
                            break;
                        case R.id.age_distribute_btn:
                            reqJson.put("type", "aah_ageType");
                            break;
                        case R.id.education_background_distribute_btn:
                            reqJson.put("type", "aah_academic");
                            break;
                        case R.id.problem_distribution_btn:
                            reqJson.put("type", "aah_disAnalysisFindProblem");
                            break;
                        default:
                            break;
                    }
                }

                AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
                RequestParams requestParams = new RequestParams();
                requestParams.put("downlinkReqStr", reqJson.toString());
                // Cancelling the previous request keeps a slow reply for an older selection from
                // arriving after the newer one.
                if (mRequestHandle != null) {
                    mRequestHandle.cancel(true);
                }
                // The whole request JSON travels as the single query parameter downlinkReqStr; the
                // reply is handled off this method by LoadDataHttpResponseHandler.
                mRequestHandle = httpClient.get(getApplicationContext(),
                        Config.getDownlinkUrl(), requestParams,
                        new LoadDataHttpResponseHandler());
            } catch (JSONException e) {
                // A JSONException while building the request closes the progress dialog and shows
                // the same prompt dialog as the offline branch below.
                dissmissProgress();
                AlertDialogWidget.getInstance(this)
                        .createAlertDialogLandspace("温馨提示", "未连接网络", "确定",
                                new PopupDialogClick() {

                                    @Override
                                    public void onDialogBottonButtonClick() {

                                    }
                                });
                e.printStackTrace();
            }
        } else {
            dissmissProgress();
            AlertDialogWidget.getInstance(this).createAlertDialogLandspace(
                    "温馨提示", "未连接网络", "确定", new PopupDialogClick() {

                        @Override
                        public void onDialogBottonButtonClick() {

                        }
                    });
        }

    }

    /**
     * Turns each row into one bar of the three-colour stock chart, throwing JSONException if a key
     * is missing. Mapping: valueStop to red, valuePotential to green, valueIng to blue. For the
     * row {historyDate "06-17", valueStop 220, valueIng 266, valuePotential 3} the item is named
     * "06-17" with red 220, green 3 and blue 266.
     */
    private ThreeColorChartData getThreeColorChartData(JSONArray jsonArray)
            throws JSONException {
        ThreeColorChartData threeData = new ThreeColorChartData();
        threeData.setTitle("市场");
        threeData.setyTitle("存栏量（头）");
        List<ThreeColorItem> items = new ArrayList<ThreeColorItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String date = jsonObject.getString("historyDate");
            int stopValue = jsonObject.getInt("valueStop");// 停用数量
            int useValue = jsonObject.getInt("valueIng");// 激活使用中数量
            int potentialValue = jsonObject.getInt("valuePotential");// 潜在加盟商数量
            ThreeColorItem item = new ThreeColorItem();
            item.setName(date);
            item.setRed(stopValue);
            item.setGreen(potentialValue);
            item.setBlue(useValue);
            items.add(item);
        }
        threeData.setAllItem(items);
        return threeData;
    }

    /**
     * Maps each row to one trend point: growValue to top, reduceValue to bottom, netGrowthValue to
     * area, named by historyDate. A row with 3, 0 and 3 gives top 3, bottom 0 and area 3. A
     * missing key throws and the response handler reports message 2.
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
            item.setBottom(reduceValue);
            item.setTop(growValue);
            item.setArea(netGrowthValue);
            items.add(item);
        }
        trendsData.setAllItems(items);
        return trendsData;
    }

    /**
     * Reads parentCode from the first organization row stored for the current user id. No row, a
     * null cursor or any exception yields "", which later makes getDataFromServer send message 5
     * instead of a request.
     */
    private String getDefaultOrganizationCode() {
        Cursor cursor = null;
        try {
            String sql = "deviceId=?";
            cursor = mDbOperator.query("v30_md_organization", new String[]{"parentCode"}, sql,
                    new String[]{PersistentSharedConfig.getUserId(this)}, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("parentCode"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Shows or hides both time-span buttons together; their enabled state is left as is, so the
     * last chosen span survives a switch to number mode and back.
     */
    private void setTimeGapBtnVisible(boolean visible) {
        if (visible) {
            mLastMonthBtn.setVisibility(View.VISIBLE);
            mLastSevenDayBtn.setVisibility(View.VISIBLE);
        } else {
            mLastMonthBtn.setVisibility(View.GONE);
            mLastSevenDayBtn.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dissmissProgress();
            //设置刷新时间
            if (getShared(UPDATE_TIME_NAME).equals("")) {
                mRefreshDateTextView.setText("暂无数据");
            } else {
                mRefreshDateTextView.setText(getShared(UPDATE_TIME_NAME));
            }
            switch (msg.what) {
                // Success: loads the page that matches the selection, using the same branch order
                // as onSuccess, so the page opened is the one the chart data was prepared for. The
                // histogram page is used only for problem distribution, and every other structure
                // option uses the pie page.
                case 1:
                    mWebView.setVisibility(View.VISIBLE);
                    if (mStockRadioGroup.getVisibility() == View.VISIBLE) {
                        if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonStock) {
                            mWebView.loadUrl("file://"
                                    + getFilesDir()
                                    + "/ixnofenClient/local_pie/threecolors.html");
                        } else if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonChangeTrend) {
                            mWebView.loadUrl("file://"
                                    + getFilesDir()
                                    + "/ixnofenClient/local_pie/trendsArea.html");
                        }

                    } else {
                        if (mStructrueRadioGroup.getCheckedRadioButtonId() == R.id.problem_distribution_btn) {
                            mWebView.loadUrl("file://"
                                    + getFilesDir()
                                    + "/ixnofenClient/local_pie/histogram.html");
                        } else {
                            mWebView.loadUrl("file://"
                                    + getFilesDir()
                                    + "/ixnofenClient/local_pie/workAnalysisPie.html");
                        }
                    }
                    break;
                // Failure codes 2 to 5 hide the WebView, so a chart from an earlier selection is
                // not left on screen, and then show a prompt: 2 for a failed or unparsable reply,
                // 3 for no network, 4 for an empty data array, 5 for no organization code.
                case 2:
                    mWebView.setVisibility(View.INVISIBLE);
                    AlertDialogWidget.getInstance(FranchiserAnalysisActivity.this).createAlertDialogLandspace("提示",
                            "网络信号差，请点击刷新重新加载", "确定", new PopupDialogClick() {

                                @Override
                                public void onDialogBottonButtonClick() {

                                }
                            });
                    break;

                case 3:
                    mWebView.setVisibility(View.INVISIBLE);
                    AlertDialogWidget.getInstance(FranchiserAnalysisActivity.this)
                            .createAlertDialogLandspace("提示",
                                    "网络未连接，请检查网络设置后重试", "确定", new PopupDialogClick() {

                                        @Override
                                        public void onDialogBottonButtonClick() {
                                        }
                                    });
                    break;

                case 4:
                    mWebView.setVisibility(View.INVISIBLE);
                    AlertDialogWidget.getInstance(FranchiserAnalysisActivity.this).createAlertDialogLandspace(
                            "提示", "没有数据请点击刷现重新加载", "确定",
                            new PopupDialogClick() {

                                @Override
                                public void onDialogBottonButtonClick() {
                                }
                            });

                    break;

                case 5:
                    mWebView.setVisibility(View.INVISIBLE);
                    AlertDialogWidget.getInstance(FranchiserAnalysisActivity.this).createAlertDialogLandspace(
                            "提示", "没有组织结构，无法请求数据", "确定",
                            new PopupDialogClick() {

                                @Override
                                public void onDialogBottonButtonClick() {
                                }
                            });
                    break;

            }
        }
    };

    /**
     * Each pie builder turns every row into one slice whose size is the row's count and whose name
     * comes from a text key specific to the report, here usingStatusText. Title and subtitle are
     * left empty. A row {usingStatusText X, count 266} gives one slice X of 266.
     */
    private PieData getCooperationStatusPieData(JSONArray jsonArray) throws JSONException {
        PieData data = new PieData();
        data.setTitle("");
        data.setSubTitle("");
        List<PieSerie> pieSeries = new ArrayList<PieSerie>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject psObj = jsonArray.getJSONObject(i);
            PieSerie ps = new PieSerie();
            ps.setName(psObj.getString("usingStatusText"));
            ps.setNum(psObj.getInt("count"));

            pieSeries.add(ps);
        }

        data.setSeries(pieSeries);
        return data;
    }

    /**
     * Same shape as the cooperation-status pie, naming slices by custLevelsText.
     */
    private PieData getFundsStatusPieData(JSONArray jsonArray) throws JSONException {
        PieData data = new PieData();
        data.setTitle("");
        data.setSubTitle("");
        List<PieSerie> pieSeries = new ArrayList<PieSerie>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject psObj = jsonArray.getJSONObject(i);
            PieSerie ps = new PieSerie();
            ps.setName(psObj.getString("custLevelsText"));
            ps.setNum(psObj.getInt("count"));
            pieSeries.add(ps);
        }

        data.setSeries(pieSeries);
        return data;
    }

    /**
     * Same shape, naming slices by cooperationText.
     */
    private PieData getCooperationWayPieData(JSONArray jsonArray) throws JSONException {
        PieData data = new PieData();
        data.setTitle("");
        data.setSubTitle("");
        List<PieSerie> pieSeries = new ArrayList<PieSerie>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject psObj = jsonArray.getJSONObject(i);
            PieSerie ps = new PieSerie();
            ps.setName(psObj.getString("cooperationText"));
            ps.setNum(psObj.getInt("count"));
            pieSeries.add(ps);
        }

        data.setSeries(pieSeries);
        return data;
    }

    /**
     * Same shape, naming slices by cooperateTimeTypeText.
     */
    private PieData getCooperationTimePieData(JSONArray jsonArray) throws JSONException {
        PieData data = new PieData();
        data.setTitle("");
        data.setSubTitle("");
        List<PieSerie> pieSeries = new ArrayList<PieSerie>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject psObj = jsonArray.getJSONObject(i);
            PieSerie ps = new PieSerie();
            ps.setName(psObj.getString("cooperateTimeTypeText"));
            ps.setNum(psObj.getInt("count"));
            pieSeries.add(ps);
        }

        data.setSeries(pieSeries);
        return data;
    }

    /**
     * Same shape, naming slices by ageTypeText.
     */
    private PieData getAgeDistributePieData(JSONArray jsonArray) throws JSONException {
        PieData data = new PieData();
        data.setTitle("");
        data.setSubTitle("");
        List<PieSerie> pieSeries = new ArrayList<PieSerie>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject psObj = jsonArray.getJSONObject(i);
            PieSerie ps = new PieSerie();
            ps.setName(psObj.getString("ageTypeText"));
            ps.setNum(psObj.getInt("count"));
            pieSeries.add(ps);
        }

        data.setSeries(pieSeries);
        return data;
    }

    /**
     * Same shape, naming slices by academicText.
     */
    private PieData getEducationBgDistributePieData(JSONArray jsonArray)
            throws JSONException {
        PieData data = new PieData();
        data.setTitle("");
        data.setSubTitle("");
        List<PieSerie> pieSeries = new ArrayList<PieSerie>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject psObj = jsonArray.getJSONObject(i);
            PieSerie ps = new PieSerie();
            ps.setName(psObj.getString("academicText"));
            ps.setNum(psObj.getInt("count"));
            pieSeries.add(ps);
        }

        data.setSeries(pieSeries);
        return data;
    }

    /**
     * The first data load is put here rather than in onCreate because the bar heights are only
     * measured after layout. While the computed height is 0 the condition stays true, so a later
     * focus change measures and loads again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mWebViewHeight == 0) {
            mWebViewHeight = getWebViewHeight();
            getDataFromServer();// 请求网络放在这里初始化
        }
    }

    /**
     * 得到WEBVIEW的高（dp）
     */
    private int getWebViewHeight() {
        // Subtracts the status bar and the four measured bars from the screen height, then
        // converts pixels to dp. For example 1920 - 75 - 150 - 120 - 160 - 90 = 1325 px, about 441
        // dp at density 3 (exact rounding depends on Tools.px2dip).
        int screenHeight = getScreenHeight(); // 获取手机屏幕高度
        int statusBarHeight = getStatusBarHeight(this); // 获取状态栏高度
        int topViewHeight = mTopView.getMeasuredHeight(); // 获取顶部图标边栏高度
        int secondTopHeight = mSecondTopView.getMeasuredHeight();
        int radioGroupHeight = mBottomGroupView.getMeasuredHeight(); // 获取底部图标栏高度
        int timeUpdateHeight = mTimeUpdateLayout.getMeasuredHeight();
        int webViewHeight = screenHeight - statusBarHeight - topViewHeight
                - secondTopHeight - radioGroupHeight - timeUpdateHeight;
        int dpHeight = Tools.px2dip(this, webViewHeight);
        System.out.println("messi---> dpHeight = " + dpHeight);

        return dpHeight;
    }

    /**
     * Object exposed to the chart pages as "demo"; its only script-callable method takes a name
     * and its body is empty.
     */
    final class DemoJavaScriptInterface {
        DemoJavaScriptInterface() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void startActivity(String name) {

        }
    }

    /**
     * Builds bar data for the problem-distribution report: each row becomes a bar labelled by text
     * with height findProblemCount. Both axis titles are left empty.
     */
    private HistogramData getHistogramData(JSONArray jsonArray)
            throws JSONException {
        HistogramData data = new HistogramData();
        data.setVerticalAxisTitle("");
        data.setHorizontalAxisTitle("");
        List<HistogramItem> items = new ArrayList<HistogramItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            HistogramItem item = new HistogramItem();
            item.setName(obj.getString("text"));
            item.setNum(obj.getInt("findProblemCount"));
            items.add(item);
        }
        data.setHistogramList(items);
        return data;
    }

    /**
     * Receives the reply to getDataFromServer and reports the outcome to mHandler as message 1, 2
     * or 4.
     */
    private final class LoadDataHttpResponseHandler extends TalnodexHttpResponseHandler {

        public LoadDataHttpResponseHandler() {
            setUsePoolThread(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Any transport or HTTP failure is shown as the weak-signal prompt.
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // In demo configuration a fixed one-row reply is parsed in place of the server text.
            // Its row carries every key read by the chart builders, so any report can be drawn
            // from it.
            String s = Config.isDemo()?
                    "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185418967\",\"data\":[" +
                            "{\"historyDate\":\"06-17\",\"valueStop\":220,\"valueIng\":266,\"valuePotential\":3," +
                            "\"growValue\":3,\"reduceValue\":0,\"netGrowthValue\":3,\"usingStatusText\":\"未分级\"," +
                            "\"custLevelsText\":\"未分级\",\"cooperationText\":\"未分级\",\"cooperateTimeTypeText\":\"未分级\"," +
                            "\"ageTypeText\":\"未分级\",\"academicText\":\"未分级\",\"text\":\"未分级\",\"count\":266,\"findProblemCount\":266," +
                            "\"allCustNum\":486,\"newCustNum\":3,\"newDate\":\"06-17" +
                            " 10:56\",\"level\":[" +
                            "{\"name\":\"未分级\",\"num\":\"266\"},{\"name\":\"A\",\"num\":\"74\"}," +
                            "{\"name\":\"D\",\"num\":\"68\"},{\"name\":\"B\",\"num\":\"67\"},{\"name\":\"C\"," +
                            "\"num\":\"11\"}]}]}": responseString;
            try {
                JSONObject obj = new JSONObject(s);

                JSONArray arrayData = obj.getJSONArray("data");
                // An empty data array sends message 4 and leaves the stored update time untouched.
                if (arrayData.length() == 0) {
                    mHandler.sendEmptyMessage(4);
                } else {
                    // The update time is stored before the chart data is built, so it is saved
                    // even if a builder then throws and message 2 is sent.
                    String formatStr = getFormatedDateStr(obj.getString("lastUpdateTime"));
                    addToShared(UPDATE_TIME_NAME, formatStr);

                    // The selection is read again here, at reply time. Each builder result is
                    // passed to an init method with the chart page path, the dp height and the
                    // screen width; the bar and trend charts also get the item count as their
                    // column count.
                    if (mStockRadioGroup.getVisibility() == View.VISIBLE) {
                        if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonStock) {
                            ThreeColorChartData threeData = getThreeColorChartData(arrayData);
                            int columnNum = threeData.getAllItem().size();
                            // Argument order differs between init methods: the three-colour, trend
                            // and histogram calls take height, column count, width, while initPie
                            // takes width before height.
                            initThreeColorChart(threeData, "/ixnofenClient/local_pie/threecolors.html",
                                    mWebViewHeight, columnNum, getScreenWidth());
                        } else if (mStockRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonChangeTrend) {
                            TrendsData trendData = getTrendsData(arrayData);
                            int columnCount = trendData.getAllItems().size();
                            initTrendsChart(trendData, "/ixnofenClient/local_pie/trendsArea.html",
                                    mWebViewHeight, columnCount, getScreenWidth());
                        }

                    } else {
                        switch (mStructrueRadioGroup.getCheckedRadioButtonId()) {
                            case R.id.cooperation_status_btn:
                                PieData pieData = getCooperationStatusPieData(arrayData);
                                initPie(pieData,
                                        "/ixnofenClient/local_pie/workAnalysisPie.html",
                                        getScreenWidth(), mWebViewHeight);
                                break;
                            case R.id.funds_status_btn:
                                PieData fundPieData = getFundsStatusPieData(arrayData);
                                initPie(fundPieData,
                                        "/ixnofenClient/local_pie/workAnalysisPie.html",
                                        getScreenWidth(), mWebViewHeight);
                                break;
                            case R.id.cooperation_way_btn:
                                PieData cooperationWayPieData = getCooperationWayPieData(arrayData);
                                initPie(cooperationWayPieData,
                                        "/ixnofenClient/local_pie/workAnalysisPie.html",
                                        getScreenWidth(), mWebViewHeight);
                                break;
                            case R.id.cooperation_time_btn:
                                PieData cooperationTimePieData = getCooperationTimePieData(arrayData);
                                initPie(cooperationTimePieData,
                                        "/ixnofenClient/local_pie/workAnalysisPie.html",
                                        getScreenWidth(), mWebViewHeight);
                                break;
                            case R.id.age_distribute_btn:
                                PieData ageDistributePieData = getAgeDistributePieData(arrayData);
                                initPie(ageDistributePieData,
                                        "/ixnofenClient/local_pie/workAnalysisPie.html",
                                        getScreenWidth(), mWebViewHeight);
                                break;
                            case R.id.education_background_distribute_btn:
                                PieData educationBgDistributePieData = getEducationBgDistributePieData(arrayData);
                                initPie(educationBgDistributePieData,
                                        "/ixnofenClient/local_pie/workAnalysisPie.html",
                                        getScreenWidth(), mWebViewHeight);
                                break;
                            case R.id.problem_distribution_btn:
                                HistogramData data = getHistogramData(arrayData);
                                int columnNum = data.getHistogramList().size();
                                initHistogram(data,
                                        "/ixnofenClient/local_pie/histogram.html",
                                        mWebViewHeight, columnNum, getScreenWidth());
                                break;
                            default:
                                break;
                        }
                    }
                    // Sent only after the chart data has been handed to its init call, so the page
                    // load in handleMessage follows the data setup.
                    mHandler.sendEmptyMessage(1);

                }

            } catch (Exception e) {
                // A missing data array, missing key or any other exception during parsing or
                // building is reported like a network failure.
                mHandler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }

    }

    /**
     * Cancels a request still in flight so its reply is not processed after the activity is
     * destroyed; clearing the handle keeps it from being cancelled twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }
}
