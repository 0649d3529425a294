/*
 * Shows today's planned customer visits in a pull-to-refresh list and routes each visit through
 * location tagging, location check-in and the visiting screen. CustomerVisitHandler loads or syncs
 * the list and reports back through onHandlerListener, which posts everything to the main-thread
 * handler that fills the adapter or shows an error dialog. The field position holds the row last
 * acted on, so the result callbacks and skip2VisitIng always work on that row rather than one
 * passed in. Both visit screens report back through onActivityResult, which uploads the visit or
 * refreshes the list.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.TempCustomVisitAdapter;
import com.talnodex.adapter.TodayCustomVisitAdapter;
import com.talnodex.config.Config;
import com.talnodex.dao.PointInfo;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.CustomerVisitHandler;
import com.talnodex.server.VisitInfoHistoryHandler;
import com.talnodex.server.VisitingHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;

public class TodayCustomVisitActivity extends BaseActivity implements View.OnClickListener,
		BaseHandler.IHandlerListener, TempCustomVisitAdapter.IClickListener, AdapterView.OnItemClickListener,
		PtrFrameLayout.OnPtrRefreshListener {

	public static final String TAG = "TempCustomerVisitActivity";
	private TodayCustomVisitAdapter mTodayCusVisitAdapter;
	private TextView leftText;
	private TextView midText;
	private TextView rightText;
	private ListView mXListView;
	private PtrClassicDefaultFrameLayout mXListView_ptr;
	private VisitingHandler mVisitingHandler;
	private ImageView mEmptyImg;
	private CustomerVisitHandler mCusVisitHandler;
	private int position = 0;

	/**
	 * Shows a one-button dialog whose click callback does nothing, so the dialog only informs.
	 */
	public void createAlertDialog(String mtitle, String message, String positive) {
		AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message,
				positive, new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {
					}
				});
	}

	/**
	 * Every load, sync, visit and error outcome is funnelled through this handler so adapter and
	 * view changes run on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The refresh indicator and progress dialog are closed first for every message, errors
			// included, so neither stays on screen.
			mXListView_ptr.stopRefresh();
			dissmissProgress();
			switch (msg.what) {
			case CustomerVisitHandler.GET_TODAY_CUSTOMER_VISIT:
			case CustomerVisitHandler.SYNC_DATA_SUCCESS:
				@SuppressWarnings("unchecked")
				ArrayList<VisitCustomer> list = (ArrayList<VisitCustomer>) msg.obj;
				if (list != null && list.size() > 0) {
					mEmptyImg.setVisibility(View.GONE);
					mTodayCusVisitAdapter.setList(list);
					mXListView.setAdapter(mTodayCusVisitAdapter);
					mTodayCusVisitAdapter.notifyDataSetChanged();
				} else {
					mTodayCusVisitAdapter.setList(list);
					mXListView.setAdapter(mTodayCusVisitAdapter);
					mEmptyImg.setVisibility(View.VISIBLE);
				}
				break;
			// Sent by onActivityResult after a location check-in and carrying the chosen point,
			// which makes skip2VisitIng take its non-null branch.
			case CustomerVisitHandler.VISIT_CUSTOMER_SUCCESS:
				PointInfo info = (PointInfo) msg.obj;
				skip2VisitIng(info);
				break;
			case CustomerVisitHandler.SYNC_DATA_TIMEOUT:
				createAlertDialog("提示", "网络信号差，请稍后再试", "确定");
				break;
			case CustomerVisitHandler.SYNC_DATA_ERROR:
				createAlertDialog("提示", "连接服务器超时，请重试", "确定");
				break;
			case CustomerVisitHandler.SYNC_DATA_NONET:
				createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void initData() {
		// mXListView_ptr must already be bound by initView before this runs, or setRefreshTime
		// below fails.
		mTodayCusVisitAdapter = new TodayCustomVisitAdapter(context);
		mTodayCusVisitAdapter.setmIClickListener(this);
		mCusVisitHandler = new CustomerVisitHandler(context);
		mCusVisitHandler.setmHandlerListener(this);
		mVisitingHandler = new VisitingHandler(context);

		// 更新时间
		mXListView_ptr.setRefreshTime(DeviceTools.getDate(new Date().getTime(),
				"yyyy-MM-dd HH:mm:ss"));
		// Fills the list on open; the result comes back through onHandlerListener.
		mCusVisitHandler.getTodayVisitItem();
	}

	@Override
	public void initView() {
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setOnClickListener(this);
		leftText.setText("工作");
		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("客户拜访");
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setText("临时拜访");
		rightText.setOnClickListener(this);
		mXListView_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.listview_ptr);
		mXListView = (ListView) findViewById(R.id.listview);
		mEmptyImg = (ImageView) findViewById(R.id.todayvisit_tips);
		mXListView.setOnItemClickListener(this);
		// In demo mode pull-to-refresh is turned off and no refresh listener is set, so
		// onRefreshBegin never runs.
		if (Config.isDemo()) {
			mXListView_ptr.setPullRefreshEnable(false);
		} else {
			mXListView_ptr.setOnRefreshListener(this);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_todayvisit_layout;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_text:
			finish();
			break;
		case R.id.top_right_text:
			skip2TempCustomerVisit();
			break;
		default:
			break;
		}
	}

	@Override
	public <T> void onHandlerListener(T t) {
		// A Message is forwarded unchanged; any other payload, such as a plain list, is wrapped as
		// GET_TODAY_CUSTOMER_VISIT so the handler treats it as list data.
		if (t instanceof Message) {
			handler.sendMessage((Message) t);
		} else {
			Message msg = new Message();
			msg.obj = t;
			msg.what = CustomerVisitHandler.GET_TODAY_CUSTOMER_VISIT;
			handler.sendMessage(msg);
		}
	}

	private void skip2TempCustomerVisit() {
		Intent intent = new Intent();
		intent.setClass(this, TempCustomerVisitActivity.class);
		startActivityForResult(intent, TempCustomerVisitActivity.TEMPVISIT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Return from the location screen: when it was opened with customerLoc true, the
		// customer's label, place text and "longitude,latitude" coordinate are saved and uploaded
		// first. The visit is then uploaded and the point goes on to the visiting screen.
		if (LOCATION_REQUEST_CODE == requestCode
				&& data != null) {
			PointInfo pointInfo = data.getParcelableExtra("pointInfo");
			VisitCustomer visitCustomer = mCusVisitHandler
					.queryVisitCustomerByCode(data.getStringExtra("customerCode"));
			boolean isLabel = data.getBooleanExtra("customerLoc", false);
			if (isLabel) {
				// Marking the customer as labelled ("1") makes later onVisitClick calls skip the
				// SelectUsedActivity step.
				visitCustomer.getCustomer().setIsLabel("1");
				visitCustomer.getCustomer().setLocDesc(
						pointInfo.getPoiName() + "(" + pointInfo.getAddress()
								+ ")");
				visitCustomer.getCustomer().setCoordinate(
						(pointInfo.getLongitude() + "," + pointInfo
								.getLatitude()));
				VisitInfoHistoryHandler mVisitInfoHistoryHandler = new VisitInfoHistoryHandler(
						context);
				mVisitInfoHistoryHandler
						.uploadCustomerCoordinate(visitCustomer);
			}
			// A visit confirmed here counts as a planned visit, so the flag is reset to "0" even
			// though skip2VisitIng set it to "1".
			visitCustomer.setTempVisitFalg("0");
			mCusVisitHandler.uploadVisit(pointInfo, visitCustomer, null);

			Message msg = new Message();
			msg.what = CustomerVisitHandler.VISIT_CUSTOMER_SUCCESS;
			msg.obj = pointInfo;
			handler.sendMessage(msg);
		} else if (requestCode == 23
				&& data != null) {
			boolean isLabel = data.getBooleanExtra("loc", false);
			if (isLabel) {
				Intent intent = new Intent();
				intent.putExtra("customerLoc", true);
				intent.putExtra("titleName", "客户拜访");
				intent.putExtra(
						"customerCode",
						mTodayCusVisitAdapter.getItem(position).getCustomer()
								.getCode());
				skip2Location(this, intent);
			}
		} else {
			// Any other request that returns data, such as the visiting or detail screens, reloads
			// today's list and rechecks whether the day's plan is complete.
			HLog.i(TAG, "to refresh list");
			if (data != null) {
				mCusVisitHandler.getTodayVisitItem();
				mCusVisitHandler.checkCompleteTodayVisitPlan();
			}
		}
	}

	@Override
	public void onVisitClick(int position) {
		HLog.d(TAG, "onVisitClick position = " + position);
		// Saved because the result handlers and skip2VisitIng later read the row from this field,
		// not from an argument.
		this.position = position;
		// An empty or "0" label means the customer has no stored location yet, so one is chosen
		// first. Labelled customers with status "1" go straight to visiting and all others to the
		// location check-in.
		if (TextUtils.isEmpty(mTodayCusVisitAdapter.getItem(position)
				.getCustomer().getIsLabel())
				|| ("0").equals(mTodayCusVisitAdapter.getItem(position)
						.getCustomer().getIsLabel())) {
			Intent intent = new Intent();
			intent.setClass(this, SelectUsedActivity.class);
			startActivityForResult(intent, 23);
		} else {
			if (mTodayCusVisitAdapter.getItem(position).getCustomer()
					.getVisitStatus().equals("1")) {
				skip2VisitIng(null);
			} else {
				Intent locIntent = new Intent();
				locIntent.putExtra("titleName", "客户拜访");
				locIntent
						.putExtra("customerCode",
								mTodayCusVisitAdapter.getItem(position)
										.getCustomer().getCode());
				skip2Location(this, locIntent);
			}
		}
	}

	@Override
	public void onInfoClick(int position) {
		VisitCustomer visitCustomer = mTodayCusVisitAdapter.getItem(position);
		visitCustomer.setTempVisitFalg("0");
		skip2CustomerInfo(visitCustomer);
	}

	private void skip2CustomerInfo(VisitCustomer visitCustomer) {
		Intent intent = new Intent();
		intent.setClass(this, CustomerDetailActivity.class);
		intent.putExtra("code", visitCustomer.getCustomer().getCode());
		startActivityForResult(intent, CustomerDetailActivity.INTENT_KEY_REQUEST_CODE_INFO);
	}

	/**
	 * With a null point (already checked in), the visiting screen opens only when visit modules
	 * exist, otherwise the location screen. With a point from check-in, the visiting screen opens
	 * only when modules exist, otherwise nothing happens.
	 */
	private void skip2VisitIng(PointInfo info) {
		if (info == null) {
			if (mVisitingHandler.getVisitModule() == null
					|| mVisitingHandler.getVisitModule().size() == 0) {
				Intent intent = new Intent();
				intent.putExtra("titleName", "客户拜访");
				VisitCustomer visitCustomer = mTodayCusVisitAdapter.getItem(
						position);
				visitCustomer.setTempVisitFalg("1");
				intent.putExtra("customerCode", visitCustomer.getCustomer()
						.getCode());
				skip2Location(this, intent);
			} else {
				VisitCustomer visitCustomer = mTodayCusVisitAdapter.getItem(
						position);
				visitCustomer.setTempVisitFalg("1");
				Intent intent = new Intent();
				intent.putExtra("code", visitCustomer.getCustomer().getCode());
				intent
						.setClass(this, CustomerVisitIngActivity.class);
				startActivityForResult(intent, CustomerVisitIngActivity.INTENT_KEY_REQUEST_CODE_VISITING);
			}
		} else {
			if (mVisitingHandler.getVisitModule() != null
					&& mVisitingHandler.getVisitModule().size() > 0) {
				VisitCustomer visitCustomer = mTodayCusVisitAdapter.getItem(
						position);
				visitCustomer.setTempVisitFalg("1");
				Intent intent = new Intent();
				intent.putExtra("code", visitCustomer.getCustomer().getCode());
				intent.putExtra("pointInfo", info);
				intent
						.setClass(this, CustomerVisitIngActivity.class);
				startActivityForResult(intent, CustomerVisitIngActivity.INTENT_KEY_REQUEST_CODE_VISITING);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		System.out.println("arg2 ======= " + arg2);
		// The adapter's expand index is -1 when no row is open. Example: with row 2 open, tapping
		// row 2 closes it and resets to -1. Tapping row 5 opens row 5 and invalidates the list so
		// the rows are rebuilt from the new index.
		if (mTodayCusVisitAdapter.getExpandIndex() == -1) {
			view.findViewById(R.id.visit_layout).setVisibility(View.VISIBLE);
			mTodayCusVisitAdapter.setExpandIndex(arg2);
		} else if (arg2 == mTodayCusVisitAdapter.getExpandIndex()) {
			view.findViewById(R.id.visit_layout).setVisibility(View.GONE);
			mTodayCusVisitAdapter.setExpandIndex(-1);
		} else {
			view.findViewById(R.id.visit_layout).setVisibility(View.VISIBLE);
			mTodayCusVisitAdapter.setExpandIndex(arg2);
			mTodayCusVisitAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// 更新时间
		mXListView_ptr.setRefreshTime(DeviceTools.getDate(new Date().getTime(),
				"yyyy-MM-dd HH:mm:ss"));
		mCusVisitHandler.syncVisitPlan();
	}
}
