/*
 * Lists past visit records for one customer, whose code and title name come from the launching
 * intent. onCreate shows a progress dialog, and initData asks WorkHistoryHandler for the records;
 * pulling the list down asks it to sync them instead. Both replies reach mHandler, which ends the
 * loading indicators and then either fills the adapter or shows an alert. Tapping a row opens its
 * details from the same listData that the adapter shows.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.HistoryAdapter;
import com.talnodex.convertible.DynamicDetailActivity;
import com.talnodex.dao.WorkHistory;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.WorkHistoryHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.List;

/**
 * 
 *         历史拜访记录
 */
public class HistoryListActivity extends BaseActivity implements PtrFrameLayout.OnPtrRefreshListener {
	private static final String TAG = "HistoryListActivity";
	private ListView mXlistview;
	private HistoryAdapter mHistoryAdapter;
	private List<WorkHistory> listData;
	
	private PtrClassicDefaultFrameLayout xListView_ptr;
	
	private String customerCode;
	private WorkHistoryHandler mWorkHistoryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createProgress("请稍候…", "正在获取历史拜访记录");
		initData();
	}

	@Override
	public void initData() {
		// A new handler is created on each initData call, with mHandler receiving its replies.
		// customerCode must already have been read by initView, since it is passed here.
		mWorkHistoryHandler = new WorkHistoryHandler(context, mHandler);
		mWorkHistoryHandler.getHistoryByCode(customerCode);
	}

	/**
	 * The progress dialog and the pull refresh are both stopped first, so a reply with any code
	 * ends whichever loading indicator was active.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dissmissProgress();
			xListView_ptr.stopRefresh();
			switch (msg.what) {
			// Network and stored results are handled alike: listData and the adapter list are both
			// replaced by msg.obj.
			case WorkHistoryHandler.SYNC_DATA_SUCCESS:
				listData = (List<WorkHistory>) msg.obj;
				mHistoryAdapter.setList(listData);
				mHistoryAdapter.notifyDataSetChanged();
				break;
			case WorkHistoryHandler.SYNC_DATA_DB:
				listData = (List<WorkHistory>) msg.obj;
				mHistoryAdapter.setList(listData);
				mHistoryAdapter.notifyDataSetChanged();
				break;
			// A failure leaves the current list as it is and only shows an alert.
			case WorkHistoryHandler.SYNC_DATA_ERROR:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_error_tips),
						"确定", null);

				break;
			case WorkHistoryHandler.SYNC_DATA_TIMEOUT:
				createAlertDialog(
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_timeout_tips),
						"确定", null);
				break;
			case WorkHistoryHandler.SYNC_DATA_NONET:
				createAlertDialog(
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.network_unavailable),
						"确定", null);
				break;
			}
		}
	};

	@Override
	public void initView() {
		// customerCode is read here and later passed to each WorkHistoryHandler request.
		customerCode = getIntent().getStringExtra("code");
		leftImgBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBack();
			}
		});
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText(getIntent().getStringExtra("name"));
		topRightBtn = (Button) findViewById(R.id.top_right_btn);
		topRightBtn.setVisibility(View.GONE);
		topRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mHistoryAdapter = new HistoryAdapter(context);
		xListView_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.xListView_ptr);
		mXlistview = (ListView) findViewById(R.id.xListView);
		mXlistview.setAdapter(mHistoryAdapter);
		
		xListView_ptr.setOnRefreshListener(this);
		xListView_ptr.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		
		mXlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				HLog.i(TAG, "item_click_position:" + position);
				Intent intent = new Intent(HistoryListActivity.this,
						DynamicDetailActivity.class);
				// Positions index listData, which is the list last given to the adapter, so each
				// row opens its own record.
				intent.putExtra("code", listData.get(position).getCode());
				intent.putExtra("xml", listData.get(position).getDetailXml());
				intent.putExtra("moduleId", listData.get(position).getType());
				intent.putExtra("titleName", "详情");
				startActivity(intent);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_history;
	}

	/**
	 * Only title, content and positiveText reach the dialog, and its button callback is empty.
	 */
	public void createAlertDialog(String title, String content,
			String positiveText, String negativeText)
	{
		AlertDialogWidget.getInstance(this).createAlertDialog(title, content, positiveText, new AlertDialogWidget.PopupDialogClick() {
			@Override
			public void onDialogBottonButtonClick() {
				
			}
		});
	}

	/**
	 * A pull stamps the current time as the refresh time and starts a sync for the same customer;
	 * its reply stops the pull animation in mHandler.
	 */
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		xListView_ptr.setRefreshTime(DeviceTools.format(String
				.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		mWorkHistoryHandler.syncHistoryByCustomerCode(customerCode);
		
	}

}
