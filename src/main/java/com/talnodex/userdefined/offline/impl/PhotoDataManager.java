/*
 * Lists photo rows still flagged '-1' as five-entry lists (id, name, a fixed photo label,
 * renderTime, table label). After upload, updateOfflineData flags a row '0' with its server time
 * and then updates the operation records for it.
 */
package com.talnodex.userdefined.offline.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.userdefined.offline.OfflineDataManager;

import java.util.ArrayList;

public class PhotoDataManager extends OfflineDataManager {

	/**
	 * Table name used by both the query and the update; fixed at construction.
	 */
	private String tablename;

	public PhotoDataManager(Context ctx, String name) {
		super(ctx);
		tablename = name;
	}

	@Override
	public ArrayList<ArrayList<String>> getOfflineData() {
		// 获取所有未上传的数据
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		String sql = "select _id,renderTime,name from " + tablename + " where off_line_identification = '-1'";
		Cursor cursor = this.db.query(sql);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ArrayList<String> map = new ArrayList<String>();
				map.add(0, cursor.getString(cursor.getColumnIndex("_id")));
				// 取出名字和类型
				map.add(1, cursor.getString(cursor.getColumnIndex("name")));
				map.add(2, "拍照信息");
				// renderTime goes in as stored, with no formatting.
				map.add(3, cursor.getString(cursor.getColumnIndex("renderTime")));
				map.add(4, this.getNames(tablename));
				data.add(map);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}

	@Override
	public long updateOfflineData(long id, String serverdate) {
		ContentValues cv = new ContentValues();
		cv.put("off_line_identification", "0");
		cv.put("serverTime", serverdate);
		// The update matches on _id only; updateMyOperRecords follows with the same id and table.
		long i = this.db.updateSql(tablename, cv, "_id=" + id, null);
		// 更新操作数据记录表中的数据
		this.updateMyOperRecords(id, this.tablename);
		return i;
	}

}
