/*
 * Loads one daily-report row by _id into a WorkdailyBean typed daily, filled with the row's device
 * id, content and render time.
 */
package com.talnodex.userdefined.uphelper.impl;

import android.database.Cursor;

import com.talnodex.userdefined.uphelper.UpHelper;
import com.talnodex.userdefined.upload.UploadDataManager;

public class WorkdailyUpHelper extends UpHelper {
	private static final String TAG = "WorkdailyUpHelper";
	private String tableName;

	public WorkdailyUpHelper(String tableName) {
		this.tableName = tableName;
	}

	@Override
	protected Object getObj(UploadDataManager db, long _id) {
		WorkdailyBean data = new WorkdailyBean();
		String sql = "select * from " + this.tableName + " where _id=?";
		Cursor cursor = db.queryData(sql, new String[] { String.valueOf(_id) });
		// The break limits the loop to one pass, so it acts as a single-row check. When no row
		// matches, the bean is returned with type and data still null.
		while (cursor.moveToFirst()) {
			data.setType("daily");
			WorkdailyBean.CurrentData cur = data.new CurrentData();

			cur.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
			cur.setContent(cursor.getString(cursor.getColumnIndex("content")));
			cur.setRenderTime(cursor.getString(cursor.getColumnIndex("renderTime")));
			data.setData(cur);

			break;
		}
		cursor.close();

		return data;
	}
}
