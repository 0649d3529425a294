/*
 * Periodically refreshes eight report tables through AutoSynczation and broadcasts
 * ACTION_REPORT_DATA_SYNC_FINISHED when the refresh succeeds. Work runs only while Config.isNormal
 * holds, and onCreate stops the service outright when it does not.
 */
package com.talnodex.service;

import android.content.Intent;
import android.os.IBinder;

import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.log.HLog;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;

/**
 * 定时调用自动上报数据
 * 
 */
public class AutoReportSyncService extends TimedService{
	/** debug tag. */
	private static final String TAG = "AutoReportSyncService";
	// sync interval in minutes
	private int minutes = 2*60;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HLog.i(TAG, "AutoReportSyncService oncreate");
		if(!Config.isNormal()){
			stopSelf();
		}
	}

	@Override
	public long getTimeInterval() {
		// 120 minutes times 60 returns 7200, the same span counted in seconds.
		return minutes * 60;
	}

	@Override
	public boolean needDoWork() {
		return Config.isNormal();
	}

	@Override
	public void execute(Intent intent) {
		AutoSynczation syncTool = new AutoSynczation(getApplicationContext());
		String[] types = new String[] { "ixnofen_today_point_tb","ixnofen_week_point_tb","ixnofen_month_point_tb","ixnofen_graypoint_sort_tb",
				"ixnofen_today_visit_tb","ixnofen_week_visit_tb","ixnofen_month_visit_tb","ixnofen_visit_sort_tb"};
		// Only these eight tables are refreshed on each run; success tells the report tab.
		syncTool.initalPart(types, new SynchronizedListener() {
			@Override
			public void syncSuccess() {
				sendBroadcast(new Intent(GlobalConstant.ACTION_REPORT_DATA_SYNC_FINISHED));
			}

			// Failures are ignored, and the next timed run tries again.
			@Override
			public void syncFailure() {
			}
		});
	}

}
