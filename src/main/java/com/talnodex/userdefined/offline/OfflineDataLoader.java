/*
 * Wraps the OfflineDataManager that the factory picks for one table name, and hands both reading
 * and updating to it. The constructor throws if the factory has no manager for that name.
 */
package com.talnodex.userdefined.offline;

import android.content.Context;

import java.util.ArrayList;

public class OfflineDataLoader {

	private OfflineDataManager manager;

	private ArrayList<ArrayList<String>> data;

	public OfflineDataLoader(Context context, String tableName) {

		manager = OfflineDataManagerFactory.create(context, tableName);

		data = new ArrayList<ArrayList<String>>();
	}

	public ArrayList<ArrayList<String>> getOfflineData() {

		data = manager.getOfflineData();

		return data;
	}
	
	/**
	 * 修改离线消息
	 * @param id id号
	 * @param serverTime 时间
	 * @return
	 */
	public long updateOfflineData(long id,String serverTime){
		return  manager.updateOfflineData(id,serverTime);
	}

}
