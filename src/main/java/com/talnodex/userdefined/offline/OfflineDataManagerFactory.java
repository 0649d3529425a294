/*
 * Picks the OfflineDataManager subclass that owns a given table name, and two warning tables share
 * one implementation. Any other name throws a RuntimeException whose message names the table. Each
 * table name passed in must therefore match one branch here.
 */
package com.talnodex.userdefined.offline;

import android.content.Context;

import com.talnodex.log.HLog;
import com.talnodex.userdefined.offline.impl.AttendanceDataManger;
import com.talnodex.userdefined.offline.impl.OfflineXmlDataManager;
import com.talnodex.userdefined.offline.impl.PhotoDataManager;
import com.talnodex.userdefined.offline.impl.VisitDataManager;
import com.talnodex.userdefined.offline.impl.WaringUploadManager;
import com.talnodex.userdefined.offline.impl.WorkDailyDataManager;

public class OfflineDataManagerFactory {

	private static final String TAG = "UpHelperFactory";

	/**
	 * Overwritten by each create call, so callers work with the returned instance.
	 */
	private static OfflineDataManager offlineDataManager;

	public static OfflineDataManager create(Context context, String _type) {
		HLog.d(TAG, "create_OfflineDataManager_type:" + _type);
		if ("ixnofen_photoMessage_tb".equals(_type)) {

			offlineDataManager = new PhotoDataManager(context, _type);

		} else if ("ixnofen_workdaily_tb".equals(_type)) {

			offlineDataManager = new WorkDailyDataManager(context, _type);

		} else if ("ixnofen_attendance_tb".equals(_type)) {

			offlineDataManager = new AttendanceDataManger(context, _type);

		} else if ("ixnofen_visit_tb".equals(_type)) {

			offlineDataManager = new VisitDataManager(context, _type);

		} else if ("v30_md_xml_records".equals(_type)) {

			offlineDataManager = new OfflineXmlDataManager(context, _type);

		} else if ("ixnofen_issue_waring_reply_offline_tb".equals(_type)
				|| "ixnofen_issue_waring_tb".equals(_type)) {

			offlineDataManager = new WaringUploadManager(context, _type);

		} else {
			throw new RuntimeException("UpHelperFactory:" + _type + "；请设置与"
					+ _type + "对应的实例");

		}

		return offlineDataManager;
	}
}
