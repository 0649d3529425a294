/*
 * Maps a table name to the helper that reads rows from that table, stores the given row id on the
 * new helper through set_ids and returns it. A name with no match ends in an exception rather than
 * a null result.
 */
package com.talnodex.userdefined.uphelper;

import com.talnodex.log.HLog;
import com.talnodex.userdefined.uphelper.impl.AttendanceUpHelper;
import com.talnodex.userdefined.uphelper.impl.IssueWaringUpHelper;
import com.talnodex.userdefined.uphelper.impl.VisitUpHelper;
import com.talnodex.userdefined.uphelper.impl.WaringUpHelper;
import com.talnodex.userdefined.uphelper.impl.WorkPlanItemUpHelper;
import com.talnodex.userdefined.uphelper.impl.WorkdailyUpHelper;

public class JsonHelperFactory {
	private static final String TAG = "UpHelperFactory";
	/**
	 * Static and overwritten on every create call, so it only holds the most recently built
	 * helper.
	 */
	private static UpHelper upHelper;
	public static UpHelper create(String type,long _id) {
		HLog.d(TAG,"create_Uphelper_type:"+type);
		if ("ixnofen_visit_tb".equals(type)) {
			upHelper = new VisitUpHelper(type);
		} else if ("ixnofen_attendance_tb".equals(type)) {
			upHelper = new AttendanceUpHelper(type);
		} else if ("ixnofen_workdaily_tb".equals(type)) {
			upHelper = new WorkdailyUpHelper(type);
		} else if ("ixnofen_issue_waring_reply_offline_tb".equals(type)) {
			upHelper = new WaringUpHelper(type);
		} else if ("ixnofen_issue_waring_tb".equals(type)) {
			upHelper = new IssueWaringUpHelper(type);
		} else if ("ixnofen_workrecords_tb".equals(type)) {
			upHelper = new WorkPlanItemUpHelper(type);
		} else {
			// Unmatched names end here, null included, because the literal's equals returns false
			// for null. The message repeats the name, so a null type gives text containing null
			// twice.
			throw new RuntimeException(TAG + ":" + type + "；请设置与" + type + "对应的实例" );
		}
		upHelper.set_ids(_id);
		return upHelper;
	}

}
