/*
 * Shows a customer's visit history as a list with pull-to-refresh and load-more. initData builds
 * the adapter and a VisitInfoHistoryHandler for the customer code, then starts queryInfoHistory.
 * The handler reports back through onHandlerListener, and each Message is dispatched by its what
 * value to replace or append adapter data and stop the refresh indicator. Pull-to-refresh syncs
 * with an empty id, while load-more pages from the adapter's last id.
 */
package com.talnodex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.VisitInfoHistoryAdapter;
import com.talnodex.config.Config;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.dao.VisitHisRecords;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.VisitInfoHistoryHandler;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.List;

public class CustomerMsgFragment extends BaseFragment implements PtrFrameLayout.OnPtrRefreshListener,
		LoadMoreListView.OnMoreRefreshListener, BaseHandler.IHandlerListener {
	/**
	 * 拜访资料对象
	 */
	private VisitCustomer mVisitCustomer;
	/**
	 * context
	 */
	private Context mContext;
	/**
	 * 时间轴的图片
	 */
	private ImageView mDynaImage;
	/**
	 * 时间轴
	 */
	private ClassicLoadMoreListView mXListView;
	/**
	 * 时间轴的适配
	 */
	private VisitInfoHistoryAdapter mVisitInfoHistoryAdapter;
	/**
	 * 拜访历史
	 */
	private VisitInfoHistoryHandler mVisitInfoHistoryHandler;
	/**
	 * ptr布局
	 */
	private PtrClassicDefaultFrameLayout visits_ptr;

	/**
	 * Three cases repeat the same empty check. With no records, the placeholder image is shown and
	 * load-more is turned off; otherwise the image is hidden.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			/**
			 * 查询拜访历史首次查询成功
			 */
			case VisitInfoHistoryHandler.SYNC_VISITINFO_FAILD:
				visits_ptr.stopRefresh();
				// Leaves the adapter's records unchanged and passes false to updateView, unlike
				// the data-carrying cases, which pass true.
				mVisitInfoHistoryAdapter.updateView(visits_ptr, mXListView, false);
				if (mVisitInfoHistoryAdapter.getmVisitHistory().size() > 0) {
					mDynaImage.setVisibility(View.GONE);
				} else {
					mDynaImage.setImageResource(R.drawable.today_plan_null_icon);
					mDynaImage.setVisibility(View.VISIBLE);
					mXListView.setHasMore(false);
				}
				break;
			/**
			 * 查询拜访历史上拉刷新成功
			 */
			case VisitInfoHistoryHandler.SYNC_VISITINFO_REFRESH:
				visits_ptr.stopRefresh();
				List<VisitHisRecords> refreshList = (List<VisitHisRecords>) msg.obj;
				mVisitInfoHistoryAdapter.setmVisitHistory(refreshList);
				// The adapter is set again after its list is replaced, so the list view rebinds to
				// the new records.
				mXListView.setAdapter(mVisitInfoHistoryAdapter);
				mVisitInfoHistoryAdapter.updateView(visits_ptr, mXListView, true);
				if (mVisitInfoHistoryAdapter.getmVisitHistory().size() > 0) {
					mDynaImage.setVisibility(View.GONE);
				} else {
					mDynaImage.setImageResource(R.drawable.today_plan_null_icon);
					mDynaImage.setVisibility(View.VISIBLE);
					mXListView.setHasMore(false);
				}
				break;

			/**
			 * 查询拜访历史下拉加载更多
			 */
			case VisitInfoHistoryHandler.SYNC_VISITINFO_LOADMORE:
				List<VisitHisRecords> list = (List<VisitHisRecords>) msg.obj;
				// Appends to the current list; the pull indicator is not stopped in this case.
				mVisitInfoHistoryAdapter.addVisitHistory(list);
				mVisitInfoHistoryAdapter.updateView(visits_ptr, mXListView, true);
				break;

			/**
			 * 无拜访历史上拉刷新成功
			 */
			case VisitInfoHistoryHandler.SYNC_VISITINFO_NONET:
				visits_ptr.stopRefresh();
				mVisitInfoHistoryAdapter.updateView(visits_ptr, mXListView, false);
				break;

			/**
			 * 没有更多拜访历史
			 */
			case VisitInfoHistoryHandler.SYNC_VISITINFO_NOMORE:
				// Reached both from the history handler and from onMoreRefresh when there is
				// nothing left to page.
				visits_ptr.stopRefresh();
				mXListView.setHasMore(false);
				break;

			/**
			 * 拜访历史初始化，下拉刷新
			 */
			case VisitInfoHistoryHandler.SYNC_VISITINFO_DB:
				List<VisitHisRecords> mHisRecords = (List<VisitHisRecords>) msg.obj;
				// Same replacement as the refresh case, but without stopRefresh. After the empty
				// check it falls into default, which only breaks.
				mVisitInfoHistoryAdapter.setmVisitHistory(mHisRecords);
				mXListView.setAdapter(mVisitInfoHistoryAdapter);
				mVisitInfoHistoryAdapter.updateView(visits_ptr, mXListView, true);
				if (mVisitInfoHistoryAdapter.getmVisitHistory().size() > 0) {
					mDynaImage.setVisibility(View.GONE);
				} else {
					mDynaImage.setImageResource(R.drawable.today_plan_null_icon);
					mDynaImage.setVisibility(View.VISIBLE);
					mXListView.setHasMore(false);
				}
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_detail_visits, null);
		initView(view);
		return view;
	}

	/**
	 * 初始化view
	 * 
	 * **/
	private void initView(View view) {
		visits_ptr = (PtrClassicDefaultFrameLayout) view.findViewById(R.id.visits_ptr);
		mXListView = (ClassicLoadMoreListView) view.findViewById(R.id.visits_listview);
		mDynaImage = (ImageView) view.findViewById(R.id.iv_dyna_null);

		// Pull-to-refresh is enabled here, then disabled again when Config.isDemo() is true;
		// load-more starts switched off.
		visits_ptr.setPullRefreshEnable(true);
		visits_ptr.setOnRefreshListener(this);
		mXListView.setOnMoreRefreshListener(this);
		mXListView.setHasMore(false);
		if (Config.isDemo()) {
			visits_ptr.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 初始化数据
	 * 
	 * **/
	private void initData() {
		// Requires a "customer" parcelable argument. The listener is set before queryInfoHistory
		// so the first result is delivered to this fragment.
		mVisitCustomer = getArguments().getParcelable("customer");
		mContext = mActivity.getApplicationContext();
		mVisitInfoHistoryAdapter = new VisitInfoHistoryAdapter(mContext, mActivity);
		mVisitInfoHistoryHandler = new VisitInfoHistoryHandler(mContext);
		mVisitInfoHistoryHandler.setCustomerCode(mVisitCustomer.getCustomer().getCode());
		mVisitInfoHistoryHandler.setmHandlerListener(this);
		/**
		 * 查询拜访记录
		 */
		mVisitInfoHistoryHandler.queryInfoHistory();
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The refresh label shows the current time in milliseconds formatted as yyyy-MM-dd
		// HH:mm:ss.
		visits_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
		// Passes an empty id, whereas onMoreRefresh passes the adapter's last id.
		mVisitInfoHistoryHandler.syncVisitInfoHistory("");
	}

	@Override
	public void onMoreRefresh() {
		// Pages only when the last pre id is not "0" and a last id exists. For example, a last pre
		// id of "0" posts SYNC_VISITINFO_NOMORE locally, which stops the indicator and turns
		// load-more off.
		if (!"0".equals(mVisitInfoHistoryAdapter.getLastPreId())
				&& !TextUtils.isEmpty(mVisitInfoHistoryAdapter.getLastId())) {
			mVisitInfoHistoryHandler.loadMoreInfoHistory(mVisitInfoHistoryAdapter.getLastId());
		} else {
			handler.sendEmptyMessage(VisitInfoHistoryHandler.SYNC_VISITINFO_NOMORE);
		}
	}

	@Override
	public void onListViewScrolled() {
	}

	@Override
	public <T> void onHandlerListener(T t) {
		// Re-posts the handler's Message so the switch above processes it on this fragment's
		// handler.
		handler.sendMessage((Message) t);
	}
}
