/*
 * Builds a second row of tabs for one main-menu entry: each sub-module from ModuleParser becomes a
 * tab, with custom modules hosting BizActivity or LocationBizActivity and system modules hosting
 * the class ClassManager resolves. m_tabs must stay index-aligned with the TabWidget's children,
 * because resetTabShow and onTabChanged look up the selected entry by tab position. On each tab
 * change, the selected entry can open a first-use guide dialog, it shows or hides the parent
 * TsTabActivity's submit bar, and the tab titles are recolored. The other public methods and
 * onActivityResult pass work to the activity hosted in the current tab, which they reach through
 * the context of that tab's content view.
 */
package com.talnodex.convertible;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.ClassManager;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.log.HLog;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.GuideDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TsSubTabActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Set by resetTabShow to the id of whichever entry is currently selected.
	 */
	public String m_module_id = "";// 当前选中的的TAB的ID
	private TabHost m_tabHost;
	private TabWidget m_tabwidget;
	private ArrayList<HashMap<String, String>> m_tabs; // 初始的TAB
	private String m_modules_id = "";
	private String m_parent_id = "";//主菜单ID

	private GuideDialog mGuideDialog;

	/**
	 * True when every kept entry is a system module, and also when no entries remain.
	 */
	public boolean AllSys = false;//配置是否全部是系统模块

	/**
	 * Returns the parent TsTabActivity's commit button, or null when this activity is not hosted
	 * inside one.
	 */
	public Button getCommitBtn() {
		if (getParent() != null && getParent() instanceof TsTabActivity) {
			return ((TsTabActivity) getParent()).m_commit;
		} else
			return null;
	}

	public ArrayList<HashMap<String, String>> getM_tabs() {
		return m_tabs;
	}

	public TabHost getM_tabHost() {
		return m_tabHost;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ts_sub_tab);
		Bundle bundle = this.getIntent().getExtras();
		// 获取从profile传递过来的信息
		if (bundle != null) {
			m_modules_id = bundle.getString("modulesid");
			m_parent_id = bundle.getString("parentid");//主菜单ID
		} else {
			// finish() does not end onCreate, so the code below still runs with both ids left as
			// empty strings.
			this.finish();
		}
		m_tabs = ModuleParser.getSubModule(m_modules_id, m_parent_id);
		m_tabHost = getTabHost();
		m_tabHost.setOnTabChangedListener(this);
		m_tabwidget = m_tabHost.getTabWidget();
		// Build.VERSION.SDK holds the API level as a string; from level 14 up, the divider
		// drawable between tab indicators is removed.
		if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
			m_tabwidget.setDividerDrawable(null);
		}
		loadTabs();
		resetTabShow();
		// 隐藏最后一项的底边图片
		if (m_tabwidget.getChildCount() > 0) {
			// The child-count guard above keeps an empty module list from indexing child -1.
			m_tabwidget.getChildAt(m_tabwidget.getChildCount() - 1)
					.findViewById(R.id.tabhost_widget_sub_line)
					.setVisibility(View.GONE);
		}
		m_tabHost.setCurrentTab(0);
	}

	/**
	 * Adds one tab per entry and drops any system entry whose class cannot be resolved, so m_tabs
	 * ends up holding exactly the entries that received a tab, in tab order.
	 */
	private void loadTabs() {
		int sysModuleCount = 0;
		for (int i = 0; i < m_tabs.size(); i++) {
			HashMap<String, String> item = m_tabs.get(i);
			if (item.get("type").equals("cus_module")) {// 自定义模块
				Intent intent;
				String moduleid = item.get("id");
				// These five module ids open LocationBizActivity and every other custom module
				// opens BizActivity; both receive the parent id, sub-module id, modules id and
				// title.
				if("44".equals(moduleid) || "340".equals(moduleid)|| "341".equals(moduleid)||"64".equals(moduleid)||"65".equals(moduleid)){
					intent = new Intent(this, LocationBizActivity.class);
				}else{
					intent = new Intent(this, BizActivity.class);
				}
				intent.putExtra("parentid", m_parent_id);//主菜单ID
				intent.putExtra("moduleid", item.get("id"));// 子菜单ID
				intent.putExtra("modulesid", m_modules_id);
				intent.putExtra("titleName", item.get("text"));// 当前标题 名称
				TabHost.TabSpec spec = m_tabHost.newTabSpec(item.get("id"))
						.setIndicator(getTabPanel(item.get("text")))
						.setContent(intent);
				m_tabHost.addTab(spec);
			} else {// 系统模块
				Class<?> cls = ClassManager.getExeClass(item.get("id"));
				if (cls != null) {
					Intent innt = new Intent();
					innt.setClass(this, cls);
					innt.putExtra("tabid", item.get("id"));

					TabHost.TabSpec spec = m_tabHost.newTabSpec(item.get("id"))
							.setIndicator(getTabPanel(item.get("text")))
							.setContent(innt);
					m_tabHost.addTab(spec);
					sysModuleCount++;
				} else {
					// Removing the entry and stepping i back keeps the next entry from being
					// skipped: removing index 2 shifts the old index 3 into slot 2, which is
					// visited next.
					m_tabs.remove(i);
					i--;
				}
			}
		}
		// 判断配置是否全部为系统模块
		if (m_tabs.size() == 0) {
			AllSys = true;
		}
		// Example: with 3 entries, one system entry removed for lacking a class and the other two
		// also system, sysModuleCount 2 equals size 2, so AllSys becomes true.
		if (sysModuleCount == m_tabs.size()) {
			AllSys = true;
		}
	}

	/**
	 * Inflates the tab indicator layout and sets its title; resetTabShow later finds this same
	 * text view by id to recolor it.
	 */
	private View getTabPanel(String name) {
		View tabPanel = LayoutInflater.from(this).inflate(
				R.layout.tabhost_tabbtn_sub, null);
		TextView title = (TextView) tabPanel
				.findViewById(R.id.tabhost_widget_sub);
		title.setText(name);
		return tabPanel;
	}

	private void resetTabShow() {
		TextView tv;
		// Relies on widget child i matching m_tabs entry i, which loadTabs guarantees by removing
		// skipped entries.
		for (int i = 0; i < m_tabwidget.getChildCount(); i++) {
			tv = (TextView) m_tabwidget.getChildAt(i).findViewById(
					R.id.tabhost_widget_sub);
			if (m_tabHost.getCurrentTab() == i) {
				m_module_id = m_tabs.get(i).get("id");
				tv.setTextColor(this.getResources().getColor(
						R.color.tabbar_text_select));

			} else {
				tv.setTextColor(this.getResources().getColor(
						R.color.tabbar_text_nor));
			}
		}
	}

	public void getResult(CarameCallBack.GetResult getResult) {
		// Assumes the current tab hosts a BizActivity, whose context is the content view's
		// context; if it does not, the cast throws ClassCastException. getWidget through
		// createDialog make the same assumption.
		BizActivity act = (BizActivity) m_tabHost.getCurrentView()
				.getContext();
		act.getResult(getResult);
	}

	public AbstractWidget[] getWidget() {
		BizActivity act = (BizActivity) m_tabHost.getCurrentView()
				.getContext();
		return act.getWidget();
	}

	public void clearWidget() {
		BizActivity act = (BizActivity) m_tabHost.getCurrentView()
				.getContext();
		act.clearWidget();
	}

	public String getErrorInfo() {
		String rev = null;
		BizActivity act = (BizActivity) m_tabHost.getCurrentView()
				.getContext();
		rev = act.getErrorInfo();
		return rev;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Finds the entry by tab position rather than by tabId.
	 */
	public void onTabChanged(String tabId) {
		int currentTab = m_tabHost.getCurrentTab();
		HashMap<String, String> item = m_tabs.get(currentTab);
		for (Map.Entry<String, String> entry : item.entrySet()) {
			HLog.i("TsSubTabActivity","key:"+entry.getKey()+"   values:"+entry.getValue());
		}
		// Only ids 47, 46 and 48 have guides, mapped to guide indices 0, 10 and 12; -1 means no
		// guide.
		int index=-1;
		if("47".equals(item.get("id"))){
			index=0;//去拜访
		}else if("46".equals(item.get("id"))){
			index=10;//拜访客户位置
		}else if("48".equals(item.get("id"))){
			index=12;//拜访签到
		}
		if(index>-1){
			ShowGuideDialog(index);
		}
		// A custom module shows the parent's submit bar titled with the entry text, while a system
		// module hides it; both branches require the parent to be a TsTabActivity.
		if (item.get("type").equals("cus_module")) {// 自定义模块
			((TsTabActivity) getParent()).showSubmitBar(item.get("text"), false);
		} else {// 系统模块
			((TsTabActivity) getParent()).hideSubmitBar(item.get("text"));
		}
		// Recolors the titles and updates m_module_id for the new selection.
		resetTabShow();
	}

	private void ShowGuideDialog(final int guideIndex) {
		String guide="";
		switch (guideIndex) {
		case 0:
			guide="guide00";//去拜访
			break;
		case 10:
			guide="guide10";//拜访客户
			break;
		case 12:
			guide="guide12";//拜访签到
			break;

		default:
			break;
		}
		// Returns early only when this guide was already shown and the switchGuide flag is also
		// true; if either flag is false, the guide shows again.
		if (SharedPreferenceTools.getInstance(this).getBoolean(guide)
				&& SharedPreferenceTools.getInstance(this).getBoolean(
						"switchGuide")) {
			return;
		}
		// An existing dialog is reused with the guide index it was built with; disGuideDialog
		// nulls it, so the next call builds a new one.
		if (mGuideDialog == null) {
			mGuideDialog = new GuideDialog(this, new GuideDialog.GuideDialogListener() {
				public void onClick(View v) {
					disGuideDialog();
				}
			}, guideIndex,0);
		}
		if (!mGuideDialog.isShowing()) {
			mGuideDialog.show();
			// Marks this guide as shown immediately after it is displayed.
			SharedPreferenceTools.getInstance(this).setBoolean(guide, true);
		}
	}

	private void disGuideDialog() {
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.cancel();
		}
		// Cleared even when the dialog was not showing, so ShowGuideDialog builds a new dialog
		// after any dismissal.
		mGuideDialog = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is forwarded to neither kind of tab, and 102 goes only to a
		// LocationBizActivity tab; any other code reaches onCameraResult when the current tab
		// hosts a BizActivity.
		if (requestCode != 3
				&& requestCode != 102) {
			if (m_tabHost.getCurrentView().getContext() instanceof BizActivity) {
				BizActivity bizact = (BizActivity) m_tabHost.getCurrentView()
						.getContext();
				bizact.onCameraResult(requestCode, resultCode, data);
			}
		}
		if (requestCode == 102) {
			if (m_tabHost.getCurrentView().getContext() instanceof LocationBizActivity) {
				LocationBizActivity locationBizact = (LocationBizActivity) m_tabHost
						.getCurrentView().getContext();
				locationBizact.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void dissmissDialog() {
		BizActivity act = (BizActivity) m_tabHost.getCurrentView()
				.getContext();
		act.dissmissProgress();
	}

	public void cleanRepeatDialog() {// 清除重复中的对话框
		BizActivity act = (BizActivity) m_tabHost.getCurrentView()
				.getContext();
		act.cleanRepeatDialog();
	}
	
	public void createDialog() {
		BizActivity act = (BizActivity) m_tabHost.getCurrentView()
				.getContext();
		act.createProgress();
	}
}
