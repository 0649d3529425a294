/*
 * Keeps a user's points, consecutive-use days and total-use days in step between local storage and
 * a server. Each award is a dated IntegralReward record kept through IntegralRewardDao, and the
 * totals sit in one RewardSummary row kept through RewardSummaryDao. A server baseline is kept in
 * SharedPreferences. addUsedRecord awards the day's points once, then setIntegralReward rebuilds
 * the summary on a background thread from local records plus that baseline, saves it and pushes it
 * to the server. pullDataFromServer fetches server totals and stores them as the baseline. Demo
 * mode skips both network calls.
 */
package com.talnodex.userdefined.integral;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.entity.IntegralReward;
import com.talnodex.entity.RewardSummary;
import com.talnodex.enums.IntegralLevelEnum;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.sync.ISync;
import com.talnodex.userdefined.myachievement.AchievementTools;
import com.talnodex.util.DeviceTools;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分实用工具
 */
public class IntegralHelper {

	private static final String TAG = "IntegralHelper";

	/**
	 * The preferences file is named by the user id, so each user has a separate baseline store;
	 * saveServerSideIntegralReward and getServerSideIntegralReward share it.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(
				PersistentSharedConfig.getUserId(context), Context.MODE_PRIVATE);
	}

	public static void saveServerSideIntegralReward(Context context,
			int integralCount, int continuousUse, int accumulativeUse) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		int totalLocalIntegral = new IntegralReward.IntegralRewardDao(context)
				.getTotalIntegralReward();
		// Stores the server total minus the current local total, because setIntegralReward adds
		// the local total back. For example, server 100 and local 30 store 70; once local reaches
		// 40 the summary shows 110. The two day counts are stored without any offset.
		sharedPreferences.edit()
				.putInt("integralCount", integralCount - totalLocalIntegral)
				.commit();
		sharedPreferences.edit().putInt("continuousUse", continuousUse)
				.commit();
		sharedPreferences.edit().putInt("accumulativeUse", accumulativeUse)
				.commit();
		// This flag marks that a baseline was saved; getServerSideIntegralReward copies the stored
		// values only when it is set.
		sharedPreferences.edit().putInt("saveServerSideIntegralReward", 1)
				.commit();
	}

	public static RewardSummary getServerSideIntegralReward(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		int serverIntegralCount = sharedPreferences.getInt("integralCount", 0);
		int serverContinuousUse = sharedPreferences.getInt(
				"continuousUse", 0);
		int serverAccumulativeUse = sharedPreferences.getInt(
				"accumulativeUse", 0);
		int saveServerSideIntegralReward = sharedPreferences.getInt(
				"saveServerSideIntegralReward", 0);
		RewardSummary rewardSummary = new RewardSummary();
		// Without the flag the RewardSummary is returned with no setter called, so callers add
		// whatever its defaults are.
		if(saveServerSideIntegralReward!=0){
			rewardSummary.setIntegralCount(serverIntegralCount);
			rewardSummary.setContinuousUse(serverContinuousUse);
			rewardSummary.setAccumulativeUse(serverAccumulativeUse);
			HLog.i(TAG, "@ServerSide "+" integralCount:" + serverIntegralCount + "continuousUse:"
					+ serverContinuousUse + "accumulativeUse:"
					+ serverAccumulativeUse);
		}
		return rewardSummary;
	}

	public static void pullDataFromServer(final Context context,final ISync callback,final String syncType) {
		// In demo mode, and below when the network is unavailable, the callback is never invoked.
		if(Config.isDemo()){
			return;
		}
		new Thread(){
			public void run() {
				HLog.i(TAG, "初次使用，拉取积分数据："+Config.getMobileUrl());
				String urlPath = Config.getIntegralPullUrl();
				if (DeviceTools.isNetworkAvailable(context)) {
					AsyncHttpClient client = SOSApplication
							.getGlobalHttpClient();
					RequestParams params = new RequestParams("deviceId", PersistentSharedConfig.getUserId(context));
					client.post(context, urlPath, params,
							new TalnodexHttpResponseHandler() {

								@Override
								public boolean isDemo() {
									return false;
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									HLog.i(TAG, "pullDataFromServer网络请求返回值:" + statusCode);
									callback.SyncResult(false, syncType);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										String responseString) {
									// Starts from the local summary, which is created with
									// starting values if missing, so any field the response lacks
									// keeps its local value and is saved as part of the baseline.
									RewardSummary rewardSummary = getIntegralReward(context);
									if (rewardSummary == null) {
										rewardSummary = new RewardSummary();
									}
									String result = "";
									try {
										JSONObject jsonobject = new JSONObject(
												responseString);
										if (jsonobject.has("result"))
											result = jsonobject
													.get("result")
													.toString();
										String desc = "";
										if (jsonobject.has("desc"))
											desc = jsonobject.get("desc")
													.toString();
										// Only a result of "0" counts as success; any other value,
										// including a missing result key, reports failure and
										// saves nothing.
										if ("0".equals(result)) {
											// getJSONObject throws JSONException when "data" is
											// missing, so that case ends in the catch below and
											// reports failure.
											if (jsonobject
													.getJSONObject("data") != null) {
												JSONObject jsonObject = jsonobject
														.getJSONObject("data");
												if (jsonObject
														.has("integral")) {
													int iTemp = jsonObject
															.getInt("integral");
													rewardSummary
															.setIntegralCount(iTemp);
													// Level here is points / 140 + 1, so 300 points
													// gives level 3; only the three counts are passed on
													// to be saved.
													rewardSummary
															.setLevel(iTemp
																	/ 140
																	+1);
												}
												if (jsonObject
														.has("conDay")) {
													int iTemp = jsonObject
															.getInt("conDay");
													rewardSummary
															.setContinuousUse(iTemp);
												}
												if (jsonObject
														.has("useDay")) {
													int iTemp = jsonObject
															.getInt("useDay");
													rewardSummary
															.setAccumulativeUse(iTemp);
												}
											}
										} else {
											callback.SyncResult(false, syncType);
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.SyncResult(false, syncType);
										return;
									}
									// This runs only when result is "0" and the JSON parsed.
									saveServerSideIntegralReward(context,
											rewardSummary.getIntegralCount(),
											rewardSummary.getContinuousUse(),
											rewardSummary.getAccumulativeUse());
									
									HLog.i(TAG, "初次使用，保存积分数据："+ responseString);
									callback.SyncResult(true, syncType);
								}
							});
				}
			}
		}.start();
	}

	/**
	 * Sends the three totals as string parameters and does not retry; the outcome is only logged.
	 */
	public static void pushDataToServer(final Context context, int integralCount,
			int continuousUse, int accumulativeUse) {
		if(Config.isDemo()){
			return;
		}
		String urlPath = Config.getIntegralPushUrl();
		if (DeviceTools.isNetworkAvailable(context)) {
			HLog.i(TAG, Config.getMobileUrl()+", 请求json:");
			AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
			RequestParams params = new RequestParams("deviceId",PersistentSharedConfig.getUserId(context));
			params.add("integral", integralCount + "");
			params.add("conDay", continuousUse + "");
			params.add("useDay", accumulativeUse + "");
			client.post(context, urlPath, params, new TalnodexHttpResponseHandler() {

				@Override
				public boolean isDemo() {
					return false;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					HLog.e(TAG, "pushDataToServer网络请求返回值:" + statusCode);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					HLog.i(TAG, "pushDataToServer网络请求返回值:" + responseString);
				}
			});
		}
	}

