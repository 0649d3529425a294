/*
 * Lists the records whose status is "1" in a pull-to-refresh list that grows by SIZE records on
 * each load-more. geneItems rebuilds the whole list from MyOperatorRecordHandler with a larger
 * value each time and stores both the shown and the total counts. onLoad uses those counts to
 * decide whether load-more stays available. Tapping a row opens a dialog with the record's detail
 * view, whose edit and delete callbacks lead to DynamicEditActivity or to a deletion. Deletes, and
 * edits reported as successful, both end in a delayed full refresh, and every load broadcasts a
 * tips intent with tips set to false.
 */
package com.talnodex.worksummary.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.convertible.DynamicEditActivity;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DynamicDetailView;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkFailSummaryActivity extends BaseActivity implements
		View.OnClickListener, DynamicDetailView.EventEditListener, PtrFrameLayout.OnPtrRefreshListener,LoadMoreListView.OnMoreRefreshListener {

	private ImageView btn_back;
	private SimpleDateFormat updateTimeSF;
	private FailOperatorRecordAdapter sMyOperatorRecordAdapter;
	private Handler sHandler;
	private ClassicLoadMoreListView sListView;
	private PtrClassicDefaultFrameLayout sListView_ptr;
	private List<MyOperatorRecord> sMyOperatorRecordList;
	

	/**
	 * The value given to the last geneItems call: 7 at start, raised by SIZE on each load-more.
	 */
	private int count = 7;
	/**
	 * The total number of status "1" records, recounted on every geneItems call.
	 */
	private int sum;
	/**
	 * How many records the last query returned; onLoad compares it with sum.
	 */
	private int currentSum;
	
    private MyOperatorRecordHandler mOperatorRecordHandler;
    
    private Dialog showContent;
    
    /**
     * The step each load-more adds to count, and the value a pull refresh resets count to.
     */
    private final int SIZE = 7;
    
    private DynamicDetailView dynamicDetailView;

	@Override
	public int getLayout() {
		return R.layout.activity_worksummary;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		updateTimeSF = new SimpleDateFormat("MM月dd日 HH:mm:ss");
		sMyOperatorRecordList = new ArrayList<MyOperatorRecord>();
		// Fills the list before the adapter is attached, so the first layout already shows the
		// first batch of records.
		geneItems(7);
		sListView_ptr = (PtrClassicDefaultFrameLayout) this.findViewById(R.id.xListView_ptr);
		sListView = (ClassicLoadMoreListView) this.findViewById(R.id.xListView);
		sMyOperatorRecordAdapter = new FailOperatorRecordAdapter();
		sListView.setAdapter(sMyOperatorRecordAdapter);
		sListView_ptr.setOnRefreshListener(this);
		sListView.setOnMoreRefreshListener(this);
		
		// The activity passes itself, and it implements DynamicDetailView.EventEditListener, so
		// the dialog's edit and delete actions can reach editEvent and deleteEvent.
		dynamicDetailView = new DynamicDetailView(getApplicationContext() , this , true ,this);

		Date date = new Date();
		String time = updateTimeSF.format(date);
		sListView_ptr.setRefreshTime(time);
		sHandler = new Handler();
		btn_back = (ImageView) findViewById(R.id.top_left_imgBtn);
		btn_back.setOnClickListener(this);
		((Button) findViewById(R.id.top_right_btn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.top_activity_name)).setText("操作失败列表");
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at positions outside the record list are ignored. showDialog also skips
				// records that have no detail view.
				if (sMyOperatorRecordList != null&&sMyOperatorRecordList.size()!=0&&position<sMyOperatorRecordList.size()&&position>=0)
					showDialog(dynamicDetailView.getDetialView(sMyOperatorRecordList.get(position)));
			}
		});
		sendTipsBroadcast();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_left_imgBtn) {
			finish();
		}
	}

	/**
	 * Each call replaces the list with a fresh query instead of appending to it. It also stores n
	 * in count, so the next load-more asks for n + SIZE.
	 */
	private void geneItems(int n) {
	        if (mOperatorRecordHandler == null) {
	            mOperatorRecordHandler = new MyOperatorRecordHandler(this);
	        }
	        // Counts every status "1" record by loading the full result and taking its size.
	        sum = mOperatorRecordHandler.queryOperRecords("1").size();
	        this.count=n;
	        // An n of zero or below is passed on as 0.
	        if (n > 0) {
	        	sMyOperatorRecordList = mOperatorRecordHandler.queryOperRecords(n, "1");
	        }else {
	        	sMyOperatorRecordList = mOperatorRecordHandler.queryOperRecords(0,"1");
			}
	        currentSum = sMyOperatorRecordList.size();
	}

	/**
	 * Load-more stays enabled while fewer records are shown than exist. Example: with sum 10, a
	 * query that returns 7 leaves load-more open. If load-more then raises the value to 14 and the
	 * query returns all 10, stopNoMore is called.
	 */
	private void onLoad() {
		sListView_ptr.stopRefresh();
		if (currentSum<sum)
		sListView.stopLoadMore();
		else
		sListView.stopNoMore();	
			
		Date date = new Date();
		String time = updateTimeSF.format(date);
		sListView_ptr.setRefreshTime(time);
		sendTipsBroadcast();
	}

	/**
	 * Reads the activity's sMyOperatorRecordList on every call instead of keeping its own
	 * reference. After geneItems swaps the list, notifyDataSetChanged is therefore enough to show
	 * the new one.
	 */
	private class FailOperatorRecordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public FailOperatorRecordAdapter() {
			mInflater = LayoutInflater
					.from(WorkFailSummaryActivity.this);
		}

		@Override
		public int getCount() {
			return sMyOperatorRecordList.size();
		}

		@Override
		public Object getItem(int position) {
			return sMyOperatorRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			if (convertView == null) {
				h = new Holder();
				convertView = mInflater.inflate(R.layout.adapter_worksummary_item, null);
				h.ll_date = (LinearLayout) convertView.findViewById(R.id.ll_tab);
				h.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				h.content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}

			MyOperatorRecord mPreOperatorRecord = null;
			String preDate = null;

			MyOperatorRecord mOperatorRecord = sMyOperatorRecordList.get(position);

			String date = mOperatorRecord.getTimeFormat("MM-dd");
			if (position >= 1) {
				mPreOperatorRecord = sMyOperatorRecordList.get(position - 1);
				preDate = mPreOperatorRecord.getTimeFormat("MM-dd");
			}

			// The header appears only on the first row of each month-day, with the same rule as
			// MyOperatorRecordAdapter.
			if (mPreOperatorRecord != null && date.equals(preDate)) {
				h.ll_date.setVisibility(View.GONE);
			} else {
				h.ll_date.setVisibility(View.VISIBLE);
			}

			h.tv_date.setText(date);
			h.tv_time.setText(mOperatorRecord.getTimeFormat("HH:mm:ss"));
			if (dynamicDetailView.getDetialView(mOperatorRecord) != null) {
				h.content.setText(dynamicDetailView.getDetailName(mOperatorRecord) + ", 查看详情");
			} else {
				h.content.setText(mOperatorRecord.getContent());
			}
			// Here the status is shown as a drawable at the left of the content text, not in a
			// separate image view.
			if (Config.isDemo()){
				getDrawable(h.content ,R.drawable.work_summary_status_normal);
				h.content.setTextColor(context.getResources().getColor(R.color.work_sum_success));
			}else if ("0".equals(mOperatorRecord.getStatus())){
				getDrawable(h.content ,R.drawable.work_summary_status_normal);
				h.content.setTextColor(context.getResources().getColor(R.color.work_sum_success));
			}else if ("1".equals(mOperatorRecord.getStatus())){
				getDrawable(h.content ,R.drawable.work_summary_failure);
				h.content.setTextColor(context.getResources().getColor(R.color.work_sum_faild));
			}else if ("-1".equals(mOperatorRecord.getStatus())){
				getDrawable(h.content ,R.drawable.work_summary_offline);
				h.content.setTextColor(context.getResources().getColor(R.color.work_sum_offline));
			}
			return convertView;
		}

		private void getDrawable(TextView textView , int drawableId) {
			//设置字体左边的图片
			Drawable leftDrawable = context.getResources().getDrawable(drawableId);
			// setCompoundDrawables draws nothing until bounds are set, so the drawable is first
			// sized to its minimum width and height.
			leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight());
			textView.setCompoundDrawables(leftDrawable,null,null,null);
		}

		private class Holder {
			public LinearLayout ll_date;
			public TextView tv_date;
			public TextView tv_time;
			public TextView content;
		}

	}
	
	/**
	 * Sends the record's content as the title, along with its request data, function type and id,
	 * to the editor. The result comes back under the request code that onActivityResult checks.
	 */
	private void skip2EditView(MyOperatorRecord vo){
		Intent intent = new Intent();
		intent.setClass(this, DynamicEditActivity.class);
		intent.putExtra("titleName", vo.getContent());
		intent.putExtra("xml", vo.getRequestData());
		intent.putExtra("moduleId", vo.getFunctionType());
		intent.putExtra("id", vo.getId());
		startActivityForResult(intent,1048608);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only for a result that carries success=true. A result without data,
		// or without that flag, leaves the list as it is.
		if(requestCode == 1048608 && data != null){
			boolean isRefresh = data.getBooleanExtra("success", false);
			if(isRefresh){
				// onRefreshBegin does not use its frame argument, so null is passed.
				onRefreshBegin(null);//重新刷新数据
			}
		}
	}

	private void sendTipsBroadcast(){
		Intent intent = new Intent("com.ixnofen.NOTICE_MAIN_LEFT_TIPS");
		intent.putExtra("tips", false);
		context.sendBroadcast(intent);
	}
	
	private void showDialog(View v) {
		// A new dialog is built only for a non-null view and only while no earlier dialog is
		// showing. A tap while a dialog is open, or on a record without a detail view, does
		// nothing.
		if (v != null && (showContent == null || !showContent.isShowing())) {
			showContent = new Dialog(WorkFailSummaryActivity.this, R.style.DialogNoTitle);

			showContent.setContentView(v);
			showContent.setCanceledOnTouchOutside(true);

			Window dialogWindow = showContent.getWindow();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// Example: on a 1080×1920 display the dialog is 864 wide and 1536 high.
			p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(p);
			showContent.show();
		}
	}

	@Override
	public void editEvent(MyOperatorRecord vo) {
		skip2EditView(vo);
		// The detail dialog is dismissed after the editor starts, so it is gone when the user
		// returns.
		if(showContent != null)
			showContent.dismiss();
	}

	@Override
	public void deleteEvent(MyOperatorRecord vo) {
		// Deletion happens only when operatorHandler is set; otherwise the call does nothing and
		// the dialog stays open.
		if(operatorHandler != null){
        	operatorHandler.delete(vo.getId());
        	onRefreshBegin(null);//重新刷新数据
    		if(showContent != null)
    			showContent.dismiss();
        }
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The reload runs 100 ms later on sHandler. It resets the value to SIZE and attaches a new
		// adapter, so any records added by load-more are dropped.
		sHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				geneItems(SIZE);
				sMyOperatorRecordAdapter = new FailOperatorRecordAdapter();
				sListView.setAdapter(sMyOperatorRecordAdapter);
				onLoad();
			}
		}, 100);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onMoreRefresh() {
		// Asks for SIZE more than the current value (for example, 7 becomes 14) and rebuilds the
		// whole list. The adapter picks up the new list because it reads the activity's field.
		geneItems(count+SIZE);
		sMyOperatorRecordAdapter.notifyDataSetChanged();
		onLoad();
	}

	/**
	 * 当listView被滑动时调用
	 */
	@Override
	public void onListViewScrolled() {

	}

}
