package com.talnodex.report.firstpage;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 上次更新与今天不是同一天（同年同日）时需要同步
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
		int nowYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(lastUpdateTimeStamp);
		int lastTimeDay = cal.get(Calendar.DAY_OF_YEAR);
		// Both days use the device's default time zone, so an update just before local midnight
		// needs a sync just after it. The same day of an earlier year needs one too.
		if (lastTimeDay != nowDay || cal.get(Calendar.YEAR) != nowYear) {
			return true;
		}
		return false;
	}

}
