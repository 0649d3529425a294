/*
 * Shows a detail screen whose widgets are built from an XML description fetched through
 * DynamicHandler. onCreate sets up the views and the handler, then reads the code, module id and
 * title from the intent and asks for the detail XML; every result comes back as a message to
 * mHandler. Non-empty XML runs initData, which parses the items, splits them into groups and adds
 * each group's widgets under m_llbiz. Finishing an image download refreshes the camera and
 * info-manager widgets, and each error shows a dialog whose button closes the activity.
 */
package com.talnodex.convertible;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.func.TsCamera;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.customwidget.func.TsInfoManagerNew;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.DynamicHandler;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class DynamicDetailActivity extends CarameCallBack {
	public static final String TAG="DynamicDetailActivity";
	
	private TextView top_activity_name;
	
	public DynamicHandler mDynamicHandler = null;
	
	public String detailXml="";
	public String code = "";
	
	public AbstractWidget[] m_ctrl;
	public ArrayList<HashMap<String, String>> m_items; // 控件实体对象列表
	public ArrayList<Element> m_eleitems; // 控件实体对象列表
	public ArrayList<Integer> m_item_index; // 控件组顺序位置,如果控件是一组,则会存在多个地址位.
	
	private String moudleId;

/**
 * Handles the results that DynamicHandler posts; each error case dismisses the progress dialog and
 * shows a message dialog.
 */
public Handler mHandler = new Handler() {
	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
		case DynamicHandler.SYNC_DETAIL_ERROR:
			dissmissProgress();
			createAlertDialog("提示", "网络连接错误,请重试", "确定", null);
			break;
		case DynamicHandler.SYNC_DETAIL_SUCCESS:
			dissmissProgress();
			detailXml=(String)msg.obj;
			// A successful reply with empty XML shows a dialog instead of running initData on
			// nothing.
			if(TextUtils.isEmpty(detailXml)){
				createAlertDialog("提示", "当前未获取到数据,请稍候重试", "确定", null);
			}else{
				initData();
			}
			break;
		case DynamicHandler.SYNC_DETAIL_TIMEOUT:
			dissmissProgress();
			createAlertDialog("提示", "网络连接超时,请重试", "确定", null);
			break;
		case DynamicHandler.SYNC_DETAIL_NONET:
			dissmissProgress();
			createAlertDialog("提示", "当前无网络,请检查网络", "确定", null);
			break;
		case DynamicHandler.GET_DETAIL_XML:
			// 缓存为空时从网络请求
			detailXml=(String)msg.obj;
			if(TextUtils.isEmpty(detailXml)){
				// onCreate already opened a progress dialog, so a new one is created only if none
				// is showing; the network reply arrives later as one of the SYNC_DETAIL messages.
				if(!AlertDialogWidget.getInstance(DynamicDetailActivity.this).isProgressShowing()){
				createProgress(getResources().getString(R.string.prompt), getResources().getString(R.string.work_plan_progress_msg));
				}
				mDynamicHandler.sendRequestThread(code,moudleId);
			}else{
				dissmissProgress();
				initData();
			}
			break;
		case DynamicHandler.DOWNLOAD_IMAGE_COMPLATE:
			dissmissProgress();
			updateTsCarmer();
			break;
        }
    }
};
/**
 * Builds one vertical, full-width container per group, with the widget background.
 */
private LinearLayout drawLinearLayout() {
	LinearLayout ll = new LinearLayout(context);
	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	ll.setLayoutParams(layoutParams1);
	ll.setOrientation(LinearLayout.VERTICAL);
	ll.setBackgroundDrawable(this.getResources().getDrawable(
			R.drawable.bg_widget));
	return ll;
}
/**
 * Needs m_ctrl filled by loadControllers; slots can be null because the factory may build no
 * widget for an element.
 */
private void updateTsCarmer(){
	AbstractWidget ctrl = null;
	for (int i = 0; i < m_ctrl.length; i++) {
		 ctrl = m_ctrl[i];
		if (ctrl == null)
			continue;
		if (ctrl instanceof TsCamera) {
			((TsCamera) ctrl).updateValue();
		}
		if (ctrl instanceof TsInfoManager) {
			((TsInfoManager) ctrl).updateValue();
		}
	}
}
/**
 * Must run after initView, since it uses top_activity_name and mDynamicHandler; the title falls
 * back to a default when the extra is missing or empty.
 */
