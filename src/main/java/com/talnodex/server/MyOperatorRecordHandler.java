/*
 * Stores operation records in the ixnofen_my_records table through a DbOperator and turns its rows
 * into MyOperatorRecord objects, newest createtime first. Readers either page ten rows at a time,
 * or filter by status and by a day cutoff from getMillsBeforeDay. For paging, the page number is
 * kept on the instance and the list is handed to the listener in a Message. Writers insert a
 * record, change status and reason by recordsId, and delete by id; setting the failed status also
 * broadcasts a tips intent. sendInfoToIMGroup checks an IMMessageInfo against per-user cached
 * settings before broadcasting it.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the ixnofen_my_records table of operation records and sends the related
 * broadcasts. Each instance keeps its own paging position.
 */
public class MyOperatorRecordHandler {

    private static final String TAG = "MyOperatorRecordHandler";
    private DbOperator db = null;
    /**
     * Last page handed out. It starts at 0 and only getOperRecordsByPage changes it, incrementing
     * before the query, so the first call reads page 1 and each later call reads the next page.
     * Nothing in this class resets it, so paging from the top again needs a new instance.
     */
    private int pageNo = 0;
    /**
     * Receives the paged result. While it is null, getOperRecordsByPage still queries and advances
     * pageNo but drops the list.
     */
    private BaseHandler.IHandlerListener mHandlerListener;
    /**
     * Kept for sending broadcasts and for reading the per-user cache in sendInfoToIMGroup.
     */
    private Context context;

    /**
     * Column names of ixnofen_my_records. Every query and write in this class goes through these
     * constants.
     */
    public class OperaotrRecord {
        public static final String TABLENAME = "ixnofen_my_records";
        public static final String COLNUM_ID = "id";
        public static final String COLNUM_CONTENT = "content";
        public static final String COLNUM_CREATETIME = "createtime";
        public static final String COLNUM_STATUS = "status";
        public static final String COLNUM_TYPE = "type";
        public static final String COLNUM_RECORDSID = "recordsId";
        // 请求参数
        public static final String COLNUM_REQUESTDATA = "requestData";
        // 失败原因
        public static final String COLNUM_REASON = "reason";
        public static final String COLNUM_FUNCTION = "functionType";
    }

    public MyOperatorRecordHandler(Context context) {
        this.context = context;
        db = DbOperator.getInstance(context);
    }

    public void setmHandlerListener(BaseHandler.IHandlerListener mHandlerListener) {
        this.mHandlerListener = mHandlerListener;
    }

    /**
     * Advances pageNo and reports the next page of ten records as a Message with what = 1 and the
     * list in obj. An empty list means the offset has passed the last row.
     */
    public void getOperRecordsByPage() {
        pageNo++;
        Message msg = new Message();
        msg.what = 1;
        msg.obj = queryOperRecordsByPage(pageNo);
        if (null != mHandlerListener) {
            mHandlerListener.onHandlerListener(msg);
        }
    }

