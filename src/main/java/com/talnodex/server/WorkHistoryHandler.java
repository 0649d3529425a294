/*
 * Loads work-history records from the local database, filtered by customer, by work type, or by
 * the dealer and farmer visit types, and delivers each result as a List of WorkHistory through the
 * caller's Handler. msg.what tells the receiver where the data came from. The sync methods first
 * check the network; when it is available they ask Synchronization to refresh the history table,
 * then read the database in the success and the failure callback alike. The other loaders skip
 * syncing and read on a new thread. Helper lookups turn stored codes into display text through the
 * plan-item, dictionary and customer tables. A separate pair of methods stores and reads detail
 * XML keyed by code and module id.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.dao.WorkHistory;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.List;

public class WorkHistoryHandler {

    /**
     * 同步成功
     */
    public static final int SYNC_DATA_SUCCESS = 0x100010;
    /**
     * 超时
     */
    public static final int SYNC_DATA_TIMEOUT = 0x100011;
    /**
     * 请求错误
     */
    public static final int SYNC_DATA_ERROR = 0x100012;
    /**
     * 网络错误
     */
    public static final int SYNC_DATA_NONET = 0x100013;

    /**
     * 数据库中读取记录数据成功
     */
    public static final int SYNC_DATA_DB = 0x100014;


    /**
     * Display labels of work types, matching the name column of the plan-item table.
     * getHistoryByType compares a resolved name with TYPE_VISIT_COMMUNICATION. getVisitHistoryData
     * filters on the same texts as the agency and farmer labels, so a match needs identical text.
     */
    public static final String TYPE_MARKET_SURVEY = "市场调查"; //市场调查
    public static final String TYPE_MARKET_PROMOTION = "市场推广";//市场推广
    public static final String TYPE_VISIT_COMMUNICATION = "参观交流";//参观交流
    public static final String TYPE_AGENCY = "拜访经销商";//拜访经销商
    public static final String TYPE_FARMERS = "拜访养殖户";//拜访养殖户
    public static final String TYPE_OTHER_WORK = "其他工作";//其他工作

    private Context mContext;
    /**
     * Receives every result Message. Messages sent from background threads are handled on the
     * Looper thread this Handler belongs to.
     */
    private Handler mHandler;

    /**
     * Shared database access object, obtained once from DbOperator.getInstance. Every query and
     * write in this class goes through it.
     */
    private DbOperator mDbOperator;

    /**
     * Holds the work-history rows. The same name is passed to Synchronization and used as the
     * tablename key in tsclient_records for the last update time.
     */
    private static final String TABLE_NAME = "ixnofen_workplan_history";
    /**
     * Stores detail XML, one row per pair of code and moduleId.
     */
    private static final String TABLE_NAME_HISTORY_DETAIL = "ixnofen_history_detail_tb";
    /**
     * Plan-item table: maps a type's name to its work_content code and new_content value. It is
     * used in both directions below.
     */
    private static final String TABLE_NAME_PLAN_ITEM = "v30_bd_plan_item";
    /**
     * Customer table, read for the name of the row whose code matches a customer code.
     */
    private static final String TABLE_NAME_AGRICULTURE = "v30_md_customer";


    /**
     * Column names of ixnofen_workplan_history. They are used both in query selections and in
     * getColumnIndex, so a rename must match the table schema.
     */
    class WorkHistoryColnum {

        public static final String COLNUM_ID = "id"; //id
        public static final String COLNUM_DURATION = "duration"; //时长
        public static final String COLNUM_DATE = "date"; //日期
        public static final String COLNUM_TYPE = "type";//工作类型
        public static final String COLNUM_FARMERNUM = "farmerNum";//养殖户数量
        public static final String COLNUM_AGENCYNUM = "agencyNum";//经销商数量
        public static final String COLNUM_DESC = "desc";//重点工作描述
        public static final String COLNUM_STARTTIME = "startTime";//开始时间
        public static final String COLNUM_ENDTIME = "endTime";//结束时间
        public static final String COLNUM_CODE = "code";//编码
        public static final String COLNUM_ADDRESS = "address";//查看地址
        public static final String COLNUM_DEPOSIT = "deposit";//存款
        public static final String COLNUM_SUBJECTNAME = "subjectName";//养殖户或者经销商的名称
        public static final String COLNUM_CUS_CODE = "customer_code";//客户编码
    }

    public WorkHistoryHandler(Context context, Handler handler) {

        mContext = context;
        mHandler = handler;

        mDbOperator = DbOperator.getInstance(context);
    }

    /**
     * 通过客户编码查询工作记录
     *
     * @param cusCode 客户编码
     */
    public void syncHistoryByCustomerCode(final String cusCode) {

        // Online, the list is built inside the sync callbacks, so it reflects whatever the refresh
        // wrote. Offline, the query runs at once on the calling thread and is posted with
        // SYNC_DATA_NONET.
        boolean isNetWorkAvailable = DeviceTools.isNetworkAvailable(mContext);

        if (isNetWorkAvailable) {
            Synchronization sync = new Synchronization(mContext);
            sync.syncTables(TABLE_NAME, new SynchronizedListener() {

                @Override
                public void syncSuccess() {

                    Message msg = mHandler.obtainMessage();
                    msg.obj = getHistoryByCustomerCode(cusCode);
                    msg.what = SYNC_DATA_SUCCESS;

                    mHandler.sendMessage(msg);
                }

                @Override
                public void syncFailure() {

                    Message msg = mHandler.obtainMessage();
                    msg.obj = getHistoryByCustomerCode(cusCode);
                    msg.what = SYNC_DATA_ERROR;

                    mHandler.sendMessage(msg);
                }
            });
        } else {
            Message message = new Message();
            message.obj = getHistoryByCustomerCode(cusCode);

            message.what = SYNC_DATA_NONET;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 通过工作计划类型同步工作计划(通过工作计划的类型)
     *
     * @param type 工作类型
     */
    public void syncHistoryByType(final String type) {

        // Same flow as syncHistoryByCustomerCode, but the list comes from getHistoryByType. A
        // failed sync still posts the locally stored rows, with SYNC_DATA_ERROR.
        boolean isNetWorkAvailable = DeviceTools.isNetworkAvailable(mContext);

        if (isNetWorkAvailable) {
            Synchronization sync = new Synchronization(mContext);
            sync.syncTables(TABLE_NAME, new SynchronizedListener() {

                @Override
                public void syncSuccess() {

                    Message msg = mHandler.obtainMessage();
                    msg.obj = getHistoryByType(type);
                    msg.what = SYNC_DATA_SUCCESS;

                    mHandler.sendMessage(msg);
                }

                @Override
                public void syncFailure() {

                    Message msg = mHandler.obtainMessage();
                    msg.obj = getHistoryByType(type);
                    msg.what = SYNC_DATA_ERROR;

                    mHandler.sendMessage(msg);
                }
            });
        } else {
            Message message = new Message();
            message.obj = getHistoryByType(type);

            message.what = SYNC_DATA_NONET;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 同步拜访经销商和养殖户工作计划
     */
    public void syncHistoryFarmerAndAgency() {

        // Same flow again, with the list built by getVisitHistoryData, including its date header
        // entries.
        boolean isNetWorkAvailable = DeviceTools.isNetworkAvailable(mContext);

        if (isNetWorkAvailable) {
            Synchronization sync = new Synchronization(mContext);
            sync.syncTables(TABLE_NAME, new SynchronizedListener() {
                @Override
                public void syncSuccess() {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = getVisitHistoryData();
                    msg.what = SYNC_DATA_SUCCESS;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void syncFailure() {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = getVisitHistoryData();
                    msg.what = SYNC_DATA_ERROR;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            Message message = new Message();
            message.obj = getVisitHistoryData();
            message.what = SYNC_DATA_NONET;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 从数据库中获取数据
     */
    public void getHistroyByTypeDB(final String type) {
        // Reads on a fresh thread so the query stays off the caller's thread. No sync is
        // attempted, and the result carries SYNC_DATA_DB.
        new Thread() {
            public void run() {
                Message message = new Message();
                message.obj = getHistoryByType(type);
                message.what = SYNC_DATA_DB;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 从数据库中获取养殖户或者经销商详情数据
     */
    public void getHistoryByCode(final String cusCode) {
        // Thread-only counterpart of syncHistoryByCustomerCode. It posts SYNC_DATA_DB without
        // touching the network.
        new Thread() {
            public void run() {
                Message message = new Message();
                message.obj = getHistoryByCustomerCode(cusCode);
                message.what = SYNC_DATA_DB;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 从数据库中获取拜访经销商和养殖户的工作记录
     */
    public void getFarmerAndAgencyData() {
        // Thread-only counterpart of syncHistoryFarmerAndAgency. It posts SYNC_DATA_DB without
        // touching the network.
        new Thread() {
            public void run() {
                Message message = new Message();
                message.obj = getVisitHistoryData();
                message.what = SYNC_DATA_DB;
                mHandler.sendMessage(message);
            }
        }.start();
    }


    /**
     * 获取以前工作历史记录上次更新时间
     */
    public String getLastUpdateTime() {

        // Starts empty, so a missing tsclient_records row for the history table yields an empty
        // string instead of a formatted date.
        String time = "";
        Cursor cursor = mDbOperator.query("tsclient_records", null, "tablename=?", new String[]{TABLE_NAME}, null, null, null);
        if (cursor != null) {
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                time = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
            }
            cursor.close();
        }

        // A non-empty stored value is parsed with Long.parseLong and formatted by
        // DeviceTools.getDate with the pattern MM-dd HH:mm. An empty value is returned as an empty
        // string.
        return time.equals("") ? "" : DeviceTools.getDate(Long.parseLong(time), "MM-dd HH:mm");
    }

    /**
     * 通过客户编码查找拜访记录
     *
     * @param customerCode 客户编码
     */
    private List<WorkHistory> getHistoryByCustomerCode(String customerCode) {
        List<WorkHistory> list = new ArrayList<WorkHistory>();

        // Selects the rows whose customer_code equals the argument, ordered by code descending.
        Cursor cursor = mDbOperator.query(TABLE_NAME, null, WorkHistoryColnum.COLNUM_CUS_CODE + "=?",
                new String[]{customerCode}, null, null, WorkHistoryColnum.COLNUM_CODE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WorkHistory workHistory = new WorkHistory();

                workHistory.setId(cursor.getLong(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ID)));
                workHistory.setCode(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CODE)));
                // Taken from the argument instead of the row; the selection makes the two equal.
                workHistory.setCustomerCode(customerCode);
                workHistory.setDuration(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DURATION)));
                workHistory.setDate(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DATE)));

                workHistory.setType(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_TYPE)));
                workHistory.setFarmerNum(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_FARMERNUM)));
                workHistory.setAgencyNum(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_AGENCYNUM)));
                // The desc column holds a dictionary code. getDescName replaces it with its text,
                // and a code with no dictionary entry becomes an empty string.
                workHistory.setDesc(getDescName(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DESC))));
                workHistory.setStartTime(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_STARTTIME)));
                workHistory.setEndTime(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ENDTIME)));
                workHistory.setAddress(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ADDRESS)));
                workHistory.setDeposit(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DEPOSIT)));
                workHistory.setSubjectName(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_SUBJECTNAME)));
                // getDetailXml(String) returns an empty string, so detailXml is empty on loaded
                // records. Stored XML is read through getDetailXml(code, moduleId) instead.
                workHistory.setDetailXml(getDetailXml(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CODE))));
                list.add(workHistory);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * 根据类型查询拜访记录
     *
     * @param type 工作类型
     */
    private List<WorkHistory> getHistoryByType(String type) {
        List<WorkHistory> list = new ArrayList<WorkHistory>();

        // Selects the rows whose type column equals the argument, ordered by code descending.
        Cursor cursor = mDbOperator.query(TABLE_NAME, null, WorkHistoryColnum.COLNUM_TYPE + "=?",
                new String[]{type}, null, null, WorkHistoryColnum.COLNUM_CODE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WorkHistory workHistory = new WorkHistory();

                workHistory.setId(cursor.getLong(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ID)));
                workHistory.setCode(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CODE)));
                workHistory.setCustomerCode(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CUS_CODE)));
                workHistory.setDuration(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DURATION)));
                workHistory.setDate(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DATE)));

                // Set from the argument first, then overwritten below with the row's type column.
                // The selection makes the two equal.
                workHistory.setType(type);
                workHistory.setFarmerNum(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_FARMERNUM)));
                workHistory.setAgencyNum(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_AGENCYNUM)));
                workHistory.setDesc(getDescName(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DESC))));
                workHistory.setStartTime(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_STARTTIME)));
                workHistory.setEndTime(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ENDTIME)));
                workHistory.setAddress(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ADDRESS)));
                workHistory.setDeposit(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DEPOSIT)));

                // getTypeName maps the stored type code to its plan-item name. Only when that name
                // equals TYPE_VISIT_COMMUNICATION is the subject name looked up in the customer
                // table by customer_code. Other types keep the subjectName column, and a code with
                // no plan-item row gives an empty name, so it takes the else branch.
                if (TYPE_VISIT_COMMUNICATION.equals(getTypeName(type))) {
                    workHistory.setSubjectName(getFarmerOrAgencyName(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CUS_CODE))));
                } else {
                    workHistory.setSubjectName(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_SUBJECTNAME)));
                }

                workHistory.setDetailXml(getDetailXml(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CODE))));
                workHistory.setType(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_TYPE)));
                list.add(workHistory);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * 获取拜访经销商和养殖户的历史工作，每个新日期前插入一条只含日期的记录
     */
    public List<WorkHistory> getVisitHistoryData() {

        List<WorkHistory> list = new ArrayList<WorkHistory>();
        String tempDate = "";
        // Reads all history rows, ordered by code descending; the visit filter is applied per row
        // below.
        Cursor cursor = mDbOperator.query(TABLE_NAME, null, null, null, null, null, WorkHistoryColnum.COLNUM_CODE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_TYPE));
                // For every history row, the plan-item table is queried again for the two visit
                // labels. A row is kept when its type equals the work_content of one of those
                // items, and that item's name becomes typeName.
                String[] querCol = {"work_content", "name"};
                String sql = "name=? or name=?";
                String[] args = {"拜访经销商", "拜访养殖户"};
                Cursor c = mDbOperator.query(TABLE_NAME_PLAN_ITEM, querCol, sql, args, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String code = c.getString(c.getColumnIndex("work_content"));
                        String name = c.getString(c.getColumnIndex("name"));
                        // Example: if the dealer item has work_content X and a row's type is X,
                        // the row is added with typeName equal to that item's name. A row with an
                        // empty or null type never matches.
                        if (!TextUtils.isEmpty(type) && type.equals(code)) {
                            String hDate = cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DATE));
                            // Before the first kept row of a new date, a WorkHistory holding only
                            // that date is added as a section header. Because tempDate starts
                            // empty, the first kept row with a non-empty date always gets one.
                            // Rows arrive in code order, so a date whose rows are separated by
                            // another date gets a second header.
                            if (!tempDate.equals(hDate)) {
                                WorkHistory historyDate = new WorkHistory();
                                historyDate.setDate(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DATE)));
                                list.add(historyDate);
                                tempDate = hDate;
                            }
                            WorkHistory workHistory = new WorkHistory();
                            workHistory.setId(cursor.getLong(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ID)));
                            workHistory.setCode(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CODE)));
                            String cus_code = cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CUS_CODE));
                            workHistory.setCustomerCode(cus_code);
                            workHistory.setFarmerOrAgencyName(getFarmerOrAgencyName(cus_code));//根据客户编码获取客户名称
                            workHistory.setDuration(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DURATION)));
                            workHistory.setDate(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DATE)));

                            workHistory.setTypeName(name);
                            workHistory.setType(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_TYPE)));
                            workHistory.setFarmerNum(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_FARMERNUM)));
                            workHistory.setAgencyNum(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_AGENCYNUM)));
                            workHistory.setDesc(getDescName(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DESC))));
                            workHistory.setStartTime(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_STARTTIME)));
                            workHistory.setEndTime(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ENDTIME)));
                            workHistory.setAddress(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_ADDRESS)));
                            workHistory.setDeposit(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_DEPOSIT)));
                            workHistory.setSubjectName(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_SUBJECTNAME)));
                            workHistory.setDetailXml(getDetailXml(cursor.getString(cursor.getColumnIndex(WorkHistoryColnum.COLNUM_CODE))));
                            list.add(workHistory);
                        }
                    }
                    c.close();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the name of the first customer row whose code matches, or an empty string when none
     * does.
     */
    private String getFarmerOrAgencyName(String cus_code) {
        String name = "";
        Cursor c = mDbOperator.query(TABLE_NAME_AGRICULTURE, null, "code=?", new String[]{cus_code}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndex("name"));
                c.close();
            } else {
                c.close();
            }

        }

        return name;
    }

    /**
     * 通过拜访code查询详情xml数据，当前始终返回空字符串
     *
     * @param code 拜访code
     */
    private String getDetailXml(String code) {
        return "";
    }

    /**
     * 保存获取到的detailXml到数据库中
     *
     * @param detailXml 详情xml
     * @param code      拜访code
     */
    public void saveDetailXmlData(String detailXml, String code, String moduleId) {
        // Keyed by the pair of code and moduleId: an existing row is updated in place, otherwise a
        // new one is inserted, so repeated saves for one pair keep a single row. The existence
        // check and the write are separate database calls.
        ContentValues values = new ContentValues();
        values.put(WorkHistoryColnum.COLNUM_CODE, code);
        values.put("detailXml", detailXml);
        values.put("moduleId", moduleId);
        if (hasDetailXmlData(code, moduleId)) {
            mDbOperator.updateSql(TABLE_NAME_HISTORY_DETAIL, values, WorkHistoryColnum.COLNUM_CODE + "=? and moduleId=?", new String[]{code, moduleId});
        } else {
            mDbOperator.insertSql(TABLE_NAME_HISTORY_DETAIL, null, values);
        }
    }

    /**
     * 判断数据库中是否有此条信息
     *
     * @param code     拜访code
     * @param moduleId 模块id
     */
    private boolean hasDetailXmlData(String code, String moduleId) {
        // 单引号转义，防止拼接的SQL被破坏
        String safeCode = String.valueOf(code).replace("'", "''");
        // String.valueOf turns a null argument into the text null. Each single quote is doubled,
        // so a'b ends up in the literal as 'a''b'.
        String safeModuleId = String.valueOf(moduleId).replace("'", "''");
        // Counts the rows for the pair; any count above zero means the row exists.
        String sql = "select count(*) from " + TABLE_NAME_HISTORY_DETAIL + " where " + WorkHistoryColnum.COLNUM_CODE + "='" + safeCode + "' and moduleId='" + safeModuleId + "'";
        int counts = mDbOperator.getCounts(sql);
        return counts > 0 ? true : false;
    }

    /**
     * 通过拜访code和模块id查询详情xml数据
     *
     * @param code     拜访code
     * @param moduleId 模块id
     */
    public String getDetailXml(String code, String moduleId) {
        String xml = "";
        // This lookup binds code and moduleId as query parameters, so no quoting is done here. It
        // returns the first row's detailXml, or an empty string when there is no row.
        Cursor c = mDbOperator.query(TABLE_NAME_HISTORY_DETAIL, null, WorkHistoryColnum.COLNUM_CODE + "=? and moduleId=?",
                new String[]{code, moduleId}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                xml = c.getString(c.getColumnIndex("detailXml"));
                c.close();
            } else {
                c.close();
            }

        }
        return xml;
    }

    /**
     * 通过工作类型名称查询type
     *
     * @param typeName 类型名称
     */
    public String getTypeCode(String typeName) {
        String typeCode = "";
        // Returns the work_content of the first plan-item row with this name, or an empty string.
        // getTypeName does the reverse mapping.
        Cursor cursor = mDbOperator.query(TABLE_NAME_PLAN_ITEM, null, "name=?", new String[]{typeName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                typeCode = cursor.getString(cursor.getColumnIndex("work_content"));

                cursor.close();
            } else {
                cursor.close();
            }
        }
        return typeCode;
    }

    /**
     * Same name lookup as getTypeCode, but returns the new_content column of the first match, or
     * an empty string when no row has that name.
     */
    public String getTypePlanWorkCode(String typeName) {
        String new_content = "";
        Cursor cursor = mDbOperator.query(TABLE_NAME_PLAN_ITEM, null, "name=?", new String[]{typeName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                new_content = cursor.getString(cursor.getColumnIndex("new_content"));
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return new_content;
    }

    /**
     * 获取重点描述名称
     *
     * @param code 描述编码
     */
    public String getDescName(String code) {
        String name = "";
        // Reads the text column of the first dictionary entry with this code.
        Cursor cursor = mDbOperator.query("v30_md_ent_dictionary", null, "code=?", new String[]{code}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("text"));
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * 根据TypeCode查询类型的名字
     *
     * @param typeCode 类型编码
     */
    public String getTypeName(String typeCode) {
        String name = "";
        // Reverse of getTypeCode: matches work_content and returns the first row's name, or an
        // empty string.
        Cursor cursor = mDbOperator.query(TABLE_NAME_PLAN_ITEM, null, "work_content=?", new String[]{typeCode}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return name;
    }


}
