/*
 * Schedules and delivers attendance reminders through AlarmManager. The settings action either
 * computes the next alarm or cancels it, depending on its "remind" extra. The alarm action checks
 * whether today's sign-in or sign-out record already exists; on a work day with no record it posts
 * a notification, vibrates and rings, then always schedules the next alarm. checkTime picks the
 * next delay and reminder type from the configured work time and from lead and lag minutes kept in
 * preferences. A null intent falls back to the stored "attendanceRemind" flag.
 */
package com.talnodex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import cn.talnodex.fuda.salemap.R;

import com.cytabex.utils.DateTool;
import com.talnodex.activity.AttendanceManageActivity;
import com.talnodex.log.HLog;
import com.talnodex.server.AttendanceHandler;
import com.talnodex.userdefined.pushreceiver.AutoRingManager;
import com.talnodex.userdefined.pushreceiver.ViberAndRingTools;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.ixnofen.soslocation.SOSLocationConfigEntity;
import com.ixnofen.soslocation.SOSLocationEntityFactory;

import java.util.Calendar;
import java.util.Date;

public class RemindAttendanceService extends Service{
	private Context mContext;
	public static final String TAG = "RemindAttendanceService";
	private AttendanceHandler mAttendanceHandler;
	/**
	 * Lead before work start and lag after work end, in milliseconds; recomputed from preferences
	 * on every checkTime call.
	 */
	private long goTointerval;
	private long goOffinterval;

