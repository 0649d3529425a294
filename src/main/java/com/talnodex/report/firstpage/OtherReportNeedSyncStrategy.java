package com.talnodex.report.firstpage;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 上次更新与今天不是一年中的同一天时需要同步
 */
class OtherReportNeedSyncStrategy extends NeedSyncStrategy {

	public OtherReportNeedSyncStrategy(Context context, String tableName) {
		super(context, tableName);
	}

	@Override
	public boolean needSync() {
		Date now = new Date();
		cal.setTime(now);
		int nowDay = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTimeInMillis(lastUpdateTimeStamp);
		int lastTimeDay = cal.get(Calendar.DAY_OF_YEAR);
		// Both days use the device's default time zone, so an update just before local midnight
		// needs a sync just after it.
		if (lastTimeDay != nowDay) {
			return true;
		}
		return false;
	}

}
