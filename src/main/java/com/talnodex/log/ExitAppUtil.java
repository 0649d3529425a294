/*
 * A lazily created singleton keeps a list of activities that callers add and remove. exit()
 * finishes each listed activity that is not already finishing, then kills the app's own process.
 */
package com.talnodex.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的 Activity，退出应用时全部关闭
 */
public class ExitAppUtil {
	private static ExitAppUtil instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitAppUtil getInstance() {
		if (instance == null) {
			instance = new ExitAppUtil();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void delActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭全部 Activity 并结束进程
	 */
	public void exit() {
		List<Activity> open;
		synchronized (this) {
			// Copies and clears the list under the lock, so finish() runs outside it and removals
			// made meanwhile cannot disturb the loop.
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
