/*
 * Asks for a location sync once more than one minute has passed since the stored update time. A
 * missing stored time counts as 0, so it always syncs.
 */
package com.talnodex.report.firstpage;

import android.content.Context;

import com.talnodex.log.HLog;

class LocationNeedSyncStrategy extends NeedSyncStrategy {
	private static final String TAG = "ReportUtil";

	public LocationNeedSyncStrategy(Context context, String tableName) {
		super(context, tableName);
	}

	@Override
	public boolean needSync() {
		HLog.i(TAG, "nowTimeStamp:" + nowTimeStamp + " lastUpdateTimeStamp:"
				+ lastUpdateTimeStamp);
		HLog.i(TAG, "-:" + (nowTimeStamp - lastUpdateTimeStamp));
		if (nowTimeStamp - lastUpdateTimeStamp > 1000 * 60) {
			return true;
		}
		return false;
	}

}
