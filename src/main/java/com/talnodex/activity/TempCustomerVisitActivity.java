/*
 * Shows a temporary-visit customer list and routes the user into a visit for a chosen customer.
 * CustomerVisitHandler does the loading, searching, paging, syncing and uploading, and reports
 * back through onHandlerListener. Those reports are queued onto the activity's own Handler, whose
 * handleMessage is the single place where list contents, the empty-result label, refresh state and
 * error dialogs change. The list can be filled four ways: all customers, a text search, nearby
 * customers found by a location fix (or fixed coordinates in demo builds), and pull-to-refresh or
 * load-more paging. Starting a visit uses the row index stored by onVisitClick, and later steps
 * come back through onActivityResult.
 */
package com.talnodex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.adapter.TempCustomVisitAdapter;
import com.talnodex.config.Config;
import com.talnodex.convertible.TsTabActivity;
import com.talnodex.dao.PointInfo;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.CustomerVisitHandler;
import com.talnodex.server.VisitInfoHistoryHandler;
import com.talnodex.server.VisitingHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.CamCard;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ModuleParser;
import com.talnodex.widget.ClearEditText;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the listener for its own clicks, text changes, handler callbacks, list taps, adapter
 * buttons, pull-to-refresh and load-more, so every user event lands in a method of this class.
 */
