/*
 * Lists every pending offline record across the tables named in the offline_type array, grouped by
 * table. Loading runs on an OfflineGetDataThread while this activity shows a progress bar. The
 * thread's message back on the Handler either fills the list or shows the no-data tip. The refresh
 * button repeats the same load and reuses the adapter once one exists.
 */
package com.talnodex.userdefined.offline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.userdefined.BaseActivity;

import java.util.ArrayList;

/**
 * 离线数据统一入口
 * 
 * 
 */
public class OfflineListActivity extends BaseActivity {

	private static final String TAG = "OfflineListActivity";
	/**
	 * 点击刷新获取离线数据
	 */
	private static final int GET_OFFLINE_DATA_SUCCESS = 4097;
	private static final int GET_OFFLINE_DATA_FAILD = 4098;

	private ArrayList<ArrayList<String>> data;

	private OfflineAdapter offlineAdapter;

	private ListView listView;

	private long sum = 0;

	private OfflineDataLoader dataLoader;

	private String up_tablename;

	String[] keys;
	String[] names;

	/* 列表进度条与提示标签 */
	private TextView tipText;
	private ProgressBar progressBar;
	/* 重新获取离线数据并更新显示 */
	public void reflushUi() {
		topRightBtn.setText("刷新");
		topRightBtn.setClickable(true);
		getOfflineDatas();
	}
	
	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity.
	 * handleMessage runs there and updates the views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OFFLINE_DATA_SUCCESS:

				// The thread attaches its list only with this code, so obj is non-null and
				// non-empty here.
				data = (ArrayList<ArrayList<String>>) msg.obj;

					getResultView(true);
					// The first result creates and attaches the adapter. Later results swap its
					// data and notify the list.
					if (offlineAdapter != null) {
						offlineAdapter.setData(data);
						offlineAdapter.notifyDataSetChanged();
					} else {
						offlineAdapter = new OfflineAdapter(context, data);
						listView.setAdapter(offlineAdapter);
					}

				break;

			case GET_OFFLINE_DATA_FAILD:
				getResultView(false);
				break;

			default:

				break;
			}

		};

	};

	/* START 初始化UI */
	@Override
	public void initView() {

		leftImgBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("离线数据");
		/* START 右上角刷新按钮 */
		topRightBtn = (Button) findViewById(R.id.top_right_btn);
		topRightBtn.setText("刷新");
		topRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reflushUi();
			}
		});
		/* END */
		
		/* START 无数据提示，列表，圆圈进度 */
		tipText = (TextView) findViewById(R.id.offline_no_record_tips);
		listView = (ListView) findViewById(R.id.offline_listview);
		progressBar = (ProgressBar) findViewById(R.id.offline_progress);
		/* END */
	}

	/**
	 * 获取离线数据
	 */
	private void getOfflineDatas() {
		queryViewShow();
		// Each entry of keys is used as a table name, so the factory must know every one of them
		// or the thread throws.
		OfflineGetDataThread dataThread = new OfflineGetDataThread(keys,
				handler, context);
		dataThread.start();
	}
	
	/**
	 * Hides the list and the tip and shows the spinner until the thread's message arrives.
	 */
	public void queryViewShow(){
		/* START 隐藏列表及标签，显示出进度条 */
		listView.setVisibility(View.GONE);
		tipText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * true shows the list and false shows the no-data tip. The spinner is hidden either way.
	 */
	public void getResultView(boolean flag) {
		/* START 如果有数据，则显示并隐藏进度条，若无数据，则显示无数据，隐藏进度 */
		if (flag) {

			listView.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
		}
		progressBar.setVisibility(View.GONE);
		/* END */
	}
	/* END */

	@Override
	public int getLayout() {
		return R.layout.activity_offline;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fills keys and names before the base setup, so keys is ready for the getOfflineDatas
		// call below.
		init();
		super.onCreate(savedInstanceState);

		getOfflineDatas();
	}

	private void init() {

		keys = getResources().getStringArray(R.array.offline_type);
		names = getResources().getStringArray(R.array.offline_name);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initData() {
		
	}

}
