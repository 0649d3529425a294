/*
 * Keeps the local database side of work plans: plan rows, work types, start and end clock records
 * with location, and stored XML detail. It reports results to a UI Handler as Message objects
 * whose what codes are the constants below. Two reads, the 42-cell month grid and a day's plan
 * list, run on new threads and post back through mHandler. Sync, delete and upload go to the
 * server through AutoSynczation, the shared AsyncHttpClient and UploadUtils. Starting a plan
 * inserts a records row, uploads it, marks the plan in progress and posts
 * START_EXECUTION_WORKPLAN; onRequestSaved later logs an operator record using myOperatorContent.
 * Methods that post messages or read calendar need the two-argument constructor, the only one that
 * sets mHandler and calendar.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cytabex.utils.DeviceTool;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.dao.WorkPlan;
import com.talnodex.dao.WorkPlanDetail;
import com.talnodex.dao.WorkPlanItem;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.upload.UpLoadControler;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Registers itself with UploadUtils as the saved-request listener, so each upload started by
 * uploadWorkPlan(long, String) leads back to onRequestSaved.
 */
public class WPlanHandler implements UploadUtils.OnRequestSavedListener {

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * 设置显示日历month
     */
    private Calendar calendar;
    /**
     * Shared instance from DbOperator.getInstance; every table read and write in this class goes
     * through it.
     */
    private DbOperator mDbOperator;
    private Context mContext;
    /**
     * Target of every result message; only the two-argument constructor sets it, so an object
     * built with the one-argument constructor must not use the methods that post messages.
     */
    private Handler mHandler;
    public static final String INTENT_KEY_WORKPLAN_NEW_TEMP = "planTemp";// 新建页面，参数
    public static final String INTENT_KEY_WORKPLAN_DETAIL = "workPlanDetail";// 详情List传递数据
    public static final String INTENT_KEY_WORKPLAN_TYPE = "type";
    public static final String INTENT_KEY_WORKPLAN_PLANDATE = "planDate"; // 新建传递日期参数
    public static final String INTENT_KEY_ONRESPONSE_REFLASH = "reflash";// onresponse数据刷新
    public static final String TABLENAME_WORKPLAN = "v30_bd_workplan";
    public static final String TABLENAME_WORKPLAN_ITEM = "v30_bd_plan_item";
    public static final String TABLENAME_WORKPLAN_RECORDS = "ixnofen_workrecords_tb";
    /**
     * Location-type codes written into the records table by saveOrUpdateRecords; NETWORK is also
     * the type given to operator records.
     */
    private static final String NETWORK = "2";
    private static final String CELL = "1";
    private static final String GPS = "0";
    /**
     * Cell count of the month grid built by getCalendarItem: the days of the month plus leading
     * days of the previous month and trailing days of the next one.
     */
    public static final int CALENDAR_NUMBER = 42;
    public static final int PLAN_DETAILS_MAX = 50;
    public static final String WORKPLAN_ITEMS = "workplan";
    // 工作状态
    public static final String WORK_STATUS_START = "0";
    /**
     * Status strings stored in work_status; getWorkPlanByData compares against
     * WORK_STATUS_COMPLETE to choose which durations count, and uploadWorkPlan(WorkPlanDetail,
     * Location) writes WORK_STATUS_ING.
     */
    public static final String WORK_STATUS_ING = "5";
    public static final String WORK_STATUS_COMPLETE = "10";

    // 打卡预定义
    public static final int LOCATION_FAILD = 10001;

    /**
     * START_EXECUTION_WORKPLAN is posted with the plan as obj after its start is recorded;
     * SHOW_WORKPLAN_DETAILS carries a day's plan list from getWorkPlanList.
     */
    public static final int START_EXECUTION_WORKPLAN = 10002;
    public static final int END_EXECUTION_WORKPLAN = 10003;
    public static final int SHOW_WORKPLAN_DETAILS = 10004;

