/*
 * Shows one customer's visit history: the header comes from the intent extras set by
 * CustomerGalleryAdapter, and the list fills when VisitThread posts VISIT_SUCCESS_MSG to the
 * handler with an ArrayList of VisitInfo. A progress dialog covers the load; cancelling it cancels
 * the request handle and closes the screen, while an error message or a missing connection shows a
 * tip dialog. Every dialog goes through AlertDialogWidget.getInstance(this).
 */
package com.talnodex.customer.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.ActionLog;
import com.talnodex.customer.dao.DictInfo;
import com.talnodex.customer.dao.VisitInfo;
import com.talnodex.customer.manager.DictManager;
import com.talnodex.customer.thread.VisitThread;
import com.talnodex.customer.utils.Constants;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestHandle;
import com.talnodex.report.util.Utils;

import java.util.ArrayList;

public class VisitListActivity extends Activity {

	private RequestHandle requestHandle;
	private TextView tv_name;
	private TextView tv_level;
	private TextView tv_type;
	private ArrayList<DictInfo> dictTypes;
	private ArrayList<DictInfo> dictLevels;
	private ListView lv;
	private ArrayList<VisitInfo> visitInfos;
	private VisitAdapter adapter;
	private TextView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_visitlist);
		iv_back = (TextView) findViewById(R.id.top_left_imgBtn);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String name = getIntent().getStringExtra("CUSTOMER_NAME");
		String levelText = getIntent().getStringExtra("CUSTOMER_LEVEL_TEXT");
		String typeText = getIntent().getStringExtra("CUSTOMER_TYPE_TEXT");
		String code = getIntent().getStringExtra("CUSTOMER_CODE");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_type = (TextView) findViewById(R.id.tv_type);
		
		tv_name.setText(name);
		
		// Loaded for getCustLevel and getCustType; the header itself shows the level and type text
		// passed in the intent.
		DictManager dictManager = new DictManager(this);
		dictLevels = dictManager.getCustLevels();
		dictTypes = dictManager.getCustTypes();
		
		tv_level.setText("等级：" + levelText);
		tv_type.setText("类型：" + typeText);
		
		lv = (ListView) findViewById(R.id.lv);
		adapter = new VisitAdapter();
		lv.setAdapter(adapter);
		// With no connection no request is made, so the list stays empty and only a tip is shown.
		if (Utils.isConnectingToInternet()) {
			createProgress("请稍候…","正在刷新数据…",onCancelListener);
			// The handle is kept so the progress dialog's cancel listener can abort this request.
			requestHandle = new VisitThread(handler,this,code).requestCustomerDistribution();
		}else{
			showTips(getResources().getString(R.string.report_service_no_internetconnect));
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.VISIT_SUCCESS_MSG:
				dissmissProgress();
				// The message object must be an ArrayList of VisitInfo; it replaces the field the
				// adapter reads before the list is refreshed.
				visitInfos = (ArrayList<VisitInfo>)msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case Constants.VISIT_ERR_MSG:
				dissmissProgress();
				showTips("网络信号差，请稍后再试");
				break;
				
			// Any other message only closes the progress dialog.
			default:
				dissmissProgress();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		ActionLog.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActionLog.onPause(this);
	}
	
	
	class VisitAdapter extends BaseAdapter{

		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		public class ViewHolder {
			public TextView tv_day;
			public LinearLayout ll_points;
			public TextView tv_time;
			public TextView tv_name;
		}
		@Override
		public int getCount() {
			// The field stays null until the first success message, so the list shows no rows
			// before then.
			return visitInfos == null ? 0 : visitInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reportex_visit_item, null);
				holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
				holder.ll_points = (LinearLayout) convertView.findViewById(R.id.ll_points);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Alternates row backgrounds: odd positions use bg_0, even positions bg_1.
			if (position % 2 == 1) {
				holder.ll_points.setBackgroundResource(R.color.report_form_bg_0);
			} else {
				holder.ll_points.setBackgroundResource(R.color.report_form_bg_1);
			}
			// 时间格式为"日期 时间"
			String[] times = visitInfos.get(position).getTime().split(" ");
			// The time string must contain a space; example: "X Y" gives day "X" and time "Y".
			holder.tv_day.setText(times[0]);
			holder.tv_time.setText(times[1]);
			holder.tv_name.setText(visitInfos.get(position).getName());
			return convertView;
		}
		
	}

	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {
		@Override
		public void onCancel() {
			// Only acts when a request handle exists; the handle is cleared so a second cancel
			// does nothing.
			if (requestHandle != null) {
				requestHandle.cancel(true);
				requestHandle = null;
				finish();
			}
		}
	};
	
	
	
	private String getCustLevel(String code) {
		String text = null;
		
		// Linear scan that skips entries without a code and stops at the first match; no match, or
		// a null code, gives the "未分级" default.
		for (int i = 0; i < dictLevels.size(); i++) {
			if (dictLevels.get(i).getCode() == null) {
				continue;
			}
			if (dictLevels.get(i).getCode().equals(code)) {
				text = dictLevels.get(i).getText();
				break;
			}
		}
		if (text == null) {
			text = "未分级";
		}
		return text;
	}
	
	private String getCustType(String code) {
		String text = null;
		// Same lookup as getCustLevel over the type dictionary, with "未分类" as the default.
		for (int i = 0; i < dictTypes.size(); i++) {
			if (dictTypes.get(i).getCode() == null) {
				continue;
			}
			if (dictTypes.get(i).getCode().equals(code)) {
				text = dictTypes.get(i).getText();
				break;
			}
		}
		if (text == null) {
			text = "未分类";
		}
		return text;
	}
	
	public void createProgress(String title, String message,
			AlertDialogWidget.OnCancelListener onCancelListener) {
		AlertDialogWidget.getInstance(this).createProgressDialog(title, message,
				onCancelListener);
		// Marks the progress dialog cancelable after creating it.
		AlertDialogWidget.getInstance(this).setCancelable(true);
	}

	/**
	 * 取消等待pDialog
	 */
	private void dissmissProgress() {
		AlertDialogWidget.getInstance(this).dismissProgressDialog();
	}
	
	private void showTips(String tip){
		// The button callback is empty; the dialog only informs.
		AlertDialogWidget.getInstance(this).createAlertDialogLandspace("提示", tip, "确定", new AlertDialogWidget.PopupDialogClick() {
			
			@Override
			public void onDialogBottonButtonClick() {
				
			}
		});
	}
}
