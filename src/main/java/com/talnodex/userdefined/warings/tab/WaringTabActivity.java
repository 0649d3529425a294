/*
 * Hosts WaringReceiverActivity and WaringListActivity as the two tabs of a TabHost, each started
 * through an Intent as its tab content. onCreate adds the tabs, makes every indicator 50 dp tall
 * through Dp2Px, selects the first tab and styles the indicators with updateTab. It then re-runs
 * updateTab on each tab change, so only the current tab shows the selected colour and background.
 * onResume and onPause report the lifecycle to ActionLog.
 */
package com.talnodex.userdefined.warings.tab;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.ActionLog;
import com.talnodex.userdefined.warings.WaringListActivity;
import com.talnodex.userdefined.warings.WaringReceiverActivity;

/**
 * 
 * 
 * 预警的分别跳转到接收预警和下发预警
 */
public class WaringTabActivity extends TabActivity {

	private static final String TAG = "DailyTabActivity";
	Resources res;// Resource对象
	private TabHost tabHost;// TabHost对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is added, so this call has to stay
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waring_ts_tab);
		
		res = getResources();
		tabHost = getTabHost(); 

		// 相关Intent
		Intent intentFill = new Intent(this, WaringReceiverActivity.class);
		// The tab id ("fill", later "list") is the string later handed to onTabChanged; the
		// indicator is text only, with no icon.
		TabSpec specFill = tabHost.newTabSpec("fill").setIndicator("接收", null)// 文字
				.setContent(intentFill);// Intent
		tabHost.addTab(specFill);

	 
		Intent intentList = new Intent(this, WaringListActivity.class);
		TabSpec specList = tabHost.newTabSpec("list").setIndicator("下发", null)// 文字
				.setContent(intentList);// Intent
		tabHost.addTab(specList);

		// 设置tab标签高度
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Dp2Px(
 
			this, 50);
		}
	 
		tabHost.setCurrentTab(0);
		// The change listener is registered only afterwards, so the first styling pass has to be
		// made by hand here.
		updateTab(tabHost);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				updateTab(tabHost);
			}
		});
	}
	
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

	/**
	 * Re-centres each title by clearing its bottom alignment, then applies the selected or normal
	 * colour and background by comparing with getCurrentTab. The bound of 2 matches the two tabs
	 * added in onCreate. The cast fails with ClassCastException if the indicator's title is not
	 * laid out in a RelativeLayout.
	 */
	private void updateTab(TabHost tabHost) {

		for (int i = 0; i < 2; i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) view.findViewById(android.R.id.title);
			TextPaint tp = tv.getPaint();
			RelativeLayout.LayoutParams tvLP = (RelativeLayout.LayoutParams) tv
					.getLayoutParams();
			tvLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			tvLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			tp.setTypeface(Typeface.DEFAULT);
			// The single-argument setTextSize takes scaled pixels (sp).
			tv.setTextSize(16);
			if (tabHost.getCurrentTab() == i) {
				tv.setTextColor(this.res.getColor(R.color.tabbar_text_select));
				view.setBackgroundDrawable(this.res
						.getDrawable(R.drawable.tab_host_bottom_click));
			} else {
				tv.setTextColor(this.res.getColor(R.color.tabbar_text_nor));
				view.setBackgroundDrawable(this.res
						.getDrawable(R.drawable.tab_host_bottom_noraml));

			}
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 1.5 gives 75.0 +
	 * 0.5, which truncates to 75, and at density 2.625 gives 131.75, which truncates to 131.
	 */
	private int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dp * scale + 0.5f);
	}


}
