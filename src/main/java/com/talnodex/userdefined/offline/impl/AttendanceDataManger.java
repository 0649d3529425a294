/*
 * Reads attendance rows still flagged off_line_identification '-1' from the table given at
 * construction and turns each into a five-entry display list: id, a fixed category, a sign-in,
 * sign-out or leave label, a formatted time and the table label from getNames. updateOfflineData
 * takes a row _id, sets the flag to '0' and stores the server time, then updates the operation
 * records for the same id and table.
 */
package com.talnodex.userdefined.offline.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.userdefined.offline.OfflineDataManager;
import com.talnodex.util.DateTool;

import java.util.ArrayList;

/**
 * 考勤数据管理类
 * 
 */
public class AttendanceDataManger extends OfflineDataManager {

	/**
	 * Table read by getOfflineData and written by updateOfflineData; set once in the constructor.
	 */
	private String tablename;

	public AttendanceDataManger(Context ctx, String tableName) {
		super(ctx);
		this.tablename = tableName;
	}

	@Override
	public ArrayList<ArrayList<String>> getOfflineData() {
		// 获取所有未上传的数据
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		String sql = "select _id,type,renderTime from " + tablename + " where off_line_identification = '-1'";
		Cursor cursor = this.db.query(sql);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ArrayList<String> map = new ArrayList<String>();
				map.add(0, cursor.getString(cursor.getColumnIndex("_id")));
				// 考勤类型
				map.add(1, "考勤管理");
				String type = cursor.getString(cursor.getColumnIndex("type"));
				// type must be "0", "1" or "2": any other value leaves index 2 unfilled, so the
				// add at index 3 below throws IndexOutOfBoundsException.
				if (type.equals("0")) {
					map.add(2, "签到");
				} else if (type.equals("1")) {
					map.add(2, "签退");
				} else if (type.equals("2")) {
					map.add(2, "请假");
				}
				String renderTime = cursor.getString(cursor.getColumnIndex("renderTime"));
				// An empty string keeps index 3 filled so the table label still lands at index 4;
				// otherwise renderTime is parsed as a long and passed to DateTool.getCurrentTime.
				if (renderTime == null || "".equals(renderTime)) {
					map.add(3, "");
				} else {
					String currentTime = DateTool.getCurrentTime(Long.valueOf(renderTime).longValue());
					map.add(3, currentTime);
				}
				map.add(4, this.getNames(this.tablename));
				data.add(map);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}

	@Override
	public long updateOfflineData(long id, String serverDate) {
		ContentValues cv = new ContentValues();
		cv.put("off_line_identification", "0");
		// 更新考勤记录的serverTime字段
		cv.put("serverTime", serverDate);
		// The row is flagged '0' before the operation records are touched; the update result is
		// returned unchanged.
		long i = this.db.updateSql(this.tablename, cv, "_id=" + id, null);
		// 更新操作数据记录表中的数据
		this.updateMyOperRecords(id, this.tablename);
		return i;
	}

}
