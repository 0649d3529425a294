/*
 * Shows a customer's stored details and map label, and lets the user label an unlabeled customer.
 * initData reads the VisitCustomer argument, styles the address row by its label flag and asks
 * VisitInfoHistoryHandler to sync base info; results return through onHandlerListener into the UI
 * handler. Picking a location is a two-step activity chain (request 23, then 102). Its PointInfo
 * goes to the same handler, which updates the row, writes label, description and coordinate into
 * the customer and uploads them.
 */
package com.talnodex.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.InitiativeLocationActivity;
import com.talnodex.activity.SelectUsedActivity;
import com.talnodex.dao.PointInfo;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.VisitInfoHistoryHandler;
import com.talnodex.util.CardDetailView;

@SuppressLint("ResourceAsColor")
public class CustomerDataFragment extends BaseFragment implements BaseHandler.IHandlerListener {
	/**
	 * 拜访资料对象
	 */
	private VisitCustomer mVisitCustomer;
	/**
	 * context
	 */
	private Context mContext;

	/**
	 * 内容
	 */
	private LinearLayout mInfoLayout;
	/**
	 * xml外面的背景
	 */
	private ImageView mBaseImage;
	/**
	 * 是否打标
	 */
	private boolean isLable = false;

	/**
	 * True only after a location result for request 102 has reached this fragment instance.
	 */
	public boolean isLable() {
		return isLable;
	}

	/**
	 * 坐标布局
	 */
	private LinearLayout mAddressLayout;
	/**
	 * 坐标
	 */
	private TextView mLocText;
	/**
	 * 分割线
	 */
	private View mLine;
	/**
	 * 拜访历史
	 */
	private VisitInfoHistoryHandler mVisitInfoHistoryHandler;

	/**
	 * 业务handler
	 */
	private Handler handler = new Handler() {
		@Override
		@TargetApi(16)
		@SuppressWarnings("deprecation")
		public void dispatchMessage(android.os.Message msg) {
			// Runs on the looper of the thread that created this fragment. Both handler callbacks
			// and the local location result are applied to views here.
			switch (msg.what) {
			/**
			 * 上传坐标关联信息
			 */
			case VisitInfoHistoryHandler.CUSTOMER_LOC_SUCCCESS:
				PointInfo pointInfo = (PointInfo) msg.obj;
				dealWithCustomerLoc(pointInfo);
				break;

			/**
			 * 查询客户资料成功
			 */
			case VisitInfoHistoryHandler.SYNC_CUSTOME_INFO:
				String info = (String) msg.obj;
				mBaseImage.setVisibility(View.GONE);
				if (info != null && !TextUtils.isEmpty(info)) {
					View view = CardDetailView.drawXmlDetailView(mContext, mActivity, info);
					// Keeps the layout's first two children and drops any earlier detail view, so
					// repeated syncs replace the card instead of stacking it. For example, with 3
					// children, 1 view is removed from index 2.
					if (mInfoLayout.getChildCount() > 2) {
						mInfoLayout.removeViews(2, mInfoLayout.getChildCount() - 2);
					}
					if (view != null) {
						mLine.setVisibility(View.VISIBLE);
						view.findViewById(R.id.detail_parent).setBackgroundDrawable(null);
						mInfoLayout.addView(view);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 改变显示状态
	 * */
	public void dealWithCustomerLoc(PointInfo pointInfo) {
		mLocText.getPaint().setUnderlineText(false);
		mLocText.setText(pointInfo.getPoiName() + "(" + pointInfo.getAddress() + ")");
		mLocText.setTextColor(getResources().getColor(R.color.tabbar_text_select));
		mLocText.setCompoundDrawables(null, null, null, null);
		// Disabling the row stops its click listener from opening the location picker again.
		mAddressLayout.setEnabled(false);
		mVisitCustomer.getCustomer().setIsLabel("1");
		mVisitCustomer.getCustomer().setLocDesc(pointInfo.getPoiName() + "(" + pointInfo.getAddress() + ")");
		// Stored longitude first, e.g. longitude 120.1 and latitude 30.2 give "120.1,30.2".
		mVisitCustomer.getCustomer().setCoordinate(pointInfo.getLongitude() + "," + pointInfo.getLatitude());

		mVisitInfoHistoryHandler.uploadCustomerCoordinate(mVisitCustomer);
	}

	/**
	 * 打坐标返回码
	 */
	public static final int INTENT_REQUEST_LOCATION = 23;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_detail_info, null);
		initView(view);
		return view;
	}

	/**
	 * 初始化view
	 * **/
	private void initView(View view) {
		mInfoLayout = (LinearLayout) view.findViewById(R.id.ll_info_layout);
		mBaseImage = (ImageView) view.findViewById(R.id.iv_base_null);
		mAddressLayout = (LinearLayout) view.findViewById(R.id.ll_loc_address);
		mLocText = (TextView) view.findViewById(R.id.tv_address);
		mLine = view.findViewById(R.id.view_line);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 初始化数据
	 * **/
	private void initData() {
		// Requires a "customer" parcelable argument holding a non-null customer. It runs after
		// onCreateView, so the views found in initView already exist for styling.
		mVisitCustomer = getArguments().getParcelable("customer");
		mContext = mActivity.getApplicationContext();

		// An empty or "0" label flag means unlabeled: the address is underlined in red and becomes
		// clickable. Any other value shows the stored description.
		if (TextUtils.isEmpty(mVisitCustomer.getCustomer().getIsLabel())
				|| "0".equals(mVisitCustomer.getCustomer().getIsLabel())) {
			mLocText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mLocText.setTextColor(getResources().getColor(R.color.main_red));
			mAddressLayout.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, SelectUsedActivity.class);
					startActivityForResult(intent, INTENT_REQUEST_LOCATION);
				}
			});
		} else {
			mLocText.setText(mVisitCustomer.getCustomer().getLocDesc());
			mLocText.setCompoundDrawables(null, null, null, null);
		}
		// The history handler is built once per fragment instance, so the customer code is fixed
		// at first creation while a fresh sync runs on every call.
		if (mVisitInfoHistoryHandler == null) {
			mVisitInfoHistoryHandler = new VisitInfoHistoryHandler(mContext);
			mVisitInfoHistoryHandler.setmHandlerListener(this);
			mVisitInfoHistoryHandler.setCustomerCode(mVisitCustomer.getCustomer().getCode());
		}
		mVisitInfoHistoryHandler.syncCustomerBaseInfo();
	}

	@Override
	public <T> void onHandlerListener(T t) {
		// Callbacks from VisitInfoHistoryHandler are cast to Message and re-posted, so the switch
		// above handles them.
		handler.sendMessage((Message) t);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Step one: the picker must return "loc" true to continue to the location activity; a null
		// data intent ends the flow.
		if (requestCode == INTENT_REQUEST_LOCATION && data != null) {
			if (data.getBooleanExtra("loc", false)) {
				Intent intent = new Intent();
				intent.setClass(mActivity, InitiativeLocationActivity.class);
				startActivityForResult(intent, 102);
			}
		} else if (102 == requestCode && data != null) {
			PointInfo pointInfo = (PointInfo) data.getParcelableExtra("pointInfo");
			Message msg = new Message();
			msg.what = VisitInfoHistoryHandler.CUSTOMER_LOC_SUCCCESS;
			msg.obj = pointInfo;
			handler.sendMessage(msg);
			isLable = true;
		}
	}
}