	/**
	 * 取得用户总积分，连续使用，累计使用, 等级
	 * @param context
	 * @return
	 */
	public static RewardSummary getIntegralReward(Context context) {
		// Creates the single summary row the first time it is read, so the caller always gets a
		// non-null result. It starts at level 1 with both day counts at 1.
		RewardSummary rs = new RewardSummary.RewardSummaryDao(context)
				.getFirstRewardSummary();
		if (rs == null) {	
			// This lock is the same class monitor used by the static synchronized methods below.
			synchronized (IntegralHelper.class) {
				rs = new RewardSummary();
				rs.setLevel(1);
				rs.setUpdateDate(DeviceTools.format(new Date().getTime(),
						"yyyy-MM-dd"));
				rs.setContinuousUse(1);
				rs.setAccumulativeUse(1);
				rs.setIntegralCount(3);		// 第一次使用也算连续使用的第一天，获得3积分
				new RewardSummary.RewardSummaryDao(context)
						.saveRewardSummary(rs);
			}
		}
		return rs;
	}
	
	/**
	 * 设置积分，等级，连续使用，累计天数  
	 * @param context
	 */
	public static synchronized void setIntegralReward(Context context) {
		// Rebuilds every total from the stored records and the server baseline. The summary is
		// saved before the push, so local data is kept even if the request fails.
		RewardSummary sSerReward = getServerSideIntegralReward(context);
		RewardSummary rs = getIntegralReward(context);
		IntegralReward.IntegralRewardDao ird = new IntegralReward.IntegralRewardDao(
				context);
		// 设置连续使用
		List<IntegralReward> firstIRs = ird
				.getCountinueUsedDayIntegralRewards();
		// Walks the records while stepping a date back one day per record, starting from today,
		// and counts the records that match. A mismatch does not stop the loop. For example,
		// records dated today, yesterday and three days ago are compared with today, yesterday and
		// two days ago, which gives 2.
		if (firstIRs != null && firstIRs.size() > 0) {
			int continuouNUseDay = 0;
			String todayStr = DeviceTools.format(new Date().getTime(),
					"yyyy-MM-dd");
			String everyday = todayStr;
			for (IntegralReward ir : firstIRs) {
				if (everyday.equals(ir.getCreateDate())) {
					continuouNUseDay++;
				}
				everyday = DeviceTools.getXDay(everyday, -1);
			}
			rs.setContinuousUse(continuouNUseDay);
		}
		// Both day count and points are local figures plus the server baseline; a missing baseline
		// adds the summary defaults.
		rs.setAccumulativeUse(ird.getUsedDayCount() + sSerReward.getAccumulativeUse());		// 设置累计天数
		rs.setIntegralCount(ird.getTotalIntegralReward()+sSerReward.getIntegralCount());
		// 设置等级
		int iLevel = IntegralLevelEnum.getLevelByIntegral(rs.getIntegralCount());
		
		 // An achievement is added only when the level rises by exactly one step; a larger jump
		 // still updates the level but adds no achievement.
		 if(rs.getLevel()+1 == iLevel){ //判断是否要升级
			 AchievementTools.addLevel(context, IntegralLevelEnum.getEnumByLevel(iLevel).getRank(), iLevel);
			 HLog.i(TAG, rs.getLevel()+"升级到"+iLevel);
		 }
			 
		rs.setLevel(iLevel);
		//根据积分设置升级积分
		int iNextLevel = IntegralLevelEnum.getIntegralByLevel(rs.getLevel()+1) - rs.getIntegralCount();
		// A negative gap is clamped to 0.
		if(iNextLevel<0){	// 如果小于0，则表示该等级为最高等级
			iNextLevel = 0;
		}
		rs.setNextLevelNeedIntegralCount(iNextLevel);	
		new RewardSummary.RewardSummaryDao(context).saveRewardSummary(rs);
		HLog.i(TAG, "setIntegralReward 后总分"+rs.getIntegralCount()+" 连续使用："+rs.getContinuousUse()+":累计使用:"+rs.getAccumulativeUse());
		pushDataToServer(context, rs.getIntegralCount(), 
				rs.getContinuousUse(), 
				rs.getAccumulativeUse());
	}