    /**
     * Builds a LIMIT/OFFSET query of ten rows by descending createtime: page 3 gives offset (3 -
     * 1) * 10 = 20, so rows 21 to 30. Columns are looked up by name, so the column order returned
     * by select * does not matter.
     */
    private List<MyOperatorRecord> queryOperRecordsByPage(int pageNo) {
        List<MyOperatorRecord> list = new ArrayList<MyOperatorRecord>();
        Cursor cursor = null;
        // 10 records per page
        String sql = "select * from " + OperaotrRecord.TABLENAME + " order by createtime desc limit 10"
                + " offset " + (pageNo - 1) * 10;
        cursor = db.query(sql);

        int index = -1;

        while (cursor.moveToNext()) {
            MyOperatorRecord vo = new MyOperatorRecord();

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_ID);
            String id = cursor.getString(index);
            vo.setId(id);

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CONTENT);
            String content = cursor.getString(index);
            vo.setContent(content);

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CREATETIME);
            String createtime = cursor.getString(index);
            vo.setCreatetime(createtime);

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_STATUS);
            String status = cursor.getString(index);
            vo.setStatus(status);

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_TYPE);
            String type = cursor.getString(index);
            vo.setType(type);

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_RECORDSID);
            String recordsid = cursor.getString(index);
            vo.setRecordsId(recordsid);

            index = cursor.getColumnIndex(OperaotrRecord .COLNUM_REQUESTDATA);
            vo.setRequestData(cursor.getString(index));

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REASON);
            vo.setReason(cursor.getString(index));

            index = cursor.getColumnIndex(OperaotrRecord.COLNUM_FUNCTION);
            String functionType = cursor.getString(index);
            vo.setFunctionType(functionType);
            list.add(vo);
        }

        // Closed only after every row has been copied, since the values are read from the live
        // cursor.
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Counts every row, whatever its status or age.
     */
    public int getOperCount() {
        String sql = "select count(*) from " + OperaotrRecord.TABLENAME;
        return db.getCounts(sql);
    }

    /**
     * 查询全部数据
     *
     * @return
     */
    public List<MyOperatorRecord> queryOperRecords() {
        // Same column mapping as the paged query but over the whole table. A null cursor yields an
        // empty list rather than an error.
        HLog.i(TAG, "queryOperRecords begin");
        List<MyOperatorRecord> list = new ArrayList<MyOperatorRecord>();
        Cursor cursor = db.query(OperaotrRecord.TABLENAME, null, null, null, null, null, OperaotrRecord.COLNUM_CREATETIME + " desc");
        if (cursor != null) {
            int index = -1;
            while (cursor.moveToNext()) {
                MyOperatorRecord vo = new MyOperatorRecord();

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_ID);
                String id = cursor.getString(index);
                vo.setId(id);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CONTENT);
                String content = cursor.getString(index);
                vo.setContent(content);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CREATETIME);
                String createtime = cursor.getString(index);
                vo.setCreatetime(createtime);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_STATUS);
                String status = cursor.getString(index);
                vo.setStatus(status);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_TYPE);
                String type = cursor.getString(index);
                vo.setType(type);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_RECORDSID);
                String recordsid = cursor.getString(index);
                vo.setRecordsId(recordsid);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REQUESTDATA);
                vo.setRequestData(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REASON);
                vo.setReason(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_FUNCTION);
                String functionType = cursor.getString(index);
                vo.setFunctionType(functionType);
                list.add(vo);
            }

            cursor.close();
        }
        HLog.i(TAG, "queryOperRecords end list = " + list.size());
        return list;
    }

    public List<MyOperatorRecord> queryOperRecords(String status) {
        HLog.i(TAG, "queryOperRecords begin");
        List<MyOperatorRecord> list = new ArrayList<MyOperatorRecord>();
        // The status is bound as a selection argument, so a value such as STATUS_FAILD ("1")
        // matches rows stored with exactly that text.
        Cursor cursor = db.query(OperaotrRecord.TABLENAME, null, OperaotrRecord.COLNUM_STATUS + " =? ", new String[]{status}
                , null, null, OperaotrRecord.COLNUM_CREATETIME + " desc");
        if (cursor != null) {
            int index = -1;
            while (cursor.moveToNext()) {
                MyOperatorRecord vo = new MyOperatorRecord();

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_ID);
                String id = cursor.getString(index);
                vo.setId(id);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CONTENT);
                String content = cursor.getString(index);
                vo.setContent(content);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CREATETIME);
                String createtime = cursor.getString(index);
                vo.setCreatetime(createtime);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_STATUS);
                // Named apart from the status parameter, which it would otherwise shadow.
                String status_ = cursor.getString(index);
                vo.setStatus(status_);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_TYPE);
                String type = cursor.getString(index);
                vo.setType(type);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_RECORDSID);
                String recordsid = cursor.getString(index);
                vo.setRecordsId(recordsid);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REQUESTDATA);
                vo.setRequestData(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REASON);
                vo.setReason(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_FUNCTION);
                String functionType = cursor.getString(index);
                vo.setFunctionType(functionType);
                list.add(vo);
            }

            cursor.close();
        }
        HLog.i(TAG, "queryOperRecords end list = " + list.size());
        return list;
    }

    /**
     * 保存时间的记录
     *
     * @param days
     * @return
     */
    public List<MyOperatorRecord> queryOperRecords(int days) {
        HLog.i(TAG, "queryOperRecords begin");
        List<MyOperatorRecord> list = new ArrayList<MyOperatorRecord>();
        // Keeps rows created strictly after the cutoff. For days = 7 the cutoff is today's mills
        // from DeviceTools minus 7 * 86,400,000 = 604,800,000 ms.
        Cursor cursor = db.query(OperaotrRecord.TABLENAME, null, OperaotrRecord.COLNUM_CREATETIME + " >?", new String[]{String.valueOf(getMillsBeforeDay(days))}
                , null, null, OperaotrRecord.COLNUM_CREATETIME + " desc");
        if (cursor != null) {
            int index = -1;
            while (cursor.moveToNext()) {
                MyOperatorRecord vo = new MyOperatorRecord();

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_ID);
                String id = cursor.getString(index);
                vo.setId(id);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CONTENT);
                String content = cursor.getString(index);
                vo.setContent(content);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CREATETIME);
                String createtime = cursor.getString(index);
                vo.setCreatetime(createtime);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_STATUS);
                String status = cursor.getString(index);
                vo.setStatus(status);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_TYPE);
                String type = cursor.getString(index);
                vo.setType(type);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_RECORDSID);
                String recordsid = cursor.getString(index);
                vo.setRecordsId(recordsid);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REQUESTDATA);
                vo.setRequestData(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REASON);
                vo.setReason(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_FUNCTION);
                String functionType = cursor.getString(index);
                vo.setFunctionType(functionType);
                list.add(vo);
            }

            cursor.close();
        }
        HLog.i(TAG, "queryOperRecords end list = " + list.size());
        return list;
    }

    /**
     * 条件查询
     *
     * @param days
     * @param status
     * @return
     */
    public List<MyOperatorRecord> queryOperRecords(int days, String status) {
        HLog.i(TAG, "queryOperRecords begin");
        List<MyOperatorRecord> list = new ArrayList<MyOperatorRecord>();
        Cursor cursor = null;

        // A days value of 0 or less drops the time condition and filters on status alone. Both
        // branches sort newest first.
        if (days > 0) {
            cursor = db.query(OperaotrRecord.TABLENAME, null, OperaotrRecord.COLNUM_CREATETIME + " >? and "
                            + OperaotrRecord.COLNUM_STATUS + " =? ", new String[]{String.valueOf(getMillsBeforeDay(days)), status}
                    , null, null, OperaotrRecord.COLNUM_CREATETIME + " desc");
        } else {
            cursor = db.query(OperaotrRecord.TABLENAME, null, OperaotrRecord.COLNUM_STATUS + " =? ", new String[]{status}
                    , null, null, OperaotrRecord.COLNUM_CREATETIME + " desc");
        }

        if (cursor != null) {
            int index = -1;
            while (cursor.moveToNext()) {
                MyOperatorRecord vo = new MyOperatorRecord();

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_ID);
                String id = cursor.getString(index);
                vo.setId(id);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CONTENT);
                String content = cursor.getString(index);
                vo.setContent(content);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_CREATETIME);
                String createtime = cursor.getString(index);
                vo.setCreatetime(createtime);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_STATUS);
                String rowStatus = cursor.getString(index);
                vo.setStatus(rowStatus);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_TYPE);
                String type = cursor.getString(index);
                vo.setType(type);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_RECORDSID);
                String recordsid = cursor.getString(index);
                vo.setRecordsId(recordsid);

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REQUESTDATA);
                vo.setRequestData(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_REASON);
                vo.setReason(cursor.getString(index));

                index = cursor.getColumnIndex(OperaotrRecord.COLNUM_FUNCTION);
                String functionType = cursor.getString(index);
                vo.setFunctionType(functionType);
                list.add(vo);
            }

            cursor.close();
        }
        HLog.i(TAG, "queryOperRecords end list = " + list.size());
        return list;
    }

    /**
     * Uses the same cutoff as queryOperRecords(int) but with a strict less-than, so it reports
     * whether any row is older. A row whose createtime equals the cutoff is matched by neither
     * method.
     */
    public boolean isHaveBeforeData(int days) {
        boolean isHave = false;
        String mills = String.valueOf(getMillsBeforeDay(days));
        Cursor cursor = db.query(OperaotrRecord.TABLENAME, null, OperaotrRecord.COLNUM_CREATETIME + " <?", new String[]{mills}, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isHave = true;
            }

            cursor.close();
        }

        return isHave;
    }

    /**
     * Writes only the columns set by TransVo and returns whatever insertSql returns. Status and
     * reason are left to the update methods.
     */
    public long insertOperRecords(MyOperatorRecord vo) {
        return db.insertSql(OperaotrRecord.TABLENAME, null, TransVo(vo));
    }

    /**
     * Sets status and reason on every row that shares recordsid. The tips broadcast fires only
     * when at least one row changed and the new status is STATUS_FAILD. Exceptions from the
     * update, or from a null status in the equals check, are caught and only logged.
     */
    public void updateOperRecords(String recordsid, String status, String reason) {
        ContentValues cv = new ContentValues();
        cv.put(OperaotrRecord.COLNUM_STATUS, status);
        cv.put(OperaotrRecord.COLNUM_REASON, reason);

        try {
            int success = db.updateSql(OperaotrRecord.TABLENAME, cv, OperaotrRecord.COLNUM_RECORDSID + "=?", new String[]{recordsid});
            if (success != 0) {
                if (status.equals(STATUS_FAILD)) {
                    sendTipsBroadcast();
                }
            }
        } catch (Exception e) {
            HLog.d(TAG, "updateOperRecords e = " + e.toString());
        }
    }

    private void sendTipsBroadcast() {
        // Broadcast with a boolean extra tips = true, sent through the context given to the
        // constructor.
        Intent intent = new Intent("com.ixnofen.NOTICE_MAIN_LEFT_TIPS");
        intent.putExtra("tips", true);
        context.sendBroadcast(intent);
    }

    /**
     * Deletes by the id column, unlike the update methods, which match recordsId. Returns true
     * when at least one row was removed.
     */
    public boolean delete(String id) {
        int success = db.deleteSql(OperaotrRecord.TABLENAME, OperaotrRecord.COLNUM_ID + "=?", new String[]{id});
        if (success > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Despite the name, this matches the recordsId column, like updateOperRecords, but changes
     * only status. Reason is left as it is and no broadcast is sent. Returns true when any row
     * changed.
     */
    public boolean updateOperRecordsById(String recordsid, String status) {
        ContentValues cv = new ContentValues();
        cv.put(OperaotrRecord.COLNUM_STATUS, status);
        int success = db.updateSql(OperaotrRecord.TABLENAME, cv, OperaotrRecord.COLNUM_RECORDSID + "=?", new String[]{recordsid});
        if (success > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a record onto insert values. Id, status and reason are left out, so callers cannot set
     * them through insertOperRecords.
     */
    private ContentValues TransVo(MyOperatorRecord vo) {
        ContentValues cv = new ContentValues();
        cv.put(OperaotrRecord.COLNUM_TYPE, vo.getType());
        cv.put(OperaotrRecord.COLNUM_CONTENT, vo.getContent());
        cv.put(OperaotrRecord.COLNUM_CREATETIME, vo.getCreatetime());
        cv.put(OperaotrRecord.COLNUM_RECORDSID, vo.getRecordsId());
        cv.put(OperaotrRecord.COLNUM_REQUESTDATA, vo.getRequestData());
        cv.put(OperaotrRecord.COLNUM_FUNCTION, vo.getFunctionType());

        return cv;
    }

    /**
     * Returns the cutoff in milliseconds, days before today's mills. The 24L literal makes the
     * product a long: for days = 30 it is 2,592,000,000, which would overflow an int (max
     * 2,147,483,647).
     */
    private long getMillsBeforeDay(int days) {
        long mills = DeviceTools.getTodayMills();
        long differ = days * 24L * 60 * 60 * 1000;

        return mills - differ;
    }

    /**
     * 成功
     */
    public static final String STATUS_SUCCESS = "0";
    /**
     * 失败
     */
    public static final String STATUS_FAILD = "1";
    /**
     * 正在提交
     */
    public static final String STATUS_OFFLINE = "-1";

    public static final int QUERY_RECORDS_DB = 1048576 + 16;

    /**
     * Action of the broadcast sent by sendInfoToIMGroup.
     */
    private static final String OPERATE_RECORD_ACTION = "ixnofen.intent.action.OPERATE_RECORD";

    /**
     * Broadcasts the message unless the app is in demo mode, the message is null, the user's
     * cached self auth type is "2", or the message's function type appears in either cached module
     * list. Cache keys are the current user id plus a suffix, so each user has separate settings.
     */
    public void sendInfoToIMGroup(IMMessageInfo messageInfo) {
        if (Config.isDemo()) {
            return;
        }
        if (messageInfo == null) {
            return;
        }
        if (SharedPreferenceTools.getInstance(context).getCache(PersistentSharedConfig.getUserId(context) + "_selfAuthType").equals("2")) {
            return;
        }
        // modules listed here are not broadcast
        String circleNoDisplayModuleIds = SharedPreferenceTools.getInstance(context).getCache(PersistentSharedConfig.getUserId(context) + "_NoDisplayModulesId");
        // Wrapping both the list and the id in commas matches whole ids only. With list "3,12" and
        // type "1", ",3,12," does not contain ",1,", whereas a bare contains would find "1" inside
        // "12".
        if (("," + circleNoDisplayModuleIds + ",").contains("," + messageInfo.getFunctionType() + ",")) {
            return;
        }

        //不再发送的类型
        String circleShareModuleIds = SharedPreferenceTools.getInstance(context).getCache(PersistentSharedConfig.getUserId(context) + "_ModulesId");
        // Same whole-id check against the second cached list.
        if (("," + circleShareModuleIds + ",").contains("," + messageInfo.getFunctionType() + ",")) {
            return;
        }

        Intent broadcast = new Intent();
        broadcast.setAction(OPERATE_RECORD_ACTION);
        // putExtra takes the message as a Parcelable or Serializable, so IMMessageInfo must remain
        // one of them.
        broadcast.putExtra("message", messageInfo);
        context.sendBroadcast(broadcast);
    }

}
