/*
 * Shows today's five reward tasks, marks each one done when a reward record of its type exists for
 * today, and draws two rings. One ring shows how many tasks are done and the other how many of
 * today's points have been earned. initView must run before initData because initData writes to
 * the views it binds. Each task's state is held in a TodayReward so a type recorded twice counts
 * once.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.widget.RoundProgressBar;
import com.talnodex.entity.IntegralReward;
import com.talnodex.entity.RewardSummary;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.userdefined.setting.SelectPhotoActivity;
import com.talnodex.util.DeviceTools;

import java.util.Date;
import java.util.List;

/**
 * 今日任务
 */
public class TodayTaskRewardActivity extends Activity implements View.OnClickListener {

	private RoundProgressBar roundProgressBar1, roundProgressBar2;

	/**
	 * Request code for the photo picker started from onClick.
	 */
	public final static int SELF_INTENT_REQUEST_CODE = 4640;

	private TextView goBack;

	private RelativeLayout personRelativeLayout;

	private TextView continuous_use_day, continuous_use_integral, integralRecord, todayTask;

	private ImageView continuous_use_complete, visiting_customer_complete, today_plan_complete, publish_personal_dynamic_complete, attendance_complete;

	/**
	 * Count of distinct task types done today, from 0 to 5.
	 */
	private int todayTaskWeight = 0;

	/**
	 * Points possible today, set in initData as continuous-use days times 3 plus 50.
	 */
	float canObtainReward = 0;
	float obtainedReward = 0; // 当天已领取的奖励积分

