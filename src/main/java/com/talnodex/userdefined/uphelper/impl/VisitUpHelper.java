/*
 * Loads one visit row by _id into a VisitBean typed visit, copying the point, code, device, sign,
 * position and flag columns into its nested CurrentData. getVisitCode is a separate lookup of the
 * visit_code column for an id in whichever table it is given.
 */
package com.talnodex.userdefined.uphelper.impl;

import android.database.Cursor;

import com.talnodex.userdefined.uphelper.UpHelper;
import com.talnodex.userdefined.upload.UploadDataManager;

public class VisitUpHelper extends UpHelper {
	private static final String TAG = "VisitUpHelper";
	private String tableName;

	public VisitUpHelper(String tableName) {
		this.tableName = tableName;
	}

	@Override
	protected Object getObj(UploadDataManager db, long _id) {
		VisitBean data = new VisitBean();
		String sql = "select * from " + this.tableName + " where _id=?";
		Cursor cursor = db.queryData(sql, new String[] { String.valueOf(_id) });

		// The break limits this to one pass. When the row is absent the bean comes back with type
		// and data unset.
		while (cursor.moveToFirst()) {
			data.setType("visit");
			VisitBean.CurrentData curData = data.new CurrentData();
			curData.setPoiId(cursor.getString(cursor.getColumnIndex("poiId")));
			curData.setCode(cursor.getString(cursor.getColumnIndex("code")));
			curData.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
			String signType = cursor.getString(cursor.getColumnIndex("signType"));
			curData.setVisit_code(cursor.getString(cursor.getColumnIndex("visit_code")));
			curData.setSignType(signType);
			curData.setLng(cursor.getString(cursor.getColumnIndex("lng")));
			curData.setLat(cursor.getString(cursor.getColumnIndex("lat")));
			curData.setSignTime(cursor.getString(cursor.getColumnIndex("signTime")));
			curData.setLocationType(cursor.getString(cursor.getColumnIndex("locationType")));
			// Columns are looked up by name, so temp_visit_falg must match the table's spelling
			// exactly.
			curData.setTemp_visit_falg(cursor.getString(cursor.getColumnIndex("temp_visit_falg")));
			data.setData(curData);

			break;
		}
		cursor.close();

		return data;
	}

	private String getVisitCode(UploadDataManager db,String id, String tableName) {
		// Returns "-1" when no row matches. A matching row whose visit_code is null returns null.
		String visit_code="-1";
		String sql = "select * from " + tableName + " where _id=?";
		Cursor cursor = db.queryData(sql, new String[] { String.valueOf(id) });
		if(cursor.moveToFirst()){
			visit_code = cursor.getString(cursor.getColumnIndex("visit_code"));
		}
		return visit_code;
	}
}
