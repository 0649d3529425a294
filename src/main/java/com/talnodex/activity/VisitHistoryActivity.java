/*
 * Shows the user's past visit records in a pull-to-refresh list. onCreate shows the guide and a
 * progress dialog, then initData creates a WorkHistoryHandler that posts its results to mHandler.
 * mHandler fills the adapter from a sync or database result, or shows an alert on timeout, error
 * or no network. Pulling the list down starts a new sync, and tapping a record with a nonzero id
 * opens its detail screen.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.convertible.DynamicDetailActivity;
import com.talnodex.dao.WorkHistory;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.WorkHistoryHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.List;

/**
 * 历史拜访记录页面
 * 
 */
public class VisitHistoryActivity extends BaseActivity implements
		View.OnClickListener, PtrFrameLayout.OnPtrRefreshListener {
	protected static final String TAG = "VisitHistoryActivity";
	private ImageView mImageViewBack;
	private ListView mXListViewVisitHistory;
	private PtrClassicDefaultFrameLayout mXListViewVisitHistory_ptr;
	private VisitHistoryAdapter mAdapter;
	private List<WorkHistory> list;
	private WorkHistoryHandler workHistoryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ShowGuideDialogUtils().ShowGuideDialog(this, "guide27", 27, 0);
		createProgress("请稍候…", "正在获取历史拜访记录");
		initData();
	}

	/**
	 * Both the progress dialog and the pull-to-refresh spinner are stopped on every message, so
	 * neither keeps spinning after a failure. On the error cases the list keeps its earlier
	 * contents.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			dissmissProgress();
			mXListViewVisitHistory_ptr.stopRefresh();
			switch (msg.what) {
			case WorkHistoryHandler.SYNC_DATA_SUCCESS:
				list = (List<WorkHistory>) msg.obj;
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
				break;
			case WorkHistoryHandler.SYNC_DATA_TIMEOUT:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_timeout_tips),
						"确定", null);
				break;
			case WorkHistoryHandler.SYNC_DATA_ERROR:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_error_tips), "确定",
						null);
				break;
			case WorkHistoryHandler.SYNC_DATA_NONET:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.network_unavailable),
						"确定", null);
				break;
			case WorkHistoryHandler.SYNC_DATA_DB:
				list = (List<WorkHistory>) msg.obj;
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initData() {
		// The handler is given mHandler, so every load and sync result comes back through it.
		workHistoryHandler = new WorkHistoryHandler(this, mHandler);
		workHistoryHandler.getFarmerAndAgencyData();
	}

	@Override
	public void initView() {
		mImageViewBack = (ImageView) findViewById(R.id.top_left_imgBtn);
		mImageViewBack.setOnClickListener(this);
		mXListViewVisitHistory_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.xListViewVisitHistory_ptr);
		mXListViewVisitHistory = (ListView) findViewById(R.id.xListViewVisitHistory);
		mXListViewVisitHistory_ptr.setOnRefreshListener(this);
		// The refresh label shows the current time as month, day, hour and minute.
		mXListViewVisitHistory_ptr.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		mXListViewVisitHistory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HLog.i(TAG, "item_click_position:" + position);
						// Rows with id 0 are not opened.
						if (list.get(position).getId() == 0L) {
							return;
						} else {
							Intent intent = new Intent(
									VisitHistoryActivity.this,
									DynamicDetailActivity.class);

							// The detail screen receives the record's code, its detail XML and its
							// type as "moduleId".
							intent.putExtra("code", list.get(position).getCode());
							intent.putExtra("xml", list.get(position).getDetailXml());
							intent.putExtra("moduleId", list.get(position).getType());
							startActivity(intent);
						}
					}
				});
		// The adapter gets its real rows later through setList in mHandler.
		mAdapter = new VisitHistoryAdapter(this, list);
		mXListViewVisitHistory.setAdapter(mAdapter);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_visit_history;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			finish();
			break;
		default:
			break;
		}
	}

	public void createAlertDialog(String title, String msg, String green_btn,
			String red_btn) {
		// The dialog's button only closes it. red_btn is not passed on.
		AlertDialogWidget.getInstance(this).createAlertDialog(title, msg,
				green_btn, new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}
				});
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The refresh time is updated before the sync starts. The spinner stops when mHandler
		// receives the result.
		mXListViewVisitHistory_ptr.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		workHistoryHandler.syncHistoryFarmerAndAgency();
	}
}