public class TempCustomerVisitActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        BaseHandler.IHandlerListener, AdapterView.OnItemClickListener, TempCustomVisitAdapter.IClickListener,
        PtrFrameLayout.OnPtrRefreshListener, LoadMoreListView.OnMoreRefreshListener {
    public static final String TAG = "TempCustomerVisitActivity";

    private TextView leftText, midText, rightText;

    private LinearLayout mTopLayout;
    private RelativeLayout mSearchLayout;
    private LinearLayout mNearLayout;
    private LinearLayout mSearchTextView;
    private TextView cancelTextView;
    private ClearEditText mEdittext;
    private TextView mNearTextView;
    private TextView mNoResultText;
    private ClassicLoadMoreListView mXListView;
    private PtrClassicDefaultFrameLayout mXListView_ptr;

    private PopupWindow mPopupWindow;
    private LinearLayout allCustomerLayout;
    private LinearLayout nearCustomerLayout;
    private View mPopBottomView;

    private TempCustomVisitAdapter mTempCustomVisitAdapter;

    /**
     * Set once any child screen returns data to the generic branch of onActivityResult;
     * finishHandler then reports a change flag to the caller.
     */
    private boolean isChange = false;

    private CustomerVisitHandler mCVhandler;

    private VisitingHandler mVisitingHandler;

    private LocationClient mbdLocationClient;
    private MyLocationListener bdLocationLisener;

    /**
     * Row index of the last visit button pressed; skip2VisitIng and the request-23 result both
     * read the customer from this index, so it must be set before either runs.
     */
    private int position = 0;

    /**
     * Created on the activity's thread, so everything handleMessage does to views runs there,
     * whichever thread queued the message.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Any message dismisses the progress dialog, including the one shown by the
            // nearby-customer search.
            dissmissProgress();
            // Stays an empty list when msg.obj is not an ArrayList, so list cases then clear the
            // adapter instead of failing.
            ArrayList<VisitCustomer> visitList = new ArrayList<VisitCustomer>();
            if (msg.obj instanceof ArrayList) {
                visitList = (ArrayList<VisitCustomer>) msg.obj;
                if (visitList != null) {
                    // The empty-result label is only changed by list payloads; a PointInfo or an
                    // empty message leaves it as it was.
                    if (visitList.size() == 0) {
                        mNoResultText.setVisibility(View.VISIBLE);
                    } else {
                        mNoResultText.setVisibility(View.GONE);
                    }
                }
            }

            switch (msg.what) {
                case CustomerVisitHandler.VISIT_CUSTOMER_SUCCESS:
                    // This case carries a PointInfo in obj, posted by onActivityResult after a
                    // location result, so the ArrayList check above does not apply.
                    PointInfo info = (PointInfo) msg.obj;
                    skip2VisitIng(info);
                    break;
                case CustomerVisitHandler.GET_LOCATION_FAILD:
                    Toast.makeText(context, "定位失败，无法获取附近客户，请重试。", Toast.LENGTH_LONG).show();
                    break;
                case CustomerVisitHandler.GET_CUSTOMER_NEAR:
                    mTempCustomVisitAdapter.setList(visitList);
                    // The adapter is set again on the list view as well as notified, which also
                    // resets the list's scroll position.
                    mXListView.setAdapter(mTempCustomVisitAdapter);
                    mTempCustomVisitAdapter.notifyDataSetChanged();
                    mXListView.stopNoMore();
                    break;
                case CustomerVisitHandler.GET_ALL_CUSTOMER_VISIT:
                case CustomerVisitHandler.SYNC_DATA_SUCCESS:
                    // A full reload collapses any expanded row, because the old expanded index may
                    // point at a different customer in the new list.
                    mTempCustomVisitAdapter.setExpandIndex(-1);
                    mTempCustomVisitAdapter.setList(visitList);
                    mTempCustomVisitAdapter.notifyDataSetChanged();
                    mXListView.stopNoMore();
                    mXListView_ptr.stopRefresh();
                    break;
                case CustomerVisitHandler.GET_CUSTOMER_UN_END:
                    mTempCustomVisitAdapter.setList(visitList);
                    mTempCustomVisitAdapter.notifyDataSetChanged();
                    mXListView.stopNoMore();
                    mXListView_ptr.stopRefresh();
                    break;
                case CustomerVisitHandler.GET_CUSTOMER_PAGE:
                    ArrayList<VisitCustomer> pageList = visitList;
                    ArrayList<VisitCustomer> oldList = mTempCustomVisitAdapter.getList();
                    // Appends only when a non-empty list already exists and the handler reports a
                    // page number above 1; the first page replaces the list. Example: with 10 rows
                    // shown and page 2 returning 7, the adapter ends with 17 rows.
                    if (oldList != null && oldList.size() > 0 && mCVhandler.getPageNo() > 1) {
                        oldList.addAll(pageList);
                        mTempCustomVisitAdapter.setList(oldList);
                    } else {
                        mTempCustomVisitAdapter.setList(pageList);
                    }
                    mTempCustomVisitAdapter.notifyDataSetChanged();
                    // Fewer than 10 rows in a page means no further page is expected, so load-more
                    // is turned off; exactly 10 keeps it on.
                    if (pageList.size() < 10) {
                        mXListView.setPullLoadEnable(false);
                    } else {
                        mXListView.setPullLoadEnable(true);
                    }
                    break;
                case CustomerVisitHandler.SYNC_DATA_TIMEOUT:
                    createAlertDialog("提示", "网络信号差，请稍后再试", "确定");
                    break;
                case CustomerVisitHandler.SYNC_DATA_ERROR:
                    createAlertDialog("提示", "连接服务器超时，请重试","确定");
                    break;
                case CustomerVisitHandler.SYNC_DATA_NONET:
                    createAlertDialog("提示", "网络未连接，请检查网络设置后重试","确定");
                    break;
            }
        }

    };

    public static final int TEMPVISIT_REQUEST_CODE = 0x00800081;

    /**
     * Stops the pull-to-refresh animation first so a failed sync does not leave the header
     * spinning behind the dialog; the dialog's button callback is empty, so pressing it has no
     * further effect here.
     */
    public void createAlertDialog(String mtitle, String message, String mpositive) {
        mXListView_ptr.stopRefresh();
        AlertDialogWidget.PopupDialogClick l = new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {
            }
        };

        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, mpositive, l);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_tempvisit_layout;
    }

    @Override
    public void initView() {
        leftText = (TextView) findViewById(R.id.top_left_text);
        leftText.setOnClickListener(this);
        leftText.setText("拜访");
        midText = (TextView) findViewById(R.id.top_activity_name);
        midText.setText("临时拜访");
        rightText = (TextView) findViewById(R.id.top_right_text);
        // The new-customer button is shown only when ModuleParser returns a module for this id
        // pair; otherwise it is hidden and gets no click listener.
        if (ModuleParser.getModuleById("32", "44") == null) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setText("新客户");
            rightText.setOnClickListener(this);
            rightText.setVisibility(View.VISIBLE);
        }

        mTopLayout = (LinearLayout) findViewById(R.id.search_near_layout);
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        mNearLayout = (LinearLayout) findViewById(R.id.near_layout);
        mNearLayout.setOnClickListener(this);
        mNearTextView = (TextView) findViewById(R.id.near_textview);
        mSearchTextView = (LinearLayout) findViewById(R.id.search_textview);
        mSearchTextView.setOnClickListener(this);
        cancelTextView = (TextView) findViewById(R.id.search_cancel);
        cancelTextView.setOnClickListener(this);

        //搜索无结果提示控件
        mNoResultText = (TextView) findViewById(R.id.no_result_text);

        mEdittext = (ClearEditText) findViewById(R.id.customer_search);
        mEdittext.addTextChangedListener(this);
        mXListView_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.listview_ptr);
        mXListView = (ClassicLoadMoreListView) findViewById(R.id.listview);
        mXListView_ptr.setOnRefreshListener(this);
        mXListView.setOnMoreRefreshListener(this);
        mXListView.setOnItemClickListener(this);

        // Demo builds cannot pull to refresh, so syncCustomer is never triggered from the list
        // header there.
        if (Config.isDemo()) {
            mXListView_ptr.setPullRefreshEnable(false);
        }
    }

    @Override
    public void initData() {
        mCVhandler = new CustomerVisitHandler(context);
        // Registering this activity as listener must happen before getCustomer, or the first
        // result would have nowhere to go.
        mCVhandler.setmHandlerListener(this);
        mVisitingHandler = new VisitingHandler(context);

        mTempCustomVisitAdapter = new TempCustomVisitAdapter(context);
        mTempCustomVisitAdapter.setmIClickListener(this);
        mXListView_ptr.setRefreshTime(DeviceTools.getDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
        mCVhandler.getCustomer();
        mXListView.setAdapter(mTempCustomVisitAdapter);
        initBdLoc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text:
                finishHandler();
                break;
            case R.id.top_right_text:
                dissPopWindow();
                skip2AddCustomer(v);
                break;
            case R.id.near_layout:
                createPopWindow();
                break;
            case R.id.search_textview:
                dissPopWindow();
                showSearchLayout();
                break;
            case R.id.search_cancel:
                hideSearchLayout();
                break;
            // Switching to all customers resets the action type, empties the adapter and the page
            // counter before loading, so old rows never mix into page one.
            case R.id.all_customer_text:
                mCVhandler.setActionType(CustomerVisitHandler.NOT_ACTION);
                mTempCustomVisitAdapter.clean();
                mCVhandler.clearPage();
                mCVhandler.getCustomer();
                mNearTextView.setText("全部客户");
                dissPopWindow();
                break;
            case R.id.near_customer_text:
                // The page counter is cleared before the search starts; the progress dialog shown
                // here is removed by the next message handleMessage receives, whether result or
                // failure.
                mCVhandler.clearPage();
                mCVhandler.setActionType(CustomerVisitHandler.NEAR_ACTION);
                createProgress("温馨提示", "正在搜索附近的客户");
                getNearCustomer();
                mNearTextView.setText("附近客户");
                dissPopWindow();
                break;
            case R.id.pop_layout_bottom:
                dissPopWindow();
                break;
        }
    }

    /**
     * Configures a high-accuracy client that asks for address data and gcj02 coordinates and
     * repeats every 1000 ms; the listener stops it after the first result, so in practice one fix
     * is used per search.
     */
    public void initBdLoc() {

        mbdLocationClient = new LocationClient(context);
        bdLocationLisener = new MyLocationListener();
        mbdLocationClient.registerLocationListener(bdLocationLisener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("gcj02");
        option.setProdName("com.talnodex.sales.4.0");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setScanSpan(1000);
        mbdLocationClient.setLocOption(option);
    }

    private void startLocation() {
        HLog.i(TAG, "startLocation");
        if (mbdLocationClient != null) {
            // Guarded so repeated nearby searches do not call start on a running client.
            if (!mbdLocationClient.isStarted()) {
                mbdLocationClient.start();
            }
        }
    }

    private void stopLocation() {
        if (mbdLocationClient != null) {
            if (mbdLocationClient.isStarted()) {
                mbdLocationClient.stop();
            }
        }
    }

    /**
     * Swaps the dropdown arrow on the filter label; setCompoundDrawables uses the bounds already
     * on the drawable, so they are set to its minimum size first.
     */
    private void showArrow(boolean isUp) {
        Drawable drawable;
        if (isUp) {
            drawable = getResources().getDrawable(R.drawable.temp_up);
        } else {
            drawable = getResources().getDrawable(R.drawable.temp_down);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mNearTextView.setCompoundDrawables(null, null, drawable, null);
    }

    private void createPopWindow() {
        // The popup and its three click targets are inflated once and reused; their ids are
        // handled in onClick like the toolbar buttons.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.temp_near_all_pop, null);
            mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            allCustomerLayout = (LinearLayout) view.findViewById(R.id.all_customer_text);
            nearCustomerLayout = (LinearLayout) view.findViewById(R.id.near_customer_text);
            mPopBottomView = view.findViewById(R.id.pop_layout_bottom);
            allCustomerLayout.setOnClickListener(this);
            nearCustomerLayout.setOnClickListener(this);
            mPopBottomView.setOnClickListener(this);
        }

        // The same label both opens and closes the popup, with the arrow pointing up while it is
        // open.
        if (!mPopupWindow.isShowing()) {
            showArrow(true);
            mPopupWindow.showAsDropDown(findViewById(R.id.control_layout));
        } else {
            showArrow(false);
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds a fresh popup each time with a scan option and a manual-entry option; focusable plus
     * a background drawable plus outside-touchable lets a tap outside close it.
     */
    public void onAdd(View view) {
        View menu = getLayoutInflater().inflate(R.layout.contact_menu, null);

        final PopupWindow popupWindow = new PopupWindow(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);

        menu.findViewById(R.id.scan_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan result comes back through onActivityResult, where
                // CamCard.onActivityResult is given the first chance to consume it.
                CamCard.recCapture(TempCustomerVisitActivity.this);
                popupWindow.dismiss();
            }
        });
        menu.findViewById(R.id.handputin_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(TempCustomerVisitActivity.this, TsTabActivity.class);
                // Manual entry opens TsTabActivity with the tag "32"; its result reaches the
                // generic branch of onActivityResult, which marks isChange and reloads.
                it.putExtra("btntag", "32");
                startActivityForResult(it, 3145873);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(view);
    }

    private void dissPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            showArrow(false);
        }
    }

    /**
     * Back first closes an open filter popup; only a second press leaves the screen, passing
     * change=true when isChange is set.
     */
    private void finishHandler() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            showArrow(false);
        } else {
            if (isChange) {
                Intent intent = new Intent();
                intent.putExtra("change", true);
                // TEMPVISIT_REQUEST_CODE is used here as the result code, so the caller must
                // compare its resultCode with this constant.
                setResult(TEMPVISIT_REQUEST_CODE, intent);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for Back so the default finish does not run in addition to
        // finishHandler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishHandler();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the customer at the stored position and marks it with temp-visit flag "1" before
     * leaving. With no PointInfo: no visit module sends the user to the location screen, otherwise
     * straight to CustomerVisitIngActivity. With a PointInfo: it opens CustomerVisitIngActivity
     * with the point only when visit modules exist, and does nothing otherwise.
     */
    private void skip2VisitIng(PointInfo info) {
        if (info == null) {
            if (mVisitingHandler.getVisitModule() == null || mVisitingHandler.getVisitModule().size() == 0) {
                Intent intent = new Intent();
                intent.putExtra("titleName", "客户拜访");
                VisitCustomer visitCustomer = mTempCustomVisitAdapter.getItem(position);
                visitCustomer.setTempVisitFalg("1");
                intent.putExtra("customerCode", visitCustomer.getCustomer().getCode());
                skip2Location(this, intent);
            } else {
                VisitCustomer visitCustomer = mTempCustomVisitAdapter.getItem(position);
                visitCustomer.setTempVisitFalg("1");
                Intent intent = new Intent();
                intent.putExtra("code", visitCustomer.getCustomer().getCode());
                intent.setClass(this, CustomerVisitIngActivity.class);
                startActivityForResult(intent, CustomerVisitIngActivity.INTENT_KEY_REQUEST_CODE_VISITING);
            }
        } else {
            if ((mVisitingHandler.getVisitModule() != null && mVisitingHandler.getVisitModule().size() > 0)) {
                VisitCustomer visitCustomer = mTempCustomVisitAdapter.getItem(position);
                visitCustomer.setTempVisitFalg("1");
                Intent intent = new Intent();
                intent.putExtra("code", visitCustomer.getCustomer().getCode());
                intent.putExtra("pointInfo", info);
                intent.setClass(this, CustomerVisitIngActivity.class);
                startActivityForResult(intent, CustomerVisitIngActivity.INTENT_KEY_REQUEST_CODE_VISITING);
            }
        }
    }

    private void skip2AddCustomer(View v) {
        onAdd(v);
    }

    /**
     * In demo builds the search runs at once with fixed coordinates and a 1000 radius; otherwise
     * it only starts location and MyLocationListener issues the search when a fix arrives.
     */
    private void getNearCustomer() {
        // 如果是DEMO版本则使用固定坐标搜索附近客户
        if (Config.isDemo()) {
            double latitude = 39.983444;
            double longitude = 116.314744;
            double accDistince = 1000;
            mCVhandler.nearCustomer(latitude, longitude, accDistince);
        }
        // 如果不是DEMO版本则进行定位操作
        else {
           startLocation();
        }
    }

    private void showSearchLayout() {
        // Slides the filter bar out to the left and the search bar in from the right over 200 ms;
        // the widths come from the bar already on screen.
        TranslateAnimation mHideAction = new TranslateAnimation(0.0f, -mTopLayout.getWidth(), 0.0f, 0.0f);
        mHideAction.setDuration(200);
        mTopLayout.startAnimation(mHideAction);
        mTopLayout.setVisibility(View.GONE);

        TranslateAnimation mShowAction = new TranslateAnimation(mTopLayout.getWidth(), 0.0f, 0.0f, 0.0f);
        mShowAction.setDuration(200);
        mSearchLayout.startAnimation(mShowAction);
        mSearchLayout.setVisibility(View.VISIBLE);
    }

    private void hideSearchLayout() {
        // Clearing the text fires onTextChanged, which resets paging and runs a search with an
        // empty key before the bars swap back.
        mEdittext.setText("");
        TranslateAnimation mHideAction = new TranslateAnimation(0.0f, +mSearchLayout.getWidth(), 0.0f, 0.0f);
        mHideAction.setDuration(200);
        mSearchLayout.startAnimation(mHideAction);
        mSearchLayout.setVisibility(View.GONE);

        TranslateAnimation mShowAction = new TranslateAnimation(-mSearchLayout.getWidth(), 0.0f, 0.0f, 0.0f);
        mShowAction.setDuration(200);
        mTopLayout.startAnimation(mShowAction);
        mTopLayout.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed only if the input method reports itself active, using the search
        // field's window token.
        if (imm.isActive())
            imm.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each change to the search text resets paging and sends a new query with the whole current
     * text, so typing "ab" queries "a" then "ab".
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCVhandler.clearPage();
        mCVhandler.setActionType(CustomerVisitHandler.SEARCH_ACTION);
        mCVhandler.queryCustomer(s.toString());
    }

    @Override
    public <T> void onHandlerListener(T t) {
        if (t instanceof Message) {
            handler.sendMessage((Message) t);
        } else {
            Message msg = new Message();
            msg.obj = t;
            msg.what = CustomerVisitHandler.GET_ALL_CUSTOMER_VISIT;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Prints position minus one, while the expand index below uses position unchanged.
        System.out.println("position ======= " + (position - 1));
        // Only one row is expanded at a time. Example: with row 3 open, tapping 3 collapses it and
        // sets -1; tapping 5 opens 5 and invalidates the list so row 3 is redrawn closed.
        if (mTempCustomVisitAdapter.getExpandIndex() == -1) {
            view.findViewById(R.id.visit_layout).setVisibility(View.VISIBLE);
            mTempCustomVisitAdapter.setExpandIndex(position);
        } else {
            if (position == mTempCustomVisitAdapter.getExpandIndex()) {
                view.findViewById(R.id.visit_layout).setVisibility(View.GONE);
                mTempCustomVisitAdapter.setExpandIndex(-1);
            } else {
                view.findViewById(R.id.visit_layout).setVisibility(View.VISIBLE);
                mTempCustomVisitAdapter.setExpandIndex(position);
                mTempCustomVisitAdapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onVisitClick(int position) {
        HLog.d(TAG, "onVisitClick position = "+position);
        this.position = position;
        if (TextUtils.isEmpty(mTempCustomVisitAdapter.getItem(position).getCustomer().getIsLabel())
                || "0".equals(mTempCustomVisitAdapter.getItem(position).getCustomer().getIsLabel())) {
            Intent intent = new Intent();
            intent.setClass(this, SelectUsedActivity.class);
            startActivityForResult(intent, 23);
        } else {
            // getVisitStatus is compared with equals on its result, so this branch needs a
            // non-null status.
            if (mTempCustomVisitAdapter.getItem(position).getCustomer().getVisitStatus().equals("1")) {
                skip2VisitIng(null);
            } else {
                Intent intent = new Intent();
                intent.putExtra("titleName", "客户拜访");
                intent.putExtra("customerCode", mTempCustomVisitAdapter.getItem(position).getCustomer().getCode());
                skip2Location(this, intent);
            }
        }
    }

    @Override
    public void onInfoClick(int position) {
        // The temp-visit flag is set on the row object before opening details, the same as on the
        // visit paths.
        VisitCustomer visitCustomer = mTempCustomVisitAdapter.getItem(position);
        visitCustomer.setTempVisitFalg("1");
        skip2CustomerInfo(visitCustomer);
    }

    private void skip2CustomerInfo(VisitCustomer visitCustomer) {
        Intent intent = new Intent();
        intent.setClass(this, CustomerDetailActivity.class);
        intent.putExtra("code", visitCustomer.getCustomer().getCode());
        startActivityForResult(intent, CustomerDetailActivity.INTENT_KEY_REQUEST_CODE_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CamCard gets the first chance at every result; when it consumes one, no other branch
        // runs.
        if (CamCard.onActivityResult(this, requestCode, resultCode, data, CamCard.Customer_ID, 0)) {
            return;
        }
        // A location result uploads the visit and then posts VISIT_CUSTOMER_SUCCESS with the
        // PointInfo, so handleMessage calls skip2VisitIng(info) and opens the visiting screen.
        if (LOCATION_REQUEST_CODE == requestCode && data != null) {
            PointInfo pointInfo = (PointInfo) data.getParcelableExtra("pointInfo");
            VisitCustomer visitCustomer = mCVhandler.queryVisitCustomerByCode(data.getStringExtra("customerCode"));
            // Set only when the location screen was opened from the request-23 path; the customer
            // is then labeled and its place stored, for example poi "Shop" at "Main St" becomes
            // "Shop(Main St)" and coordinate "lng,lat" like "116.3,39.9".
            if (data.getBooleanExtra("customerLoc", false)) {
                visitCustomer.getCustomer().setIsLabel("1");
                visitCustomer.getCustomer().setLocDesc(pointInfo.getPoiName() + "(" + pointInfo.getAddress() + ")");
                visitCustomer.getCustomer().setCoordinate(pointInfo.getLongitude() + "," + pointInfo.getLatitude());
                VisitInfoHistoryHandler mVisitInfoHistoryHandler = new VisitInfoHistoryHandler(context);
                mVisitInfoHistoryHandler.uploadCustomerCoordinate(visitCustomer);
            }
            visitCustomer.setTempVisitFalg("1");
            mCVhandler.uploadVisit(pointInfo, visitCustomer, null);
            Message msg = new Message();
            msg.what = CustomerVisitHandler.VISIT_CUSTOMER_SUCCESS;
            msg.obj = pointInfo;
            handler.sendMessage(msg);
        } else if (requestCode == 23 && data != null) {
            // When SelectUsedActivity returns loc=true, the location screen is opened with
            // customerLoc=true, so its result comes back to the branch above and labels the
            // customer.
            if (data.getBooleanExtra("loc", false)) {
                Intent intent = new Intent();
                intent.putExtra("customerLoc", true);
                intent.putExtra("titleName", "客户拜访");
                intent.putExtra("customerCode", mTempCustomVisitAdapter.getItem(position).getCustomer().getCode());
                skip2Location(this, intent);
            }
        } else if (data != null) {
            isChange = true;
            ArrayList<VisitCustomer> list = mCVhandler.queryCustomerVisitStatus();
            if (list != null && list.size() > 0) {
                Message msg = new Message();
                msg.obj = list;
                msg.what = CustomerVisitHandler.GET_CUSTOMER_UN_END;
                handler.sendMessage(msg);
            } else {
                mCVhandler.clearPage();
                mCVhandler.getCurrentActionData();
            }
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        mXListView.setPullLoadEnable(true);
        mXListView_ptr.setRefreshTime(DeviceTools.getDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
        mCVhandler.clearPage();
        mCVhandler.syncCustomer();
    }

    @Override
    public void onListViewScrolled() {
    }

    @Override
    public void onMoreRefresh() {
        // Action type 2 loads the next page of all customers and 1 the next page of the saved
        // search key; any other type, such as the nearby search, has no paging, so load-more just
        // stops.
        if (mCVhandler.getActionType() == 2) {
            mCVhandler.getCustomer();
        } else if (mCVhandler.getActionType() == 1) {
            mCVhandler.queryCustomer(mCVhandler.getSerachKey());
        } else {
            mXListView.stopNoMore();
        }
    }

    /**
     * 定位成功后按当前位置搜索附近客户
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // GPS, network and cached fixes count as located; every other type posts
            // GET_LOCATION_FAILD and stops the client.
            int locType = location.getLocType();
            // 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            boolean located = true;
            if (locType == BDLocation.TypeGpsLocation) {
                located = true;
            } else if (locType == BDLocation.TypeNetWorkLocation) {
                located = true;
            } else if (locType == BDLocation.TypeCacheLocation) {
                // 缓存定位结果
                located = true;
            } else {
                located = false;
            }
            if (!located) {
                handler.sendEmptyMessage(CustomerVisitHandler.GET_LOCATION_FAILD);
                stopLocation();
            } else {
                HLog.i(TAG, "定位 location is not null,mLongitude = " + location.getLongitude()
                        + " and mLatitude = " + location.getLatitude());
                // The fix is passed through UtilConverter.gcj02ToWgs84, with index 0 read as
                // latitude and 1 as longitude, before the search.
                double[] loc = UtilConverter.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
                double latitude = loc[0];
                double longitude = loc[1];

                // The fix's radius is passed as the search distance, so a less precise fix
                // searches a wider area.
                double accuracy = (double) location.getRadius();
                mCVhandler.nearCustomer(latitude, longitude, accuracy);
                // Stopping after the first fix means the 1000 ms scan interval yields a single
                // search per request.
                stopLocation();
            }
        }
    }

}
