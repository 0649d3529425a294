/*
 * Lists orders, either one customer's or all of them, in a pull-to-refresh list with a state
 * filter, and opens an order's details on tap. initData uses orderLoader, which initView creates,
 * so initView has to run first. Stored orders are shown at once, then a background sync runs.
 * OrderLoader and DetailViewHandler both post their results to the one shared handler, whose cases
 * replace data, rebind the adapter or show dialogs. Order states for the filter are refreshed on
 * each load.
 */
package com.talnodex.userdefined.order;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.convertible.CustomerCodeDynamicActivity;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.detail.DetailHandlerWithXml;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ModuleParser;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * 订单管理
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OrderManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, PtrFrameLayout.OnPtrRefreshListener{

	private static final String TAG = "OrderManagerActivity";
	private TextView tips;
	/**
	 * Rows on screen. Local reads, sync results and the state filter each replace it outright, and
	 * each GET_ORDER_SUCCESS hands it to the adapter again.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private OrderAdapter orderAdapter;
	/**
	 * Choices for the filter dialog, filled by orderLoader.getOrderStates() in getDataByDB and in
	 * each background load.
	 */
	private String[] states = null;
	
	private LinearLayout detail_dialog_ll;
	private ListView listview;
	private PtrClassicDefaultFrameLayout ptr_listview;
	
	private static final int GET_ORDER_SUCCESS = 0x3E9;
	private OrderLoader orderLoader;
	private TextView leftText;
	private TextView midText;
	private TextView rightText;
	private RelativeLayout layout;
	private TextView spinner;
	private DetailViewHandler dHandler;

	/**
	 * Every message first closes the progress dialog and stops the pull-refresh header, so the
	 * spinner ends whatever the outcome.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			ptr_listview.stopRefresh();
			switch(msg.what){
			case GET_ORDER_SUCCESS:
				dissmissProgress();
				// The adapter is re-attached and given the current list each time, because data
				// may have been replaced by a new object since the last bind.
				listview.setAdapter(orderAdapter);
				orderAdapter.setData(data);
				orderAdapter.notifyDataSetChanged();
				// An empty list shows the tips view in place of rows.
				if(data.size() == 0){
					tips.setVisibility(View.VISIBLE);
				}else{
					tips.setVisibility(View.GONE);
				}
				//将spinner恢复默认选项
				spinner.setText("全部数据");
				break;
			case DetailViewHandler.DETAIL_GET_SUCCESS:
				disProgress();
				showDetails("订单详情",(String) msg.obj);
				break;
			case DetailViewHandler.DETAIL_GET_FAILD:
				disProgress();
				showDetails("订单详情","内容获取失败...");
				break;
			case OrderLoader.SYNC_DATA_TIMEOUT:
				disProgress();
				createAlertDialog("提示", "网络信号差，请稍后再试","确定");
				break;
			case OrderLoader.SYNC_DATA_ERROR:
				disProgress();
				createAlertDialog("提示", "连接服务器超时，请重试","确定");
				break;
			case OrderLoader.SYNC_DATA_NONET:
				disProgress();
				createAlertDialog("提示", "网络未连接，请检查网络设置后重试","确定");
				break;
			case OrderLoader.SYNC_DATA_SUCCESS:
				// The loader passes the new rows as msg.obj. Binding is re-posted as
				// GET_ORDER_SUCCESS, so every refresh goes through that one case.
				data = (ArrayList<HashMap<String, Object>>) msg.obj;
				handler.sendEmptyMessage(GET_ORDER_SUCCESS);
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HLog.d(TAG, "onCreate begin");		
		super.createProgress("请稍候…", "正在获取订单数据…");
		createIng();
		HLog.d(TAG, "onCreate end");
	}

	private String customerCode = null;
	@Override
	public void initData() {
		// Null when the activity is opened without the extra. All orders are then shown, and
		// finishHandler returns no result.
		customerCode = getIntent().getStringExtra("customerCode");
		data = new ArrayList<HashMap<String,Object>>();
		orderAdapter = new OrderAdapter(context, data);
		orderLoader.setCustomerCode(customerCode);
		// Stored orders fill the list right away. A network sync follows only outside demo mode.
		getDataByDB();
		if(!Config.isDemo()) {
			getDataWithoutDialog();
		}
		
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// The progress dialog is closed before the activity is torn down.
    	dissmissProgress();
        super.onDestroy();
    }
    
    private void getDataByDB() {
		// The empty filter means all orders, the same value the state picker uses for "全部数据".
		data = orderLoader.getOrderData("");
		states = orderLoader.getOrderStates();
		handler.sendEmptyMessage(GET_ORDER_SUCCESS);
	}

	/**
	 * Shows a progress dialog, then loads states and syncs on a worker thread. It does nothing in
	 * demo mode.
	 */
	public void getData(){
    	if(!Config.isDemo()) {
    	    HLog.d(TAG, "getData");
    		super.createProgress("请稍候…", "正在获取订单数据…");
    		new Thread(){
    			public void run() {
    				states = orderLoader.getOrderStates();
    				// The return value is not read here. The loader was built with the handler,
    				// and the handler's SYNC_DATA_* cases take the outcome.
    				orderLoader.getOrderData();
    			}
    			
    		}.start();
    	}
	}
	
	/**
	 * Same load as getData, but without a dialog and without the demo check. It is used at
	 * start-up and on pull-refresh.
	 */
	private void getDataWithoutDialog() {
        HLog.d(TAG, "getData");
        new Thread(){
            public void run() {
                states = orderLoader.getOrderStates();
                orderLoader.getOrderData();
            }
            
        }.start();
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back goes through finishHandler, so a customer caller still gets the row count. Other
		// keys keep their default handling.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			finishHandler();
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	private void finishHandler() {
		// Only when opened for a customer is result code 0x20 set, with the adapter's row count.
		// For example, 3 rows on screen under the current filter give count 3.
		if(customerCode != null){
			Intent intent = new Intent();
			intent.putExtra("count", orderAdapter.getCount());
			setResult(0x20, intent);
		}
		finish();
	}

	@Override
	public void initView() {
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishHandler();
            }

        });
		leftText.setText("返回");
		
		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("订单");
		rightText = (TextView) findViewById(R.id.top_right_text);
		// The "下订单" button appears only when module "30"/"41" exists. skip2AddOrder passes the
		// same ids.
		if (ModuleParser.getModuleById("30", "41") == null) {
			rightText.setVisibility(View.GONE);
		} else {
			rightText.setText("下订单");
			rightText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					skip2AddOrder();
				}
			});
			rightText.setVisibility(View.VISIBLE);
		}
		
		
		layout = (RelativeLayout) findViewById(R.id.order_layout);
		spinner = (TextView) findViewById(R.id.ts_spinner);
		spinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker lists the states with item 0 preselected.
				AlertDialogWidget.getInstance(OrderManagerActivity.this).showSingleAlert("请选择", 0, Arrays.asList(states), new AlertDialogWidget.OnSelectListener() {
					
					@Override
					public void onSelect(int position) {
						if(states!=null){
							spinner.setText(states[position]);
							// "全部数据" is mapped to the empty filter. An empty result clears the
							// rows on screen.
							if(states[position].equals("全部数据")){
								data = orderLoader.getOrderData("");
							}else{
								data = orderLoader.getOrderData(states[position]);
							}
							
							// A null result leaves the previous rows on screen.
							if(data!=null){
								orderAdapter.setData(data);
								orderAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		});
		spinner.requestFocus();
		ptr_listview = (PtrClassicDefaultFrameLayout) findViewById(R.id.order_ptr);
		listview = (ListView) findViewById(R.id.order_listview);
		
		ptr_listview.setOnRefreshListener(this);
		// The pull header shows the time of the last refresh, formatted from the current epoch
		// milliseconds.
		ptr_listview.setRefreshTime(DeviceTools.format(new Date().getTime()+"", "yyyy-MM-dd HH:mm:ss"));
		tips = (TextView) findViewById(R.id.order_tips);
		// The loader and the detail handler share the handler, so all their replies land in
		// handleMessage.
		orderLoader = new OrderLoader(context,this, handler);
		listview.setOnItemClickListener(this);
		dHandler = new DetailViewHandler(this, handler);
		
		// Demo mode turns off pull-refresh, in line with initData and getData skipping network
		// loads there.
		if(Config.isDemo()) {
			ptr_listview.setPullRefreshEnable(false);
		}
	}

	private void skip2AddOrder() {
		// 这里生成需要跳转的类
		Intent intent = new Intent();
		// A non-empty customer code opens the customer-specific form, carrying the code. Null or
		// empty opens the generic form.
		if(customerCode != null && !customerCode.isEmpty()){
			intent.setClass(OrderManagerActivity.this, CustomerCodeDynamicActivity.class);
			intent.putExtra("customerCode", customerCode);
		}else{
			intent.setClass(OrderManagerActivity.this, DynamicIncreasedActivity.class);
		}
		intent.putExtra("moduleid", "41");
		intent.putExtra("modulesid", "30");
		intent.putExtra(
				"titleName",
				"新增订单");
		intent.putExtra(
				"btnName",
				"完成");
		startActivityForResult(intent, 0x300091);
	}
	
	/* (non-Javadoc)
	 * @see com.talnodex.userdefined.BaseActivity#getLayout()
	 */
	@Override
	public int getLayout() {
		return R.layout.order_layout;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!Config.isDemo()) {
			// The bounds check guards against a tapped position beyond data, since data may have
			// been replaced since the list was drawn.
			if (data != null && data.size() != 0 && position < data.size() && position >= 0) {
				HashMap<String, Object> mapByCode = data.get(position);
				HLog.i("OrderManagerActivity", "code:" + (String) mapByCode.get("orderNum"));
				createProgressForOnece("请稍等", "正在加载数据...");
				// The request is keyed by orderNum. The reply comes back to the handler as
				// DETAIL_GET_SUCCESS with the text, or as DETAIL_GET_FAILD.
				dHandler.sendRequest("orderDetail", (String) mapByCode.get("orderNum"));
			}

		}
	}
	
	public void createProgressForOnece(String title, String message){

		Activity parent = getParent();
		if(parent != null){
			parent = getParent();
		}
		// Progress for a detail request. disProgress closes it when the reply arrives.
		AlertDialogWidget.getInstance(this).createProgressDialog(title, message);
	}

	public void disProgress(){
		AlertDialogWidget.getInstance(this).dismissProgressDialog();
	}
	private void showDetails(String title, String msg) {
		// On failure the plain notice text goes through the same parser. If it yields no rows,
		// showNotice shows its retry text.
		DetailHandlerWithXml detailXml = new DetailHandlerWithXml(handler, this);
		ArrayList<HashMap<String, String>> itemList = detailXml.getItemList(msg);
		ArrayList<HashMap<String, String>> showDetail = detailXml.getShowDetail(itemList);
		showNotice(title, showDetail);
	}

	private void showNotice(String noticeTile, ArrayList<HashMap<String, String>> list) {
		String msg = "";
		// One "lable : content" line is built per item. For example, two items give two lines,
		// each ending in a newline.
		if(list == null || list.size() == 0){
			msg = "当前没有获取到详情数据,请重试";
		}else{
			for (int i = 0; i < list.size(); i++) {
				msg += list.get(i).get("lable") + " : " + list.get(i).get("content") + "\n";
			}	
		}
		createAlertDialog(noticeTile, msg, "知道了");
	}
	

	public void createAlertDialog(String mtitle, String message, String positive){
		// The button callback is empty, so confirming triggers nothing further here.
		AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, positive, new AlertDialogWidget.PopupDialogClick() {
			
			@Override
			public void onDialogBottonButtonClick() {
				
			}
		});
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// After a 100 ms delay the header time is updated and a silent load starts. The handler
		// stops the refresh when a reply arrives.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	ptr_listview.setRefreshTime(DeviceTools.format(new Date().getTime()+"", "yyyy-MM-dd HH:mm:ss"));
            	getDataWithoutDialog();
            }
        }, 100);
	}
}
