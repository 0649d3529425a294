/*
 * Shows one achievement as a dialog-style window whose fields come from the intent extras: an icon
 * looked up by module id, title, description, an optional reward-credit line and an optional
 * counts line. It also builds a share message from the module id range and, on share, passes it to
 * Tools.showShare before closing. The window closes through exitWindow on the close button, a tap
 * outside the centre layout, the back key, or any touch-down that reaches the activity.
 */
package com.talnodex.userdefined.myachievement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.Tools;

public class AchievementDialogActivity extends Activity {
	ImageView module_icon;
	TextView module_title;
	TextView module_description;
	TextView creditView;
	TextView countsView;
	TextView btn_close;
	TextView btn_share;
	RelativeLayout layout;
	private Context mContext;
	private View root;

	/**
	 * Defaults only; onCreate overwrites every one of these from the extras.
	 */
	int moduleId = 0;
	String title = "";
	String description = "";
	int credit = 0;
	String countsText = "";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root =  LayoutInflater.from(AchievementDialogActivity.this).inflate(R.layout.achievement_alert_window, null);  
		setContentView(root);
		mContext = getApplicationContext();
		intent = getIntent();
		// The intent must carry extras. Missing keys read as 0 for ints and null for strings,
		// except countsText, which reads as empty; an empty countsText hides the counts view.
		Bundle bundle = intent.getExtras();
		moduleId = bundle.getInt("moduleId");
		credit =  bundle.getInt("credit");
		title =  bundle.getString("title");
		description = bundle.getString("description");
		countsText = bundle.getString("countsText", "");
		initView();
	}

	private void initView() {
		layout = (RelativeLayout)root.findViewById(R.id.centerLayout);
		module_icon = (ImageView) root.findViewById(R.id.module_icon);
		module_title = (TextView) root.findViewById(R.id.module_title);
		module_description = (TextView) root
				.findViewById(R.id.module_description);
		creditView = (TextView) root.findViewById(R.id.credit);
		countsView = (TextView) root.findViewById(R.id.counts);
		btn_close = (TextView) root.findViewById(R.id.btn_close);
		btn_share = (TextView) root.findViewById(R.id.btn_share);
		Drawable drawable = AchievementTools.getDrawableByModuleId(mContext,moduleId);
		module_icon.setImageDrawable(drawable);
		module_title.setText(title);
		module_description.setText(description);
		String creditTextString = "";
		// Only a positive credit shows the reward line. Otherwise creditTextString stays empty, so
		// the share messages below omit it too.
		if(credit > 0){
			creditTextString = " 奖励积分: "+credit;
			creditView.setText(creditTextString);
			creditView.setVisibility(View.VISIBLE);
		}
		else{
			creditView.setVisibility(View.GONE);
		}

		if(TextUtils.isEmpty(countsText)){
			countsView.setVisibility(View.GONE);
		}
		else{
			countsView.setText(countsText);
			countsView.setVisibility(View.VISIBLE);
		}

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWindow();
			}
		});
		// The share text depends on moduleId. Above 2000 it is a completion message with the title
		// and counts. From 1001 to 1999, RedCircleLv gets a level message with counts and credit,
		// and any other id gets a medal message with the title, counts and credit. Ids of exactly
		// 1000 or 2000, or at most 1000, leave the text empty.
		StringBuilder shareContent = new StringBuilder();
		if(moduleId > 2000){
			shareContent.append("我已完成云销成就 '");
			shareContent.append(title);
			shareContent.append("'");
			shareContent.append(countsText);
			shareContent.append(", 为自己加油!");
		}
		else if(moduleId > 1000 && moduleId < 2000){
			if(moduleId ==AchievementTools.RedCircleLv){
				shareContent.append("我的云销等级升至");
				shareContent.append(countsText);
				shareContent.append(creditTextString);
				shareContent.append(", 为自己加油!");
			}
			else{
				shareContent.append("我已拥有云销勋章 '");
				shareContent.append(title);
				shareContent.append("'");
				shareContent.append(countsText);
				shareContent.append(creditTextString);
				shareContent.append(", 为自己加油!");
			}
		}
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.showShare(mContext,"","",shareContent.toString(),"","","","","");
				exitWindow();
			}
		});
		// swallow clicks on the dialog body so they don't close the window
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Clicks on the area around centerLayout land on root and close the window; clicks inside
		// it are consumed by the layout's empty listener.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWindow();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event closes the window and is consumed; auto-repeats and all
		// other keys fall through to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			exitWindow();
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The activity only receives touches that no view consumed. Every ACTION_DOWN closes the
		// window, and the event still continues to the default handling.
		if(action == MotionEvent.ACTION_DOWN){
			exitWindow();
		}
		return super.onTouchEvent(event);
	}
	
	private void exitWindow(){
		// overridePendingTransition must follow finish directly to replace the default exit
		// animation with the fade pair.
		finish();
	    overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
	}
}
