/*
 * Looks up coordinate, POI id and name for a batch of customer codes in the same table
 * CustomerManager reads, and appends one LocationInfo per matching row to a list the caller
 * supplies. The caller does the batching; LocationThread sends at most 999 codes per call.
 */
package com.talnodex.customer.manager;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.customer.dao.LocationInfo;
import com.talnodex.exreport.manager.BaseManager;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

public class LocationManager extends BaseManager {
	private static final String db_name = "v30_md_customer";
	private DbOperator db;
	private Context context;
	
	public LocationManager(Context context){
		this.context = context;
		db = DbOperator.getInstance(context);
	}
	
	/**
	 * codes must not be empty, because the closing parenthesis is written only after the last
	 * code.
	 */
	public void setLocationsByPoiid(ArrayList<String> codes, ArrayList<LocationInfo> locationInfos){
		StringBuilder sql = new StringBuilder();
		sql.append("select").append(" * ").append("from ").append(db_name);
		sql.append(" where").append(" code in(");
		for (int i = 0; i < codes.size(); i++) {
			// 单引号转义，避免拼接出错误的 SQL
			String code = String.valueOf(codes.get(i)).replace("'", "''");
			// For codes A and B' the statement becomes: select * from v30_md_customer where code
			// in('A','B''');
			if (i == codes.size() - 1) {
				sql.append("'").append(code).append("'").append(");");
			} else {
				sql.append("'").append(code).append("'").append(",");
			}
		}
		Cursor cursor = db.query(sql.toString());
		// Rows are appended in cursor order, not in the order of the input codes. A code missing
		// from the table adds nothing.
		while(cursor.moveToNext()){
			LocationInfo locationInfo = new LocationInfo();
			locationInfo.setCoordinate(cursor.getString(cursor.getColumnIndex("coordinate")));
			locationInfo.setPoiId(cursor.getInt(cursor.getColumnIndex("poi_id")));
			locationInfo.setPoiName(cursor.getString(cursor.getColumnIndex("name")));
			locationInfos.add(locationInfo);
		}
		cursor.close();
	}
	
	public String getUpdateTime() {
		return new SyncDbTools(context).queryUpdateTime(db_name);
	}
	
	public void syncReportTypeData(SynchronizedListener result) {
		syncWhole(db_name, result, context);
	}
}
