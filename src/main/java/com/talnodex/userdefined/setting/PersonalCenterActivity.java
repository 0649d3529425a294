/*
 * Personal center screen showing the signed-in user's photo, name, level, points and days of
 * continuous use, with entries that open the profile, today's task and achievement screens.
 * onCreate binds the views, then fills the name and reward figures once from the local user store
 * and IntegralHelper; the photo is reloaded on every resume instead. Three other entries only show
 * a toast.
 */
package com.talnodex.userdefined.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.PersonInfoActivity;
import com.talnodex.activity.TodayTaskRewardActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.entity.RewardSummary;
import com.talnodex.user.UserInfo;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.userdefined.myachievement.AchievementActivity;
import com.talnodex.util.PersonInfoTool;
import com.talnodex.widget.RoundedImageView;

/**
 * 个人中心 Activity
 * 
 */
public class PersonalCenterActivity extends Activity implements View.OnClickListener {

	/**
	 * 头像
	 */
	private RoundedImageView infoPhotoImage;
	/**
	 * 返回
	 */
	private TextView goBack;
	/**
	 * 个人资料
	 */
	private TextView personInfo;

	/**
	 * 今日应完成任务
	 */
	private TextView todayTask;

	/**
	 * 我的成就
	 */
	private TextView achievement;
	
	/**
	 * 我的荣誉
	 */
	private TextView honor;

	/**
	 * 邀请有奖
	 */
	private TextView invitePrize;

	/**
	 * 积分商城
	 */
	private TextView integralMall;

	/**
	 * 姓名
	 */
	private TextView personName;
	
	/**
	 * 等级
	 */
	private TextView personLevel;
	
	/**
	 * 积分
	 */
	private TextView personIntegral;
	
	/**
	 * 连续使用天数
	 */
	private TextView personContinuousUse;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// initView must come first because initData writes into the TextViews it binds;
		// computePersonReward has an empty body and changes nothing.
		initView();
		computePersonReward();
		initData();
	}

	private void computePersonReward() {
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
		// Runs on every resume, not only after onCreate, so returning from another screen redraws
		// the avatar; the name and reward figures are not refreshed here.
		PersonInfoTool.loadSelfPhotoWithCircle(this,infoPhotoImage);
	    }

	private void initView() {
		
		infoPhotoImage = ((RoundedImageView) findViewById(R.id.user_logo));//头像
		personInfo = ((TextView) findViewById(R.id.person_info));
		personInfo.setOnClickListener(this);
		todayTask = ((TextView) findViewById(R.id.today_task));
		todayTask.setOnClickListener(this);
		goBack = ((TextView) findViewById(R.id.go_back));
		goBack.setOnClickListener(this);
		achievement = ((TextView) findViewById(R.id.achievement));
		achievement.setOnClickListener(this);
		
		personName = ((TextView) findViewById(R.id.person_name));
		personLevel = (TextView) findViewById(R.id.person_level);
		personIntegral = (TextView) findViewById(R.id.person_integral);
		personContinuousUse = (TextView) findViewById(R.id.person_continuous_use);
		
		honor = (TextView) findViewById(R.id.honor);
		honor.setOnClickListener(this);
		invitePrize = ((TextView) findViewById(R.id.invitePrize));
		invitePrize.setOnClickListener(this);
		integralMall = ((TextView) findViewById(R.id.integralMall));
		integralMall.setOnClickListener(this);
	}

	private void initData() {
		// Looks up the user by the account id stored in PersistentSharedConfig; when no record is
		// found, the name keeps the layout's text.
		UserInfo.UserInfoDao manager = new UserInfo.UserInfoDaoImpl(this);
		String userId = PersistentSharedConfig.getUserId(this);
		UserInfo userInfo = manager.getUserInfoByAccount(userId);
		if (userInfo != null) {
			personName.setText(userInfo.getEmpName());
		}
		RewardSummary rewardSummary = IntegralHelper.getIntegralReward(this);
		if (rewardSummary != null) {
			// Each figure is a number above a caption on two lines; for example, level 3, 120
			// points and 5 days give "Lv3\n等级", "120\n积分" and "5天\n连续使用". All three are skipped
			// when there is no summary.
			personLevel.setText("Lv" + rewardSummary.getLevel() + "\n" + "等级");
			personIntegral.setText(rewardSummary.getIntegralCount() + "\n" + "积分");
			personContinuousUse.setText(rewardSummary.getContinuousUse()+"天" + "\n" + "连续使用");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.person_info:
			Intent personIntent = new Intent(this, PersonInfoActivity.class);
			startActivity(personIntent);
			break;
		case R.id.today_task:
			Intent todayTaskIntent = new Intent(this, TodayTaskRewardActivity.class);
			startActivity(todayTaskIntent);
			break;
		case R.id.achievement:
			Intent achievementIntent = new Intent(this, AchievementActivity.class);
			startActivity(achievementIntent);
			break;
		case R.id.honor:
			// The honor, invite and points-mall entries all show this same short toast and open no
			// screen.
			showToastInfo("敬请期待");
			break;
		case R.id.invitePrize:
			showToastInfo("敬请期待");
			break;
		case R.id.integralMall:
			showToastInfo("敬请期待");
			break;
		default:
			break;

		}
	}

	private void showToastInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

}
