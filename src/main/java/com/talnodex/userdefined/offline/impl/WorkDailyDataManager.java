/*
 * Lists daily work reports flagged '-1' as five-entry lists with fixed labels, the raw renderTime
 * and the table label. updateOfflineData flags a report '0' with its server time, then updates the
 * operation records.
 */
package com.talnodex.userdefined.offline.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.userdefined.offline.OfflineDataManager;

import java.util.ArrayList;

/**
 * 工作日报的离线数据管理类
 * 
 */
public class WorkDailyDataManager extends OfflineDataManager {

	private String tablename;

	public WorkDailyDataManager(Context ctx, String tableName) {
		super(ctx);
		this.tablename = tableName;
	}

	@Override
	public ArrayList<ArrayList<String>> getOfflineData() {
		// 获取所有未上传的数据
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		// Only _id and renderTime are read; name and category are fixed strings.
		String sql = "select _id,renderTime from " + tablename + " where off_line_identification = '-1'";
		Cursor cursor = this.db.query(sql);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ArrayList<String> map = new ArrayList<String>();
				map.add(0, cursor.getString(cursor.getColumnIndex("_id")));
				// 取出名字和类型
				map.add(1, "上报失败的日报");
				map.add(2, "工作日报");
				// renderTime is shown as stored, with no formatting.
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
		// The update matches on _id, and the operation records are updated afterwards for the same
		// id; the update result is returned.
		long i = this.db.updateSql(tablename, cv, "_id=" + id, null);
		// 更新操作数据记录表中的数据
		this.updateMyOperRecords(id, this.tablename);
		return i;
	}

}
