/*
 * Lists the current user's own applications, supports pull-to-refresh, and opens a detail screen
 * on tap. initData fires ApplyHandler requests, and the results arrive later as EventBus events in
 * onEventMainThread. That handler puts the new list into the adapter and stops the refresh header.
 * The bus registration spans onCreate to onDestroy. The first initData call also starts a sync
 * with a progress dialog; later calls only reload. Each row's icon, title and status text are
 * derived from the application's type, flow state and approver list.
 */
package com.talnodex.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ApproveDetailActivity;
import com.talnodex.config.EventBusType;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.messages.ApplyBean;
import com.talnodex.messages.ApproveBean;
import com.talnodex.messages.EventBusObject;
import com.talnodex.server.ApplyHandler;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplyFragment extends Fragment implements PtrFrameLayout.OnPtrRefreshListener {
	private LayoutInflater mInflater;
	private ApplyAdapter mAdapter;
	private ListView listView;
	private PtrClassicDefaultFrameLayout mRefreshWidget;
	private TextView mTopLineLayout;
	/**
	 * Only the first initData call on this fragment instance runs syncData, which clears this
	 * flag. Resumes and refreshes after that only re-request the list.
	 */
	private boolean isFirstSyncData = true;
	
	
	/**
	 * Null until the first data event arrives. The adapter counts null as zero rows.
	 */
	private List<ApplyBean> mApplyData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater =inflater;
		View view = inflater.inflate(R.layout.apply_approve_layout, container, false);
		listView = (ListView) view.findViewById(R.id.lv_apply);
		listView.setOnItemClickListener(itemListener);
		// mApplyData is usually still null at this point, so the list starts empty and is filled
		// when the data event replaces it through setMData.
		mAdapter = new ApplyAdapter(mInflater, mApplyData);
		listView.setAdapter(mAdapter);
		mRefreshWidget = (PtrClassicDefaultFrameLayout) view.findViewById(R.id.apply_refresh_widget);
		mRefreshWidget.setOnRefreshListener(this);
		// The current time in milliseconds is passed as a string for DeviceTools.format to render
		// with this pattern.
		mRefreshWidget.setRefreshTime(DeviceTools.format(new Date().getTime() + "", "yyyy-MM-dd HH:mm:ss"));
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-requests the list on every resume, not just the first one.
		initData();
	}

	private void initData(){
		getCurrentData();
		if(isFirstSyncData){
			syncData();
		}
		
	}
	
	private void getCurrentData(){
		new ApplyHandler(getActivity()).getSelfApplyData();
	}
	
	private void syncData(){
		final Dialog progressDialog = AlertDialogWidget.getInstance(getActivity()).createProgressDialog(
				getResources().getString(R.string.log_in_show_progress_tips), 
				getResources().getString(R.string.common_connect_net));
		// Back dismisses the dialog and returns false so the key is not consumed. Every other key
		// returns true, which swallows it while the dialog is showing.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
					return false;
				}
				return true;
			}
		});
		new ApplyHandler(getActivity()).syncApplyData();
		// Cleared as soon as the request is issued, not when it finishes, so a resume while the
		// sync is still pending does not start another sync.
		isFirstSyncData = false;
	}
	
	public void dissmissProgress(){
		AlertDialogWidget.getInstance(getActivity()).dismissProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	/**
	 * Sync and cancel-sync events reload the list and close the progress dialog. isFirstSyncData
	 * is already false by then, so this initData only re-requests data and cannot chain into
	 * another sync.
	 */
	public void onEventMainThread(EventBusObject obj){
		switch (obj.getType()) {
		case EventBusType.TYPE_APPLY_SYNC:
		case EventBusType.TYPE_NOTIFICATION_CANCEL_SYNC:
			initData();
			dissmissProgress();
			break;
		case EventBusType.TYPE_APPLY_GET_BASE_DATA_SUCCESS:
			// The payload of this event type is cast unchecked to a List<ApplyBean>.
			mApplyData = (List<ApplyBean>) obj.getObj();
			mAdapter.setMData(mApplyData);
			mAdapter.notifyDataSetChanged();
			mRefreshWidget.stopRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the tapped bean as the Parcelable "value" inside a Bundle stored under "obj".
	 * "fromActivity" set to "apply" tells the detail screen which list it came from.
	 */
	private AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ApplyBean object = (ApplyBean) mAdapter.getItem(position);
			Intent intent = new Intent(ApplyFragment.this.getActivity(),ApproveDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("value", object);
			intent.putExtra("obj", bundle);
			intent.putExtra("fromActivity", "apply");
			startActivity(intent);
		}
	};
	
	private class ApplyAdapter extends BaseAdapter{

		private final LayoutInflater mInflater;
		private List<ApplyBean> mData;
		
		public ApplyAdapter(LayoutInflater inflater, List<ApplyBean> applys) {
			mInflater = inflater;
			mData = applys;
		}
		
		/**
		 * mHeads and mTitle are indexed by the type minus one, so the type must be between 1 and
		 * the array length. For example, type "2" gives index 1, which selects the business-travel
		 * icon and the second title.
		 */
		private int[] mHeads=new int[]{R.drawable.work_approval_leave,R.drawable.work_approval_businesstravel,R.drawable.work_approval_out,R.drawable.work_approval_general};
		/**
		 * This field initializer runs when the adapter is constructed and needs getActivity() to
		 * be non-null, which holds when the adapter is built in onCreateView.
		 */
		private String[]mTitle=getActivity().getResources().getStringArray(R.array.approve_detail_adapter);
		public void setMData(List<ApplyBean> data) {
			this.mData = data;
		}

		@Override
		public int getCount() {
			return mData == null? 0:mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ResourcesIds ids = null;
			if(view == null){
				view = mInflater.inflate(R.layout.row_aa_list, null);
				ids = new ResourcesIds();
				ids.head = (ImageView) view.findViewById(R.id.aa_img);
				ids.title = (TextView) view.findViewById(R.id.aa_title);
				ids.summary = (TextView) view.findViewById(R.id.aa_summary);
				ids.time = (TextView) view.findViewById(R.id.aa_time);
				ids.bottomLine = (TextView) view.findViewById(R.id.apply_item_bottom_line);
				ids.topLine = (LinearLayout) view.findViewById(R.id.apply_item_top_line);
				ids.layoutBottomLine = view.findViewById(R.id.apply_bottom_line);
				view.setTag(ids);
			}else{
				ids = (ResourcesIds) view.getTag();
			}
			ApplyBean dataAA = (ApplyBean) getItem(position);
			// flow_state and type must be integer strings. trim tolerates surrounding whitespace,
			// but any other text makes parseInt throw NumberFormatException.
			int flow_state = Integer.parseInt(dataAA.getFlow_state().trim());
			ids.summary.setText(getDescStr(flow_state,dataAA));
			ids.head.setImageResource(mHeads[Integer.parseInt(dataAA.getType().trim())-1]);
			ids.title.setText(mTitle[Integer.parseInt(dataAA.getType().trim())-1]);
			ids.time.setText(DeviceTools.format(dataAA.getCreateon(), "yyyy.MM.dd"));
			
			// Rows are recycled, so each branch sets both lines explicitly. The last row swaps its
			// own bottom line for the separate bottom-line layout, and only row 0 shows the top
			// line.
			if (position == (mData.size()-1)) {
				ids.bottomLine.setVisibility(View.GONE);
				ids.layoutBottomLine.setVisibility(View.VISIBLE);
			}else{
				ids.bottomLine.setVisibility(View.VISIBLE);
				ids.layoutBottomLine.setVisibility(View.GONE);
			}
			
			if(position == 0){
				ids.topLine.setVisibility(View.VISIBLE);
			}else{
				ids.topLine.setVisibility(View.GONE);
			}
			
			return view;
		}
		
		/**
		 * Builds the status text from the flow state. -1 gives the cancelled text. 1 gives the
		 * refused text if any approver's state is "-1", otherwise the agreed text. Any other state
		 * gives the waiting text followed by the first approver whose state is empty, using their
		 * employee name and falling back to their name. If there are no approvers, or none is
		 * pending, the result is "".
		 */
		private String getDescStr(int state,ApplyBean data){
			String tempStr="";
			boolean isRefuse=false;
			if (state==-1) {
				tempStr=getResources().getString(R.string.apply_cancle_tips);
			}else if(state==1){
				ArrayList<ApproveBean> list = data.getList();
				// A null approver list leaves the summary empty instead of choosing between
				// refused and agreed.
				if (list == null) {
					return tempStr;
				}
				for (int i = 0; i < list.size(); i++) {
					String code=list.get(i).getState();
					if("-1".equals(code)){
						isRefuse=true;
						break;
					}
				}
				if (isRefuse) {
					tempStr=getResources().getString(R.string.apply_refuse_tips);
				}else{
					tempStr=getResources().getString(R.string.apply_agree_tips);
				}
			}else{
				ArrayList<ApproveBean> list = data.getList();
				if (list!=null) {
					for (int i = 0; i < list.size(); i++) {
						String code=list.get(i).getState();
						if (TextUtils.isEmpty(code)) {
							String name = list.get(i).getEmployeeName();
							if(TextUtils.isEmpty(name)){
								name = list.get(i).getName();
							}
							tempStr=getResources().getString(R.string.apply_waitting_tips)+name;
							break;
						}
					}
				}
				
			}
			
			return tempStr;
		}
	}

	static class ResourcesIds {
		public ImageView head;
		public TextView title;
		public TextView summary;
		public TextView time;
		public TextView bottomLine;
		public LinearLayout topLine;
		public View layoutBottomLine;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The reload is posted to the calling thread's Looper after a 100 ms delay. The refresh
		// header stops only when the data event arrives in onEventMainThread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRefreshWidget.setRefreshTime(DeviceTools.format(new Date().getTime() + "", "yyyy-MM-dd HH:mm:ss"));
				initData();
			}
		}, 100);
		
	}

}
