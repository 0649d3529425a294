/*
 * On the retry broadcast, builds a sync tool on the application context and calls its three sync
 * steps in order, the last one for two named tables.
 */
package com.talnodex.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 同步重试：用户确认“数据同步未完成，请稍候重试”后（GlobalConstant.ACTION_SYNC_RETRY），
 * 立即做一次后台同步（AutoSyncService 每次到时所做的同步）。
 */
public class SyncRetryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AutoSynczation syncTool = new AutoSynczation(context.getApplicationContext());
		syncTool.initalSync(null);
		syncTool.initalConfig(null);
		// Only these two tables are passed to the partial sync.
		syncTool.initalPart(new String[]{"ixnofen_report_location_tb", "ixnofen_report_trajectory_tb"}, null);
	}
}
