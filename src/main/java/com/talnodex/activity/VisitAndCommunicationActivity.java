/*
 * Shows a pull-to-refresh list of work-history records of the type looked up as "参观交流", first read
 * from the local database and then re-synced when the user pulls down. WorkHistoryHandler posts
 * its results to the activity's Handler, which either swaps in the new list and redraws the
 * adapter or shows an alert for timeout, error or no network. Tapping a row opens
 * DynamicDetailActivity with that record's code, detail XML and type.
 */
package com.talnodex.activity;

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

public class VisitAndCommunicationActivity extends BaseActivity implements View.OnClickListener,PtrFrameLayout.OnPtrRefreshListener{

	protected static final String  TAG="VisitAndCommunicationActivity";
	private ImageView mBackImageView;
	private TextView mTopActivityView;
	private Button mRightButton;
	private PtrClassicDefaultFrameLayout mXListView_ptr;
	private ListView mXListView;

	private VisitAndCommunicationAdapter mAdapter;
	/**
	 * Stays null until the first result message arrives, and each success message replaces the
	 * whole list rather than editing it; the adapter and the click listener both read this field
	 * directly.
	 */
	private List<WorkHistory> dataList;

	private WorkHistoryHandler mWorkHistoryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setOnClickListener, which dereferences mBackImageView, a field assigned
		// only in initView.
		super.onCreate(savedInstanceState);
		createProgress("请稍候…","正在获取历史拜访记录");
		setOnClickListener();
		initData();
	}

	@Override
	public void initData(){

		// The handler field is initialised at construction, so it is already non-null when passed
		// here; every load result comes back through it.
		mWorkHistoryHandler=new WorkHistoryHandler(VisitAndCommunicationActivity.this,handler);
		// Reads cached records from the database only; the network sync is started separately in
		// onRefreshBegin.
		mWorkHistoryHandler.getHistroyByTypeDB(mWorkHistoryHandler.getTypeCode("参观交流"));
	}

	@Override
	public void initView() {
		mBackImageView=(ImageView) findViewById(R.id.top_left_imgBtn);
		mTopActivityView=(TextView) findViewById(R.id.top_activity_name);
		mTopActivityView.setText("参观交流");
		mRightButton=(Button) findViewById(R.id.top_right_btn);
		mRightButton.setVisibility(View.GONE);
		
		mAdapter=new VisitAndCommunicationAdapter();
		mXListView_ptr=(PtrClassicDefaultFrameLayout) findViewById(R.id.xListView_ptr);
		mXListView=(ListView) findViewById(R.id.xListView);

		mXListView_ptr.setOnRefreshListener(this);

		mXListView.setAdapter(mAdapter);
		// The current epoch milliseconds are passed as a string and formatted as month, day and
		// time for the refresh header.
		mXListView_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()),"MM月dd日 HH:mm"));
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				HLog.i(TAG,"点击item的position:"+position);
				Intent intent=new Intent(VisitAndCommunicationActivity.this, DynamicDetailActivity.class);
				// Indexing dataList by the clicked position works because getCount reports exactly
				// dataList.size(), so rows and list entries line up one to one.
				intent.putExtra("code",dataList.get(position).getCode());
				intent.putExtra("xml",dataList.get(position).getDetailXml());
				intent.putExtra("moduleId",dataList.get(position).getType());
				startActivity(intent);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_visit_communication;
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
	private void setOnClickListener(){
		mBackImageView.setOnClickListener(this);
	}

	class VisitAndCommunicationAdapter extends BaseAdapter{

		private  LayoutInflater mInflater;

		public VisitAndCommunicationAdapter(){
			mInflater = LayoutInflater.from(VisitAndCommunicationActivity.this);

		}
		@Override
		public int getCount() {
			// Returning 0 while dataList is null lets the list render empty before any data
			// arrives instead of failing on a null list.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a record; callers that need the record read
			// dataList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder =null;
			// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
			// run only once per inflated row.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.visit_communication_item, null);
				holder.date=(TextView) convertView.findViewById(R.id.date);
				holder.importFrom=(TextView) convertView.findViewById(R.id.importFrom);
				holder.farmerNum=(TextView) convertView.findViewById(R.id.farmer_number);
				holder.sales=(TextView) convertView.findViewById(R.id.sales_number);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			// Only month and day are shown, for example "03月15日", taken from the record's date
			// string.
			holder.date.setText(DeviceTools.format(dataList.get(position).getDate(), "MM月dd日"));
			holder.importFrom.setText(dataList.get(position).getSubjectName());
			holder.farmerNum.setText("养殖户:"+dataList.get(position).getFarmerNum());
			holder.sales.setText("定金:"+dataList.get(position).getDeposit());

			return convertView;
		}

	}

	class ViewHolder{
		TextView date;
		TextView importFrom;
		TextView farmerNum;
		TextView sales;
	}

	
	/**
	 * 弹出提示对话框，cancleButton 未使用
	 * @param title
	 * @param content
	 * @param confirmButton
	 * @param cancleButton
	 */
	public void createAlertDialog(String title,String content,String confirmButton,String cancleButton){
		// Avoids showing a dialog on an activity that is already closing.
		if (this.isFinishing()) {
			return;
		}
		AlertDialogWidget mAlertDialog=AlertDialogWidget.getInstance(VisitAndCommunicationActivity.this); 
		// The click callback is empty, so pressing the confirm button triggers no further action
		// in this activity.
		mAlertDialog.createAlertDialog(title,content,confirmButton,new AlertDialogWidget.PopupDialogClick(){

			@Override
			public void onDialogBottonButtonClick() {
			}
		});	
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The refresh label is stamped before the sync starts, so it shows when the refresh began
		// rather than when it finished.
		mXListView_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()),"MM月dd日 HH:mm"));
		mWorkHistoryHandler.syncHistoryByType(mWorkHistoryHandler.getTypeCode("参观交流"));
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case WorkHistoryHandler.SYNC_DATA_SUCCESS:	
				// Unchecked cast; msg.obj is expected to hold the record list for both the network
				// result and the database result.
				dataList =(List<WorkHistory>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;
			case WorkHistoryHandler.SYNC_DATA_DB:
				dataList =(List<WorkHistory>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;	
			case WorkHistoryHandler.SYNC_DATA_TIMEOUT:				
				createAlertDialog(getResources().getString(R.string.prompt), getResources().getString(R.string.net_timeout_tips), "确定", null);
				break;
			case WorkHistoryHandler.SYNC_DATA_ERROR:		
				createAlertDialog(getResources().getString(R.string.prompt), getResources().getString(R.string.net_error_tips), "确定", null);
				break;
				
			case WorkHistoryHandler.SYNC_DATA_NONET:
				createAlertDialog(getResources().getString(R.string.prompt), getResources().getString(R.string.network_unavailable), "确定", null);
				break;
			default:
				break;
			}
			// Runs after every message, including unknown codes, so the progress dialog and the
			// pull-to-refresh spinner end whatever the outcome.
			dissmissProgress();
			mXListView_ptr.stopRefresh();
		}

	};
}
