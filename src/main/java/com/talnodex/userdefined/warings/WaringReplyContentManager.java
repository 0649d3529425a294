/*
 * Writes warning reply rows through the shared DbOperator instance. New replies go into the
 * offline reply table and are later marked as sent there, while rows in the main reply table are
 * updated by their codeId. insert and both codeId updates return -1 without touching the database
 * when given null values.
 */
package com.talnodex.userdefined.warings;

import android.content.ContentValues;
import android.content.Context;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;

public class WaringReplyContentManager {
    public static final String COLUM_CONTENT = "content";
    public static final String COLUM_TIME = "renderTime";
    public static final String COLUM_DEVICEID = "deviceId";
    private DbOperator dataBaseHelper;
    private static final String WARING_REPLY_TABLE_NAME = "ixnofen_issue_waring_reply_tb";
    private static final String WARING_REPLY_OFFLINE_TABLE_NAME = "ixnofen_issue_waring_reply_offline_tb";
    private static final String TAG = "WorkDailyDataManager";

    public WaringReplyContentManager(Context context) {
        dataBaseHelper = DbOperator.getInstance(context);
    }

    /**
     * Returns DbOperator's insert result, or -1 when cv is null.
     */
    public long insert(ContentValues cv) {
        HLog.d(TAG, "insertData beign");
        long i = -1;
        if (cv != null) {
            i = dataBaseHelper.insertSql(WARING_REPLY_OFFLINE_TABLE_NAME, null, cv);
            HLog.d(TAG, "insertData beign result i = " + i);
        }
        return i;
    }

    // 修改离线数据的离线标识
    public void updateWaringReplyData(long id,String serverTime) {
        // Marks the offline row as sent by setting off_line_identification to "0" and recording
        // serverTime. The row is matched by an _id condition built into the where clause.
        HLog.d(TAG, "updateWorkdailyData beign");
        ContentValues cv = new ContentValues();
        cv.put("off_line_identification", "0");
        cv.put("serverTime", serverTime);
        long i = dataBaseHelper.updateSql(WARING_REPLY_OFFLINE_TABLE_NAME, cv, "_id=" + id, null);
        HLog.d(TAG, "updateWorkdailyData end result i = " + i);
    }

    /**
     * Updates the rows whose codeId equals id, passing id as a bound argument rather than building
     * it into the where clause.
     */
    public long updateReply(ContentValues cv, String id) {
        HLog.d(TAG, "insertData beign");
        long i = -1;
        if (cv != null) {
            i = dataBaseHelper.updateSql(WARING_REPLY_TABLE_NAME, cv, "codeId=?", new String[] {
                id
            });
            HLog.d(TAG, "insertData beign result i = " + i);
        }
        return i;
    }

    /**
     * Same update as updateReply on the same table and key; only the log text differs.
     */
    public long updateUnReadIssue(ContentValues cv, String id) {
        HLog.d(TAG, "update beign");
        long i = -1;
        if (cv != null) {
            i = dataBaseHelper.updateSql(WARING_REPLY_TABLE_NAME, cv, "codeId=?", new String[] {
                id
            });
            HLog.d(TAG, "updateData beign result i = " + i);
        }
        return i;
    }

}
