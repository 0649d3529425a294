/*
 * Shows one work status in full, received as a Parcelable extra under EXTRA_WORK_INFO. If the
 * extra is absent, onCreate finishes at once. Otherwise it fills the title bar with avatar, name,
 * type and elapsed time, then adds the card view built by parseAllView to the container.
 */
package com.talnodex.workinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.DateTool;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.workinfo.entity.WorkInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** 动态详情页面 */
public class WorkInfoDetailActivity extends FragmentActivity implements View.OnClickListener {
	/** TAG */
	private static final String TAG = "IMWorkDetailActivity";
	/**
	 * Shared by createIntent and initIntentData, so the sender and the reader use the same key.
	 */
	public static final String EXTRA_WORK_INFO = "work";
	private FrameLayout mContainer;
	private WorkInfo mWorkInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the activity finishes before any layout is set.
		if (!initIntentData()) {
			finish();
		} else {
			setContentView(R.layout.work_detail);
			initTopView();
			// parseAllView must run before cardView is read, since it builds the view that goes
			// into the container.
			mWorkInfo.parseAllView(this);
			mContainer = (FrameLayout) findViewById(R.id.container);
			mContainer.addView(mWorkInfo.cardView);
		}
	}
	
	private boolean initIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRA_WORK_INFO)) {
			mWorkInfo = bundle.getParcelable(EXTRA_WORK_INFO);
			return true;
		}
		return false;
	}

	/**初始化标题栏*/
	private void initTopView() {
		TextView mBackText = (TextView) this.findViewById(R.id.txt_back);
		mBackText.setOnClickListener(this);
		ImageView mUserIcon = (ImageView) this.findViewById(R.id.image_userlogon);
		DisplayImageOptions mOptions = ImageOptionsFactory.getMessageHeadOption();
		SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(mWorkInfo.avatar), 
								mUserIcon, mOptions);
		 
		TextView username = (TextView) this.findViewById(R.id.txt_username);
		TextView type = (TextView) this.findViewById(R.id.txt_usertype);
		TextView time = (TextView) this.findViewById(R.id.txt_timeago);
		
		username.setText(mWorkInfo.nickname);//username
		type.setText(mWorkInfo.type);
		String timeStamp = getTime(System.currentTimeMillis(), mWorkInfo.createTime);
		time.setText(timeStamp);//发送信息距今的时间
	}
	
	/**
	 * 发送消息与当前时间的时间差
	 * @param currentTime 当前时间
	 * @param time 发送消息的传送时间
	 * @return 时间差描述
	 */
	private String getTime(long currentTime, long time){
		// Formats elapsed time in steps. Under 60 minutes it shows minutes, with 0 as "刚刚" and 45
		// as "45分钟前". From 60 to 1439 minutes it shows hours from DateTool.differHours. From 1440
		// minutes on, it shows days from DateTool.differDay, with 1 day as "昨天".
		String strTime = "";
		long minute = DateTool.differMinute(time, currentTime);
		if(minute < 60){
			if (minute == 0) {
				strTime = "刚刚";
			} else {
				strTime = String.valueOf(minute) + "分钟前";
			}
		}else if(minute >= 60 && minute < 60 * 24){
			long hour = DateTool.differHours(time, currentTime);
			strTime = String.valueOf(hour) + "小时前";
		}else if(minute >= 60 * 24){
			int day = DateTool.differDay(time, currentTime);
			if (day == 1 )
				strTime = "昨天";
			else
				strTime = String.valueOf(day) + "天前";
		}
		return strTime;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Packs the status into a Bundle under EXTRA_WORK_INFO, the key initIntentData checks.
	 */
	public static Intent createIntent(Context mContext, Parcelable work) {
		Intent intent = new Intent(mContext, WorkInfoDetailActivity.class);
		Bundle b = new Bundle();
		b.putParcelable(EXTRA_WORK_INFO, work);
		intent.putExtras(b);
		return intent;
	}

}
