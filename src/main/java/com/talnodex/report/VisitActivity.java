/*
 * Shows a drill-down list of visit records that a background report service loads and sends back.
 * Requests go out as Intents carrying a Request whose type selects the action: a default database
 * load in onCreate, a sync on refresh, a click load when search closes, and a back load for the
 * parent level. Each result comes back through setBroadcastData. That method fills a summary
 * header from the first record, hands the list to the list adapter and the search adapter, and
 * decides whether the sortable column header is shown. Sorting runs through SortThread on the
 * adapter's own list, after which MyHandler refreshes the adapter; MyHandler also shows error
 * dialogs queued by showException. The adapter's level counter tracks drill-down depth, and both
 * the header back image and onKeyDown step it down before asking for the parent's data.
 */
package com.talnodex.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.exreport.widget.AlertDialogWidget.PopupDialogClick;
import com.talnodex.report.model.Request;
import com.talnodex.report.model.VisitInfo;
import com.talnodex.report.util.Constants;
import com.talnodex.report.util.Utils;
import com.talnodex.report.view.ListHeaderView;
import com.talnodex.report.view.ListViewEx;
import com.talnodex.report.view.ListViewEx.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Acts as the list's refresh listener and first-item-visible listener; the latter drives the
 * go-to-top button through onGoToTopAnim.
 */