    // 获取计划key值
    public static final int KEY_TYPE_NEW_PLAN = 1;
    public static final int KEY_TYPE_TODAY_WORK = 2;
    /**
     * syncWorkPlan posts these with the local plan list for the date as obj in each case, so the
     * receiver gets data to show whatever the outcome.
     */
    public static final int SYNC_SUCCESS = 1048593;
    public static final int SYNC_TIMEOUT = 1048594;
    public static final int SYNC_ERROR = 1048595;
    public static final int SYNC_NONET = 1048596;
    // 新建工作计划 requestcode
    public static final int REQUESTCODE_NEW_WORKPLAN = 20002;
    // 开始打卡 requestcode
    public static final int REQUESTCODE_EXECUTION_WORKPLAN = 20001;
    /**
     * The DEL_ codes report the outcome of the server delete started by deleteWorkPlanItem; their
     * messages carry no obj.
     */
    public static final int RESPONSE_WORKPLAN_ITEM = 65553;
    public static final int DEL_WORKPLAN_ITEM_SUCCESS = 65554;
    public static final int DEL_WORKPLAN_ITEM_FAILD = 65555;
    /**
     * Writes the operator-history rows built by dealOperatorRecord.
     */
    public MyOperatorRecordHandler operatorHandler = null;//我的历史记录
    /**
     * Read only when UploadUtils calls onRequestSaved, so it holds whatever text the most recent
     * uploadWorkPlan(long, String) call stored at that moment.
     */
    public String myOperatorContent = "";//操作记录内容
    /**
     * 工作类型表
     */
    public class WorkItemTable {
        // id
        public static final String FIELD_ID = "id";
        // 编码
        public static final String FIELD_CODE = "code";
        // 名称
        public static final String FIELD_NAME = "name";
        // 工作类型编码
        public static final String FIELD_NEW_CONTENT = "new_content";
        // 工作内容编码
        public static final String FIELD_WORK_CONTENT = "work_content";
    }


    /**
     * Local plan rows: _id is the local key used by updateWorkPlanDetailStatus, while saveWorkPlan
     * writes the same code into both code and id.
     */
    public class WorkPlanTable {
        // 本地主键id
        public static final String FIELD_ID = "_id";
        // 服务端主键id
        public static final String FIELD_SERVERID = "id";
        // 服务端主键code
        public static final String FIELD_CODE = "code";
        // 计划日期
        public static final String FIELD_PLAN_DATE = "plan_date";
        // 计划名称
        public static final String FIELD_NAME = "name";
        // 工作类型编码
        public static final String FIELD_CATEGORY = "category";
        // 开始时间
        public static final String FIELD_START_TIME = "work_start_time";
        // 结束时间
        public static final String FIELD_END_TIME = "work_end_time";
        // 时长
        public static final String FIELD_DURATION = "work_duration";
        // 状态
        public static final String FIELD_WORK_STATUS = "work_status";
        // 计划模板标记
        public static final String FIELD_WORKPLAN_TEMP = "work_detail_temp";
        /**
         * Grouping value set by saveWorkPlan and matched by deleteWorkPlan, which removes every
         * plan row sharing it.
         */
        public static final String FIELD_RECORDS = "records";
    }

    /**
     * record 表
     */
    public class WorkPlanRecordsTable {
        /**
         * Columns of the clock records rows; saveOrUpdateRecords fills the start_ group on insert
         * and the end_ group on a later update.
         */
        public static final String FIELD_ID = "id";
        public static final String FIELD_CODE = "code";
        public static final String FIELD_DEVICEID = "deviceId";
        public static final String FIELD_DETAIL_CODE = "detail_code";
        public static final String FIELD_START_TIME = "start_time";
        public static final String FIELD_START_LON = "start_longitude";
        public static final String FIELD_START_LAT = "start_latitude";
        public static final String FIELD_START_LOCTYPE = "start_location_type";
        public static final String FIELD_END_TIME = "end_time";
        public static final String FIELD_END_LON = "end_longitude";
        public static final String FIELD_END_LAT = "end_latitude";
        public static final String FIELD_END_LOCTYPE = "end_location_type";
        /**
         * Set to "1" when the end of work is recorded.
         */
        public static final String FIELD_END_FLAG = "end_flag";
        public static final String FIELD_TEMP = "temp_work_flag";
    }

    /***
     * workInfo表
     */
    public static final String TABLENAME_WORKPLAN_INFO = "v30_bd_workplan_details_xml";

