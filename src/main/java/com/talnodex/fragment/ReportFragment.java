/*
 * Shows the subscribed report charts as a pull-to-refresh card list, built from ReportSubscription
 * and filled from report data loaded on the device. Each data load runs refreshListView(int) on a
 * worker thread, which calls loadAllData and then posts a message code to WeakHandler. On the main
 * thread the handler's switch then rebuilds the adapter, rebinds data, starts a server sync or
 * shows the failure view. Syncs start from pull-down (a partial table sync), from the tip text (a
 * full report sync whose result arrives in SyncResult) and from a broadcast received while
 * resumed. Cards can be removed or reordered, and each change goes to ReportSubscription and to
 * the list's animation.
 */
package com.talnodex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.VisitCollectChartActivity;
import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.customer.utils.Constants;
import com.talnodex.customer.view.CustomerActivity;
import com.talnodex.exreport.view.LocationActivityEx;
import com.talnodex.exreport.view.ReportSubscribeActivity;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.report.firstpage.ChartDataAdapter;
import com.talnodex.report.firstpage.ChartItem;
import com.talnodex.report.firstpage.CustomerReportData;
import com.talnodex.report.firstpage.FirstPageAllCustomerReportItemData;
import com.talnodex.report.firstpage.FirstPageAllCustomerReportItemDemoData;
import com.talnodex.report.firstpage.FirstPageCustomerVisitReportItemData;
import com.talnodex.report.firstpage.FirstPageLocationReportChartData;
import com.talnodex.report.firstpage.FirstPageLocationReportChartItem;
import com.talnodex.report.firstpage.FirstPageNewCustomerReportItemData;
import com.talnodex.report.firstpage.FirstPageNewCustomerReportItemDemoData;
import com.talnodex.report.firstpage.FirstPageReportData;
import com.talnodex.report.firstpage.FirstPageReportLineItem;
import com.talnodex.report.firstpage.FirstPageReportListView;
import com.talnodex.report.firstpage.ReportSubscription;
import com.talnodex.report.firstpage.ReportUtil;
import com.talnodex.report.firstpage.SubscriptionItem;
import com.talnodex.report.sync.ReportISync;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportFragment extends BaseFragment implements View.OnClickListener,ReportISync,ChartItem.ReportListOnClickListener,PtrFrameLayout.OnPtrRefreshListener {

    public static final String TAG = "ReportFragment";
    /**
     * Key passed to initalSyncReport and checked in SyncResult and cancelSyncResult to recognise
     * this fragment's report sync.
     */
    public static final String HANDLER_REPORT = "report";

    /** 后台刷新完毕 */
    public static final int LOAD_DATA_FINISHED = 0;
    /** 后台同步刷新完毕 */
    public static final int BACKGROUND_SYNC_SUCCESS = 1;
    /** 后台加载刷新完毕 */
    public static final int BACKGROUND_LOAD_DATA_FINISHED = 2;

    /** 前台刷新同步完成 */
    public static final int REFRESH_SYNC_SUCCESS = 3;
    /** 前台刷新同步失败 */
    public static final int REFRESH_SYNC_FAIL = 4;
    /** 前台加载数据并刷新界面 */
    public static final int REFRESH_LOAD_DATA_FINISHED = 5;

    /** 从订阅页返回requestCode */
    public static final int INTENT_KEY_REQUESTCODE = 101;

    /**
     * A new receiver is created in each onResume and unregistered in onPause, so it only receives
     * while the fragment is resumed.
     */
    private ReportDataSyncedReceiver mReportDataSyncedReceiver;
    private FirstPageReportListView mListView;
    private View mNoDataView;
    private ImageView mSubscribeImageView;
    /**
     * One card per subscribed item, kept in the same order as ReportSubscription's list so that
     * one position indexes both; the adapter is built over this same list.
     */
    private ArrayList<ChartItem> mChartItemList = new ArrayList<ChartItem>();
    private ChartDataAdapter mChartDataAdapter = null;
    /**
     * Handler holding the fragment weakly; background load and sync results reach the views only
     * through its message codes.
     */
    private WeakHandler weakHandler;
    private ReportSubscription mReportSubscription;
    /**
     * Filled by loadAllData on worker threads and read by setChartItemListData on the main thread
     * when cards are bound.
     */
    private FirstPageReportData mFirstPageReportData;
    /** 第一次TAB显示页面*/
    private boolean mFirstTime = true;
    /**添加滤镜处于排序状态*/
    private boolean mIsSortStatus = false;
    private PtrClassicDefaultFrameLayout report_ptr;
    /**
     * Set when the view is destroyed or the fragment detaches, cleared in onActivityCreated and
     * onResume; loadListView and the handler do nothing while it is true.
     */
    private boolean isDetached = false;
    /**
     * Set before the reload that follows a return from the subscription screen, so the
     * LOAD_DATA_FINISHED branch skips the server sync once and then clears it.
     */
    private boolean isReturnFromReportSubscribe = false;
    private RelativeLayout rl_logining_faild;
    private RelativeLayout rl_im_loading;
    private TextView tv_im_logintips;
    /**
     * Last request returned by initalSyncReport; syncReport cancels it if it is still running
     * before starting a new one.
     */
    private RequestHandle initalSyncReport;
    /**
     * Built with this fragment as its callback, so report sync results come back through
     * SyncResult and cancelSyncResult.
     */
    private AutoSynczation syncTool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and data helpers are created once per fragment instance and outlive view
        // recreation; the helpers receive the application context rather than the activity.
        weakHandler = new WeakHandler(this);
        mReportSubscription = ReportSubscription.getInstance(mActivity.getApplicationContext());
        mFirstPageReportData = new FirstPageReportData(mActivity.getApplicationContext());
        syncTool = new AutoSynczation(mActivity.getApplicationContext(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.firstpage_report_fragment_layout, null);
        mSubscribeImageView = (ImageView) view.findViewById(R.id.imageview_subscribe);
        report_ptr = (PtrClassicDefaultFrameLayout) view.findViewById(R.id.report_ptr);
        mListView =  (FirstPageReportListView) view.findViewById(R.id.report_lsv);
        // An empty header view takes list position 0, ahead of the cards.
        mListView.addHeaderView(new View(mActivity));
        mNoDataView = view.findViewById(R.id.no_report_data);
        rl_logining_faild = (RelativeLayout) view.findViewById(R.id.rl_logining_faild);
        rl_im_loading = (RelativeLayout) view.findViewById(R.id.rl_im_loading);
        tv_im_logintips = (TextView)view.findViewById(R.id.tv_im_logintips);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Cleared before listeners are set and the first load starts, so the handler accepts the
        // load result after the view is recreated.
        isDetached = false;
        super.onActivityCreated(savedInstanceState);
        // Listeners need the views found in onCreateView, so this runs after it.
        registListener();
        initView();
    }

    @Override
    public void onResume() {
        isDetached = false;
        super.onResume();
        // 显示期间接收后台报表同步完成的广播
        mReportDataSyncedReceiver = new ReportDataSyncedReceiver();
        // Paired with the unregister call in onPause.
        mActivity.registerReceiver(mReportDataSyncedReceiver, new IntentFilter(GlobalConstant.ACTION_REPORT_DATA_SYNC_FINISHED));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the tab closes any open card sort controls so they are not still showing when
        // the user comes back.
        if(!isVisibleToUser){
            removeSortFloatLayerIfNeed();
        }
    }

    @Override
    public void onPause() {
        // Sort controls are closed first; the receiver must be unregistered here because onResume
        // registers a new one every time.
        removeSortFloatLayerIfNeed();
        mActivity.unregisterReceiver(mReportDataSyncedReceiver);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only screens started from this fragment use this request code; subscriptions may have
        // changed there, so the empty state is checked again before any reload.
        if(requestCode==INTENT_KEY_REQUESTCODE){
            if (hasListViewItem()) {
                // The subscription screen's result code means cards must be rebuilt
                // (LOAD_DATA_FINISHED), and the flag stops that path from starting a server sync;
                // any other result only reloads data into the existing cards.
                if(resultCode==ReportSubscribeActivity.INTENT_KEY_REQUESTCODE){
                    //从订阅主列表页返回，进行同步刷新数据
                    isReturnFromReportSubscribe = true;
                    refreshListView(LOAD_DATA_FINISHED);
                } else{
                    //从订阅主列表页返回，只刷新图表列表的数据
                    refreshListView(REFRESH_LOAD_DATA_FINISHED);
                }
            } else{
                showNoReportDataImage();
            }
        }
    }

    @Override
    public void onDestroyView() {
        isDetached = true;
        // Drops queued messages so pending results do not touch the destroyed views; worker
        // threads still running may post later, and those messages are ignored while isDetached is
        // set.
        weakHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        isDetached = true;
        super.onDetach();
    }

    private void registListener(){
        mSubscribeImageView.setOnClickListener(this);
        report_ptr.setOnRefreshListener(this);
        rl_logining_faild.setOnClickListener(this);
        rl_im_loading.setOnClickListener(this);
        tv_im_logintips.setOnClickListener(this);

        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only in sort mode: a tap below the last visible card closes the sort controls;
                // returning false lets the list handle the touch as usual.
                if(mIsSortStatus){
                    // 当listview列表处于交换状态时，点击空白区域标配状态存在
                    int action = event.getAction();
                    if(action == MotionEvent.ACTION_DOWN) {
                        int childCount = mListView.getChildCount();
                        if(childCount > 0){
                            float touchY = event.getY();
                            // 分割线的高度
                            int devideHeight = mListView.getDividerHeight();
                            // 所有listview item的高度和
                            int allHeights = 0;
                            for(int i=0; i<childCount; i++){
                                View child = mListView.getChildAt(i);
                                allHeights += child.getHeight();
                            }
                            // The cards' bottom is taken as the sum of child heights plus one
                            // divider between each pair; with 3 children of 200px and 2px dividers
                            // that is 604, so a down event at y=650 closes the controls and y=300
                            // does not.
                            if( touchY > (allHeights+(childCount-1)*devideHeight)){
                                removeSortFloatLayerIfNeed();
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    private void initView(){
        // With subscriptions, the loading view shows while data loads, and LOAD_DATA_FINISHED then
        // builds the cards and, outside demo mode, starts a server sync; without subscriptions
        // only the empty image is shown.
        if (hasListViewItem()) {
            showLoadingView();
            //第一次加载界面
            refreshListView(LOAD_DATA_FINISHED);
        } else{
            showNoReportDataImage();
        }
    }

    private void showLoadingView(){
        mNoDataView.setVisibility(View.GONE);
        // The loading state shows the spinner and hides the retry tip; failLoadShowView uses the
        // opposite pair in the same overlay.
        rl_im_loading.setVisibility(View.VISIBLE);
        tv_im_logintips.setVisibility(View.GONE);
        rl_logining_faild.setVisibility(View.VISIBLE);
        report_ptr.setVisibility(View.VISIBLE);
        //展示进度条时不可以手动下拉刷新
        report_ptr.setPullRefreshEnable(false);
    }

    private void hideLoadingView(){
        mNoDataView.setVisibility(View.GONE);
        rl_logining_faild.setVisibility(View.GONE);
        report_ptr.setVisibility(View.VISIBLE);
        // Turns pull refresh back on after showLoadingView turned it off.
        report_ptr.setPullRefreshEnable(true);
    }

    /**判断是否有订阅项目数据*/
    private boolean hasListViewItem(){
        // Reads the subscription's current items on every call, so it reflects removals made
        // through deleteSubscriptedItem.
        return (mReportSubscription!=null && mReportSubscription.getSubscriptedItems().size()>0);
    }

    private void showNoReportDataImage(){
        // 没有数据时显示图片，并且无法下拉刷新
        mNoDataView.setVisibility(View.VISIBLE);
        // Hiding the pull layout also removes the way to pull-refresh while nothing is subscribed.
        report_ptr.setVisibility(View.GONE);
        rl_logining_faild.setVisibility(View.GONE);
    }

    private void hideNoReportDataImage(){
        mNoDataView.setVisibility(View.GONE);
        report_ptr.setVisibility(View.VISIBLE);
    }

    /**报表登录失败，加载界面，显示失败提示，不可以手动下拉刷新*/
    private void failLoadShowView(){
        mNoDataView.setVisibility(View.GONE);
        // Swaps the spinner for the tip text, whose click reaches syncReport through onClick to
        // retry; the pull-refresh enable flag is left as it was.
        rl_im_loading.setVisibility(View.GONE);
        tv_im_logintips.setVisibility(View.VISIBLE);
        rl_logining_faild.setVisibility(View.VISIBLE);
        /*下拉刷新不显示转圈*/
        report_ptr.setVisibility(View.VISIBLE);
    }

    /**加载图表采集列表*/
    private void loadListView() {
        // Rebuilds every card from the subscription list and sets a new adapter; only the
        // LOAD_DATA_FINISHED path does this, while the other paths rebind data through
        // refreshChartItemListData.
        if (!isDetached) {
            List<SubscriptionItem> subscriptedItems = mReportSubscription.getSubscriptedItems();
            createChartItemList(subscriptedItems);
            setChartItemListData(subscriptedItems);
            mChartDataAdapter = new ChartDataAdapter(mActivity.getApplicationContext(), mChartItemList);
            mListView.setAdapter(mChartDataAdapter);
        }
    }

    /**刷新图表采集列表数据，不会重新生成列表项，用于数据同步*/
    private void refreshChartItemListData(){
        // Puts new data objects into the existing cards and notifies the adapter; cards are not
        // recreated, so mChartItemList must still match the subscription list.
        List<SubscriptionItem> subscriptedItems = mReportSubscription.getSubscriptedItems();
        setChartItemListData(subscriptedItems);
        refreshListView();
    }

    private void setChartItemListData(List<SubscriptionItem> subscriptedItems){
        // Each card's type, read from its own SubscriptionItem, decides how its data object is
        // built from mFirstPageReportData, which loadAllData must have filled first.
        for (int i=0;i<mChartItemList.size();i++) {
            ChartItem chartBaseItem = mChartItemList.get(i);
            // Setting the listener on every bind keeps newly created cards connected to this
            // fragment's click and sort callbacks.
            chartBaseItem.setReportOnClickListener(this);

            SubscriptionItem subscriptionItem = chartBaseItem.getSubscriptionItem();
            String type = subscriptionItem.getType();
            // Location cards get a new chart data object filled from the three location tables;
            // the uncertain-data flag is reset to false before testUncertainData is called.
            if(type.equals(SubscriptionItem.TYPE_LOCATION)){
                FirstPageLocationReportChartItem locationReportItem = (FirstPageLocationReportChartItem) chartBaseItem;
                FirstPageLocationReportChartData locationChartData = new FirstPageLocationReportChartData(mActivity.getApplicationContext());
                locationReportItem.setData(locationChartData);
                locationChartData.setLocationInfoList(mFirstPageReportData.getLocationInfoList());
                locationChartData.setGrayPointList(mFirstPageReportData.getGrayPointList());
                locationChartData.setmSummaryTableList(mFirstPageReportData.getSummaryTableList());
                locationChartData.setHasUncertainData(false);
                locationChartData.testUncertainData();
            } else if(type.equals(SubscriptionItem.TYPE_CUSTOMER_VISIT)){
                FirstPageReportLineItem firstPagReportLineItem = (FirstPageReportLineItem) chartBaseItem;
                FirstPageCustomerVisitReportItemData data = new FirstPageCustomerVisitReportItemData();
                firstPagReportLineItem.setData(data);
                data.setMonthTable(mFirstPageReportData.getMonthTable());
                // In demo mode the visit card gets the month table only, without the visit average
                // list.
                if(!Config.isDemo()){
                    data.setVisitAverageList(mFirstPageReportData.getVisitAverageList());
                }
            } else if(type.equals(SubscriptionItem.TYPE_NEW_CUSTOMER)){
                FirstPageReportLineItem firstPagReportLineItem = (FirstPageReportLineItem) chartBaseItem;
                // Demo data is built from the sub type and its text alone; otherwise the sub type
                // is the level key that selects the date-to-count map in the loaded customer
                // report data.
                if(Config.isDemo()){
                    FirstPageNewCustomerReportItemDemoData data = new FirstPageNewCustomerReportItemDemoData(mActivity,subscriptionItem.getSubType(),subscriptionItem.getSubTypeText());
                    firstPagReportLineItem.setData(data);
                }else{
                    FirstPageNewCustomerReportItemData data = new FirstPageNewCustomerReportItemData();
                    String level = subscriptionItem.getSubType();
                    CustomerReportData customerReportData = mFirstPageReportData.getCustomerReportData();
                    data.setDateToCusCustomerNumMap(customerReportData.getDateToCustomerNumMap(level));
                    data.setLevel(subscriptionItem.getSubTypeText());
                    firstPagReportLineItem.setData(data);
                }
            } else if(type.equals(SubscriptionItem.TYPE_TOTAL_CUSTOMER)){
                FirstPageReportLineItem firstPageReportLineItem = (FirstPageReportLineItem) chartBaseItem;
                if(Config.isDemo()){
                    FirstPageAllCustomerReportItemDemoData data = new FirstPageAllCustomerReportItemDemoData(mActivity,subscriptionItem.getSubType(),subscriptionItem.getSubTypeText());
                    firstPageReportLineItem.setData(data);
                } else{
                    // Like the new-customer card, but it also gets the increase count for the same
                    // level.
                    FirstPageAllCustomerReportItemData data = new FirstPageAllCustomerReportItemData();
                    String level = subscriptionItem.getSubType();
                    CustomerReportData customerReportData = mFirstPageReportData.getCustomerReportData();
                    data.setDateToCusCustomerNumMap(customerReportData.getDateToCustomerNumMap(level));
                    data.setCusCustomerNumIncrease(customerReportData.getIncreaseNum(level));
                    data.setLevel(subscriptionItem.getSubTypeText());
                    firstPageReportLineItem.setData(data);
                }
            }
        }
    }

    /**创建图表采集列表，包括静态的数据内容*/
    private void createChartItemList(List<SubscriptionItem> subscriptedItems){
        // Cleared first so the list mirrors subscriptedItems one to one; location items get a
        // location chart card and every other type a line card built with its type string.
        mChartItemList.clear();
        for (int i=0;i<subscriptedItems.size();i++) {
            SubscriptionItem subscriptedItem = subscriptedItems.get(i);
            String type = subscriptedItem.getType();
            ChartItem chartItem;
            if(type.equals(SubscriptionItem.TYPE_LOCATION)){
                chartItem = new FirstPageLocationReportChartItem();
            } else{
                chartItem = new FirstPageReportLineItem(type);
            }
            chartItem.setSubscriptionItem(subscriptedItem);
            mChartItemList.add(chartItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Covers the add button, the card remove and move buttons and the retry tip; the loading
        // and failure overlays also have this listener but fall to default, so their clicks are
        // taken and do nothing.
        switch (v.getId()) {
            case R.id.imageview_subscribe:
                // 点击添加按钮，进入报表订阅列表界面
                Intent intent = new Intent(mActivity,
                        ReportSubscribeActivity.class);
                // Started with INTENT_KEY_REQUESTCODE so onActivityResult reloads the list when
                // the subscription screen returns.
                startActivityForResult(intent, INTENT_KEY_REQUESTCODE);
                break;
            case R.id.card_remove:
            case R.id.card_move_up:
            case R.id.card_move_down:
                clickCards(v);
                break;
            case R.id.tv_im_logintips:
                syncReport();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // Demo mode fakes a one-second refresh that ends in the normal success path and reloads
        // local data.
        if(Config.isDemo()){
            HLog.i(TAG, "fake pull down refresh");
            weakHandler.sendEmptyMessageDelayed(REFRESH_SYNC_SUCCESS,1000);
        }
        else{
            final Context context = mActivity.getApplicationContext();
            // Pull refresh syncs only after the initial report sync has been recorded in the
            // sync_report_data preference; outside demo mode, until then the pull ends after one
            // second with the failure view.
            boolean reportSyncFinshed = SharedPreferenceTools.getInstance(context).getBoolean("sync_report_data");
            if(reportSyncFinshed){
                HLog.i(TAG, "start pull down refresh");
                // Only tables that need a refresh are synced; an empty list skips the network and
                // reports success after one second so the spinner still shows briefly.
                List<String> needSyncTables = ReportUtil.getNeedSyncTables(context, ReportUtil.ReportSyncType.REFRESH_SYNC);
                HLog.d(TAG, "needSyncTables:" + needSyncTables);
                if(needSyncTables!=null && needSyncTables.size()==0){
                    HLog.i(TAG, "no need sync tables, fake pull down refresh");
                    weakHandler.sendEmptyMessageDelayed(REFRESH_SYNC_SUCCESS,1000);
                    return;
                }
                // The table names are copied into a sized array for initalPart, whose listener
                // posts success or failure back to the handler.
                String[] tableNames = new String[needSyncTables.size()];
                AutoSynczation autosynczation = new AutoSynczation(context);
                autosynczation.initalPart(needSyncTables.toArray(tableNames), new SynchronizedListener() {
                    @Override
                    public void syncSuccess() {
                        weakHandler.sendEmptyMessage(REFRESH_SYNC_SUCCESS);
                    }

                    @Override
                    public void syncFailure() {
                        weakHandler.sendEmptyMessage(REFRESH_SYNC_FAIL);
                    }
                });
            } else{
                HLog.i(TAG, "fake pull down refresh");
                if( Config.isDemo() ) 
                	weakHandler.sendEmptyMessageDelayed(REFRESH_SYNC_SUCCESS,1000);
                else 
                	weakHandler.sendEmptyMessageDelayed(REFRESH_SYNC_FAIL,1000);
            }
        }
    }

    private void onItemClicked(ChartItem item) {
        // While sorting, a card tap only closes the sort controls; otherwise item type 0 opens
        // LocationActivityEx, 1 the visit chart, and 2 or 3 the customer list with status
        // LOCATION_NEW or LOCATION_ALL and the sub type as level.
        if(mIsSortStatus){
            removeSortFloatLayerIfNeed();
        } else{
            int itemType = item.getItemType();
            switch(itemType){
                case 0:
                    Intent intent = new Intent(mActivity,
                            LocationActivityEx.class);
                    // Detail screens use the same request code, so coming back from them reloads
                    // local data into the existing cards unless they return the subscription
                    // screen's result code.
                    startActivityForResult(intent,INTENT_KEY_REQUESTCODE);
                    break;
                case 1:
                    Intent intent1 = new Intent(mActivity,VisitCollectChartActivity.class);
                    startActivityForResult(intent1,INTENT_KEY_REQUESTCODE);
                    break;
                case 2:
                case 3:
                    String level = item.getSubscriptionItem().getSubType();
                    Intent intent2 = new Intent(mActivity,CustomerActivity.class);
                    if(itemType==2){
                        intent2.putExtra("status", Constants.LOCATION_NEW);
                    } else{
                        intent2.putExtra("status", Constants.LOCATION_ALL);
                    }
                    intent2.putExtra("level", level);
                    startActivityForResult(intent2,INTENT_KEY_REQUESTCODE);
                    break;
            }
        }
    }

    /** 对卡片的操作*/
    private void clickCards(View v){
        // The button's tag holds its card view, whose tag holds the card position; that position
        // indexes both mChartItemList and the subscription list.
        View parentView = (View) v.getTag();
        int index = (Integer) parentView.getTag();
        switch (v.getId()) {
            case R.id.card_remove:
                // The item is removed from the subscription store and the card list at the same
                // index, e.g. removing 1 from [A,B,C] leaves [A,C] in both; the empty image
                // appears once the last card goes.
                mReportSubscription.deleteSubscriptedItem(index);
                removeSortFloatLayerIfNeed();
                mChartItemList.remove(index);
                refreshListView();
                if( !hasListViewItem() ) showNoReportDataImage();
                break;
            case R.id.card_move_up:
                // 点击向上箭头，当index大于等于1时可执行移动，否则不执行
                if(index>=1){
                    mReportSubscription.exchange(index-1, index);
                    mListView.swapListViewItemAnimation(index,index-1);
                }
                break;
            case R.id.card_move_down:
                // 点击向下箭头，当index小于ListView Item最大index时可执行移动，否则不执行
                if(index<mChartItemList.size()-1){
                    mReportSubscription.exchange(index, index+1);
                    mListView.swapListViewItemAnimation(index,index+1);
                }
                break;
        }
    }

    /** 移除操作界面 */
    private boolean removeSortFloatLayerIfNeed(){
        // Hides the controls on each card that shows them and leaves sort mode; the result is true
        // only if sort mode was on, and removeExistingCard returns it to the card.
        boolean flag = false;
        if(mIsSortStatus){
            Iterator<ChartItem> iterator = mChartItemList.iterator();
            while(iterator.hasNext()){
                ChartItem item = iterator.next();
                if(item.isCardVisble()){
                    item.setCardsGone();
                }
            }
            mIsSortStatus = false;
            flag = true;
        }
        return flag;
    }

    private void refreshListView(){
        // The adapter is null until the first loadListView, and then there is nothing to notify.
        if(mChartDataAdapter!=null){
            mChartDataAdapter.notifyDataSetChanged();
        }
    }

    /**设置下拉刷新时间*/
    private void setPullDownLastUpdateTime(){
        report_ptr.setRefreshTime();
    }

    /**
     * Created in onCreate on the main thread, so messages are handled there; the weak reference
     * lets the fragment be collected while worker threads still hold this handler, and messages
     * are dropped once it is gone or its view is destroyed.
     */
    static class WeakHandler extends Handler {
        private WeakReference<ReportFragment> wr;

        public WeakHandler(ReportFragment fragment) {
            wr = new WeakReference<ReportFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ReportFragment fragment = wr.get();
            if (fragment != null && !fragment.isDetached) {
                switch(msg.what){
                    // Full load: rebuild the cards and end the loading view; unless in demo mode
                    // or just back from the subscription screen, start a server sync whose result
                    // arrives in SyncResult.
                    case LOAD_DATA_FINISHED:
                        fragment.loadListView();//加载UI部分
                        fragment.hideLoadingView();//隐藏进度条
                        fragment.setPullDownLastUpdateTime();//设置更新时间
                        if(!Config.isDemo() && !fragment.isReturnFromReportSubscribe){
                            fragment.syncReport();
                        }
                        // One-shot flag: cleared so later full loads sync again.
                        if(fragment.isReturnFromReportSubscribe){
                            fragment.isReturnFromReportSubscribe = false;
                        }
                        break;
                    // A background sync finished: reload data on a worker, then
                    // BACKGROUND_LOAD_DATA_FINISHED rebinds cards without changing the loading or
                    // pull state.
                    case BACKGROUND_SYNC_SUCCESS:
                        fragment.refreshListView(BACKGROUND_LOAD_DATA_FINISHED);
                        break;
                    case BACKGROUND_LOAD_DATA_FINISHED:
                        fragment.refreshChartItemListData();
                        fragment.setPullDownLastUpdateTime();
                        break;
                    // Reload local data; REFRESH_LOAD_DATA_FINISHED then rebinds the cards and
                    // ends the refresh.
                    case REFRESH_SYNC_SUCCESS:
                        //刷新下载成功
                        fragment.refreshListView(REFRESH_LOAD_DATA_FINISHED);
                        break;
                    // Shows the retry tip and stops the pull spinner, so a failed pull refresh
                    // does not keep spinning.
                    case REFRESH_SYNC_FAIL:
                        //刷新下载失败
                        fragment.failLoadShowView();
                        fragment.report_ptr.refreshComplete();
                        break;
                    // Ends both the pull spinner and the loading view, so this one code closes a
                    // pull refresh as well as a syncReport run.
                    case REFRESH_LOAD_DATA_FINISHED:
                        // 刷新本地数据
                        fragment.refreshChartItemListData();//重新装入列表项
                        fragment.report_ptr.refreshComplete();//刷新完毕
                        fragment.setPullDownLastUpdateTime();//设置更新时间
                        fragment.hideLoadingView();//隐藏进度条
                        break;
                }
            }
        }
    }

    @Override
    public boolean removeExistingCard() {
        // Called from a card; the returned flag says whether sort controls were open and have been
        // closed.
        return removeSortFloatLayerIfNeed();
    }

    @Override
    public void itemBottomOnClick(ChartItem item) {
        onItemClicked(item);
    }

    @Override
    public void onAnimationFinished(View v) {
        // The animated view's tag is its card position, which scrollToMiddle uses after a swap.
        int index = (Integer) v.getTag();
        // 移动到中间
        mListView.scrollToMiddle(index);
    }

    @Override
    public void onCardClick(View v) {
        clickCards(v);
    }

    @Override
    public void addExistingCard(ChartItem item) {
        // A card showing its sort controls puts the fragment in sort mode, which changes how taps
        // on cards and empty space act until removeSortFloatLayerIfNeed clears it.
        mIsSortStatus = true;
    }

    /**同步报表*/
    private void syncReport(){
        // Shows loading on the calling thread, then on a worker cancels any running report sync
        // before starting a new one keyed HANDLER_REPORT, so only the newest request stays active.
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if( initalSyncReport != null && !initalSyncReport.isCancelled() ) initalSyncReport.cancel(true);
                initalSyncReport = syncTool.initalSyncReport(HANDLER_REPORT);
            }
        }).start();
    }

	@Override
	public void SyncResult(boolean IsSuccess, String HandleKey) {
		// A successful report sync reloads local data, ending in REFRESH_LOAD_DATA_FINISHED; a
		// failure, or a result for any other key, posts REFRESH_SYNC_FAIL and shows the retry tip.
		if( HandleKey.equals(HANDLER_REPORT) && IsSuccess) {
			refreshListView(REFRESH_LOAD_DATA_FINISHED);
		} else {
			weakHandler.sendEmptyMessage(REFRESH_SYNC_FAIL);
		}
	}
    
	@Override
	public void cancelSyncResult(String HandleKey) {
		// A cancelled report sync only hides the loading view, and it changes views directly
		// rather than going through the handler.
		if( HandleKey.equals(HANDLER_REPORT) ) hideLoadingView();
	}

    /**
     * 在后台加载报表数据，完成后发送消息
     * @param refreshType 加载完成后发送的消息类型
     * @see #refreshListView()
     */
    private void refreshListView(final int refreshType){
        // Each call starts its own thread; loadAllData runs off the main thread and the message
        // code decides what the handler does next, so loaded data reaches the views only through
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                mFirstPageReportData.loadAllData();
                weakHandler.sendEmptyMessage(refreshType);
            }
        }).start();
    }

    /**
     * 报表数据同步成功广播接收器
     * @see ReportFragment#refreshListView()
     */
    private class ReportDataSyncedReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.talnodex.report.DATA_SYNC_FINISHED")){
                HLog.i(TAG,"receive report data sync success");
                // Posts BACKGROUND_SYNC_SUCCESS instead of changing views, so the reload runs on a
                // worker and the view update runs in the handler.
                Message msg = weakHandler.obtainMessage();
                msg.what = BACKGROUND_SYNC_SUCCESS;
                weakHandler.sendMessage(msg);
            }
        }
    }

}
