/*
 * Runs as a timed background service that, on each tick allowed by needDoWork, starts the initial,
 * config and location/trajectory table syncs through AutoSynczation, then asks the server for its
 * time and uses it to prune old customer and notice data. The AutoSynczation instance is built in
 * onCreate and shared by execute and clearHistoryData, so execute relies on onCreate having run
 * first.
 */
package com.talnodex.sync;

import android.content.Intent;
import android.os.IBinder;

import com.talnodex.config.Config;
import com.talnodex.dao.config.ConfigConstant;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.service.TimedService;
import com.talnodex.userdefined.pushreceiver.MyNotification;
import com.talnodex.util.DateTool;
import com.talnodex.util.db.SharedPreferenceTools;

import org.apache.http.Header;

/**
 * 自动后台同步服务
 */
public class AutoSyncService extends TimedService {

	private final static String TAG = "AutoSyncService"; 
	
	private AutoSynczation syncTool;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		HLog.i(TAG, "AutoSyncService oncreate");
		syncTool = new AutoSynczation(this.getApplicationContext());
	}
	
	@Override
	public long getTimeInterval() {
		return ConfigConstant.getSyncInterval() * 60;
	}

	@Override
	public boolean needDoWork() {
		boolean flag = false;
		if (Config.isNormal()) {
			String synsFlag = SharedPreferenceTools.getInstance(getApplicationContext()).getCache("syncFlag");
			if ((synsFlag != null) && ("1".equals(synsFlag))) {
				flag = true;
			} else {
				SharedPreferenceTools.getInstance(getApplicationContext()).setCache("syncFlag", "1");
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void execute(Intent intent) {
		syncTool.initalSync(null);
		syncTool.initalConfig(null);
		syncTool.initalPart(new String[]{"ixnofen_report_location_tb", "ixnofen_report_trajectory_tb"}, null);
		syncTool.syncServiceTime(new TalnodexHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// An empty reply carries no server time, so neither pruning nor the notification
				// refresh happens.
				if (!"".equals(responseString)) {
					clearHistoryData(responseString);
					MyNotification.updatePushView(getApplicationContext(), false);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
		});
	}
	
	/**
	 * 清除历史数据
	 * @param serviceTime 服务器当前时间
	 */
	private void clearHistoryData(String serviceTime) {
		// The reply is parsed as a long and formatted by DateTool; a non-numeric reply makes
		// Long.valueOf throw NumberFormatException.
		String serviceDate = DateTool.getCurrentTime(Long.valueOf(serviceTime));
		syncTool.clearCustomer();
		syncTool.clearTableDate("ixnofen_notice_tb", "%s", ConfigConstant.getOfflineDataTime(), "noticeSendTime", serviceDate);
	}
	
}
