/*
 * Manages business-data rows whose content sits in a file named by file_path. getOfflineData lists
 * rows flagged '-1' in ascending _id order as five-entry lists. updateOfflineData flags one row
 * '0' with the server time and then updates the operation records. getXmlFileName looks up the
 * file path for a row id, and getName maps a numeric type code to a display label.
 */
package com.talnodex.userdefined.offline.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.userdefined.offline.OfflineDataManager;

import java.util.ArrayList;

/**
 * 业务数据的离线数据管理类
 * 
 */
public class OfflineXmlDataManager extends OfflineDataManager {

	private String tablename;

	public OfflineXmlDataManager(Context ctx, String name) {
		super(ctx);
		tablename = name;
	}

	@Override
	public ArrayList<ArrayList<String>> getOfflineData() {
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		String sql = "select _id,file_path,name,create_time from " + tablename + " where off_line_identification = '-1' order by _id";
		Cursor cursor = this.db.query(sql);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Entries are id, name, a fixed category, create_time as stored, and the table
				// label from getNames; add at an index only works when the adds come in this
				// order.
				ArrayList<String> list = new ArrayList<String>();
				list.add(0, cursor.getString(cursor.getColumnIndex("_id")));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				list.add(1, name);
				list.add(2, "业务数据");
				list.add(3, cursor.getString(cursor.getColumnIndex("create_time")));
				list.add(4, this.getNames(tablename));
				data.add(list);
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
		cv.put("serverTime", serverDate);
		cv.put("off_line_identification", "0");
		// Flag and serverTime are written in one update, then the operation records are updated
		// for the same id; updateSql's result is returned.
		long i = this.db.updateSql(tablename, cv, "_id=" + id, null);
		// 更新操作数据记录表中的数据
		this.updateMyOperRecords(id, this.tablename);
		return i;

	}

	/**
	 * Codes without a case keep the default label: 36 gives "客户拜访_下订单", while 40 returns "业务数据".
	 */
	public String getName(int type) {
		String name = "业务数据";
		switch (type) {
		case 36:
			name = "客户拜访_下订单";
			break;
		case 37:
			name = "客户拜访_促销执行";
			break;
		case 52:
			name = "促销执行";
			break;
		case 39:
			name = "报销量";
			break;
		case 51:
			name = "新增申请";
			break;
		case 38:
			name = "巡店";
			break;
		case 41:
			name = "订单管理_下订单";
			break;
		case 44:
			name = "新增客户";
			break;
		case 34:
			name = "出差";
			break;
		case 49:
			name = "巡店商超";
			break;
		case 50:
			name = "巡店小店";
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * 根据离线数据的id值取得xml文件路径
	 * 
	 * @return
	 */
	public String getXmlFileName(long id) {
		// Returned as is when no row has this id.
		String filename = "";
		String sql = "select file_path from " + tablename + " where _id =" + id;
		Cursor cursor = this.db.query(sql);
		if (cursor != null && cursor.getCount() > 0) {
			// The loop keeps the file_path of the last row read.
			while (cursor.moveToNext()) {
				filename = cursor.getString(cursor.getColumnIndex("file_path"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return filename;
	}

}
