/*
 * Shows a pull-to-refresh list of work-history records for the 市场推广 type and opens a detail screen
 * when a row is tapped. initData asks WorkHistoryHandler for the records, and onRefreshBegin asks
 * it to sync them again. Either way the results arrive later as Messages on the handler field,
 * which stores the list in dataList and tells MarketPromotionAdapter to redraw. dataList is the
 * one piece of state shared by the handler, the adapter and the click listener, and it stays null
 * until the first result message. Timeout, error and no-network messages show an alert dialog and
 * leave the list as it is.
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
import com.talnodex.server.WorkHistoryHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.List;

public class MarketPromotionActivity extends BaseActivity implements
		View.OnClickListener, PtrFrameLayout.OnPtrRefreshListener {
	private ImageView mBackImageView;
	private TextView mTopActivityView;
	private Button mRightButton;

	private MarketPromotionAdapter mAdapter;
	private PtrClassicDefaultFrameLayout mXListView_ptr;
	private ListView mXListView;

	/**
	 * Records currently listed. Each success or DB message replaces the whole list, and both the
	 * adapter and the click listener read it by row position; it is only reassigned inside
	 * handleMessage.
	 */
	private List<WorkHistory> dataList;

	/**
	 * Created in initData and reused by onRefreshBegin. It is built with the handler below, whose
	 * what codes are WorkHistoryHandler constants.
	 */
	private WorkHistoryHandler mWorkHistoryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first message the handler receives closes this progress dialog, whatever kind of
		// message it is.
		createProgress("请稍候…", "正在获取历史拜访记录");
		// setOnClickListener dereferences mBackImageView, which only initView assigns, so initView
		// must already have run during super.onCreate.
		setOnClickListener();
		initData();
	}

	@Override
	public void initData() {
		mWorkHistoryHandler = new WorkHistoryHandler(
				MarketPromotionActivity.this, handler);
		// Initial request for this screen's records. The type code is looked up from the same
		// label the title bar shows, and the answer comes back through handler.
		mWorkHistoryHandler.getHistroyByTypeDB(mWorkHistoryHandler
				.getTypeCode("市场推广"));
	}

	@Override
	public void initView() {

		mBackImageView = (ImageView) this.findViewById(R.id.top_left_imgBtn);
		mTopActivityView = (TextView) this.findViewById(R.id.top_activity_name);
		mTopActivityView.setText("市场推广");
		mRightButton = (Button) this.findViewById(R.id.top_right_btn);
		mRightButton.setVisibility(View.GONE);

		mAdapter = new MarketPromotionAdapter();
		mXListView_ptr = (PtrClassicDefaultFrameLayout) this
				.findViewById(R.id.xListView_ptr);
		mXListView = (ListView) this.findViewById(R.id.xListView);
		mXListView_ptr.setOnRefreshListener(this);

		mXListView.setAdapter(mAdapter);

		// Stamps the pull header with the current month, day, hour and minute; onRefreshBegin
		// renews the stamp on each pull.
		mXListView_ptr.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));

		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MarketPromotionActivity.this,
						DynamicDetailActivity.class);
				// position is used directly as the dataList index, as getItem also does. A tap can
				// only happen once dataList is non-null, because getCount reports 0 until then.
				intent.putExtra("code", dataList.get(position).getCode());
				intent.putExtra("xml", dataList.get(position).getDetailXml());
				intent.putExtra("moduleId", dataList.get(position).getType());
				startActivity(intent);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_market_promotion;
	}

	private void setOnClickListener() {
		mBackImageView.setOnClickListener(this);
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
		// Shows title and content with btnLabel on the dialog's button; the click callback passed
		// to the widget has an empty body.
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
		// Requests a fresh sync of the same type code. The refresh spinner keeps running until the
		// handler calls stopRefresh on the next result message.
		mWorkHistoryHandler.syncHistoryByType(mWorkHistoryHandler
				.getTypeCode("市场推广"));
	}

	/**
	 * Binds dataList to rows of the market_promotion_item layout, with one row per record.
	 */
	class MarketPromotionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MarketPromotionAdapter() {
			mInflater = LayoutInflater.from(MarketPromotionActivity.this);
		}

		@Override
		public int getCount() {

			// A null list counts as empty, which covers the time before the first result message.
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
			
			// A row is inflated and its four TextViews cached in a ViewHolder tag only when there
			// is no row to recycle. Recycled rows reuse the cached holder and skip the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.market_promotion_item, null);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.importFrom = (TextView) convertView
						.findViewById(R.id.importFrom);
				viewHolder.farmerNum = (TextView) convertView
						.findViewById(R.id.farmer_number);
				viewHolder.sales = (TextView) convertView
						.findViewById(R.id.sales_number);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// Every field is set again on each call, because a recycled row still shows the text
			// of its previous record.
			viewHolder.date.setText(DeviceTools.format(
					dataList.get(position).getDate(), "MM月dd日"));
			viewHolder.importFrom.setText(dataList.get(position).getSubjectName());
			// The farmer count and the deposit are shown after fixed Chinese prefixes, joined by
			// string concatenation.
			viewHolder.farmerNum.setText("养殖户:"
					+ dataList.get(position).getFarmerNum());
			viewHolder.sales.setText("定金:" + dataList.get(position).getDeposit());

			return convertView;
		}
	}

	/**
	 * Created as a field, so it exists before onCreate passes it to WorkHistoryHandler. The
	 * no-argument Handler constructor binds it to the looper of the thread that creates the
	 * activity, and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both the progress dialog and the refresh spinner are stopped before the switch, so
			// both end on every outcome, including unknown what codes.
			dissmissProgress();
			mXListView_ptr.stopRefresh();
			switch (msg.what) {
			// 历史记录已加载
			case WorkHistoryHandler.SYNC_DATA_SUCCESS:
				// msg.obj must be a List of WorkHistory. The cast is unchecked, so a wrong element
				// type would only fail later, when the adapter reads an item.
				dataList = (List<WorkHistory>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;

			// 数据库已更新
			case WorkHistoryHandler.SYNC_DATA_DB:
				// Handled like SYNC_DATA_SUCCESS: the new list replaces dataList whole and the
				// rows redraw.
				dataList = (List<WorkHistory>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;

			// 连接超时
			case WorkHistoryHandler.SYNC_DATA_TIMEOUT:

				// The title comes from R.string.prompt and the body from the timeout text, while
				// the list keeps its current contents.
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
	 * Holds the views of one inflated row, stored with setTag so that getView finds them again
	 * when the row is reused.
	 */
	class ViewHolder {
		TextView date;
		TextView importFrom;
		TextView farmerNum;
		TextView sales;
	}

}
