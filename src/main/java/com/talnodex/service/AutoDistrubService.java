/*
 * Turns chat notification sound and vibration on or off around a daily quiet window, then re-arms
 * itself with a one-shot alarm at the next edge of that window. onStartCommand routes by action:
 * the end action cancels the pending alarm, the start action only schedules, and any other action
 * or a null intent first applies the current window state and then schedules. dealDistrub and
 * setStartInterval each read the start and end times from SharedPreferenceTools as HH:mm and
 * anchor them to today's date. The alarm intent carries neither start nor end action, so when it
 * is delivered here it takes the apply-then-schedule branch.
 */
package com.talnodex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.Date;

public class AutoDistrubService extends Service {
	
	public final static String TAG = "AutoDistrubService";
	
	private Context mContext;
	
	private long interval;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is what a sticky restart delivers, and it is handled like an alarm tick.
		if(intent != null) {
			HLog.i(TAG, "onStartCommand getAction: " + intent.getAction());
			if(intent.getAction().equals("com.talnodex.END_DISTURB_SERVICE_ACTION")) {
				stopTimedService();
			} else if(intent.getAction().equals("com.talnodex.START_DISTURB_SERVICE_ACTION")) {
				setStartInterval();
			} else {
				dealDistrub();
				setStartInterval();
			}
		} else {
			HLog.i(TAG, "intent is null");
			dealDistrub();
			setStartInterval();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	/**
	 * 处理免打扰
	 */
	private void dealDistrub() {
		long now = new Date().getTime();
		String today = DeviceTools.getDate(now, "yyyy-MM-dd");
		String disturbStart = SharedPreferenceTools.getInstance(mContext).getCache("NO_DISTURB_START_TIME");
		String disturbEnd = SharedPreferenceTools.getInstance(mContext).getCache("NO_DISTURB_END_TIME");
		
		long beginTime = DeviceTools.transDateFormat(today + " " + disturbStart, "yyyy-MM-dd HH:mm");
		long endTime = DeviceTools.transDateFormat(today + " " + disturbEnd, "yyyy-MM-dd HH:mm");
		// When begin is later than end, the window wraps past midnight. For 23:00–07:00, a time of
		// 02:00 is inside because it is before 07:00. Equal times give an empty window, so sound
		// stays on.
		boolean inWindow = beginTime > endTime ? (now >= beginTime || now < endTime) : (now >= beginTime && now < endTime);
		// 不在免打扰时段内
		if(!inWindow) {
			HLog.i(TAG, "setIMDistrub true");
			setIMDistrub(true);
		} else {
			HLog.i(TAG, "setIMDistrub false");
			setIMDistrub(false);
		}
	}
	
	/**
	 * true turns sound and vibrate on, which is used outside the window, and false turns them off.
	 * The flag goes both to the chat manager's live options and to the helper model's sound and
	 * vibrate settings.
	 */
	private void setIMDistrub(boolean distrub) {
		// 更新IM
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotifyBySoundAndVibrate(distrub);// 设置静音或震动
		EMChatManager.getInstance().setChatOptions(options);
		
		HXSDKHelper.getInstance().getModel().setSettingMsgSound(distrub);
		HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(distrub);
	}
	
	/**
	 * 设置多长时候再次执行免打扰
	 * 设置下一个免打扰开始时间
	 */
	private void setStartInterval() {
		long now = new Date().getTime();
		String today = DeviceTools.getDate(now, "yyyy-MM-dd");
		String disturbStart = SharedPreferenceTools.getInstance(mContext).getCache("NO_DISTURB_START_TIME");
		String disturbEnd = SharedPreferenceTools.getInstance(mContext).getCache("NO_DISTURB_END_TIME");

		long beginTime = DeviceTools.transDateFormat(today + " " + disturbStart, "yyyy-MM-dd HH:mm");
		long endTime = DeviceTools.transDateFormat(today + " " + disturbEnd, "yyyy-MM-dd HH:mm");
		
		// Each branch computes the milliseconds until the next window edge. Overnight example
		// 23:00–07:00 at 23:30: 86400000 minus the 16.5 h since today's 07:00 gives 7.5 h, which
		// lands on tomorrow's 07:00.
		if(beginTime > endTime) { // 2300-0700
			if(now >= beginTime) {
				interval = 86400000L - (now - endTime);
			} else if(now < beginTime && now > endTime) {
				interval = beginTime - now;
			} else {
				interval = endTime - now;
			}
		} else if(beginTime == endTime) {
			interval = 0;
			stopSelf();
		} else { // 0900-1800
			// Daytime example 09:00–18:00 at 19:00: 24 h minus the 10 h since 09:00 gives 14 h,
			// which lands on tomorrow's 09:00.
			if(now >= endTime) {
				interval = 86400000L - (now - beginTime);
			} else if(now < endTime && now > beginTime){
				interval = endTime - now;
			} else {
				interval = beginTime - now;
			}
		}
		
		HLog.i(TAG, "setStartInterval interval: " + interval);
		if(interval > 0) {
			startTimedService(interval);
		}
	}
	
	/**
	 * 启动定时服务
	 * @param delay 定时间隔
	 */
	private void startTimedService(long delay) {
		HLog.i(TAG, "startTimedService delay: " + delay);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent timedIntent = new Intent("com.talnodex.DISTURB_SERVICE_ACTION");
		// Request code 1 with an equal intent yields the same PendingIntent. Each set therefore
		// replaces the previous alarm instead of adding another, and stopTimedService can cancel
		// it.
		PendingIntent pendingIntent = PendingIntent.getService(this, 1, timedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
	}
	
	/**
	 * 停止定时服务
	 */
	private void stopTimedService() {
		HLog.i(TAG, "stopTimedService");
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 需与启动时的Intent一致才能取消
		Intent timedIntent = new Intent("com.talnodex.DISTURB_SERVICE_ACTION");
		PendingIntent pendingIntent = PendingIntent.getService(this, 1, timedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

}
