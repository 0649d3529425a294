/*
 * Writes issue-warning records and their replies into local tables and updates their offline flag
 * and server time. Insert methods return the row id from insertSql, or -1 when given null values.
 * Update methods target a row by _id and log the result of updateSql.
 */
package com.talnodex.userdefined.warings;

import android.content.ContentValues;
import android.content.Context;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;

public class IssueWaringDataManager {

	private DbOperator dataBaseHelper;
	private static final String TAG = "IssueWaringDataManager";
	private static final String ISSUEWARINGTB = "ixnofen_issue_waring_tb";
	
	private static final String ISSUEWARINGREPLY = "ixnofen_issue_waring_reply_tb";
	private static final String WARINGREPLYOFFLINETB = "ixnofen_issue_waring_reply_offline_tb";
	
	public IssueWaringDataManager(Context context) {
		dataBaseHelper = DbOperator.getInstance(context);
	}
	
	public long insertData(ContentValues cv) {
		HLog.d(TAG, "insertData beign");
		// Stays -1 when cv is null, so callers can tell that no insert was attempted.
		long i=-1;
		if (cv != null) {
			i=dataBaseHelper.insertSql(ISSUEWARINGTB, null, cv);
			HLog.d(TAG, "insertData beign result i = "+i);
		}
		return i;
	}
	/***
	 * 更新下拜访记下的警报信息后,传到多维后的
	 * 更新 是否离线标示字段
	 * */
	public void updateIssueWaringData(long id,String timeStamp) {

		HLog.d(TAG, "updateWorkdailyData beign");
		ContentValues cv = new ContentValues();
		// Sets the offline flag to "0" and stores the server timestamp. id is a long, so
		// concatenating it into the where clause produces plain digits.
		cv.put("off_line_identification", "0");
		cv.put("serverTime", timeStamp);
		long i =  dataBaseHelper.updateSql(ISSUEWARINGTB, cv, "_id=" + id, null);
		HLog.d(TAG, "updateWorkdailyData end result i = "+i);
	}
	
	//回复使用
	
	public long insertDataToReplyTb(ContentValues cv) {
		HLog.d(TAG, "insertData beign");
		long i=-1;
		if (cv != null&&cv!=null) {
			i=dataBaseHelper.insertSql(ISSUEWARINGREPLY, null, cv);
			HLog.d(TAG, "insertData beign result i = "+i);
		}
		return i;
	}
	/***
	 * 更新下拜访记下的警报信息后,传到多维后的
	 * 更新 是否离线标示字段
	 * */
	public void updateWaringReplyData(long id,String timeStamp) {

		HLog.d(TAG, "updateWorkdailyData beign");
		ContentValues cv = new ContentValues();
		cv.put("off_line_identification", "0");
		cv.put("serverTime", timeStamp);
		long i =  dataBaseHelper.updateSql(WARINGREPLYOFFLINETB, cv, "_id=" + id, null);
		
		HLog.d(TAG, "updateWorkdailyData end result i = "+i);
	}
	
	
	/**
	 * 更新  问题预警  表
	 * @param id 数据代表_id
	 * @param cv  数据表中对应的数据
	 */
	public void updateIssueWaringCodeId(long id,ContentValues cv){
		
		// Applies whatever columns cv holds to the warning row with this _id.
		long i=dataBaseHelper.updateSql(ISSUEWARINGTB, cv, "_id="+id, null);
		HLog.d(TAG, "updateIssueWaringCodeId end result i = "+i);
	}
	
}
