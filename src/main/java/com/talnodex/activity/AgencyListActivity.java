/*
 * Lists dealers with search, pull-to-refresh, and links to dealer detail, map and add screens.
 * initView wires the views and ends with initVariable, which creates AgencyHandler around this
 * class's handler along with the AgencyAdapter. initData then asks AgencyHandler for the dealers.
 * Each reply reaches handler, which dismisses the progress dialog and stops the spinner, then
 * either stores the list in dataList for the adapter or shows a timeout, error or no-network
 * alert. Returning from the add screen with reflush set to true reloads the list.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.AgencyAdapter;
import com.talnodex.convertible.DynamicDetailActivity;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.dao.Agency;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.AgencyHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.List;

/**
 * 经销商列表界面
 * 
 */
public class AgencyListActivity extends BaseActivity implements
		PtrFrameLayout.OnPtrRefreshListener {
	/** 经销商界面----界面控件****/
	private EditText searchEdit;
	private ImageView locationImg;
	private ImageView addImg;
	private PtrClassicDefaultFrameLayout ptr_listview;
	private ListView listview;
	
	/**
	 * The same list object is given to the adapter, so click positions index into it. It stays
	 * null until the first data message arrives.
	 */
	private List<Agency> dataList;

	/** Handler处理----数据加载---**/
	private AgencyHandler agencyHandler = null;

	/** 经销商界面----数据适配器****/
	private AgencyAdapter adapter = null;

	/** 处理接受的消息 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs before the switch, so a search, a reload or a failed sync all close the
			// progress dialog and the spinner.
			dissmissProgress();
			ptr_listview.stopRefresh();
			switch (msg.what) {
			// Stored data and a finished sync are handled the same way: the received list replaces
			// the adapter's contents.
			case AgencyHandler.GET_AGENCY_DATABASE:
				dataList = (List<Agency>) msg.obj;
				dealwithMessage(dataList);
				break;
			case AgencyHandler.SYNC_SUCCESS:
				dataList = (List<Agency>) msg.obj;
				dealwithMessage(dataList);
				break;
			case AgencyHandler.SYNC_TIMEOUT:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_timeout_tips),
						"确定", null);
				break;
			case AgencyHandler.SYNC_ERROR:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_error_tips),
						"确定", null);
				break;
			case AgencyHandler.SYNC_NONET:
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.network_unavailable),
						"确定", null);
				break;
			}
		};
	};

	private void dealwithMessage(List<Agency> list) {
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ShowGuideDialogUtils().ShowGuideDialog(this, "guide29",
				29, 0);
		createProgress("请稍候", "正在获取数据…");
		createIng();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1048609 matches the request code used in skipAddAgency. A return with no data Intent is
		// ignored.
		if (1048609 == requestCode && null != data) {
			boolean isReflash = data.getBooleanExtra("reflush", false);
			if (isReflash) {
				createProgress("请稍候", "正在刷新数据…");
				// The reply comes back through handler like the first load, and that reply closes
				// the new progress dialog.
				agencyHandler.getAgencys();
			}
		}
	}

	/***
	 * 获取所有经销商
	 */
	@Override
	public void initData() {
		agencyHandler.getAgencys();

	}

	/**
	 * 刷新数据
	 */
	private void reflash() {
		createProgress("请稍候", "正在获取数据…");
		// Clearing the box fires onTextChanged, which calls queryAgencys with an empty string
		// before syncAgency starts.
		searchEdit.setText("");
		agencyHandler.syncAgency();
	}

	@Override
	public void initView() {
		leftImgBtn=(ImageView) findViewById(R.id.top_left_imgBtn);
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		locationImg = (ImageView) findViewById(R.id.top_right_1);
		locationImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skipCustomerCoor();
			}
		});
		addImg = (ImageView) findViewById(R.id.top_right_0);
		// INVISIBLE keeps the icon's space but hides it, so it takes no clicks. agency_add_btn
		// opens the same add screen.
		addImg.setVisibility(View.INVISIBLE);
		addImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				skipAddAgency();
			}
		});

		searchEdit = (EditText) findViewById(R.id.agency_search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so each keystroke issues a query with the trimmed text.
				// Unlike the search icon, typing shows no progress dialog.
				agencyHandler.queryAgencys(searchEdit.getText().toString()
						.trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ptr_listview = (PtrClassicDefaultFrameLayout) findViewById(R.id.agency_ptr);
		listview = (ListView) findViewById(R.id.agency_listview);
		ptr_listview.setPullRefreshEnable(true);
		ptr_listview.setOnRefreshListener(this);
		// The label starts at the time the screen was set up, formatted as MM月dd日 HH:mm, and
		// onRefreshBegin updates it on each pull.
		ptr_listview.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AgencyListActivity.this, DynamicDetailActivity.class);
				// Reads dataList at the tapped position, relying on it being the list the adapter
				// shows. The detail screen gets the dealer code plus module id 11 and a title.
				intent.putExtra("code", dataList.get(position).getCode());
				intent.putExtra("moduleId","11");
				intent.putExtra("titleName", "经销商详情");
				startActivity(intent);
			}
		});
		findViewById(R.id.agency_add_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						skipAddAgency();
					}
				});
		findViewById(R.id.agency_search_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						createProgress("请稍候", "正在获取数据…");
						agencyHandler.queryAgencys(searchEdit.getText()
								.toString().trim());
					}
				});
		// Creates agencyHandler, which initData uses and which is created nowhere else in this
		// class.
		initVariable();
	}

	private void skipDynamicDetail(String code,String name) {
	}

	/**
	 * 跳到坐标界面
	 */
	private void skipCustomerCoor() {
		Intent intent = new Intent();
		intent.setClass(this, CustomerCoordinateActivity.class);
		intent.putExtra("type", "agency");
		startActivity(intent);
	}

	/***
	 * 跳到新增经销商界面
	 */
	private void skipAddAgency() {
		Intent intent = new Intent();
		intent.setClass(this, DynamicIncreasedActivity.class);
		intent.putExtra("moduleid", "11");
		intent.putExtra("modulesid", "6");
		intent.putExtra("titleName", "新增经销商");
		intent.putExtra("btnName", "提交");
		// Started for a result so onActivityResult can reload the list when the add screen reports
		// reflush as true.
		startActivityForResult(intent, 1048609);
	}

	/***
	 * 初始化数据变量
	 */
	private void initVariable() {
		agencyHandler = new AgencyHandler(context, handler);
		adapter = new AgencyAdapter(context);
		listview.setAdapter(adapter);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_agency;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		ptr_listview.setRefreshTime(DeviceTools.format(
				String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		// The SYNC_SUCCESS or failure message from syncAgency reaches handler, which ends the
		// spinner.
		agencyHandler.syncAgency();
	}

	public void createAlertDialog(String title, String message,
			String positive, String negative) {
		// The click callback is empty, so nothing else runs when the dialog button is pressed.
		AlertDialogWidget.getInstance(this).createAlertDialog(title, message,
				positive, new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}
				});
	}
}
