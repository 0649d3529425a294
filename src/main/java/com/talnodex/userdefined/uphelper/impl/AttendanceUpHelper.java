/*
 * Loads one attendance row by _id into an AttendanceBean typed chockingIn, whose nested
 * CurrentData carries the row's position, device, sign-in and sign-out place, and render time.
 */
package com.talnodex.userdefined.uphelper.impl;

import android.database.Cursor;

import com.talnodex.userdefined.uphelper.UpHelper;
import com.talnodex.userdefined.upload.UploadDataManager;

public class AttendanceUpHelper extends UpHelper{
	private String tableName;
	public AttendanceUpHelper(String tableName){
		this.tableName=tableName;
	}
	@Override
	protected Object getObj(UploadDataManager db, long _id) {
		AttendanceBean data=new AttendanceBean();
		String sql = "select * from " + this.tableName + " where _id=?";
		Cursor cursor = db.queryData(sql, new String[]{String.valueOf(_id)});
		// The break makes the body run at most once, so this acts as a single-row check. With no
		// matching row the bean comes back with type and data both unset.
		while (cursor.moveToFirst()) {
		
			data.setType("chockingIn");
			AttendanceBean.CurrentData cur= data.new CurrentData();
			// Longitude is read from the column named log, and the flag from the type column.
			cur.setLng(cursor.getString(cursor.getColumnIndex("log")));
			cur.setLat(cursor.getString(cursor.getColumnIndex("lat")));
			cur.setFlag(cursor.getString(cursor.getColumnIndex("type")));
			cur.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
			cur.setSign_in_place_acq(cursor.getString(cursor.getColumnIndex("signInPlaceAcq")));
			cur.setSign_out_place_acq(cursor.getString(cursor.getColumnIndex("signOutPlaceAcq")));
			cur.setRenderTime(cursor.getString(cursor.getColumnIndex("renderTime")));
			data.setData(cur);
			
			break;
		}
		cursor.close();
		return data;
	}

}
