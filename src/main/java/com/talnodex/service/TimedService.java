/*
 * Runs a repeating job on a per-service HandlerThread: onStartCommand posts one tick, now or after
 * the rest of the interval, and each tick runs execute and posts the next tick. The volatile
 * stopped flag, set by stopTimedService, ends the chain, and the static running map lets another
 * component reach a live instance by class. Each tick and the last-run time are handled on the
 * worker thread, and the start mode returned to the system follows the two daemon flags.
 */
package com.talnodex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.talnodex.log.HLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定时服务：启动后在自己的工作线程上每隔 getTimeInterval() 秒执行一次 execute()。
 * 每次到时先问 needDoWork()，为 true 才执行；执行后 tryToStartNextInterval() 为 true 才排下一次。
 * <p>
 * strict（默认开）：上次执行的时间记在 "TimedService" 偏好文件的 "类名_lastRequestTime" 下，
 * 服务重新启动时距上次执行不足一个间隔的，等满间隔再执行。
 * deamonService（默认开）：服务被系统结束后由系统重新启动；
 * intentRedelivery（默认开）：这时把最后一次启动的 Intent 再交给服务。
 */
public abstract class TimedService extends Service {
	private static final String TAG = "TimedService";
	private static final String PREFERENCES_NAME = "TimedService";
	private static final String LAST_REQUEST_TIME = "lastRequestTime";
	/**
	 * One live instance per service class, added in onCreate; the static stopTimedService uses it
	 * to reach the instance.
	 */
	private static final Map<Class<?>, TimedService> running = new ConcurrentHashMap<Class<?>, TimedService>();

	private boolean deamonService = true;
	private boolean intentRedelivery = true;
	private boolean strict = true;

	private HandlerThread workThread;
	private Handler workHandler;
	private Intent lastIntent;
	/**
	 * Volatile because it is set from the caller's thread and read by ticks on the worker thread.
	 */
	private volatile boolean stopped;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	/**
	 * 执行间隔（秒）
	 */
	public abstract long getTimeInterval();

	/**
	 * 到时要做的事，在服务的工作线程上执行
	 */
	public abstract void execute(Intent intent);

	/**
	 * 本次到时是否执行
	 */
	public boolean needDoWork() {
		return true;
	}

	/**
	 * 执行后是否排下一次
	 */
	public boolean tryToStartNextInterval() {
		return true;
	}

	/**
	 * 定时停止时调用
	 */
	public void onStop() {
	}

	public void setDeamonService(boolean deamonService) {
		this.deamonService = deamonService;
	}

	public void setIntentRedelivery(boolean intentRedelivery) {
		this.intentRedelivery = intentRedelivery;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		workThread = new HandlerThread(getClass().getSimpleName());
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		running.put(getClass(), this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A null intent, as on a sticky restart without redelivery, keeps the previous one.
			lastIntent = intent;
		}
		stopped = false;
		// Clears any pending tick so repeated start calls keep a single chain.
		workHandler.removeCallbacks(tick);
		// Worked case: interval 60 s and last run 20 s ago gives 40000 ms; no stored time reads as
		// 0, so wait is negative and the tick runs at once. Without strict it always runs at once.
		long wait = strict ? getTimeInterval() * 1000 - (System.currentTimeMillis() - getLastRequestTime()) : 0;
		if (wait > 0) {
			workHandler.postDelayed(tick, wait);
		} else {
			workHandler.post(tick);
		}
		if (!deamonService) {
			return START_NOT_STICKY;
		}
		return intentRedelivery ? START_REDELIVER_INTENT : START_STICKY;
	}

	private void onTick() {
		// A tick already queued when the service was stopped does nothing.
		if (stopped) {
			return;
		}
		try {
			// stopped is read again because needDoWork may take time or stop the service.
			if (needDoWork() && !stopped) {
				if (strict) {
					// Recorded before execute, so a run that throws still counts towards the next
					// wait.
					setLastRequestTime(System.currentTimeMillis());
				}
				// Falls back to an intent for this class when none has been delivered.
				execute(lastIntent != null ? lastIntent : new Intent(this, getClass()));
			}
		} catch (Exception e) {
			HLog.e(TAG, getClass().getName() + " execute fail", e);
		}
		if (!stopped && tryToStartNextInterval()) {
			// The next run is timed from the end of this run, not from its start.
			workHandler.postDelayed(tick, getTimeInterval() * 1000);
		}
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private long getLastRequestTime() {
		// Keyed by full class name, so each subclass keeps its own last-run time in the shared
		// file.
		return getPreferences().getLong(getClass().getName() + "_" + LAST_REQUEST_TIME, 0);
	}

	private void setLastRequestTime(long time) {
		// apply writes asynchronously and does not block the worker thread.
		getPreferences().edit().putLong(getClass().getName() + "_" + LAST_REQUEST_TIME, time).apply();
	}

	/**
	 * 停止定时并结束服务
	 */
	public void stopTimedService() {
		// onStop runs at most once per stop, even if this is called again.
		if (!stopped) {
			stopped = true;
			workHandler.removeCallbacks(tick);
			onStop();
		}
		stopSelf();
	}

	/**
	 * 结束某个定时服务，连同它自己结束后仍在进行的工作（onStop）
	 */
	public static void stopTimedService(Context context, Class<? extends TimedService> serviceClass) {
		// Removed first, so a second call finds nothing and only repeats stopService.
		TimedService service = running.remove(serviceClass);
		if (service != null) {
			service.stopTimedService();
		}
		// Sent even when no instance was registered, so a service not yet created is stopped as
		// well.
		context.stopService(new Intent(context, serviceClass));
	}

	/**
	 * 服务结束（自己 stopSelf 或被系统结束）只停定时；它已开始的工作继续，onStop 留给 stopTimedService
	 */
	@Override
	public void onDestroy() {
		workHandler.removeCallbacks(tick);
		// quitSafely lets a run already under way finish and drops ticks not yet due.
		workThread.quitSafely();
		super.onDestroy();
	}
}
