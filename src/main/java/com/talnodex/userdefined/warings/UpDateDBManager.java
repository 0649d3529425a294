/*
 * Marks one issue-warning reply row as read by setting its unReadFlag and unRead columns to "1".
 */
package com.talnodex.userdefined.warings;

import android.content.ContentValues;
import android.content.Context;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;

public class UpDateDBManager {

	private DbOperator dataBaseHelper;
	private static final String TAG = "IssueWaringDataManager";
	private static final String ISSUEWARINGTB = "ixnofen_issue_waring_reply_tb";
	
	public UpDateDBManager(Context context) {
		this.dataBaseHelper =DbOperator.getInstance(context);
	 }
	 /*
	  * 对 未读或者未读标记改为已读或者已读标记
	  */
	
	public void updateWaringUnreadData(long codeId,String code){
		HLog.d(TAG, "updateWaringUnreadData beign");
		long i;
		ContentValues cv=new ContentValues();
		cv.put("unReadFlag", "1");
	    cv.put("unRead", "1");
		// The row must match both codeId and code; the value returned by updateSql is only logged,
		// not returned to the caller.
		i=dataBaseHelper.updateSql(ISSUEWARINGTB, cv, "codeId=? and code=?", new String[]{String.valueOf(codeId),code});
		HLog.d(TAG, "updateWaringUnreadData end result i = "+i);
	}
}
