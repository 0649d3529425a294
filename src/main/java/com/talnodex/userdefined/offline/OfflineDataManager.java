/*
 * Base for the per-table offline stores. Each subclass lists and updates its own records. This
 * class opens the shared database and a record handler, and loads the parallel offline_type and
 * offline_name resource arrays used to label records.
 */
package com.talnodex.userdefined.offline;

import android.content.Context;
import android.database.Cursor;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

public abstract class OfflineDataManager {

	/**
	 * 离线数据提供者, id名称
	 */
	public static final int ITEM_ID = 0;
	/**
	 * Index positions inside each record list that subclasses build and OfflineAdapter reads.
	 */
	public static final int ITEM_NAME = 1;
	public static final int ITEM_TYPE = 2;
	public static final int ITEM_DATE = 3;
	public static final int ITEM_TABLENAME = 4;

	public DbOperator db;

	/**
	 * 数据缓存
	 */
	public MyOperatorRecordHandler recordsHandler = null;

	private String[] keys;
	private String[] names;

	public OfflineDataManager(Context context) {
		db = DbOperator.getInstance(context);

		recordsHandler = new MyOperatorRecordHandler(context);

		keys = context.getResources().getStringArray(R.array.offline_type);
		names = context.getResources().getStringArray(R.array.offline_name);
	}

	/**
	 * Scans the parallel arrays in order and returns the name at the last index whose key matches,
	 * or an empty string when none matches.
	 */
	public String getNames(String key) {
		String name = "";
		for (int i = 0; i < keys.length; i++) {

			if (key.equals(keys[i])) {
				name = names[i];
			}

		}
		return name;
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 获取离线数据
	 * 
	 * @return
	 */
	public abstract ArrayList<ArrayList<String>> getOfflineData();

	public abstract long updateOfflineData(long id, String serverTime);

	/**
	 * 查询离线数据对应的操作记录id
	 */
	public void updateMyOperRecords(long id, String _tableName) {
		final String TABLE_NAME = _tableName;
		// Looks up one row by its _id in the given table and reads its recordsId column if such a
		// row exists. The cursor is closed before returning.
		Cursor cursor = db.query(TABLE_NAME, null, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);

		String recordsId = null;
		// 是助手的记录日志id
		if (cursor.moveToFirst()) {
			recordsId = cursor.getString(cursor
					.getColumnIndex("recordsId"));
		}
		cursor.close();
	}
}
