/*
 * Lets the user choose customers for a new route and passes their codes to
 * PlanEditRouteDetailsActivity. Loading, keyed search and pull-to-refresh sync go through
 * PlanEventCustimerHandler, which reports to onHandlerListener. That method reposts each result to
 * mHandler, where the adapter is updated on the activity's thread. Row taps keep mListCusCode free
 * of repeats, and mNum is recomputed from its size after each tap. Touches on the list or the root
 * layout hide the soft keyboard.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CalendarEventListViewAdapter;
import com.talnodex.config.Config;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/***
 * 新增线路：选择线路客户
 *
 */
public class PlanAddRouteActivity extends BaseActivity implements
		BaseHandler.IHandlerListener, View.OnClickListener, TextWatcher, PtrFrameLayout.OnPtrRefreshListener {

	private RelativeLayout mRlPlanAddRoute;
	private TextView mBtnLeft;
	private TextView mBtnRight;
	private TextView mTitle;
	private ListView mListPlan;
	private List<CalendarEvent> dataEventList;
	private CalendarEventListViewAdapter mCalendarEventListViewAdapter;
	private PlanEventCustimerHandler mEventhandler;
	private EditText mEtName;
	private PtrClassicDefaultFrameLayout mListPlan_ptr;
	private TextView mBtnReselection;

	/**
	 * Created in initData as an ArrayList, which the cast in onClick depends on.
	 */
	private  List<String> mListCusCode ; // 保存选中客户code
	/**
	 * Read by the confirm button to decide whether any customer is chosen. Taps set it from
	 * mListCusCode.size(), and reselection sets it to zero.
	 */
	private int mNum;
	private final int HANDLER_REFRESH = 0;

	/**
	 * Dispatches the same codes as the plan screen. Every message first dismisses the progress
	 * dialog.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			switch (msg.what) {
			case HANDLER_REFRESH:
				dataEventList = (List<CalendarEvent>) msg.obj;
				mCalendarEventListViewAdapter.setData(dataEventList);
				mCalendarEventListViewAdapter.notifyDataSetChanged();
				break;
			// 同步客户完成
			case PlanEventCustimerHandler.SYNC_DATA_SUCCESS:
				mListPlan_ptr.stopRefresh();
				dataEventList = (List<CalendarEvent>) msg.obj;
				mCalendarEventListViewAdapter.setData(dataEventList);
				mCalendarEventListViewAdapter.notifyDataSetChanged();

				break;
			// 连接超时
			case PlanEventCustimerHandler.SYNC_DATA_ERROR:
				createAlertDialog("提示", "连接服务器超时，请重试", "确定");
				break;
			// 网络未连接
			case PlanEventCustimerHandler.SYNC_DATA_NONET:
				createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
			default:
				break;
			}

		}

	};
	public void createAlertDialog(String mtitle, String message,
								   String positive) {
		// Closes the pull header so it does not stay open behind the error dialog.
		mListPlan_ptr.stopRefresh();
		AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message,
				positive, new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();

	}

	@Override
	public void initData() {
		mEventhandler = new PlanEventCustimerHandler(context);
		mEventhandler.setmHandlerListener(PlanAddRouteActivity.this);
		mEventhandler.getPlanEventCustomer("name_py");
		mListCusCode = new ArrayList<String>();
	}

	@Override
	public void initView() {
		mListPlan_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.list_plan_ptr);
		mListPlan = (ListView) findViewById(R.id.list_plan);
		mListPlan_ptr.setOnRefreshListener(this);
		// In demo mode pull-to-refresh is switched off, so no sync thread is ever started from
		// this screen.
		if (Config.isDemo()) {
			mListPlan_ptr.setPullRefreshEnable(false);
		}
		mBtnReselection = (TextView) findViewById(R.id.btn_reselection);
		mCalendarEventListViewAdapter = new CalendarEventListViewAdapter(this,
				dataEventList, R.layout.item_calendar_event_rect);
		mListPlan.setAdapter(mCalendarEventListViewAdapter);
		mListPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CalendarEventListViewAdapter.ViewHolder viewHolder = (CalendarEventListViewAdapter.ViewHolder) view.getTag();
				CalendarEvent calendarEvent  = (CalendarEvent)parent.getItemAtPosition(position);

				// The checkbox and the event state are flipped together so the row and the data
				// agree.
				viewHolder.checkState.setChecked(!calendarEvent.isState());

				calendarEvent.setState(!calendarEvent.isState());
				if (calendarEvent.isState()) {
					// The contains check keeps each code once. Example: selecting A gives [A] and
					// mNum 1; deselecting A gives [] and mNum 0.
					if (!mListCusCode.contains(calendarEvent.getCustomer().getCode())) {
						mListCusCode.add(calendarEvent.getCustomer().getCode());
					}
				} else {
					mListCusCode.remove(calendarEvent.getCustomer().getCode());
				}
				// Taking the count from the list size keeps the label equal to the number of
				// distinct chosen codes.
				mNum = mListCusCode.size();
				mBtnRight.setText("确定(" + mNum + ")");
			}
		});
		// Returning false hides the keyboard but still lets the list scroll and handle row clicks.
		mListPlan.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				closeSoftInput();
				return false;
			}
		});
		mBtnReselection.setOnClickListener(this);
		mEtName = (EditText) findViewById(R.id.customer_search);
		mEtName.addTextChangedListener(this);
		initTitle();

		mRlPlanAddRoute = (RelativeLayout) findViewById(R.id.rl_plan_addroute);
		// The same keyboard hiding for touches on the root layout, which returns false so the
		// touch still passes on.
		mRlPlanAddRoute.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				closeSoftInput();
				return false;
			}
		});

	}

	@Override
	public int getLayout() {
		return R.layout.layout_plan_addroute;
	}

	private void initTitle() {
		mBtnRight = (TextView) findViewById(R.id.top_right_text);
		mBtnLeft = (TextView) findViewById(R.id.top_left_text);
		mTitle = (TextView) findViewById(R.id.top_activity_name);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mBtnRight.setText("确定");
		mTitle.setText("新增线路");
		mBtnLeft.setText("返回");

	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> void onHandlerListener(T t) {
		if (t instanceof Message) {
			mHandler.sendMessage((Message) t);

		} else {
			Message message = new Message();
			message.obj = t;
			message.what = HANDLER_REFRESH;
			mHandler.sendMessage(message);

		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		case R.id.top_right_text:
			if(mNum<=0){
				HLog.i("Test","please select customer for route");
				Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
			}else{
				// Finishing before the next screen starts takes this screen off the back stack, so
				// going back from the details screen does not land here.
				finish();
				Intent intent = new Intent();
				intent.setClass(this, PlanEditRouteDetailsActivity.class);
				// The details screen receives the codes under the "cusCode" key.
				intent.putStringArrayListExtra("cusCode", (ArrayList<String>) mListCusCode);
				startActivity(intent);
			}
			break;
		case R.id.btn_reselection:
			// Reselection is skipped until the first list has loaded. Afterwards every row is
			// unchecked and the label resets to "确定(0)".
			if(dataEventList != null){
				mListCusCode.clear();
				mNum = 0;
				for (int i = 0; i < dataEventList.size(); i++) {
					CalendarEvent calendarEvent = dataEventList.get(i);
					calendarEvent.setState(false);
				}

				mCalendarEventListViewAdapter.setData(dataEventList);
				mCalendarEventListViewAdapter.notifyDataSetChanged();

				mBtnRight.setText("确定(" + mNum + ")");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke, including clearing the box, triggers a keyed reload.
		mEventhandler.getPlanEventCusByKey(s.toString());

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The sync runs on a new thread each time the list is pulled. Its result returns through
		// onHandlerListener to mHandler.
		new Thread() {
			public void run() {
				mEventhandler.syncCustomer();
			}
		}.start();
	}
}
