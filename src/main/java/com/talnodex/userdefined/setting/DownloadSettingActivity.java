/*
 * Settings screen where the user picks between downloading over Wi-Fi or 3G and Wi-Fi only, kept
 * as the string "1" or "2" under one shared-preference key. onCreate inflates the layout, then
 * initView sets up the title bar and then the two option rows. initContent reads the stored value
 * through getDownloadSetting and shows the matching check mark. A click on either row first moves
 * the check mark with setViewVisibleSwitcher and then writes the new value, so the screen and the
 * stored choice change together.
 */
package com.talnodex.userdefined.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.db.SharedPreferenceTools;

public class DownloadSettingActivity extends Activity implements View.OnClickListener{

	private RelativeLayout wifi_3g_layout;
	private RelativeLayout wifi_only_layout;
	private ImageView wifi_3g_open;
	private ImageView wifi_open;
	private TextView top_left_text;
	private TextView top_right_text;
	private TextView top_name;
	
	/**
	 * The two constants are also the stored values: 1 is saved as "1" and 2 as "2", and
	 * initContent parses them back to these ints.
	 */
	public static final int WIFI_3G_DOWNLOAD=1;
	public static final int WIFI_ONLY_DOWNLOAD=2;
	public static final String DOWNLOAD_WIFT_3G_SETTING="download_wift_3g_setting";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadsetting);
		initView();
	}

	private void initView() {
		initTopTitle();
		initContent();
	}
	
	/**
	 * init downloadSetting content
	 */
	private void initContent() {
		wifi_3g_layout=(RelativeLayout) findViewById(R.id.wifi_3g_layout);
		wifi_only_layout=(RelativeLayout) findViewById(R.id.wifi_layout);
		wifi_3g_layout.setOnClickListener(this);
		wifi_only_layout.setOnClickListener(this);
		
		wifi_3g_open=(ImageView) findViewById(R.id.wifi_3g_open);
		wifi_open= (ImageView) findViewById(R.id.wifi_open);
		
		// With nothing saved, the default "1" makes the Wi-Fi and 3G row checked. A stored string
		// that is not a number makes Integer.parseInt throw.
		String setting=getDownloadSetting(this);
		int settingtype=Integer.parseInt(setting);
		// A number other than 1 or 2 matches no case, so both marks keep whatever visibility the
		// layout gave them.
		switch(settingtype){
		case DownloadSettingActivity.WIFI_3G_DOWNLOAD:
			setViewVisibleSwitcher(wifi_3g_open);
			break;
		case DownloadSettingActivity.WIFI_ONLY_DOWNLOAD:
			setViewVisibleSwitcher(wifi_open);
			break;
		}
	}

	/**
	 * init showTitle
	 */
	private void initTopTitle() {
		top_left_text=(TextView) findViewById(R.id.top_left_text);
		top_right_text=(TextView) findViewById(R.id.top_right_text);
		top_name=(TextView) findViewById(R.id.top_activity_name);
		top_name.setText("软件下载");
		top_right_text.setVisibility(View.INVISIBLE);
		top_left_text.setText("设置");
		
		top_left_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initContent and initTopTitle.
		// top_right_text gets no listener, so it never reaches here.
		if(v==wifi_3g_layout){
			setViewVisibleSwitcher(wifi_3g_open);
			saveDowloadAppSetting(DownloadSettingActivity.WIFI_3G_DOWNLOAD);
		}else if(v==wifi_only_layout){
			setViewVisibleSwitcher(wifi_open);
			saveDowloadAppSetting(DownloadSettingActivity.WIFI_ONLY_DOWNLOAD);
		}else if(v==top_left_text){
			goback();
		}
	}
	
	/**
	 * this method is realize RadioButton function
	 * @param visibleView
	 */
	private void setViewVisibleSwitcher(View visibleView) {
		// Hiding both marks and then showing one gives radio-button behaviour. visibleView should
		// be one of the two mark fields.
		wifi_3g_open.setVisibility(View.INVISIBLE);
		wifi_open.setVisibility(View.INVISIBLE);
		visibleView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * save downloadApp_sharedprefence
	 * @param caseValue
	 */
	private void saveDowloadAppSetting(int caseValue){
		// Any value other than the two constants writes nothing.
		switch (caseValue) {
		case DownloadSettingActivity.WIFI_3G_DOWNLOAD:
			SharedPreferenceTools.getInstance(this).setCache(DOWNLOAD_WIFT_3G_SETTING, "1");
			break;
		case DownloadSettingActivity.WIFI_ONLY_DOWNLOAD:
			SharedPreferenceTools.getInstance(this).setCache(DOWNLOAD_WIFT_3G_SETTING, "2");
			break;
		}
	}
	
	/**
	 * return setting value 
	 * @param context
	 * @return
	 */
	public static String getDownloadSetting(Context context){
		// The default "1" equals WIFI_3G_DOWNLOAD, the same fallback that initContent shows.
		return SharedPreferenceTools.getInstance(context).getCache(DOWNLOAD_WIFT_3G_SETTING, "1");
	}
	
	/**
	 * return previous activity
	 */
	private void goback() {
		finish();
	}
}
