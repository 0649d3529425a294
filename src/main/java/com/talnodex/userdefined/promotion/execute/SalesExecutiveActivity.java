/*
 * Shows promotion execution rows in a pull-to-refresh list and opens a detail form for a tapped
 * row. initData builds the adapter and a SalesExecutiveLoader bound to this screen's Handler, then
 * loads from the local database. A pull refresh triggers a network reload, and returning from the
 * form reloads locally. Each result arrives as a Handler message, which closes the progress dialog
 * and stops the refresh before rendering the list or showing an error dialog. The destroyed flag
 * and the cleared Handler queue keep late messages from touching views after onDestroy.
 */
package com.talnodex.userdefined.promotion.execute;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.convertible.PromotionDynamicActivity;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * DESC:今日促销执行
 */
public class SalesExecutiveActivity extends BaseActivity implements
        PtrFrameLayout.OnPtrRefreshListener{

	/**
	 * These local codes share the Handler's switch with SalesExecutiveLoader's codes, so their
	 * values must stay distinct from those.
	 */
	private static final int GET_SALES_EXE_SUCCESS = 1001;
	private static final int MARK_EXECUTE_PROMOTIONS = 1009;
	
	private ListView listview;
	private SalesExecutiveAdapter salesAdapter;
	private ArrayList<HashMap<String, Object>> data;
	private SalesExecutiveLoader salesLoader;
	private TextView tips;
	private RelativeLayout layout;
    private PtrClassicDefaultFrameLayout listview_ptr;
    private boolean destroyed;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.createProgress("请等待…", "正在获取今日促销执行数据…");
		
		super.createIng();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
	    super.onResume();
	    layout.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.common_backgroud));
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		// Drops queued messages and the delayed refresh runnable, since both are posted on this
		// Handler.
		handler.removeCallbacksAndMessages(null);
		dissmissProgress();
		super.onDestroy();
	}
	
	/**
	 * DESC:从本地读取数据 
	 */
	public void getDataByDb(){
		// Loads synchronously, then renders through the Handler like network results, so both
		// paths share one display step.
		data = salesLoader.getSalesExeData();
		handler.sendEmptyMessage(GET_SALES_EXE_SUCCESS);
	}
	
	/**
	 * DESC:从网络读取数据展示 
	 */
	public void getData(){
		// In demo mode nothing is requested; otherwise a progress dialog is opened only if one is
		// not already showing.
		if(!Config.isDemo()){
			if(!AlertDialogWidget.getInstance(SalesExecutiveActivity.this).isProgressShowing()){
				super.createProgress("请等待…", "正在获取今日促销执行数据…");
			}
			salesLoader.requestSalseData();
		}
		
	}
	
	/**
	 * DESC:从网络读取数据,后台执行 
	 */
	public void getDataWithoutDialog(){
		salesLoader.requestSalseData();
	}

	@Override
	public int getLayout() {
		return R.layout.sales_executive_layout;
	}

	@Override
	public void initView() {
	    layout = (RelativeLayout) findViewById(R.id.sales_executive_content);
		tips = (TextView) findViewById(R.id.sales_executive_text_tips);
        listview_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.sales_executive_listview_ptr);
		listview = (ListView) findViewById(R.id.sales_executive_listview);
		
		// Demo mode turns pull refresh off, matching getData, which fetches nothing in demo mode.
		if (Config.isDemo()) {
            listview_ptr.setPullRefreshEnable(false);
		}
		listview_ptr.setOnRefreshListener(this);
		listview_ptr.setRefreshTime(new SalesExecutiveDataManager(SalesExecutiveActivity.this).getLastUpdateTimeOfPromotions());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the form only when the module pair exists and the list has rows. Each row
				// map must hold id, poiName, promotionNum, startTime, endTime and code, since
				// toString on a missing value throws NullPointerException.
				if(hasModules("52", "31") && (data!=null && data.size()!=0)){
					Intent intent = new Intent();
					intent.setClass(SalesExecutiveActivity.this, PromotionDynamicActivity.class);
					intent.putExtra("moduleid", "52");
					intent.putExtra("modulesid", "31");
					intent.putExtra("titleName", "促销执行");
		        	intent.putExtra("btnName", "提交");
		        	intent.putExtra("executeId", data.get(position).get("id").toString());
		        	
		        	SharedPreferenceTools shared = SharedPreferenceTools
							.getInstance(getApplicationContext());
		        	// Each cache key is the value cached under id followed by a fixed suffix; the
		        	// five values come from the tapped row.
		        	shared.setCache(shared.getCache("id")+"_v30_md_customer_name",data.get(position).get("poiName").toString());
		        	shared.setCache(shared.getCache("id")+"_v30_bd_promotion_code",data.get(position).get("promotionNum").toString());
		        	shared.setCache(shared.getCache("id")+"_v30_bd_promotion_starttime",data.get(position).get("startTime").toString());
		        	shared.setCache(shared.getCache("id")+"_v30_bd_promotion_endtime",data.get(position).get("endTime").toString());
		        	shared.setCache(shared.getCache("id")+"_v30_md_customer_code",data.get(position).get("code").toString());
		        	
		        	startActivityForResult(intent, MARK_EXECUTE_PROMOTIONS);
				}
			}
		});
	}
	
	private boolean hasModules(String mid, String sid) {
		// Arguments are passed in reverse order: hasModules("52", "31") calls getModuleById("31",
		// "52").
		if (ModuleParser.getModuleById(sid, mid) == null) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the form, whatever its result code, reloads the list from the database.
		if(requestCode==MARK_EXECUTE_PROMOTIONS){
			super.createProgress("请等待…", "正在获取今日促销执行数据…");
			getDataByDb();//关闭详情页面时更新当前页面
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initData() {
		// The handler field is set by its initializer when the object is constructed, before any
		// lifecycle method, so the loader receives a non-null Handler here.
		data = new ArrayList<HashMap<String,Object>>();
		salesAdapter = new SalesExecutiveAdapter(context, data);
		salesLoader = new SalesExecutiveLoader(context, this, handler);
		
		getDataByDb();
	}
	

	/**
	 * DESC: 初始化网络或者其他错误提示框
	 */
	public void createAlertDialog(String mtitle, String message, String positive){
		AlertDialogWidget.getInstance(SalesExecutiveActivity.this).createAlertDialog(mtitle, 
				message, 
				positive, 
				new AlertDialogWidget.PopupDialogClick() {
					@Override
					public void onDialogBottonButtonClick() {
					}
		});
	}
	
	/**
	 * 处理数据加载结果及网络错误提示
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			// Every message, including errors, closes the progress dialog and ends the pull
			// refresh.
			dissmissProgress();
			listview_ptr.stopRefresh();//控制listview的刷新
			switch (msg.what) {
			case SalesExecutiveLoader.SYNC_DATA_SUCCESS:
				// The network result replaces data, and a second message renders it, so rendering
				// stays in one case.
				data = (ArrayList<HashMap<String, Object>>) msg.obj;
				handler.sendEmptyMessage(GET_SALES_EXE_SUCCESS);
				break;
			case SalesExecutiveLoader.SYNC_DATA_TIMEOUT:
				createAlertDialog("提示", "网络信号差，请稍后再试", "确定");
				break;
			case SalesExecutiveLoader.SYNC_DATA_ERROR:
				createAlertDialog("提示", "连接服务器超时，请重试", "确定");
				break;
			case SalesExecutiveLoader.SYNC_DATA_NONET:
				createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
				break;
			case GET_SALES_EXE_SUCCESS:
				// The adapter is set again on each render; an empty list shows the tips text
				// instead of rows.
				salesAdapter.setData(data);
				listview.setAdapter(salesAdapter);
				salesAdapter.notifyDataSetChanged();
				if(data.size()==0){
					tips.setVisibility(View.VISIBLE);
				}else{
					tips.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // Waits 100 ms, then updates the refresh time label and requests data without a dialog;
        // posting on the handler lets onDestroy cancel it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                SalesExecutiveDataManager db = new SalesExecutiveDataManager(SalesExecutiveActivity.this);
                listview_ptr.setRefreshTime(db.getLastUpdateTimeOfPromotions());
                getDataWithoutDialog();
            }
        }, 100);

    }

}
