/*
 * Schedules and cancels a one-shot alarm that starts a service after a configured delay, used to
 * repeat the vibration and ring reminder. viberRingTools cancels any pending alarm before arming a
 * new one, so only the latest push sets the time.
 */
package com.talnodex.userdefined.pushreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talnodex.dao.config.ConfigConstant;

public class AutoRingManager {
	private static AutoRingManager instance=null;
	private Context context=null;
	
	public AutoRingManager(Context ctx){
		this.context=ctx;
	}
	
	/**
	 * Lazily created singleton; the context from the first call is kept until clean() clears it.
	 */
	public static AutoRingManager getInstance(Context c){
		if(instance==null){
			instance=new AutoRingManager(c);
		}
		return instance;
	}
	
	public static void clean(){
		instance=null;
	}
	
	public void viberRingTools(){
		//1.先关闭已有的定时
		cancelViberTimer();
		//2.启动定时器-切记：通知是N分钟以后再振，而不是一推到消息就再震
		AlarmManager aliramManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
        Intent intent = new Intent("com.ixnofen.AUTO_VIBER_RING_ALARM");  
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);  
        // The interval is in minutes: a value of 5 gives 5*60*1000 = 300000 ms past elapsed real
        // time, and the alarm wakes the device.
        aliramManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+ConfigConstant.getShakeInterval()*60*1000, operation);  
	}
	
	public void cancelViberTimer(){
		 AlarmManager aliramManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
         Intent intent = new Intent("com.ixnofen.AUTO_VIBER_RING_ALARM");  
         // Uses the same action and request code as viberRingTools so the cancel matches that
         // pending alarm.
         PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);  
         aliramManager.cancel(operation);  
	}
}
