/*
 * Lists work-history records for the 市场调查 type in a pull-to-refresh view and opens
 * DynamicDetailActivity for the tapped record. WorkHistoryHandler does the loading: initData
 * starts the first request and onRefreshBegin starts a sync. Both report back through Messages on
 * the handler field, which swaps the new list into dataList and notifies MarketSurveyAdapter.
 * dataList is read by the adapter and the item click listener and stays null until the first
 * result arrives, so no rows show before then. Timeout, error and no-network messages raise an
 * alert dialog without touching the list.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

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

public class MarketSurveyActivity extends BaseActivity implements
		View.OnClickListener, PtrFrameLayout.OnPtrRefreshListener {
	private ImageView mBackImageView;
	private TextView mTopActivityView;
	private Button mRightButton;

	private MarketSurveyAdapter mAdapter;
	private PtrClassicDefaultFrameLayout mXListView_ptr;
	private ListView mXListView;

	/**
	 * Current records. handleMessage replaces the list whole on success or DB messages, and the
	 * adapter and the click listener both index it by position.
	 */
	private List<WorkHistory> dataList;

	/**
	 * Built in initData with the handler below and reused for every pull-to-refresh sync.
	 */
	private WorkHistoryHandler mWorkHistoryHandler;

	/**
	 * Log tag for the HLog call made when a row is tapped.
	 */
	private static final String TAG = "MarketSurveyActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// This dialog stays up until the handler's first message dismisses it, whether that
		// message reports data or a failure.
		createProgress("请稍候…", "正在获取历史拜访记录");
		
		// Needs mBackImageView to be set already, and only initView sets it, so initView must have
		// run inside super.onCreate.
		setOnClickListener();
		initData();
	}

	private void setOnClickListener() {
		mBackImageView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mWorkHistoryHandler = new WorkHistoryHandler(
				MarketSurveyActivity.this, handler);
		// First request for records. The type code is looked up from the label that also titles
		// the screen, and the result is delivered to handler.
		mWorkHistoryHandler.getHistroyByTypeDB(mWorkHistoryHandler
				.getTypeCode("市场调查"));
	}

	@Override
	public void initView() {

		mBackImageView = (ImageView) this.findViewById(R.id.top_left_imgBtn);
		mTopActivityView = (TextView) this.findViewById(R.id.top_activity_name);
		mTopActivityView.setText("市场调查");
		mRightButton = (Button) this.findViewById(R.id.top_right_btn);
		mRightButton.setVisibility(View.GONE);

		mAdapter = new MarketSurveyAdapter();
		mXListView_ptr = (PtrClassicDefaultFrameLayout) this
				.findViewById(R.id.xListView_ptr);
		mXListView = (ListView) this.findViewById(R.id.xListView);
		mXListView_ptr.setOnRefreshListener(this);

		mXListView.setAdapter(mAdapter);

		// Shows the current time as month, day, hour and minute in the pull header; each refresh
		// replaces it.
		mXListView_ptr.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));

		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position indexes dataList directly. A tap needs at least one row, and
				// rows exist only once dataList is non-null.
				WorkHistory workHistory = dataList.get(position);
				// Logs the tapped record's address at error level on every tap.
				HLog.e(TAG, "trace--> address = " + workHistory.getAddress());
				Intent intent = new Intent(MarketSurveyActivity.this,
						DynamicDetailActivity.class);
				intent.putExtra("code", workHistory.getCode());
				intent.putExtra("xml", workHistory.getDetailXml());
				intent.putExtra("moduleId", workHistory.getType());
				startActivity(intent);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_market_survey;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			this.finish();
			break;

		default:
			break;
		}
	}

	// 弹出提示框
	public void createAlertDialog(String title, String content,
			String btnLabel, String leftBtnLabel) {
		// Shows title and content with btnLabel on the dialog's button; the callback given for a
		// button click has an empty body.
		AlertDialogWidget.getInstance(this).createAlertDialog(title, content,
				btnLabel, new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}

				});
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		mXListView_ptr.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		// Starts a sync for the same type code. The spinner stops only when handleMessage next
		// runs, for any message kind.
		mWorkHistoryHandler.syncHistoryByType(mWorkHistoryHandler
				.getTypeCode("市场调查"));
	}

	/**
	 * Adapter that draws one market_survey_item row per record in dataList.
	 */
	class MarketSurveyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MarketSurveyAdapter() {
			mInflater = LayoutInflater.from(MarketSurveyActivity.this);
		}

		@Override
		public int getCount() {

			// Returns 0 while dataList is null, so the list is empty until the first result
			// message.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// New rows are inflated once and their four TextViews cached in a ViewHolder through
			// setTag. Recycled rows take the holder back from getTag instead of searching the view
			// tree again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.market_survey_item, null);
				viewHolder.franchiserNum = (TextView) convertView
						.findViewById(R.id.franchiser_number);
				viewHolder.date = (TextView) convertView.findViewById(R.id.survey_date);
				viewHolder.farmerNum = (TextView) convertView
						.findViewById(R.id.farmer_number);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// All four fields are rewritten on each call, since a recycled row still holds its
			// previous record's text.
			viewHolder.date.setText(DeviceTools.format(dataList.get(position)
					.getDate(), "MM月dd日"));
			viewHolder.address.setText(dataList.get(position).getAddress());
			// The agency and farmer counts are shown behind fixed Chinese prefixes by string
			// concatenation.
			viewHolder.franchiserNum.setText("经销商:"
					+ dataList.get(position).getAgencyNum());
			viewHolder.farmerNum.setText("养殖户:"
					+ dataList.get(position).getFarmerNum());

			return convertView;
		}
	}

	/**
	 * As a field initializer it is created before onCreate hands it to WorkHistoryHandler. The
	 * no-argument constructor ties it to the looper of the thread that constructs the activity, so
	 * handleMessage runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Running these two calls ahead of the switch ends the progress dialog and the pull
			// spinner for every what code, known or not.
			dissmissProgress();
			mXListView_ptr.stopRefresh();
			switch (msg.what) {
			// 历史记录已加载
			case WorkHistoryHandler.SYNC_DATA_SUCCESS:
				// msg.obj has to be a List of WorkHistory. The cast is unchecked, so a different
				// element type would surface only when a row is read.
				dataList = (List<WorkHistory>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;

			// 数据库已更新
			case WorkHistoryHandler.SYNC_DATA_DB:
				// Same handling as SYNC_DATA_SUCCESS: the list is replaced and the rows redrawn.
				dataList = (List<WorkHistory>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;

			// 连接超时
			case WorkHistoryHandler.SYNC_DATA_TIMEOUT:

				// The alert uses R.string.prompt as its title and the timeout text as its body;
				// dataList is left unchanged.
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_timeout_tips),
						"确定", null);
				break;

			// 连接异常
			case WorkHistoryHandler.SYNC_DATA_ERROR:

				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_error_tips),
						"确定", null);
				break;

			// 无网络
			case WorkHistoryHandler.SYNC_DATA_NONET:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.network_unavailable),
						"确定", null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the views of one inflated row, kept as the row's tag for reuse by getView.
	 */
	class ViewHolder {
		TextView franchiserNum;
		TextView date;
		TextView farmerNum;
		TextView address;
	}

}
