/*
 * Collects offline records from several tables off the main thread and hands the result to a
 * Handler. run loads each table in the order given and appends its rows to one list. It then posts
 * a single message: success with the list as obj, or failure with no payload when no table had
 * rows.
 */
package com.talnodex.userdefined.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 异步获取离线数据
 * 
 */
public class OfflineGetDataThread extends Thread {

	private String[] tablenames;
	private Handler handler;

	private ArrayList<ArrayList<String>> offLineData = new ArrayList<ArrayList<String>>();

	private Context context;

	/**
	 * These codes must equal the ones OfflineListActivity switches on.
	 */
	private static final int GET_OFFLINE_DATA_SUCCESS = 4097;
	private static final int GET_OFFLINE_DATA_FAILD = 4098;

	public OfflineGetDataThread(String[] tablenames, Handler handler,
			Context ctx) {

		this.tablenames = tablenames;
		this.handler = handler;
		this.context = ctx;
	}

	public void run() {

		for (int i = 0; i < tablenames.length; i++) {

			GetSing(tablenames[i]);
		}

		Message msg = new Message();

		if (offLineData != null && offLineData.size() > 0) {

			msg.what = GET_OFFLINE_DATA_SUCCESS;
			msg.obj = offLineData;

		} else {
			msg.what = GET_OFFLINE_DATA_FAILD;
		}
		handler.sendMessage(msg);

	}

	/**
	 * 获取单个表的离线数据
	 * 
	 */
	private void GetSing(String tableName) {

		OfflineDataLoader dataLoader = new OfflineDataLoader(context, tableName);
		ArrayList<ArrayList<String>> data = dataLoader.getOfflineData();
		for (int j = 0; j < data.size(); j++) {
			offLineData.add(data.get(j));
		}

	}
}
