/*
 * Lists farmers, with search, pull-to-refresh sync and links to the detail, add and map screens.
 * FarmersHandler does the loading, querying and syncing, and reports back through the handler
 * field. Every message closes the progress dialog and ends the pull refresh, and the messages that
 * carry a list replace both dataList and the adapter's data. initView must run before initData,
 * because initVariable at its end creates the farmersHandler that initData uses. When the add
 * screen returns with its "reflush" flag set, the list is synced again.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.FarmersAdapter;
import com.talnodex.convertible.DynamicDetailActivity;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.dao.Farmers;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.FarmersHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.List;

public class FarmersListActivity extends BaseActivity implements PtrFrameLayout.OnPtrRefreshListener {

	private ImageView locationImg,addImg;
	private PtrClassicDefaultFrameLayout listview_ptr;
	private ListView listview;
	private EditText searchEdit;
	
	private FarmersHandler farmersHandler=null; //业务处理类
	private FarmersAdapter adapter=null; //数据铺层类
	
	/**
	 * Holds the last list delivered by the handler. Item clicks index it by position, which stays
	 * in step with the adapter because dealwithMessage hands the adapter this same list.
	 */
	private List<Farmers> dataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ShowGuideDialogUtils().ShowGuideDialog(this, "guide32", 32, 0);
		// The first handler message closes the progress dialog opened here.
		createProgress("请稍候", "正在获取数据…");
		createIng();
	}

	@Override
	public void initData() {
		// Loads the stored farmers; the list comes back as a GET_FARMER_DATABASE message.
		farmersHandler.getFarmer();
	}
	
	/**
	 * 重新同步养殖户数据
	 */
	private void reflash(){
    	createProgress("请稍候", "正在获取数据…");
    	// setText also runs the search TextWatcher, so a query with the empty string is issued
    	// before the sync starts.
    	searchEdit.setText("");
    	farmersHandler.syncFarmers(); //同步数据
	}

	@Override
	public int getLayout() {
		return R.layout.activity_farmers;
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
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
        
		addImg=(ImageView)findViewById(R.id.top_right_0);
		// The header add icon stays hidden; farmers_add_btn below opens the same add screen.
		addImg.setVisibility(View.INVISIBLE);
		addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipAddFarmers();
			}
		});
		
		searchEdit=(EditText)findViewById(R.id.farmers_search_edit);
		// Every edit reruns the query with the trimmed text and shows no progress dialog. The
		// search icon below runs the same query with a dialog.
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				//实时执行查询所要做的操作
				farmersHandler.queryFarmers(searchEdit.getText().toString().trim());
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		
		listview_ptr=(PtrClassicDefaultFrameLayout)findViewById(R.id.farmers_listview_ptr);
		listview=(ListView)findViewById(R.id.farmers_listview);
		listview_ptr.setOnRefreshListener(this);
		// Stamps the pull-refresh header with the current month, day, hour and minute.
		listview_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FarmersListActivity.this, DynamicDetailActivity.class);
				// Both the detail screen and the add screen use module id "10".
				intent.putExtra("code", dataList.get(position).getCode());
				intent.putExtra("moduleId", "10");
				intent.putExtra("titleName", "养殖户详情");
				startActivity(intent);
			}
		});
		
		Button farmers_add_btn=(Button)findViewById(R.id.farmers_add_btn);
		farmers_add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skipAddFarmers();
			}
		});
		ImageView farmers_search_img=(ImageView)findViewById(R.id.farmers_search_img);
		farmers_search_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createProgress("请稍候", "正在获取数据…");
				farmersHandler.queryFarmers(searchEdit.getText().toString().trim());
			}
		});
		
		// Must stay last: it creates farmersHandler, which the watcher, the search icon and
		// initData all use.
		initVariable();
	}
	
	private void skipDynamicDetail(Farmers farmers){
		
	}

	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{  
	    super.onActivityResult(requestCode, resultCode, data);  
	    switch (requestCode)  
	    {  
	    // Matches the request code passed in skipAddFarmers.
	    case 1048609:  
	        if(data != null){  
	        	// The list is re-synced only when the returned intent has "reflush" set to true.
	        	// No data, or false, leaves the list as it is.
	        	boolean isReflash = data.getBooleanExtra("reflush", false);
	        	if(isReflash)
	        		reflash();
	        }  
	        break;  
	    default:  
	        break;  
	    }  
	}  
	
	/**
	 * 打开客户定位界面
	 */
	private void skipCustomerCoor(){
		Intent intent=new Intent();
		intent.putExtra("type", "farmer");
		intent.setClass(this, CustomerCoordinateActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转至新增农户页面
	 */
	private void skipAddFarmers(){
		Intent intent = new Intent();
		intent.setClass(this, DynamicIncreasedActivity.class);
		intent.putExtra("moduleid", "10");
		intent.putExtra("modulesid", "5");
		intent.putExtra("titleName", "新增养殖户");
		intent.putExtra("btnName", "提交");
		// Started for a result so that onActivityResult can refresh the list after a submission.
		startActivityForResult(intent, 1048609);
	}

	
	private void initVariable(){
		farmersHandler=new FarmersHandler(context, handler);
		adapter=new FarmersAdapter(context);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 业务处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, unknown ones included, before the switch, so the dialog and
			// the pull refresh never stay open.
			dissmissProgress();
			//刷新完成
			listview_ptr.stopRefresh();
			switch (msg.what) {
			
			case FarmersHandler.GET_FARMER_DATABASE:
				dataList = (List<Farmers>)msg.obj;
				dealwithMessage(dataList);
				break;
				
			// Error, timeout and no-network messages still carry a list in msg.obj. It is shown
			// first, then an alert explains why the sync failed.
			case FarmersHandler.SYNC_ERROR:
				dataList = (List<Farmers>)msg.obj;
				dealwithMessage(dataList);
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_error_tips),
						"确定", null);
				break;
				
			case FarmersHandler.SYNC_TIMEOUT:
				dataList = (List<Farmers>)msg.obj;
				dealwithMessage(dataList);
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.net_timeout_tips),
						"确定", null);
				break;
				
			case FarmersHandler.SYNC_NONET:
				dataList = (List<Farmers>)msg.obj;
				dealwithMessage(dataList);
				createAlertDialog(getResources().getString(R.string.prompt),
						getResources().getString(R.string.network_unavailable),
						"确定", null);
				break;
			case FarmersHandler.SYNC_SUCCESS:
				dataList = (List<Farmers>)msg.obj;
				dealwithMessage(dataList);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 对获取到的数据进行铺层
	 */
	private void dealwithMessage(List<Farmers> list){
		// Replaces the adapter's list and redraws the rows.
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 提示信息
	 * @param title
	 * @param message
	 * @param positive
	 * @param negative
	 */
	public void createAlertDialog(String title,String message,String positive,String negative){
    	// The dialog has one positive button, and its click handler does nothing further.
    	AlertDialogWidget.getInstance(this).createAlertDialog(title,message,positive,new AlertDialogWidget.PopupDialogClick() {
    		
			@Override
			public void onDialogBottonButtonClick() {


			}
		});
    }
	
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Updates the refresh time when the pull starts. The header stays open until the handler
		// calls stopRefresh on the sync result.
		listview_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()), "MM月dd日 HH:mm"));
		farmersHandler.syncFarmers();
	}
}