public class VisitActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener,
		ListViewEx.OnFirstItemVisibleListener {
	private static final String TAG = "VisitActivity";

	private AutoCompleteTextView mEditText_search;
	private Button mButton_refresh;
	private Button mButton_search;
	private ImageView mImageView_back;

	private ListViewEx mListView;
	private VisitListViewAdapter mVisitListViewAdapter;

	private TextView mTextView_updateTime_tip;
	private TextView mButton_noVisit_tip;

	/**
	 * Starts true because onCreate sends a load at once. It is cleared when a visit result arrives
	 * or when refresh is abandoned offline, and while it is true the refresh button only shows a
	 * toast.
	 */
	private boolean loading = true;
	/**
	 * Created in onCreate before any SortThread or showException can post to it.
	 */
	private MyHandler mHandler = null;

	private ImageView mImageView_to_top;
	/**
	 * Stays 0 until the first broadcast captures the go-to-top button's measured height, which
	 * both animations then use as their slide distance.
	 */
	private int goTopMeasuredHeight;

	private View sumHeaderView;
	private TextView mTextView_header_name;
	private ImageView mImageView_header_back;
	private ImageView mImageView_header_location;
	private TextView mTextView_header_0;
	private TextView mTextView_header_1;
	private TextView mTextView_header_2;
	/**
	 * Used as negative top padding to hide the summary header until data arrives.
	 */
	private int headerViewHeight;

	private ListHeaderView mySequenceFace;
	/**
	 * Used as negative top padding to hide the sort header whenever the adapter says it is not
	 * needed.
	 */
	private int sequencefaceHeight;
	/**
	 * Tracks whether the sort header is visible, so its padding only changes when the state flips.
	 */
	private boolean hasHeaderView = false;

	/**
	 * First record of the latest non-empty result, and the source of the codes used for the
	 * location, click and back requests. It stays null until data arrives.
	 */
	private VisitInfo visitInfo_header;
	/**
	 * Only ever set to true, so the summary header is revealed once and then stays visible.
	 */
	private boolean headerView_show = false;

	/**
	 * Supplies suggestions to the search field; its getCode maps a chosen suggestion position to a
	 * record code.
	 */
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_visit);
		mHandler = new MyHandler(this);

		mImageView_back = (ImageView) findViewById(R.id.top_left_imgBtn);
		mImageView_back.setOnClickListener(this);

		mButton_search = (Button) findViewById(R.id.top_right_btn_search);
		mButton_search.setOnClickListener(this);
		mButton_refresh = (Button) findViewById(R.id.top_right_btn_refesh);
		mButton_refresh.setOnClickListener(this);

		mEditText_search = (AutoCompleteTextView) findViewById(R.id.edittext_search);
		adapter = new SearchAdapter<>(this);
		mEditText_search.setAdapter(adapter);
		
		// Picking a suggestion leaves search mode just as the back image does, then tells the list
		// adapter to show data for the chosen code.
		mEditText_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InputMethodManager imm = (InputMethodManager) VisitActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard, which is open while the user is typing in the search
				// field.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mEditText_search.setVisibility(View.GONE);
				mEditText_search.setText("");
				mImageView_back.setImageResource(R.drawable.top_left_img);
				mButton_refresh.setVisibility(View.VISIBLE);
				mButton_search.setVisibility(View.VISIBLE);
				
				String code = adapter.getCode(position);
				mVisitListViewAdapter.setSearchData(code);
			}
			
		});

		mImageView_to_top = (ImageView) findViewById(R.id.report_visit_go_to_top);
		mImageView_to_top.setOnClickListener(this);

		mButton_noVisit_tip = (TextView) findViewById(R.id.report_visit_tip);

		mListView = (ListViewEx) findViewById(R.id.listview_visit);
		mListView.setEnabled(true);
		// Headers are added before setAdapter because ListView on older platform versions rejects
		// addHeaderView after an adapter is set.
		initListViewHeaderView();
		mVisitListViewAdapter = new VisitListViewAdapter(this);
		mListView.setAdapter(mVisitListViewAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnFirstItemVisibleListener(this);

		mTextView_updateTime_tip = (TextView) findViewById(R.id.report_updatetime_tip);
		mTextView_updateTime_tip.requestFocus();

		// The first load reads from the database with code "-1"; its result arrives in
		// setBroadcastData, where an empty list with no exception shows the no-visit tip.
		Intent intent = new Intent("com.ixnofen.report.ReportService");
		Request mRequest = new Request();
		mRequest.setType(Constants.REPORT_REQUEST_VISIT_DB_DEFAULT);
		mRequest.setCode("-1");
		intent.putExtra("REQUEST", mRequest);
		startService(intent);
	}

	private void initListViewHeaderView() {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The summary header reuses the list row layout. Its back image carries the id
		// imageview_visit_trajectory, so onClick handles it in that case.
		sumHeaderView = factory.inflate(R.layout.report_visit_item, null);
		mTextView_header_name = (TextView) sumHeaderView
				.findViewById(R.id.textview_visit_name);
		mImageView_header_back = (ImageView) sumHeaderView
				.findViewById(R.id.imageview_visit_trajectory);
		mImageView_header_back.setBackgroundResource(R.drawable.ffrs_back_btn_bg);
		mImageView_header_location = (ImageView) sumHeaderView
				.findViewById(R.id.imageview_visit_location);
		mTextView_header_0 = (TextView) sumHeaderView
				.findViewById(R.id.textview_visit_0);
		mTextView_header_1 = (TextView) sumHeaderView
				.findViewById(R.id.textview_visit_1);
		mTextView_header_2 = (TextView) sumHeaderView
				.findViewById(R.id.textview_visit_2);

		mImageView_header_back.setOnClickListener(this);
		// Hidden at the top level; setBroadcastData shows it once the adapter level is above 0.
		mImageView_header_back.setVisibility(View.INVISIBLE);
		mImageView_header_location.setOnClickListener(this);
		
		mySequenceFace = new ListHeaderView(this);
		mySequenceFace.initChild(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// When the user picks a sort column, the adapter's list is re-sorted in place, but only if
		// there are at least two records to order.
		mySequenceFace
				.setOnSequenceChangeListener(new ListHeaderView.OnSuqenceChangedListener() {
					@Override
					public void onSuqenceChanged(int action) {
						ArrayList<VisitInfo> mVisitInfos = mVisitListViewAdapter
								.getData();
						if (mVisitInfos != null && mVisitInfos.size() > 1) {
							SortThread mSortThread = new SortThread(action,
									mVisitInfos);
							mSortThread.run();
						}
					}
				});

		// Headers start hidden above the list via negative top padding
		measureView(sumHeaderView);
		headerViewHeight = sumHeaderView.getMeasuredHeight();
		sumHeaderView.setPadding(0, -headerViewHeight, 0, 0);
		mListView.addHeaderView(sumHeaderView);

		measureView(mySequenceFace);
		sequencefaceHeight = mySequenceFace.getMeasuredHeight();
		mySequenceFace.setPadding(0, -sequencefaceHeight, 0, 0);
		mListView.addHeaderView(mySequenceFace);
	}

	/**
	 * Handles every service result but acts only on the four visit request types. A non-empty list
	 * updates the header, the update time and both adapters. The boolean from setData then decides
	 * the sort header: true hides it, false shows it and re-sorts with the currently chosen
	 * action. An empty list only changes the tips. Every handled result ends by clearing loading
	 * and passing the exception code to showException.
	 */
	@Override
	public void setBroadcastData(Object data, Request mRequest, String updateTime,
			int exception) {
		// The first broadcast comes after layout, so the button has a height by then. The height
		// is captured once and the button slid out of view; if it still measures 0, the next
		// broadcast tries again.
		if (goTopMeasuredHeight == 0) {
			goTopMeasuredHeight = mImageView_to_top.getMeasuredHeight();
			doHindAnimation(mImageView_to_top);
		}
		int requestType = mRequest.getType();
		if (requestType != Constants.REPORT_REQUEST_VISIT_SYNC
				&& requestType != Constants.REPORT_REQUEST_VISIT_DB_DEFAULT
				&& requestType != Constants.REPORT_REQUEST_VISIT_DB_CLICK
				&& requestType != Constants.REPORT_REQUEST_VISIT_DB_BACK) {
			return;
		}
		mListView.onRefreshComplete();
		// The service sends an ArrayList of VisitInfo for these request types.
		ArrayList<VisitInfo> mVisitInfos = (ArrayList<VisitInfo>) data;
		if (mVisitInfos != null && mVisitInfos.size() > 0) {
			// A sync reloads from the top, so the level is reset to 0 and the back image hidden.
			if (requestType == Constants.REPORT_REQUEST_VISIT_SYNC) {
				mVisitListViewAdapter.setLevel(0);
				mImageView_header_back.setVisibility(View.INVISIBLE);
			}
			visitInfo_header = mVisitInfos.get(0);
			if (updateTime != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(getResources()
						.getString(R.string.report_visit_date_format));
				// updateTime must be a string of epoch milliseconds; Long.valueOf throws
				// NumberFormatException on anything else.
				String date = sdf.format(Long.valueOf(updateTime));
				mTextView_updateTime_tip.setText(getResources().getString(
						R.string.report_updatetime)
						+ date);
			}
			if (!headerView_show) {
				sumHeaderView.setPadding(0, 0, 0, 0);
				headerView_show = true;
			}
			mTextView_header_name.setText(visitInfo_header.getName());
			if (mVisitListViewAdapter.getLevel() > 0) {
				mImageView_header_back.setVisibility(View.VISIBLE);
			}
			mTextView_header_0.setText(visitInfo_header.getKey_0() + ": "
					+ visitInfo_header.getContent_0());
			mTextView_header_1.setText(visitInfo_header.getKey_1() + ": "
					+ visitInfo_header.getContent_1());
			mTextView_header_2.setText(visitInfo_header.getKey_2() + ": "
					+ visitInfo_header.getContent_2());
			
			String title = visitInfo_header.getTitle();
			// The sort header's labels are replaced only when the first record carries a non-empty
			// title.
			if(title != null && !"".equals(title)){
				mySequenceFace.setTexts(title);
			}
			
			adapter.setObjects(mVisitInfos);
			if (mVisitListViewAdapter.setData(mVisitInfos)) {
				if (hasHeaderView) {
					mySequenceFace.setPadding(0, -sequencefaceHeight, 0, 0);
				}
				hasHeaderView = false;
			} else {
				if (!hasHeaderView) {
					mySequenceFace.setPadding(0, 0, 0, 0);
				}
				hasHeaderView = true;
				// New data arrives in service order, so the sort the user last chose is applied
				// again.
				if (mVisitInfos.size() > 1) {
					SortThread mSortThread = new SortThread(
							mySequenceFace.getAction(),
							mVisitListViewAdapter.getData());
					mSortThread.run();
				}
			}
			mButton_noVisit_tip.setVisibility(View.GONE);
		} else {
			// An empty result that comes with an exception leaves the tips alone, and
			// showException reports the error. Without an exception, the default load shows the
			// no-visit tip. Other request types show the no-info tip only if the adapter has
			// nothing left to show, so an empty drill-down keeps the current list.
			if (exception == Constants.REPORT_SERVICE_NO_EXCEPTION) {
				if (requestType == Constants.REPORT_REQUEST_VISIT_DB_DEFAULT) {
					mButton_noVisit_tip.setVisibility(View.VISIBLE);
					mTextView_updateTime_tip.setText(getResources().getString(
							R.string.report_novisit_tip));
				} else if (mVisitListViewAdapter.getData() == null
						|| mVisitListViewAdapter.getData().size() == 0) {
					mButton_noVisit_tip.setText(getResources().getString(
							R.string.report_novisitinfo_tip));
					mButton_noVisit_tip.setVisibility(View.VISIBLE);
				}
			}
		}
		loading = false;
		showException(exception);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image also closes the search field. When search is open it closes search and
		// reloads the current header's code with a click request; otherwise it stops the service
		// and finishes the activity.
		case R.id.top_left_imgBtn:
			if (mEditText_search.getVisibility() == View.VISIBLE) {
				mEditText_search.setVisibility(View.GONE);
				mEditText_search.setText("");
				mImageView_back.setImageResource(R.drawable.top_left_img);
				mButton_refresh.setVisibility(View.VISIBLE);
				mButton_search.setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				// Before any data has arrived there is no header code, so no reload is sent.
				if (visitInfo_header != null) {
					Intent startServiceIntent = new Intent(
							"com.ixnofen.report.ReportService");
					String code = visitInfo_header.getCode();
					Request mRequest = new Request();
					mRequest.setType(Constants.REPORT_REQUEST_VISIT_DB_CLICK);
					mRequest.setCode(code);
					startServiceIntent.putExtra("REQUEST", mRequest);
					startService(startServiceIntent);
				}
			} else {
				Intent intent = new Intent("com.ixnofen.report.ReportService");
				stopService(intent);
				finish();
			}

			break;
		case R.id.top_right_btn_refesh:
			// Blocks a second sync while one is pending; loading is cleared again by
			// setBroadcastData, or by onRefresh when offline.
			if (loading) {
				Toast.makeText(
						VisitActivity.this,
						getResources().getString(
								R.string.report_visit_refreshing),
						Toast.LENGTH_SHORT).show();
			} else {
				loading = true;
				mListView.onRefreshStart();
			}
			break;
		case R.id.top_right_btn_search:
			mEditText_search.setVisibility(View.VISIBLE);
			mImageView_back.setImageResource(R.drawable.ffrs_back);
			mButton_refresh.setVisibility(View.GONE);
			mButton_search.setVisibility(View.GONE);
			break;
		case R.id.report_visit_go_to_top:
			// smoothScrollToPositionFromTop needs API level 11, which is why NewApi lint is
			// suppressed on this method.
			if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				mListView.smoothScrollToPositionFromTop(0, 0, 500);
			} else {
				mListView.setSelection(0);
			}
			break;
		// Opens LocationActivity for the header record, passing its code and passing its type as
		// the isEmployee flag in a location request.
		case R.id.imageview_visit_location:
			if (visitInfo_header == null) {
				break;
			}
			Intent intent = new Intent(this, LocationActivity.class);
			String isEmployee = visitInfo_header.getType();
			Request mRequest_header = new Request();
			mRequest_header.setCode(visitInfo_header.getCode());
			mRequest_header.setIsEmployee(isEmployee);
			mRequest_header.setType(Constants.REPORT_REQUEST_LOCATION_MDB);
			intent.putExtra("REQUEST", mRequest_header);
			startActivity(intent);
			break;
		// This image is made visible only when the level is above 0. A click steps the level down
		// by one and requests the header record's parent code with a back request.
		case R.id.imageview_visit_trajectory:
			int level = mVisitListViewAdapter.getLevel();
			mVisitListViewAdapter.setLevel(level - 1);
			if (mVisitListViewAdapter.getLevel() == 0) {
				mImageView_header_back.setVisibility(View.INVISIBLE);
			}

			Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
			String code = visitInfo_header.getParentsCode();
			Request mRequest = new Request();
			mRequest.setType(Constants.REPORT_REQUEST_VISIT_DB_BACK);
			mRequest.setCode(code);
			startServiceIntent.putExtra("REQUEST", mRequest);
			startService(startServiceIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Syncs all data from code "-1" when online and scrolls to the top so the refresh header can
	 * be seen. Offline, it ends the refresh at once, clears loading and shows a dialog.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRefresh() {
		if (Utils.isConnectingToInternet()) {
			Intent intent = new Intent("com.ixnofen.report.ReportService");
			Request mRequest = new Request();
			mRequest.setType(Constants.REPORT_REQUEST_VISIT_SYNC);
			mRequest.setCode("-1");
			intent.putExtra("REQUEST", mRequest);
			startService(intent);
			if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				mListView.smoothScrollToPositionFromTop(0, 0, 300);
			} else {
				mListView.setSelection(0);
			}
		} else {
			mListView.onRefreshComplete();
			loading = false;
			showTips(getResources().getString(
					R.string.report_service_no_internetconnect));
		}
	}

	/**
	 * Static, holding the activity only through a WeakReference, so queued messages do not keep
	 * the activity reachable. Created with no Looper argument in onCreate, it runs on the UI
	 * thread's looper.
	 */
	static class MyHandler extends Handler {
		WeakReference<VisitActivity> mMainActivity;

		MyHandler(VisitActivity activity) {
			mMainActivity = new WeakReference<VisitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VisitActivity thisActivity = mMainActivity.get();
			// Posted by SortThread after sorting, so the list redraws in the new order.
			if (msg.what == Constants.REPORT_ORDER_REFRESH_MESSAGE) {
				thisActivity.mVisitListViewAdapter.notifyDataSetChanged();
			}
			// Posted by showException; obj carries the message text for the dialog.
			if (msg.what == Constants.REPORT_EXCEPTION_MESSAGE) {
				thisActivity.showTips(msg.obj.toString());
			}
		}
	};

	/**
	 * Called by the list when the first visible item changes: at index 0 the go-to-top button
	 * slides away, otherwise it slides in.
	 */
	@Override
	public void onGoToTopAnim(int index) {
		if (index == 0) {
			doHindAnimation(mImageView_to_top);
		} else {
			doShowAnimation(mImageView_to_top);
		}
	}

	/**
	 * Moves the button up from goTopMeasuredHeight below its place to its place in 500 ms;
	 * fillAfter keeps it at the end position.
	 */
	private void doShowAnimation(View view) {
		view.clearAnimation();
		TranslateAnimation backAimation = new TranslateAnimation(0, 0,
				goTopMeasuredHeight, 0);
		backAimation.setDuration(500);
		backAimation.setFillAfter(true);
		view.setAnimation(backAimation);
	}

	/**
	 * Moves the button down by its own height over 1000 ms and keeps it there, pushing it out of
	 * view.
	 */
	private void doHindAnimation(View view) {
		view.clearAnimation();
		TranslateAnimation backAimation = new TranslateAnimation(0, 0, 0,
				goTopMeasuredHeight);
		backAimation.setDuration(1000);
		backAimation.setFillAfter(true);
		view.setAnimation(backAimation);
	}

	/**
	 * Maps a service exception code to a message. Success shows no dialog and stores the current
	 * time, formatted, under key "UpdateTime" in the private preferences file of the same name.
	 * Each of the three error codes queues its message on mHandler, so the dialog appears after
	 * the current broadcast finishes. Unknown codes do nothing.
	 */
	private void showException(int exception) {
		String exceptionMsg;
		Message msg = new Message();
		msg.what = Constants.REPORT_EXCEPTION_MESSAGE;
		switch (exception) {
		case Constants.REPORT_SERVICE_NO_EXCEPTION:
			exceptionMsg = getResources().getString(
					R.string.report_service_no_exception);
			SharedPreferences sp = this.getSharedPreferences("UpdateTime", Context.MODE_PRIVATE);
			SimpleDateFormat sdf = new SimpleDateFormat(getResources()
					.getString(R.string.report_visit_date_format));
			String date = sdf.format(new Date());
			// commit writes the preference synchronously.
			sp.edit().putString("UpdateTime", date).commit();
			break;
		case Constants.REPORT_SERVICE_TIMEOUT_EXCEPTION:
			exceptionMsg = getResources().getString(
					R.string.report_service_timeout_exception);
			msg.obj = (Object) exceptionMsg;
			mHandler.sendMessage(msg);
			break;
		case Constants.REPORT_SERVICE_ERROR_EXCEPTION:
			exceptionMsg = getResources().getString(
					R.string.report_service_error_exception);
			msg.obj = (Object) exceptionMsg;
			mHandler.sendMessage(msg);
			break;
		case Constants.REPORT_SERVICE_DATA_EXCEPTION:
			exceptionMsg = getResources().getString(
					R.string.report_service_data_exception);
			msg.obj = (Object) exceptionMsg;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Sorts the given list in place, then posts 1001 so the adapter is refreshed on the thread that
	 * created mHandler. Its callers call run() on the UI thread, not start(): the list is the
	 * adapter's own, which the UI thread reads. Even actions sort ascending and odd ones
	 * descending: 0/1 by content_0, 2/3 by content_1, 4/5 by content_2.
	 */
	class SortThread extends Thread {
		private ArrayList<VisitInfo> mVisitInfos;
		private int action;

		public SortThread(int action, ArrayList<VisitInfo> mVisitInfos) {
			super();
			this.action = action;
			this.mVisitInfos = mVisitInfos;
		}

		@Override
		public void run() {
			switch (action) {
			case 0:
				Collections.sort(mVisitInfos, new Comparator<VisitInfo>() {
					public int compare(final VisitInfo left,
							final VisitInfo right) {
						// Values are scaled by 10000 and truncated to int, so differences below
						// 0.0001 compare equal; for example "12.34567" becomes 123456. A value
						// that does not parse throws NumberFormatException to the caller, and no
						// 1001 message is sent.
						int l = (int) (Double.parseDouble(left.getContent_0()) * 10000);
						int r = (int) (Double.parseDouble(right.getContent_0()) * 10000);
						return l - r;
					}
				});
				break;
			// Same key as case 0, but the result is negated, which gives descending order.
			case 1:
				Collections.sort(mVisitInfos, new Comparator<VisitInfo>() {
					public int compare(final VisitInfo left,
							final VisitInfo right) {
						int l = (int) (Double.parseDouble(left.getContent_0()) * 10000);
						int r = (int) (Double.parseDouble(right.getContent_0()) * 10000);
						return r - l;
					}
				});
				break;
			case 2:
				// Values carry a one-character suffix that is cut off before parsing
				Collections.sort(mVisitInfos, new Comparator<VisitInfo>() {
					public int compare(final VisitInfo left,
							final VisitInfo right) {
						// For example, "12.5" followed by one character parses as 12.5 and scales
						// to 125000. An empty string makes substring throw
						// StringIndexOutOfBoundsException.
						int l = (int) (Double.parseDouble(left.getContent_1()
								.substring(0,
										left.getContent_1().length() - 1)) * 10000);
						int r = (int) (Double.parseDouble(right.getContent_1()
								.substring(0,
										right.getContent_1().length() - 1)) * 10000);
						return l - r;
					}
				});
				break;
			case 3:
				Collections.sort(mVisitInfos, new Comparator<VisitInfo>() {
					public int compare(final VisitInfo left,
							final VisitInfo right) {
						// Operands are swapped, left taking the right record's value, which gives
						// descending order by content_1.
						int l = (int) (Double.parseDouble(right.getContent_1()
								.substring(0,
										right.getContent_1().length() - 1)) * 10000);
						int r = (int) (Double.parseDouble(left.getContent_1()
								.substring(0,
										left.getContent_1().length() - 1)) * 10000);
						return l - r;
					}
				});
				break;
			case 4:
				Collections.sort(mVisitInfos, new Comparator<VisitInfo>() {
					public int compare(final VisitInfo left,
							final VisitInfo right) {
						int l = (int) (Double.parseDouble(left.getContent_2()) * 10000);
						int r = (int) (Double.parseDouble(right.getContent_2()) * 10000);
						return l - r;
					}
				});
				break;
			case 5:
				Collections.sort(mVisitInfos, new Comparator<VisitInfo>() {
					public int compare(final VisitInfo left,
							final VisitInfo right) {
						// Operands are swapped, as in case 3, which gives descending order by
						// content_2.
						int l = (int) (Double.parseDouble(right.getContent_2()) * 10000);
						int r = (int) (Double.parseDouble(left.getContent_2()) * 10000);
						return l - r;
					}
				});
				break;

			// An unknown action leaves the order unchanged, but the refresh message below is still
			// sent.
			default:
				break;
			}
			Message msg = new Message();
			msg.what = Constants.REPORT_ORDER_REFRESH_MESSAGE;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Measures a view that is not yet attached, so its height is known before it is hidden with
	 * negative padding. If the view has no layout params, a full width and wrap-content height are
	 * assumed.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The parent spec is 0 with size 0, so the width depends only on the params' own width
		// value.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is used exactly, so 80 gives 80 pixels. Wrap or match heights
		// are measured unconstrained, so the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Shows a one-button dialog with the given text. The button callback is empty, so pressing it
	 * triggers nothing further here.
	 */
	private void showTips(String tip) {
		AlertDialogWidget.getInstance(this).createAlertDialog(
				"\u63d0\u793a",
				tip,
				"\u786e\u5b9a",
				new PopupDialogClick() {
					@Override
					public void onDialogBottonButtonClick() {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		int level = mVisitListViewAdapter.getLevel();
		// Below the top level the key press is consumed: the level steps down and the header's
		// parent code is requested, just as the header back image does.
		if (level > 0) {
			mVisitListViewAdapter.setLevel(level - 1);
			if (mVisitListViewAdapter.getLevel() == 0) {
				mImageView_header_back.setVisibility(View.INVISIBLE);
			}

			Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
			String code = visitInfo_header.getParentsCode();
			Request mRequest = new Request();
			mRequest.setType(Constants.REPORT_REQUEST_VISIT_DB_BACK);
			mRequest.setCode(code);
			startServiceIntent.putExtra("REQUEST", mRequest);
			startService(startServiceIntent);

			result = true;
		} else {
			// At the top level, Back stops the service before the default handling runs; other
			// keys get the default handling only.
			if (keyCode == KeyEvent.KEYCODE_BACK && level == 0) {
				Intent intent = new Intent("com.ixnofen.report.ReportService");
				stopService(intent);
				result = super.onKeyDown(keyCode, event);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}
}
