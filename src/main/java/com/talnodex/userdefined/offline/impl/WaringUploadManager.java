/*
 * Lists warning records whose upload failed, flagged '-1', as five-entry lists whose indexes 1 and
 * 2 are fixed labels; only the id and render time come from the row. updateOfflineData flags one
 * row '0' with a server time, then updates the operation records for it.
 */
package com.talnodex.userdefined.offline.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.userdefined.offline.OfflineDataManager;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;

/**
 * 警告数据上传失败的离线数据管理类
 * 
 */
public class WaringUploadManager extends OfflineDataManager {

	private String tablename;

	public WaringUploadManager(Context ctx, String tableName) {
		super(ctx);
		this.tablename = tableName;
	}

	@Override
	public ArrayList<ArrayList<String>> getOfflineData() {
		// 获取所有未上传的数据
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		String sql = "select _id,renderTime from " + tablename + " where off_line_identification = '-1'";
		Cursor cursor = this.db.query(sql);
		// An empty result or null cursor skips the loop, so an empty list is returned.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ArrayList<String> map = new ArrayList<String>();
				map.add(0, cursor.getString(cursor.getColumnIndex("_id")));
				// 取出名字和类型
				map.add(1, "上报失败的警告");
				map.add(2, "下发警告");
				// renderTime is passed through DeviceTools.format with the pattern yyyy-MM-dd
				// HH:mm:ss before display.
				String renderTime = DeviceTools.format(cursor.getString(cursor.getColumnIndex("renderTime")),
						"yyyy-MM-dd HH:mm:ss");
				map.add(3, renderTime);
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
		// Flag and serverTime change together, then updateMyOperRecords runs with the same id and
		// table; the update result is returned.
		long i = this.db.updateSql(tablename, cv, "_id=" + id, null);
		// 更新操作数据记录表中的数据
		this.updateMyOperRecords(id, this.tablename);
		return i;
	}

}
