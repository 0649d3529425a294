/*
 * Base for sync checks on one table: the constructor reads the current time and the table's stored
 * update time once, and subclasses compare them in needSync. The stored time becomes 0 when it is
 * missing, empty or not a number, so such tables look never updated.
 */
package com.talnodex.report.firstpage;

import android.content.Context;

import com.talnodex.sync.SyncDbTools;

import java.util.Calendar;
import java.util.Date;

/**
 * 是否需要同步更新策略接口
 */
abstract class NeedSyncStrategy {

	protected String tableName;
	protected Context context;
	protected Long nowTimeStamp;
	protected Long lastUpdateTimeStamp;
	protected Calendar cal = Calendar.getInstance();
	protected SyncDbTools syncTools;

	public NeedSyncStrategy(Context context, String tableName) {
		this.context = context;
		this.tableName = tableName;
		this.syncTools = new SyncDbTools(context);
		getTimeStamps();
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 判断需要同步
	 */
	public abstract boolean needSync();

	private void getTimeStamps() {
		Date now = new Date();
		cal.setTime(now);
		this.nowTimeStamp = cal.getTimeInMillis();
		this.lastUpdateTimeStamp = (long) 0;
		String updateTimeStampString = syncTools
				.queryUpdateTime(this.tableName);
		if (updateTimeStampString != null
				&& !updateTimeStampString.equals("")) {
			try {
				this.lastUpdateTimeStamp = Long.valueOf(updateTimeStampString);
			} catch (NumberFormatException e) {

			}
		}
	}

}
