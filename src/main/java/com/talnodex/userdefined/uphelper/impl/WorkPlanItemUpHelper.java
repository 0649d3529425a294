/*
 * Loads one work-plan row into a WorkPlanItemBean typed workplan, copying the device id, the
 * detail code, and the start and end time, location type and coordinates.
 */
package com.talnodex.userdefined.uphelper.impl;

import android.database.Cursor;

import com.talnodex.userdefined.uphelper.UpHelper;
import com.talnodex.userdefined.upload.UploadDataManager;

public class WorkPlanItemUpHelper extends UpHelper{
	private static final String TAG = "WorkPlanItemUpHelper";
	private String tableName;
	public WorkPlanItemUpHelper(String tableName){
		this.tableName=tableName;
	}
	@Override
	protected Object getObj(UploadDataManager db, long _id) {
		WorkPlanItemBean data = new WorkPlanItemBean();
		// This table is matched on its id column rather than _id, so the _id argument is compared
		// against id.
		String sql = "select * from " + this.tableName + " where id=?";
		Cursor cursor = db.queryData(sql, new String[]{String.valueOf(_id)});
		// The loop runs at most once because of the break, and no match leaves type and data
		// unset.
		while (cursor.moveToFirst()) {
			data.setType("workplan");
			WorkPlanItemBean.CurrentData cur = data.new CurrentData();
			cur.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
			// The detail_code column is stored as the bean's work plan item code.
			cur.setWorkPlanItemCode(cursor.getString(cursor.getColumnIndex("detail_code")));
			cur.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
			cur.setStartLocationType(cursor.getString(cursor.getColumnIndex("start_location_type")));
			cur.setStartLongitude(cursor.getString(cursor.getColumnIndex("start_longitude")));
			cur.setStartLatitude(cursor.getString(cursor.getColumnIndex("start_latitude")));
			cur.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
			cur.setEndLocationType(cursor.getString(cursor.getColumnIndex("end_location_type")));
			cur.setEndLongitude(cursor.getString(cursor.getColumnIndex("end_longitude")));
			cur.setEndLatitude(cursor.getString(cursor.getColumnIndex("end_latitude")));
			data.setData(cur);

			break;
		}
		cursor.close();

		return data;
	}

}