	/**
	 * 异步设置积分总分，连续使用，累计使用天数，等级
	 * @param context
	 */
	public static synchronized void setIntegralRewardSummaryInBackGround(final Context context) {
		// The method lock only covers starting the thread; the work itself is serialized by
		// setIntegralReward's own class lock.
		new Thread() {
			@Override
			public void run() {
				setIntegralReward(context);
			}
		}.start();
	}

	/***
	 * 增加积分记录
	 * @param context 
	 * @param ir 积分对象，其中type(整型)，为积分类别；详见枚举类IntegralRewardEnum
	 * @return
	 */
	public static boolean addIntegralRecord(Context context, IntegralReward ir) {		
		// Saves the record as given, with no once-per-day check.
		return new IntegralReward.IntegralRewardDao(context)
				.saveIntegralReward(ir);		
	}
	
	/***
	 * 增加积分记录,除了连续使用
	 * @param context 
	 * @param integralNumber 积分数
	 * @param type 积分类型,详见枚举类IntegralRewardEnum
	 * @param desc 描述信息
	 */
	public static void addIntegralRecord(Context context, int integralNumber,
			int type, String desc) {
		Date now = new Date();
		List<IntegralReward> todayIRs = new IntegralReward.IntegralRewardDao(context).
				getAllTodayIntegralRewards(DeviceTools.format(now.getTime(), "yyyy-MM-dd"), type);
		// Allows one record per type per day, except ACHIEVEMENT records, which may be added any
		// number of times a day.
		if (todayIRs == null
				|| (todayIRs != null && todayIRs.size() < 1)
				|| type == IntegralRewardEnum.ACHIEVEMENT.getCode()) {
			IntegralReward ir = new IntegralReward();
			ir.setCreateDate(DeviceTools.format(now.getTime(), "yyyy-MM-dd"));
			ir
					.setCreateDateTime(DeviceTools.format(now.getTime(),
							"HH:mm"));
			ir.setIntegralNumber(integralNumber);
			ir.setType(type);
			ir.setDesc(desc);
			new IntegralReward.IntegralRewardDao(context).saveIntegralReward(ir);
			// Finishing the day's plan also counts toward a completion achievement.
			if (IntegralRewardEnum.COMPLETE_TODAY_PLAN.getCode() == type) {
				AchievementTools
						.addFinishByTimeAchievement(context, 1);
			}
		}
	}
	