	/**
	 * One tracker per task type, each starting with isNeedDone true and 0 points.
	 */
	TodayReward continuous_use_count = new TodayReward();
	TodayReward visiting_customer_count = new TodayReward();
	TodayReward today_plan_count = new TodayReward();
	TodayReward publish_personal_dynamic_count = new TodayReward();
	TodayReward attendance_count = new TodayReward();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_task_reward);
		initView();
		initData();
	}

	private void initData() {
		RewardSummary rewardSummary = IntegralHelper.getIntegralReward(this);
		IntegralReward.IntegralRewardDao dao = new IntegralReward.IntegralRewardDao(this);
		String today = DeviceTools.format(new Date().getTime(), "yyyy-MM-dd");
		// An empty or null result skips everything below, so both rings stay at the 0 set in
		// initView and the text views are left as they are.
		List<IntegralReward> todayTaskIntegralRewardList = dao.getAllTodayIntegralRewards(today);
		if (todayTaskIntegralRewardList != null && todayTaskIntegralRewardList.size() > 0) {
			for (IntegralReward todayIntegralReward : todayTaskIntegralRewardList) {
				// Unlike the other branches this one has no continue, but the later type checks
				// cannot match the same record, so the result is unchanged.
				if (IntegralRewardEnum.CONTINUOUS_USE.getCode() == todayIntegralReward.getType()) {
					continuous_use_complete.setVisibility(View.VISIBLE);
					if (continuous_use_count.isNeedDone()) {
						todayTaskWeight++;
						// Continuous use earns 3 points per day of use, for example 4 days give
						// 12.
						continuous_use_count.setCanObtainRewards(rewardSummary.getContinuousUse() * 3);
						continuous_use_count.setNeedDone(false);
					}
				}

				if (IntegralRewardEnum.VISITING_CUSTOMER.getCode() == todayIntegralReward.getType()) {
					visiting_customer_complete.setVisibility(View.VISIBLE);
					if (visiting_customer_count.isNeedDone()) {
						todayTaskWeight++;
						visiting_customer_count.setCanObtainRewards(10);
						visiting_customer_count.setNeedDone(false);
					}
					continue;
				}

				if (IntegralRewardEnum.COMPLETE_TODAY_PLAN.getCode() == todayIntegralReward.getType()) {
					today_plan_complete.setVisibility(View.VISIBLE);
					if (today_plan_count.isNeedDone()) {
						todayTaskWeight++;
						today_plan_count.setCanObtainRewards(20);
						today_plan_count.setNeedDone(false);
					}
					continue;
				}

				if (IntegralRewardEnum.PUBLISH_PERSONAL_DYNAMIC.getCode() == todayIntegralReward.getType()) {
					publish_personal_dynamic_complete.setVisibility(View.VISIBLE);
					if (publish_personal_dynamic_count.isNeedDone()) {
						todayTaskWeight++;
						publish_personal_dynamic_count.setCanObtainRewards(10);
						publish_personal_dynamic_count.setNeedDone(false);
					}
					continue;
				}

				if (IntegralRewardEnum.ATTENDANCE.getCode() == todayIntegralReward.getType()) {
					attendance_complete.setVisibility(View.VISIBLE);
					if (attendance_count.isNeedDone()) {
						todayTaskWeight++;
						attendance_count.setCanObtainRewards(10);
						attendance_count.setNeedDone(false);
					}
				}
			}
			continuous_use_day.setText("连续使用" + rewardSummary.getContinuousUse() + "/7天");
			continuous_use_integral.setText("奖励积分:" + (rewardSummary.getContinuousUse() * 3));
			// Each of the five tasks is worth 20%, for example 3 types done give 60.
			roundProgressBar1.setProgress(todayTaskWeight * 20); // 今日任务完成度(%)

			// Tasks not done still hold their default 0, so only completed tasks add to the sum.
			obtainedReward = continuous_use_count.getCanObtainRewards() + visiting_customer_count.getCanObtainRewards() + today_plan_count.getCanObtainRewards() + publish_personal_dynamic_count.getCanObtainRewards()
					+ attendance_count.getCanObtainRewards();

			// The fixed 50 is the sum of the other four tasks' points (10 + 20 + 10 + 10).
			canObtainReward = rewardSummary.getContinuousUse() * 3 + 50;

			// Worked example with 4 days: 62 possible, and continuous use plus visiting done give
			// 12 + 10 = 22. The float ratio is 22 / 62 × 100 ≈ 35.5, cast down to 35.
			roundProgressBar2.setProgress((int) (((obtainedReward / canObtainReward) * 100))); // 已领取奖励积分占可领取总积分的占比

			roundProgressBar2.setCircleText((int) (obtainedReward) + "");

		}

	}

	private void initView() {

		integralRecord = (TextView) findViewById(R.id.integralRecord);
		integralRecord.setOnClickListener(this);
		goBack = (TextView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		roundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		roundProgressBar1.setProgress(0);
		roundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		roundProgressBar2.setProgress(0);

		continuous_use_day = (TextView) findViewById(R.id.continuous_use_day);
		continuous_use_integral = (TextView) findViewById(R.id.continuous_use_integral);
		continuous_use_complete = (ImageView) findViewById(R.id.continuous_use_complete);
		visiting_customer_complete = (ImageView) findViewById(R.id.visiting_customer_complete);
		today_plan_complete = (ImageView) findViewById(R.id.today_plan_complete);
		publish_personal_dynamic_complete = (ImageView) findViewById(R.id.publish_personal_dynamic_complete);
		attendance_complete = (ImageView) findViewById(R.id.attendance_complete);
		// All tick marks start hidden; initData shows only the ones with a record today.
		continuous_use_complete.setVisibility(View.GONE);
		visiting_customer_complete.setVisibility(View.GONE);
		today_plan_complete.setVisibility(View.GONE);
		publish_personal_dynamic_complete.setVisibility(View.GONE);
		attendance_complete.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.go_back) {
			finish();
		} else if (id == R.id.info_self_person_rl) {
			Intent selectPhotoIntent = new Intent(this, SelectPhotoActivity.class);
			selectPhotoIntent.putExtra("SETTING_HEADER", "HEADER_RECT");
			selectPhotoIntent.putExtra("HAS_RETURN_VALUE", true);
			startActivityForResult(selectPhotoIntent, SELF_INTENT_REQUEST_CODE);
		} else if (id == R.id.integralRecord) {
			Intent integralRecordIntent = new Intent(this, IntegralRecordActivity.class);
			startActivity(integralRecordIntent);
		}
	}

	/**
	 * Tracks one task type: whether it has already been counted today and the points it added.
	 */
	class TodayReward {

		private boolean isNeedDone = true; // 当天任务是否可以,去掉重复项

		/**
		 * Stays 0 until initData records the task's points, so an incomplete task adds nothing to
		 * the total.
		 */
		private int canObtainRewards = 0;

		public int getCanObtainRewards() {
			return canObtainRewards;
		}

		public void setCanObtainRewards(int canObtainRewards) {
			this.canObtainRewards = canObtainRewards;
		}

		public boolean isNeedDone() {
			return isNeedDone;
		}

		public void setNeedDone(boolean isNeedDone) {
			this.isNeedDone = isNeedDone;
		}

	}
}
