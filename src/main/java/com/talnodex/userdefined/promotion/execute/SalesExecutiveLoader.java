/*
 * Loads promotion execution rows for a screen and syncs them from the network, reporting the
 * result to the caller's Handler. requestSalseData checks connectivity and asks Synchronization to
 * sync one table. On success it reads the rows back through SalesExecutiveDataManager and sends
 * them as the message object; failure and no-network cases send only a what code. Both getters
 * read the same local data and overwrite the shared data field.
 */
package com.talnodex.userdefined.promotion.execute;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.log.HLog;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesExecutiveLoader {

	private static final String TAG = "SalesExecutiveLoader";

	private Context context;

	private Activity activity;
	/**
	 * Holds the most recently loaded list; each read replaces it rather than appending to it.
	 */
	private ArrayList<HashMap<String, Object>> data; // 数据
	private static final String TABLE_NAME = "ixnofen_proexecute_tb"; // 表名
	/**
	 * Message what codes sent to the handler; the receiving screen switches on these values.
	 */
	public static final int SYNC_DATA_SUCCESS = 0x100010; // 更新促销执行
	public static final int SYNC_DATA_TIMEOUT = 0x100011;
	public static final int SYNC_DATA_ERROR = 0x100012;
	public static final int SYNC_DATA_NONET = 0x100013;
	public static final int SYNC_DATA_FIRST = 0x100014;
	private Handler handler = null;

	public SalesExecutiveLoader(Context context, Activity activity, Handler handler) {
		this.context = context;
		this.activity = activity;
		this.handler = handler;
		data = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Description:获得促销执行
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getSalesExeData() {
		HLog.d(TAG, "getSalesExeData net");
		data = new SalesExecutiveDataManager(context).getSalesData();
		return data;
	}

	/**
	 * Description:从网络同步促销执行
	 */
	public void requestSalseData() {
		boolean isNet = DeviceTools.isNetworkAvailable(context);    //判断是否连接网络
		if (isNet) {
			final Synchronization sync = new Synchronization(activity);
			sync.syncTables(TABLE_NAME, new SynchronizedListener() {

				@Override
				public void syncSuccess() {
					// Reads the rows after the sync has written them, so the message object
					// carries the updated list.
					Message msg = handler.obtainMessage();
					msg.what = SYNC_DATA_SUCCESS;
					msg.obj = getSalesExeData();
					handler.sendMessage(msg);
				}

				@Override
				public void syncFailure() {
					Message msg = handler.obtainMessage();
					msg.what = SYNC_DATA_ERROR;
					handler.sendMessage(msg);
				}
			});
		} else {
            Statistics.getSync(context, "2");
			// No sync is attempted offline; the handler gets SYNC_DATA_NONET with no data
			// attached.
			Message msg = new Message();
			msg.what = SYNC_DATA_NONET;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Description:获得促销执行数据 - 缓存
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getSalesExeDataDb() {
		HLog.d(TAG, "getSalesExeData db");
		data = new SalesExecutiveDataManager(context).getSalesData();
		return data;
	}
}