	private SOSLocationConfigEntity locationConfigEntity;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mAttendanceHandler = new AttendanceHandler(mContext);
		// Loaded once here; isWorkDay and checkTime reload it if it is still null.
		locationConfigEntity = SOSLocationEntityFactory.prepareEntity(mContext,1); 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent){
			HLog.i(TAG, "onStartCommand getAction: " + intent.getAction());
			if(intent.getAction().equals("com.talnodex.SET_REMIND_ATTENDANCE_ACTION")){
				if(intent.getBooleanExtra("remind", false)){
				checkTime();
				}else{
				cancelAlarmManager();
				}
			}else if(intent.getAction().equals("com.talnodex.REMIND_ATTENDANCE_ACTION")){
				// Stays false when no record exists for today or the type extra is missing (-1),
				// so the reminder still fires on a work day.
				boolean isCheck = false;
				if(intent.getIntExtra("attendanceType", -1) == AttendanceHandler.SIGN_IN){
					if(null != mAttendanceHandler){
						if(null != mAttendanceHandler.getAttendancesByMillis(DeviceTools.getTodayMills(), AttendanceHandler.SIGN_IN)){
							isCheck = true;
						}
					}
				}else if(AttendanceHandler.SIGN_OUT == intent.getIntExtra("attendanceType", -1)){
					if(null != mAttendanceHandler){
						if(null != mAttendanceHandler.getAttendancesByMillis(DeviceTools.getTodayMills(), AttendanceHandler.SIGN_OUT)){
							isCheck = true;
						}
					}
				}
				if(isWorkDay()){
					if(!isCheck){
					String title = intent.getStringExtra("title");
					PendingIntent pintent = PendingIntent.getActivity(mContext, 1,
							new Intent(mContext, AttendanceManageActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
					Tools.setNotification(mContext, "您有考勤的提醒", "考勤提醒",title, pintent,R.drawable.icon, -1);
					ViberAndRingTools.getInstance(mContext).warn();
					AutoRingManager.getInstance(mContext).viberRingTools();
				}}
				// Rescheduling after every alarm keeps the chain going from one reminder to the
				// next, even when no notification was shown.
				checkTime();
			}
		}else{
			HLog.i(TAG, "intent is null");
			// A null intent reaches this service when it is restarted, so the stored preference
			// decides whether reminders continue.
			if(SharedPreferenceTools.getInstance(mContext).getBoolean("attendanceRemind")){
				checkTime();
			}else{
				cancelAlarmManager();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	public boolean isWorkDay(){
		boolean isworkDay = false;
		if(null == locationConfigEntity){
			locationConfigEntity = SOSLocationEntityFactory.prepareEntity(mContext,1); 
		}
		try {
			// The weekday number is a 1-based bit index: 3 tests bit value 4 (1<<2), and with week
			// = 31, 4 & 31 is nonzero, so it is a work day. Any exception leaves the result false.
			int dateWeekNum = DateTool.getDateWeekNum(new Date());
			int week = locationConfigEntity.getWeek();
			// week is a bitmask of working days, one bit per weekday
			isworkDay = (1 << (dateWeekNum -1) & week) != 0;
		} catch (Exception e) {
			Log.i("Test", "split work time exception: " + Log.getStackTraceString(e));
		}
		return isworkDay;
	}

	private void checkTime() {
		if(null == locationConfigEntity){
			locationConfigEntity = SOSLocationEntityFactory.prepareEntity(this,1); 
		}
		// work time is expected as "HH:mm:ss-HH:mm:ss"
		String workTime = locationConfigEntity.getWorkTime();
		// Only an exact 17-character value is parsed; any other length schedules nothing and
		// leaves earlier alarms in place.
		if(workTime.length()==17){
			String beginHour = workTime.substring(0,2);
			String beginM = workTime.substring(3,5);
			String beginS = workTime.substring(6,8);
			
			String endHour = workTime.substring(9,11);
			String endM = workTime.substring(12,14);
			String endS = workTime.substring(15,17);
			
			Calendar beginCalendar = Calendar.getInstance();
			// The date stays today's.
			beginCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(beginHour));  
			beginCalendar.set(Calendar.MINUTE, Integer.parseInt(beginM));  
			beginCalendar.set(Calendar.SECOND, Integer.parseInt(beginS));
			
			Calendar endCalendar = Calendar.getInstance();  
			endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));  
			endCalendar.set(Calendar.MINUTE, Integer.parseInt(endM));  
			endCalendar.set(Calendar.SECOND, Integer.parseInt(endS));

			long currentMills = new Date().getTime();
			// An empty cached value counts as zero minutes; "10" gives 10*60*1000 = 600000 ms.
			String gotowork = SharedPreferenceTools.getInstance(mContext).getCache("gotowork");
			if(gotowork.equals("")) gotowork = "0";
			goTointerval = Long.parseLong(gotowork) * 60 * 1000;
			String gooffwork = SharedPreferenceTools.getInstance(mContext).getCache("gooffwork");
			if(gooffwork.equals("")) gooffwork = "0";
			goOffinterval = Long.parseLong(gooffwork) * 60 * 1000;
			// Example: work time 09:00:00-18:00:00, lead 10 and lag 5 minutes. At 08:00 this
			// branch sets a sign-in alarm for 08:50. From 18:05 onward the next branch targets
			// tomorrow's 08:50 by adding one day. Anything in between, including the moment the
			// 08:50 alarm itself runs, sets a sign-out alarm for 18:05.
			if(currentMills< (beginCalendar.getTimeInMillis() - goTointerval)){
				setAlarmManager(beginCalendar.getTimeInMillis() - goTointerval -currentMills,true);
			}else if(currentMills>= endCalendar.getTimeInMillis() + goOffinterval){
				setAlarmManager(beginCalendar.getTimeInMillis() + AttendanceHandler.DAY_MILLSECONDS - goTointerval - currentMills,true);
			}else{
				setAlarmManager(endCalendar.getTimeInMillis() + goOffinterval -currentMills,false);
			}
		}
	}

	/**
	 * The delay is relative to now and is added to elapsed realtime, so wall-clock changes do not
	 * move the alarm. The WAKEUP type also wakes the device.
	 */
	private void setAlarmManager(long deallymills,boolean isStart) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.talnodex.REMIND_ATTENDANCE_ACTION");
		if(isStart){
			intent.putExtra("attendanceType", AttendanceHandler.SIGN_IN);
			intent.putExtra("title", "您应该上班签到了，别忘记哦");
		}else{
			intent.putExtra("attendanceType", AttendanceHandler.SIGN_OUT);
			intent.putExtra("title", "您应该下班签退了，别忘记哦");
		}
		// Request code 1 and the shared action give every reminder the same PendingIntent. Setting
		// it again replaces the pending alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent operation = PendingIntent.getService(RemindAttendanceService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + deallymills, operation);
	}
	
	private void cancelAlarmManager() {
    	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.talnodex.REMIND_ATTENDANCE_ACTION");
        // PendingIntent matching ignores extras, so this cancels whichever sign-in or sign-out
        // alarm setAlarmManager last set.
        PendingIntent operation = PendingIntent.getService(RemindAttendanceService.this, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(operation);
    }

}
