/*
 * A pick-a-person screen that loads accompanying visitors into a pull-to-refresh list and returns
 * the tapped person's code and name to the caller. initData creates AccompanyVisitHandler with
 * this activity as its listener and requests the list. The handler reports back through
 * onHandlerListener, which forwards the Message to mHandler. mHandler closes the progress dialog
 * and the refresh spinner, then fills the adapter or shows an alert. Pull-to-refresh goes through
 * onRefreshBegin to syncAccompany, and its results take the same route.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.AccompanyListAdapter;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.AccompanyVisitHandler;
import com.talnodex.server.BaseHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.List;

public class AccompanyListActivity extends BaseActivity implements
		View.OnClickListener, BaseHandler.IHandlerListener,
		PtrFrameLayout.OnPtrRefreshListener {
	public static final int INTENT_KEY_ACCOMPANY = 0x101;
	private AccompanyVisitHandler mAccompanyVisitHandler;
	private AccompanyListAdapter mAccompanyListAdapter;
	private ListView mListview;
	private TextView leftText;
	private TextView midText;
	private TextView rightText;
	private PtrClassicDefaultFrameLayout mListview_ptr;
	/**
	 * Overrides dispatchMessage rather than handleMessage, so it runs for every message sent here.
	 * Progress and refresh indicators are cleared before the switch, even for unmatched what
	 * values.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			dissmissProgress();
			mListview_ptr.stopRefresh();
			switch (msg.what) {
			case AccompanyVisitHandler.SYNC_DATA_SUCCESS:
				mAccompanyListAdapter.setList((List) msg.obj);
				mAccompanyListAdapter.notifyDataSetChanged();
				break;
			case AccompanyVisitHandler.SYNC_DATA_ERROR:
				createAlertDialog("提示", "连接服务器超时，请重试", "确定");
				break;
			case AccompanyVisitHandler.SYNC_DATA_NONET:
				createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createProgress("温馨提示", "正在获取陪访人员");
		initData();
	}

	public void createAlertDialog(String mtitle, String message, String positive) {
		// The click callback is empty, so pressing the button runs nothing more from this screen.
		AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, positive,
				new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}
				});
	}

	@Override
	public void initData() {
		mAccompanyVisitHandler = new AccompanyVisitHandler(context, this);
		mAccompanyListAdapter = new AccompanyListAdapter(context);
		// mListview is assigned only in initView, so initView must have run by now or setAdapter
		// throws NullPointerException.
		mListview.setAdapter(mAccompanyListAdapter);
		// 获取陪访人员
		mAccompanyVisitHandler.getAccompanyOrg();
	}

	@Override
	public void initView() {
		mListview_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.listview_ptr);
		mListview = (ListView) findViewById(R.id.listview);
		mListview_ptr.setOnRefreshListener(this);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Code and name come from the adapter's item at the tapped position, so they match
				// the row shown. They are returned with RESULT_OK before the screen closes.
				intent.putExtra("code", mAccompanyListAdapter.getItem(position)
						.getCode());
				intent.putExtra("name", mAccompanyListAdapter.getItem(position)
						.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setText("返回");
		leftText.setOnClickListener(this);
		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("选择陪访人员");
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setVisibility(View.GONE);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_accompany_layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		}
	}

	@Override
	public <T> void onHandlerListener(T t) {
		// The cast assumes every callback value is a Message; anything else throws
		// ClassCastException.
		mHandler.sendMessage((Message) t);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Guards against a refresh that starts before initData has created the handler.
		if (null != mAccompanyVisitHandler) {
			mAccompanyVisitHandler.syncAccompany();
		}
	}
}
