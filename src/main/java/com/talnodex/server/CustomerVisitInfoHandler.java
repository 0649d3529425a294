/*
 * Keeps per-customer visit counts and last visit times in v30_visit_info. queryVisitInfoByCode
 * always returns an object whose exist flag records whether a row was found. updateVisitInfoByCode
 * relies on that flag to choose between update and insert, so callers should pass an object
 * obtained from the query.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.dao.CustomerVisitInfo;

public class CustomerVisitInfoHandler extends BaseHandler{

	public CustomerVisitInfoHandler(Context context) {
		super(context);
	}

	public CustomerVisitInfo queryVisitInfoByCode(String code){
		CustomerVisitInfo customerVisitInfo = new CustomerVisitInfo();
		customerVisitInfo.setCode(code);
		Cursor cursor = mDbOperator.query("v30_visit_info", null, "code=?", new String[]{code}, null, null, null);
		if(cursor.moveToFirst()){
			customerVisitInfo.setVisitCount(cursor.getInt(cursor.getColumnIndex("visitCount")));
			customerVisitInfo.setRecentlyVisitTime(cursor.getString(cursor.getColumnIndex("recentlyVisitTime")));
			customerVisitInfo.setExist(true);
		}else{
			// With no stored row, the count starts at 0 and the last visit time at "".
			customerVisitInfo.setVisitCount(0);
			customerVisitInfo.setRecentlyVisitTime("");
			customerVisitInfo.setExist(false);
		}
		if(cursor!=null){
			cursor.close();
		}
		return customerVisitInfo;
	}
	
	public void updateVisitInfoByCode(CustomerVisitInfo customerVisitInfo){
		ContentValues cv = new ContentValues();
		cv.put("visitCount", customerVisitInfo.getVisitCount());
		cv.put("recentlyVisitTime", customerVisitInfo.getRecentlyVisitTime());
		if(customerVisitInfo.isExist()){
			mDbOperator.updateSql("v30_visit_info", cv, "code=?", new String[]{customerVisitInfo.getCode()});
		}else{
			// A new row uses the customer code as its id as well as its code.
			cv.put("id", customerVisitInfo.getCode());
			cv.put("code", customerVisitInfo.getCode());
			mDbOperator.insertSql("v30_visit_info", null, cv);
		}
	}
}