	/***
	 * description   封装过后不再需要，本方法只供测试使用；
	 * @param context
	 * @param integralnumber
	 * @param type
	 * @param desc
	 */
	@Deprecated
	public static void addIntegralRecordForTest(Context context, int integralnumber,
			int type, String desc) {

		// Unlike the public overload, this saves a record every time it is called and never checks
		// for an earlier record that day.
		Date now = new Date();

		IntegralReward ir = new IntegralReward();
		ir.setCreateDate(DeviceTools.format(now.getTime(), "yyyy-MM-dd"));
		ir.setCreateDateTime(DeviceTools.format(now.getTime(), "HH:mm"));
		ir.setIntegralNumber(integralnumber);
		ir.setType(type);
		ir.setDesc(desc);
		new IntegralReward.IntegralRewardDao(context).saveIntegralReward(ir);
	
	}

	/**
	 * 获得连续使用天数
	 * @param context
	 * @return
	 */
	public static int getContinuousUse(Context context) {
		// Counts backwards from yesterday and stops at the first day with no matching record, so
		// today is never counted. It is called from addUsedRecord before today's record is saved.
		int continuouNUseDay = 0;
		IntegralReward.IntegralRewardDao ird = new IntegralReward.IntegralRewardDao(
				context);
		List<IntegralReward> firstIRs = ird
				.getCountinueUsedDayIntegralRewards();
		if (firstIRs != null && firstIRs.size() > 0) {
			String todayStr = DeviceTools.format(new Date().getTime(),
					"yyyy-MM-dd");
			String everyday = DeviceTools.getXDay(todayStr, -1);
			for (IntegralReward ir : firstIRs) {
				if (everyday.equals(ir.getCreateDate())) {
					continuouNUseDay++;
					everyday = DeviceTools.getXDay(everyday, -1);
				} else {
					break;
				}
			}
		}
		return continuouNUseDay;
	}
	/**
	 * 记录积分及累计连续使用天数
	 * @param context
	 */
	public static void addUsedRecord(Context context) {
		Date now = new Date();
		List<IntegralReward> todayIRs = new IntegralReward.IntegralRewardDao(
				context).getAllTodayIntegralRewards(DeviceTools.format(now
				.getTime(), "yyyy-MM-dd"), IntegralRewardEnum.CONTINUOUS_USE.getCode());
		HLog.e("IntegralHelper", todayIRs+"--todayList--"+ (todayIRs != null ? todayIRs.size() : 0));
		// The daily reward is given only when no CONTINUOUS_USE record exists for today yet, so
		// repeated calls on one day award nothing more.
		if (todayIRs == null
				|| (todayIRs != null && todayIRs.size() < 1)) {
			int continuouNUseDay = getContinuousUse(context);
			IntegralReward ir = new IntegralReward();
			ir.setCreateDate(DeviceTools.format(now.getTime(), "yyyy-MM-dd"));
			ir
					.setCreateDateTime(DeviceTools.format(now.getTime(),
							"HH:mm"));
			// The prior streak sets the reward: 0 days gives 3 points, 4 days gives 15, and 7 or
			// more days give 21.
			if (continuouNUseDay < 7) { // 连续使用第1天奖励3分，每多一天加3分，第7天起每天奖励21分
				ir.setIntegralNumber(3 + continuouNUseDay * 3);
			} else {
				ir.setIntegralNumber(15 + 6);
			}
			HLog.i(TAG, "计算前连续使用天:"+continuouNUseDay+"今天奖励多少分："+ir.getIntegralNumber());
			ir.setType(IntegralRewardEnum.CONTINUOUS_USE.getCode());
			ir.setDesc(IntegralRewardEnum.CONTINUOUS_USE.getDesc());
			new IntegralReward.IntegralRewardDao(context)
					.saveIntegralReward(ir);
			// Saving the record does not update the summary, so the summary is rebuilt in the
			// background.
			setIntegralRewardSummaryInBackGround(context);
		}
	}
}