public void handleIntentMsg(){
	Intent it = this.getIntent();
	code=it.getStringExtra("code");
	moudleId=it.getStringExtra("moduleId");
	String name=it.getStringExtra("titleName");
	top_activity_name.setText(name);
	if(TextUtils.isEmpty(name))top_activity_name.setText("待办详情");
	mDynamicHandler.getDetailXml(code,moudleId);
}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(this.getLayout());
	createProgress(getResources().getString(R.string.prompt), "正在加载数据...");
	initView();
	handleIntentMsg();
}
@Override
public void initData() {
	// The order is required: initCtrlIndex reads m_items and m_eleitems, and loadControllers reads
	// m_item_index and m_ctrl.
	initCtrlInfo();
	initCtrlIndex();
	loadControllers();
}
public void initView(){
	// context is set before DynamicHandler is built, because it is passed to its constructor.
	this.context = this;
	m_llbiz = (LinearLayout) this.findViewById(R.id.customer_parent);
	m_llbiz.setPadding(DeviceTools.dip2px(this, 10), DeviceTools.dip2px(this, 6), DeviceTools.dip2px(this, 10), DeviceTools.dip2px(this, 6));
	
	findViewById(R.id.top_left_imgBtn).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	top_activity_name = (TextView)findViewById(R.id.top_activity_name);
	findViewById(R.id.top_right_btn).setVisibility(View.GONE);
	
	mDynamicHandler = new DynamicHandler(context, mHandler);
	
}
public int getLayout(){
	return R.layout.activity_customer;
}
@Override
public void startFunction(TsInfoManagerNew ctrl) {
	
}

@Override
public void startCamera(TsCamera ctrl) {

}

@Override
public void startCameraDetail(TsCamera ctrl, String[] filepath, int index) {
	this.m_camera = ctrl;
	imageBrower(this, index, filepath, false);

}

@Override
public void finishHandler() {

}

@Override
public void dealWithTsInfoNew(String reqson) {

}

@Override
public void LocContinue(List<Map> listData) {
}

@Override
public void LocContinue(int count) {
}

@Override
public void locationRepeat(int count) {
}

@Override
public void clearWidget() {
}

@Override
public void initCtrlInfo() {
	HLog.d(TAG, "initCtrlInfo begin");
	m_items = mDynamicHandler.getItemList(detailXml);
	m_eleitems = mDynamicHandler.getItemElements(detailXml);
	HLog.d(TAG, "initCtrlInfo end");
}


@Override
public void initCtrlIndex() {
	// Records the start index of each group. A TsInfoManager at index i ends the current group at
	// i and starts a new one at i+1, so it stands alone. Example: with 5 items and a TsInfoManager
	// at index 2, the list is [0,2,3], giving the groups [0,2), [2,3) and [3,5). These widgets are
	// used only for their type; it is assumed that m_eleitems is at least as long as m_items.
	this.m_item_index = new ArrayList<Integer>();
	this.m_item_index.add(0);
	this.m_ctrl = new AbstractWidget[this.m_items.size()];
	AbstractWidget ctrl;
	for (int i = 0; i < this.m_items.size(); i++) {
		ctrl = CustomerWidgetFactory.create(m_eleitems.get(i));
		if (ctrl != null) {
			if (ctrl instanceof TsInfoManager) {
				if (i != 0)
					this.m_item_index.add(i);
				// Because i is less than the size, this test always holds; a TsInfoManager at the
				// last index 4 of 5 gives [0,4,5], and the final group [5,5) is empty.
				if (i + 1 <= this.m_items.size())
					this.m_item_index.add(i + 1);
			}
		}
	}

}

@Override
public void loadControllers() {
	HLog.d(TAG, "loadControllers begin");
	int start, end;
	// 循环分组
	for (int j = 0; j < this.m_item_index.size(); j++) {
		// A group ends where the next one starts, or at the item count for the last group.
		if (j + 1 == this.m_item_index.size())
			end = this.m_items.size();
		else
			end = this.m_item_index.get(j + 1);
		LinearLayout ll = drawLinearLayout();
		start = this.m_item_index.get(j);
		for (int i = start; i < end; i++) {
			AbstractWidget ctrl = CustomerWidgetFactory
					.create(m_eleitems.get(i));
			if (ctrl != null) {
				// An info-manager widget goes straight into m_llbiz, so the container of its group
				// stays empty and is skipped below.
				if (ctrl instanceof TsInfoManager) {
					ctrl.detailAdd(this, m_llbiz);
				} else{
					ctrl.detailAdd(this, ll);
					// Adds a divider after each widget that is not a line, only when another item
					// follows in the group and the container already holds a view.
					if ((ctrl instanceof TsLine) == false && i + 1 < end
							&& ll.getChildCount() > 0) {
						ll.addView(ctrl.drawLine(this));
					}
				}
			}
			// Nulls are stored too, so each index matches its item in m_items.
			this.m_ctrl[i] = ctrl;
		}
		if (ll.getChildCount() > 0) {
			m_llbiz.addView(ll);
		}
	}
	HLog.d(TAG, "loadControllers end");
}


@Override
public void downloadImage(ArrayList<String> lst) {
	// Completion comes back to mHandler as DOWNLOAD_IMAGE_COMPLATE, which refreshes the image
	// widgets.
	mDynamicHandler.downloadImg(lst);
}
public void createAlertDialog(String title, String message,String positiveButton, String negativeButton) {
	// Clicking the dialog button finishes the activity, so every alert here also closes the
	// screen.
	AlertDialogWidget.getInstance(this).createAlertDialog(title, message, positiveButton, new AlertDialogWidget.PopupDialogClick() {
		@Override
		public void onDialogBottonButtonClick() {
			finish();
		}
	});
}

}
