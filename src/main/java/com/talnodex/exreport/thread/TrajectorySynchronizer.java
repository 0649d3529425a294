/*
 * Loads one device's trajectory for a given day and posts it to a Handler. When the network is
 * available, it asks TrajectoryManager to sync by code and day, then reads local data by deviceId
 * and day and posts REPORT_TRAJECTORY_SYNC_MSG with the status in arg1. Offline, it reads local
 * data and posts REPORT_TRAJECTORY_MSG.
 */
package com.talnodex.exreport.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.exreport.manager.TrajectoryManager;
import com.talnodex.exreport.util.Constants;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;

/**
 * 类/接口 说明 ：轨迹信息同步线程
 */
public class TrajectorySynchronizer {

	private Context context;
	private Handler handler;
	private String code;// 当前员工标识
	private String day;// 当前日期
	/**
	 * The local read is keyed by deviceId, while the sync request is keyed by code.
	 */
	private String deviceId;
	private TrajectoryManager manager;
	private boolean isSync = false;

	public TrajectorySynchronizer(Context context, Handler handler,
			String code, String deviceId, String day, boolean isSync) {
		super();
		this.context = context;
		this.handler = handler;
		this.code = code;
		this.day = day;
		this.isSync = isSync;
		this.deviceId = deviceId;
		
	}

	public void synchronize() {
		if(DeviceTools.isNetworkAvailable(context))
		{
			manager = new TrajectoryManager(context);
			manager.syncReportTypeData(code, day, new SynchronizedListener() {
				
				// The local trajectory is posted whatever the result, so a failed sync still
				// delivers any stored data, with arg1 set to SYNCHRONIZED_ERROR.
				private void syncReportResult(int resultStatus) {
					int errorType = resultStatus;
					TrajectoryInfo trajectoryInfo = manager.getTrajectoryInfoByDeviceIdDay(deviceId, day);
					Message msg = handler.obtainMessage();
					msg.what = Constants.REPORT_TRAJECTORY_SYNC_MSG;
					msg.arg1 = errorType;
					msg.obj = trajectoryInfo;
					handler.sendMessage(msg);
					
					
					
				}

				@Override
				public void syncSuccess() {
					syncReportResult(Constants.SYNCHRONIZED_SUCCESS);
				}

				@Override
				public void syncFailure() {
					syncReportResult(Constants.SYNCHRONIZED_ERROR);
				}
			});

		}else
		{
			
			// The offline manager is not stored, so cancelNetSync has nothing to cancel on this
			// path.
			TrajectoryManager localManager = new TrajectoryManager(context);
			TrajectoryInfo trajectoryInfo = localManager.getTrajectoryInfoByDeviceIdDay(deviceId,day);
			Message msg = handler.obtainMessage();
			msg.what = Constants.REPORT_TRAJECTORY_MSG;
			msg.obj = trajectoryInfo;
			handler.sendMessage(msg);
						
		}
	}

	public void cancelNetSync() {
		if (manager != null) {
			manager.cancelNetSync();
			manager = null;
		}
	}
}
