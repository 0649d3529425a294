/*
 * Reads promotion execution rows not yet marked executed and maps each to display fields, with the
 * customer name looked up by code; it can also mark a row executed by id. getSalesData and
 * updateExecute work as a pair through the isexcute flag: once updateExecute sets it to 1, that
 * row drops out of later reads. getLastUpdateTimeOfPromotions reads this table's entry in
 * tsclient_records.
 */
package com.talnodex.userdefined.promotion.execute;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.log.HLog;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * DESC: 促销执行 
 */
public class SalesExecutiveDataManager {
	private static final String TAG = "SalesExecutiveDataManager";
	
	private static final String PROMOTIONS_TABLE_NAME = "ixnofen_proexecute_tb";
	private static final String ID = "id";
	public static final String COLUMN_ORDER_ID = "promotionNum";
	public static final String COLUMN_NAME = "poiName";
	/**
	 * The key named COLUMN_STATE maps to the endTime column, so the maps built here carry endTime
	 * under that key.
	 */
	public static final String COLUMN_STATE = "endTime";
	public static final String COLUMN_ID = "code";
	public static final String COLUMN_TIME = "startTime";
	
	private DbOperator dataBaseHelper;
	public SalesExecutiveDataManager(Context context){
		dataBaseHelper = DbOperator.getInstance(context);
	}
	
	/**
	 * DESC: 查询未执行的促销 
	 */
	public ArrayList<HashMap<String, Object>> getSalesData(){
		HLog.d(TAG, "getSalesData begin");
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(PROMOTIONS_TABLE_NAME)
			.append(" where isexcute='0' order by " + COLUMN_TIME + " desc");
		Cursor orderCursor = dataBaseHelper.querySql(sql.toString(), null);	
		if (orderCursor!=null && orderCursor.getCount() > 0) {
			while (orderCursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String poicode = orderCursor.getString(orderCursor.getColumnIndex(COLUMN_ID));
				map.put(COLUMN_ID, poicode);
                map.put(COLUMN_NAME,dataBaseHelper.getCustomerName(poicode));
				map.put(COLUMN_STATE, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_STATE)));
				map.put(COLUMN_TIME, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_TIME)));
				map.put(COLUMN_ORDER_ID, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_ORDER_ID)));
				// The row id is kept so a caller can later pass it to updateExecute.
				map.put(ID, orderCursor.getString(orderCursor.getColumnIndex(ID)));
				data.add(map);
			}
		}
		// The cursor is closed on both the empty and the non-empty path; a null cursor gives an
		// empty list.
		if (orderCursor != null) {
			orderCursor.close();
		}
		HLog.d(TAG, "getSalesData end size = "+data.size());
		return data;
	}
	
	/**
	 * 提交后即变为已经执行
	 */
	public void updateExecute(String id){
		ContentValues cv = new ContentValues();
		cv.put("isexcute", "1");
		// Matches by id; an id with no matching row changes nothing.
		dataBaseHelper.updateSql(PROMOTIONS_TABLE_NAME, cv, "id=?", new String[]{String.valueOf(id)});
	}
	
	public String getLastUpdateTimeOfPromotions() {
		String lastUpdateTime = null;
		Cursor mc = dataBaseHelper.query(
                "tsclient_records",
                new String[] { "lastupdatetime" },
                "tablename=?",
                new String[] { PROMOTIONS_TABLE_NAME },
                null, null, null);
		// Returns null when the table has no record, an empty string when its time is empty, and
		// otherwise the time formatted to month and day only.
		if (null != mc && mc.moveToFirst()) {
			String lastupdatetime = mc.getString(mc
                    .getColumnIndex("lastupdatetime"));
			// 得到数据最后更新时间
			if (!TextUtils.isEmpty(lastupdatetime)) {
				lastUpdateTime = DeviceTools
                        .format(lastupdatetime, "MM月dd日");
			} else {
				lastUpdateTime = "";
			}
			mc.close();
			mc = null;
		} else {
			if (null != mc) {
				mc.close();
				mc = null;
			}
		}
		return lastUpdateTime;
	}
	
}