    /**
     * Columns of the XML detail table written by saveWorkPlanInfo and read by
     * getWorkPlanInfoByCode.
     */
    public class WorkInfoTable {
        public static final String FIELD_ID = "id";
        public static final String FIELD_CODE = "code";// 工作内容编码
        public static final String FIELD_ITEM_CODE = "item_code";// 工作类型编码
        public static final String FIELD_TYPE = "type";// 类型
        public static final String FIELD_CREATE_TIME = "create_time";// 创建时间
        public static final String FIELD_XML_CONTENT = "xml_content";// 成员内容
    }

    /**
     * Full constructor: sets the result handler and starts the displayed month at the current date
     * and time.
     */
    public WPlanHandler(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mDbOperator = DbOperator.getInstance(context);
        calendar = Calendar.getInstance();
        operatorHandler = new MyOperatorRecordHandler(context);
    }

    /**
     * Storage-only constructor; mHandler and calendar stay null.
     */
    public WPlanHandler(Context context) {
        mContext = context;
        mDbOperator = DbOperator.getInstance(context);
        operatorHandler = new MyOperatorRecordHandler(context);
    }

    /**
     * @param code      工作内容编码
     * @param item_code 工作类型编码
     * @param type      类型
     * @param xmlStr    成员
     */
    public void saveWorkPlanInfo(String code, String item_code, String type, String xmlStr) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(WorkInfoTable.FIELD_CODE, code);
        contentValues.put(WorkInfoTable.FIELD_ITEM_CODE, item_code);
        contentValues.put(WorkInfoTable.FIELD_TYPE, type);
        // Creation time as epoch milliseconds in text form.
        contentValues.put(WorkInfoTable.FIELD_CREATE_TIME, "" + new Date().getTime());
        contentValues.put(WorkInfoTable.FIELD_XML_CONTENT, xmlStr);
        // Always inserts, so saving the same code twice leaves two rows; getWorkPlanInfoByCode
        // then returns whichever the query yields first.
        mDbOperator.insertSql(TABLENAME_WORKPLAN_INFO, null, contentValues);
    }

    /**
     * 获取workinfo表信息
     *
     * @param code
     */
    public String getWorkPlanInfoByCode(String code) {
        // Returns "" when the cursor is null or holds no row for the code.
        String xmlContent = "";
        Cursor cursor = mDbOperator.query(TABLENAME_WORKPLAN_INFO, null, WorkInfoTable.FIELD_CODE + "=?", new String[]{code},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                xmlContent = cursor.getString(cursor.getColumnIndex(WorkInfoTable.FIELD_XML_CONTENT));
            }
            cursor.close();
        }
        return xmlContent;
    }

    /**
     * 保存工作计划
     */
    public void saveWorkPlan(String planDate, String work_plan_temp,
                             String category, String code, String records) {
        ContentValues contentValues = new ContentValues();
        // The code goes into both the code and the server id column; name, times, duration and
        // status are not set here.
        contentValues.put(WorkPlanTable.FIELD_CODE, code);
        contentValues.put(WorkPlanTable.FIELD_SERVERID, code);
        contentValues.put(WorkPlanTable.FIELD_PLAN_DATE, planDate);
        contentValues.put(WorkPlanTable.FIELD_CATEGORY, category);
        contentValues.put(WorkPlanTable.FIELD_WORKPLAN_TEMP, work_plan_temp);
        contentValues.put(WorkPlanTable.FIELD_RECORDS, records);
        mDbOperator.insertSql(TABLENAME_WORKPLAN, null, contentValues);
    }

    // 删除工作计划
    public void deleteWorkPlan(String records) {
        mDbOperator.deleteSql(TABLENAME_WORKPLAN, WorkPlanTable.FIELD_RECORDS + "=?",
                new String[]{records});
    }

    /**
     * 保存工作类型表
     *
     * @param wpl
     */
    public void saveWorkPlanItem(List<WorkPlanItem> wpl) {
        // A null or empty list leaves the stored types untouched; otherwise the whole table is
        // cleared first, so the list replaces every earlier type.
        if (wpl != null && wpl.size() > 0) {
            mDbOperator.deleteSql(TABLENAME_WORKPLAN_ITEM, null, null);
            for (int i = 0; i < wpl.size(); i++) {
                ContentValues contentValue = transWPItemVO(wpl.get(i));
                mDbOperator.insertSql(TABLENAME_WORKPLAN_ITEM, null, contentValue);
            }
        }
    }

    /**
     * Copies the four text fields of the item; no id is put.
     */
    private ContentValues transWPItemVO(WorkPlanItem wp) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(WorkItemTable.FIELD_CODE, wp.getCode());
        contentValue.put(WorkItemTable.FIELD_NAME, wp.getName());
        contentValue.put(WorkItemTable.FIELD_NEW_CONTENT, wp.getNew_content());
        contentValue.put(WorkItemTable.FIELD_WORK_CONTENT, wp.getWork_content());
        return contentValue;
    }

    // 删除工作计划
    public void deleteWorkPlanItem(final List<WorkPlanDetail> wpList, String planDate) {
        String postXml = "";
        // Only plans with delFlag set are sent; their local rows are removed later by
        // ResponseHandler, and only after the server answers with result "0".
        postXml = parperDeleteJsonObject(wpList, planDate);
        AsyncHttpClient aclient = SOSApplication.getGlobalHttpClient();
        RequestParams rp = new RequestParams("uplinkStr", postXml);
        // The same list goes to ResponseHandler, so the same flags pick the local rows to delete.
        aclient.post(mContext, Config.getUplinkUrl(), rp, new ResponseHandler(wpList));

    }

    /**
     * 删除本地工作计划
     *
     * @param wpList
     */
    private void deleteWorkPlanItem(List<WorkPlanDetail> wpList) {
        // Matches on code, so every local plan row carrying a flagged plan's code is removed.
        for (int i = 0; i < wpList.size(); i++) {
            if (wpList.get(i).isDelFlag()) {
                mDbOperator.deleteSql(TABLENAME_WORKPLAN, WorkPlanTable.FIELD_CODE + "=?",
                        new String[]{wpList.get(i).getCode()});
            }
        }
    }

    private String parperDeleteJsonObject(List<WorkPlanDetail> wpList,
                                          String planDate) {
        List<String> codes = new ArrayList<String>();
        JSONObject json = new JSONObject();
        for (int i = 0; i < wpList.size(); i++) {
            if (wpList.get(i).isDelFlag()) {
                codes.add(wpList.get(i).getCode());
            }

        }

        try {
            json.put("type", "workplanDel");
            JSONObject planIds = new JSONObject();
            planIds.put("deviceId",
                    PersistentSharedConfig.getUserId(mContext));
            JSONArray id = new JSONArray(codes);
            // The code value is the array's text wrapped in single quotes, not a nested JSON
            // array, so the server receives one string.
            planIds.put("code", "'" + id + "'");
            json.put("data", planIds);
        } catch (JSONException e) {
            // On a JSON error the partly built object is still returned as text and posted.
            e.printStackTrace();
        }

        return json.toString();
    }

    public void uploadWorkPlan(WorkPlanDetail workplan, Location location) {
        // Order matters: the start record is inserted first so its row id is known, then that row
        // is uploaded, then the plan is marked in progress, and only then is the UI told.
        long records = saveOrUpdateRecords(workplan, location, true);
        // The work name plus a fixed suffix becomes myOperatorContent and so the content of the
        // operator record.
        uploadWorkPlan(records, workplan.getWorkName() + "-开始工作定位数据");
        updateWorkPlanDetailStatus(workplan, WORK_STATUS_ING);
        Message m = new Message();
        m.obj = workplan;
        m.what = START_EXECUTION_WORKPLAN;
        mHandler.sendMessage(m);
    }

    public void uploadWorkPlan(long id, String content) {
        myOperatorContent = content;
        // Builds the upload text from the records row with the given id.
        String data = UpLoadControler.uploadString(
                TABLENAME_WORKPLAN_RECORDS, id, mContext);
        UploadUtils uploadUtils = new UploadUtils(mContext);
        // Registers this object so onRequestSaved runs when UploadUtils stores the request.
        uploadUtils.setOnSavedListener(WPlanHandler.this);
        RequestParams requestParams = new RequestParams("uplinkStr", data);
        requestParams.setUseMultipart(true);
        //这里 WPlanHandler中MyOperatorContent每次上传都需要重新给它赋值，不然每次请求回来的MyOperatorContent都是上一次的值
        uploadUtils.asyncUpload(Config.getUplinkUrl(), "8800", requestParams);

    }

    /**
     * Logs the upload as an operator record with status "-1", function "8800" matching the
     * asyncUpload call, type "2" and the saved request text, keyed by the records id.
     */
    private void dealOperatorRecord(String content, long recordsId, String requestData) {
        MyOperatorRecord entity = new MyOperatorRecord();
        entity.setContent(content);
        entity.setRequestData(requestData);
        entity.setCreatetime(String.valueOf(new Date().getTime()));
        entity.setStatus("-1");
        entity.setFunctionType("8800");
        entity.setRecordsId(String.valueOf(recordsId));
        entity.setType(NETWORK);
        operatorHandler.insertOperRecords(entity);
    }

    /**
     * 更新工作计划状态
     *
     * @param wp
     * @param status
     */
    public void updateWorkPlanDetailStatus(WorkPlanDetail wp, String status) {
        // Updates by local _id, so wp must come from a local read such as getWorkPlanDetailByDate.
        ContentValues cv = new ContentValues();
        cv.put(WorkPlanTable.FIELD_WORK_STATUS, status);
        mDbOperator.updateSql(TABLENAME_WORKPLAN, cv, WorkPlanTable.FIELD_ID + "=?",
                new String[]{wp.getId() + ""});
    }

    /**
     * 保存定位数据
     *
     * @param wp
     * @param location
     * @param status true 开始工作，false 结束工作
     * @return
     */
    public long saveOrUpdateRecords(WorkPlanDetail wp, Location location,
                                    boolean status) {
        // Stays -1 when an end is recorded but no records row exists for the plan code.
        long records = -1;
        ContentValues cv = new ContentValues();
        double longitude = 0;
        double latitude = 0;
        // Without a location the type stays gps and both coordinates stay 0.
        String loctype = "gps";
        if (location != null) {
            loctype = location.getProvider();
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        // Provider names map to codes: "cell" to "1", "gps" to "0", and any other name, such as
        // "network", to "2".
        if ("cell".equals(loctype))
            loctype = CELL;
        else if ("gps".equals(loctype))
            loctype = GPS;
        else
            loctype = NETWORK;
        if (status) {
            // New records code is the user id, an underscore and the current epoch milliseconds,
            // e.g. 42_123456789.
            String code = PersistentSharedConfig.getUserId(mContext) + "_"
                    + new Date().getTime();
            cv.put(WorkPlanRecordsTable.FIELD_TEMP, wp.getWorkDetailTemp());
            cv.put(WorkPlanRecordsTable.FIELD_DEVICEID, PersistentSharedConfig.getUserId(mContext));
            cv.put(WorkPlanRecordsTable.FIELD_DETAIL_CODE, wp.getCode());
            cv.put(WorkPlanRecordsTable.FIELD_CODE, code);
            cv.put(WorkPlanRecordsTable.FIELD_START_TIME, new Date().getTime());
            cv.put(WorkPlanRecordsTable.FIELD_START_LON, longitude);
            cv.put(WorkPlanRecordsTable.FIELD_START_LAT, latitude);
            cv.put(WorkPlanRecordsTable.FIELD_START_LOCTYPE, loctype);
            // Returns what insertSql gives for the new row; uploadWorkPlan then uploads that row.
            records = mDbOperator.insertSql(TABLENAME_WORKPLAN_RECORDS, null,
                    cv);
        } else {
            // The end path takes the id of the first row for this plan code, then updates every
            // row with that code, so a plan started several times gets the same end data on each
            // of its rows.
            Cursor cursor = mDbOperator.query(TABLENAME_WORKPLAN_RECORDS, null,
                    WorkPlanRecordsTable.FIELD_DETAIL_CODE + "=?",
                    new String[]{wp.getCode()}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    records = cursor
                            .getLong(cursor.getColumnIndex(WorkPlanRecordsTable.FIELD_ID));
                }
                cursor.close();
            }
            cv.put(WorkPlanRecordsTable.FIELD_END_TIME, new Date().getTime());
            cv.put(WorkPlanRecordsTable.FIELD_END_LON, longitude);
            cv.put(WorkPlanRecordsTable.FIELD_END_LAT, latitude);
            cv.put(WorkPlanRecordsTable.FIELD_END_LOCTYPE, loctype);
            cv.put(WorkPlanRecordsTable.FIELD_END_FLAG, "1");
            mDbOperator.updateSql(TABLENAME_WORKPLAN_RECORDS, cv,
                    WorkPlanRecordsTable.FIELD_DETAIL_CODE + "=?",
                    new String[]{wp.getCode()});
        }
        return records;
    }

    /**
     * 获取工作类型
     *
     * @param code
     * @return
     */
    public WorkPlanItem getWorkPlanItem(String code) {
        // Returns an empty item, never null, when no row matches; it matches only new_content,
        // while getWorkName also tries work_content.
        WorkPlanItem item = new WorkPlanItem();
        Cursor cursor = mDbOperator.query(TABLENAME_WORKPLAN_ITEM, null,
                WorkItemTable.FIELD_NEW_CONTENT + "=?", new String[]{code}, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item.setId(cursor.getLong(cursor.getColumnIndex(WorkItemTable.FIELD_ID)));
                item.setCode(cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_CODE)));
                item.setName(cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_NAME)));
                item.setNew_content(cursor
                        .getString(cursor.getColumnIndex(WorkItemTable.FIELD_NEW_CONTENT)));
                item.setWork_content(cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_WORK_CONTENT)));
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Every stored type in the order the unsorted query returns them.
     */
    public List<WorkPlanItem> getWorkPlanItems() {
        List<WorkPlanItem> list = new ArrayList<WorkPlanItem>();
        Cursor cursor = mDbOperator.query(TABLENAME_WORKPLAN_ITEM, null, null, null,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WorkPlanItem item = new WorkPlanItem();
                item.setId(cursor.getLong(cursor.getColumnIndex(WorkItemTable.FIELD_ID)));
                item.setCode(cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_CODE)));
                item.setName(cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_NAME)));
                item.setNew_content(cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_NEW_CONTENT)));
                item.setWork_content(cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_WORK_CONTENT)));
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Runs the query on a new thread and posts SHOW_WORKPLAN_DETAILS with the list, which may be
     * empty.
     */
    public void getWorkPlanList(final String planDate) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SHOW_WORKPLAN_DETAILS;
                msg.obj = getWorkPlanDetailByDate(planDate);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    public void syncWorkPlan(final String planDate) {
        // Without a network no sync is tried; the cached list is posted at once on the calling
        // thread with SYNC_NONET.
        boolean status = DeviceTool.isNetworkAvailable(mContext);
        if (status) {
            AutoSynczation autosync = new AutoSynczation(mContext);
            // Only the workplan table is synced; both callbacks reread the local rows for the date
            // after the sync ends.
            String[] tables = {TABLENAME_WORKPLAN};
            autosync.initalPart(tables, new SynchronizedListener() {

                @Override
                public void syncSuccess() {
                    Message msg = mHandler.obtainMessage();
                    msg.what = SYNC_SUCCESS;
                    msg.obj = getWorkPlanDetailByDate(planDate);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void syncFailure() {
                    Message msg = mHandler.obtainMessage();
                    msg.what = SYNC_ERROR;
                    msg.obj = getWorkPlanDetailByDate(planDate);
                    mHandler.sendMessage(msg);
                }
            }
            );
        } else {
            Message msg = new Message();
            msg.what = SYNC_NONET;
            msg.obj = getWorkPlanDetailByDate(planDate);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Builds the grid for the year and month currently in calendar on a new thread; msg.what stays
     * 0, so the receiver tells this result apart by that default.
     */
    public void getWorkPlan() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                msg.obj = getCalendarItem(year, month);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Fills 42 cells in display order. If DateTool gives a first weekday index of 3 and the
     * previous month has 30 days, cells 0–2 get days 28, 29 and 30 of that month. A 31-day month
     * then fills cells 3–33 with days 1–31, and cells 34–41 get days 1–8 of the next month. Only
     * current-month cells are marked same-month, and at most one of them can be today.
     */
    private List<WorkPlan> getCalendarItem(int year, int month) {
        List<WorkPlan> calendarList = new ArrayList<WorkPlan>();
        int monthOfFirstDay = DateTool.getWeekdayOfMonth(year, month);// 当月第1天是星期几
        int monthOfDays = DateTool.getDaysOfMonth(year, month);// 当月的天数
        int lastOfMonthDay = DateTool.getDaysOfMonth(year, month, -1);// 获取上一个月有多少天
        for (int i = 0; i < WPlanHandler.CALENDAR_NUMBER; i++) {
            WorkPlan wp = new WorkPlan();
            if (i < monthOfFirstDay) { // 前半部分(上一个月日期)
                int dayNumber = lastOfMonthDay - monthOfFirstDay + 1 + i;
                wp.setNumberOfMonth(dayNumber);
                wp.setToday(false);
                wp.setPlanDate(DateTool.getOneDayMillisecond(year, month - 1, dayNumber));
                wp.setSameMonth(false);
            } else if (i >= monthOfFirstDay + monthOfDays) { // 后半部分
                int dayNumber = i - monthOfFirstDay - monthOfDays + 1;
                wp.setNumberOfMonth(dayNumber);
                wp.setPlanDate(DateTool.getOneDayMillisecond(year, month + 1, dayNumber));
                wp.setToday(false);
                wp.setSameMonth(false);
            } else { // 本月日期
                int dayNumber = i - monthOfFirstDay + 1;
                if (isToday(year, month, dayNumber)) {
                    wp.setToday(true);
                } else {
                    wp.setToday(false);
                }
                wp.setNumberOfMonth(dayNumber);
                wp.setPlanDate(DateTool.getOneDayMillisecond(year, month, dayNumber));
                wp.setSameMonth(true);
            }
            // Each cell then gets its plan list and rounded duration from the local table: one
            // query per cell plus one type-name lookup per plan.
            wp = getWorkPlanByData(wp);
            calendarList.add(wp);
        }
        return calendarList;
    }

    /**
     * 查询本地数据并计算时长
     *
     * @param wp
     * @return
     */
    private WorkPlan getWorkPlanByData(WorkPlan wp) {
        List<WorkPlanDetail> wl = getWorkPlanDetailByDate(wp.getPlanDate());

        wp.setPlanDetails(wl);
        double duration = 0d;
        // Today counts only completed plans once any exists; if none is complete, it counts all.
        // E.g. durations in _id-desc order 1.0 (status 5), 2.0 (status 10), 0.5 (status 0): the
        // first loop adds 1.0, then stops at the completed plan, and the second loop sums
        // completed plans only, giving 2.0.
        if (wp.isToday()) {
            boolean hasComplete = false;
            for (int i = 0; i < wl.size(); i++) {
                if (wl.get(i).getWorkStatus().equals(WORK_STATUS_COMPLETE)) {
                    hasComplete = true;
                    break;
                }
                duration += wl.get(i).getDuration();
            }
            if (hasComplete) {
                duration = 0;
                for (int i = 0; i < wl.size(); i++) {
                    if (wl.get(i).getWorkStatus().equals(WORK_STATUS_COMPLETE)) {
                        duration += wl.get(i).getDuration();
                    }
                }
            }

        } else if (Long.parseLong(wp.getPlanDate()) < DeviceTools.getTodayMills()) {
            // Plan dates, read as epoch milliseconds, before DeviceTools.getTodayMills() count
            // completed plans only; later dates fall to the branch below and count every plan.
            for (int i = 0; i < wl.size(); i++) {
                if (wl.get(i).getWorkStatus().equals(WORK_STATUS_COMPLETE)) {
                    duration += wl.get(i).getDuration();
                }
            }
        } else {
            for (int i = 0; i < wl.size(); i++) {
                duration += wl.get(i).getDuration();
            }
        }
        try {
            // Rounds to one decimal, for example 1.26 becomes 1.3. The text always uses a dot as
            // the decimal separator. If Double.parseDouble cannot read it back, the duration falls
            // back to 0.
            DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
            wp.setDuration(Double.parseDouble(df.format(duration)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            wp.setDuration(0d);
        }

        return wp;
    }

    private List<WorkPlanDetail> getWorkPlanDetailByDate(String planDate) {
        List<WorkPlanDetail> workList = new ArrayList<WorkPlanDetail>();

        // Rows for the date, highest local _id first; planDate must match the stored plan_date
        // text exactly, such as the millisecond strings the grid passes.
        Cursor cursor = mDbOperator.query(TABLENAME_WORKPLAN, null,
                WorkPlanTable.FIELD_PLAN_DATE + "=?", new String[]{planDate},
                null, null, WorkPlanTable.FIELD_ID + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WorkPlanDetail wp = new WorkPlanDetail();
                wp.setId(cursor.getLong(cursor.getColumnIndex(WorkPlanTable.FIELD_ID)));
                wp.setCode(cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_CODE)));
                wp.setPlanDate(planDate);
                wp.setName(cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_NAME)));
                String category = cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_CATEGORY));
                wp.setWorkCode(category);
                String start_time = cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_START_TIME));
                // Null or empty times become "" so callers never receive null here.
                if (TextUtils.isEmpty(start_time)) {
                    start_time = "";
                }
                wp.setStartTime(start_time);
                String end_time = cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_END_TIME));
                if (TextUtils.isEmpty(end_time)) {
                    end_time = "";
                }
                wp.setEndTime(end_time);
                // work_duration is stored as text and must parse as a number for each row read
                // here.
                wp.setDuration(Double.parseDouble(cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_DURATION))));
                wp.setWorkStatus(cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_WORK_STATUS)));
                // One extra query per row to resolve the display name of the category.
                wp.setWorkName(getWorkName(category));
                wp.setWorkDetailTemp(cursor.getString(cursor.getColumnIndex(WorkPlanTable.FIELD_WORKPLAN_TEMP)));
                // Freshly read plans start with no deletion flag; the UI sets it before calling
                // deleteWorkPlanItem.
                wp.setDelFlag(false);
                workList.add(wp);
            }
            cursor.close();
        }
        return workList;
    }

    /**
     * Tries category against both new_content and work_content and takes the first matching row's
     * name; "" when nothing matches.
     */
    private String getWorkName(String category) {
        String name = "";
        Cursor cursor = mDbOperator.query(TABLENAME_WORKPLAN_ITEM, null,
                WorkItemTable.FIELD_NEW_CONTENT + "=? or " + WorkItemTable.FIELD_WORK_CONTENT + "=?",
                new String[]{category, category}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(WorkItemTable.FIELD_NAME));
            }
            cursor.close();
        }
        return name;
    }

    /**
     * 比较今天还是其他
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    private boolean isToday(int year, int month, int day) {
        // month is 0-based, as Calendar.MONTH returns, matching the value getWorkPlan reads from
        // calendar.
        Calendar now = Calendar.getInstance();
        if ((year == now.get(Calendar.YEAR))
                && (month == now.get(Calendar.MONTH))
                && (day == now.get(Calendar.DAY_OF_MONTH))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the server reply to a delete request and keeps the list so the flagged rows can be
     * removed locally on success.
     */
    private final class ResponseHandler extends TalnodexHttpResponseHandler {
        private List<WorkPlanDetail> workPlanList;

        public ResponseHandler(List<WorkPlanDetail> workPlanList) {
            this.workPlanList = workPlanList;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String result, Throwable throwable) {
            // Transport failures and unreadable replies both end here and post
            // DEL_WORKPLAN_ITEM_FAILD.
            Message m = mHandler.obtainMessage();
            m.what = DEL_WORKPLAN_ITEM_FAILD;
            mHandler.sendMessage(m);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String result) {
            Message m = mHandler.obtainMessage();
            try {
                JSONObject json = new JSONObject(result);
                // Success needs a result key equal to "0"; any other value or a missing key counts
                // as failure and deletes nothing locally.
                if (json.has("result") && json.getString("result").equals("0")) {
                    m.what = DEL_WORKPLAN_ITEM_SUCCESS;
                    mHandler.sendMessage(m);
                    // Local rows are removed only on this path, after the success message is
                    // posted.
                    deleteWorkPlanItem(workPlanList);
                } else {
                    m.what = DEL_WORKPLAN_ITEM_FAILD;
                    mHandler.sendMessage(m);
                }

            } catch (JSONException e) {
                // A reply that is not valid JSON is treated as a failure.
                this.onFailure(statusCode, headers, result, e);
            }
        }

    }

    /**
     * Called by UploadUtils once a request is saved; the id it receives is stored as the records
     * id, next to the saved request text.
     */
    @Override
    public void onRequestSaved(int id, String function, String requestData) {
        dealOperatorRecord(myOperatorContent, id, requestData);
    }
}
