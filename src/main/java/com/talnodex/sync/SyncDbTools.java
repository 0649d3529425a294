/*
 * Bridges server sync replies and the local SQLite tables through DbOperator. The tsclient_records
 * table maps each sync type to a table name, a last update time and an upload flag; getInitalSync
 * reads it to build the request, and exeSyncTable reads it to route each reply to its table. Reply
 * rows are sorted into add, update and delete lists under the keys "1", "2" and "3", adjusted per
 * table in dealWithTableName, and turned into ContentValues through ReflexField's column mapping.
 * All lists go to DbOperator in a single contentvaluesTransaction call. The context and DbOperator
 * are static, so each new instance replaces them for every instance.
 */
package com.talnodex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.util.ReportTools;
import com.talnodex.log.HLog;
import com.talnodex.util.DateTool;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.ReflexField;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SyncDbTools {

    private static Context context;
    private static final String COLNUM_ID = "id";
    private static final String ACTION_TYPE = "actionType";
    private static DbOperator m_db;
    private final static String TAG = "SyncDbTools";


    public SyncDbTools(Context context) {
        m_db = DbOperator.getInstance(context);
        SyncDbTools.context = context;
    }

    /**
     * Builds {type: "initial", deviceId, lastUpdateTime}, where lastUpdateTime is itself JSON text
     * mapping each flagged type to its stored time, e.g. {"area":"1500"}. The customer table is
     * left out. A JSONException is only logged, so the caller may get a partly filled object.
     */
    public JSONObject getInitalSync() {
        JSONObject json = new JSONObject();
        JSONObject luTimejson = new JSONObject();
        Cursor c = null;
        try {
            json.put("type", "initial");
            json.put("deviceId", PersistentSharedConfig.getUserId(context));
            String sql = "select * from tsclient_records where flag='1' and tablename <> 'v30_md_customer'";// flag 0时，不上传lastupdatetime
            c = m_db.query(sql);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    luTimejson.put(c.getString(c.getColumnIndex("type")),
                            c.getString(c.getColumnIndex("lastupdatetime")));
                }
            }
            json.put("lastUpdateTime", luTimejson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return json;
    }

    public Cursor querySql(String sql) {
        return m_db.query(sql);
    }

    /**
     * Returns the lastupdatetime of the last matching row, or "" when there is no row or the value
     * is null. dealWithTableName relies on this "" default, which equals an empty server time.
     */
    public String queryUpdateTime(String tablename) {
        String time = "";
        String sql = "select lastupdatetime from tsclient_records where tablename=?";
        Cursor c = m_db.querySql(sql, new String[]{tablename});
        if (c != null) {
            if (c.moveToLast()) {
                time = c.getString(c.getColumnIndex("lastupdatetime"));
            }
            if (time == null) {
                time = "";
            }
            c.close();
        }
        return time;
    }

    /**
     * Same lookup as queryUpdateTime, but for the type column, with the same "" default.
     */
    public String queryType(String tablename) {
        String type = "";
        String sql = "select type from tsclient_records where tablename=?";
        Cursor c = m_db.querySql(sql, new String[]{tablename});
        if (c != null) {
            if (c.moveToLast()) {
                type = c.getString(c.getColumnIndex("type"));
            }
            if (type == null) {
                type = "";
            }
            c.close();
        }
        return type;
    }

    /**
     * Sets the flag that decides whether getInitalSync reports this table's time.
     */
    public void updateTablename(String tablename, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        m_db.updateSql("tsclient_records", cv, "tablename=?", new String[]{tablename});
    }


    /**
     * Reverse lookup from a sync type to its table name; it returns "" when the type is unmapped,
     * and when several rows match, the last one wins.
     */
    public String queryTableName(String type) {
        String tablename = "";
        String sql = "select tablename from tsclient_records where type=?";
        Cursor c = m_db.querySql(sql, new String[]{String.valueOf(type)});
        if (c.moveToLast()) {
            tablename = c.getString(c.getColumnIndex("tablename"));
        }
        if (tablename == null) {
            tablename = "";
        }
        c.close();
        return tablename;
    }

    /**
     * Returns the table's tsclient_records id as text; assmbleUpdateTime uses it to target the row
     * to update.
     */
    private String queryTsRecordId(String tablename) {
        String id = "";
        String sql = "select id from tsclient_records where tablename=?";
        Cursor c = m_db.querySql(sql, new String[]{String.valueOf(tablename)});
        if (c.moveToLast()) {
            id = c.getString(c.getColumnIndex(COLNUM_ID));
        }
        if (tablename == null) {
            id = "";
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    public void executeSql(String sql) {
        m_db.executeSQL(sql);
    }

    /**
     * Matches rows by type, not by table name, and does nothing when either argument is empty.
     */
    public void saveUpdateTime(String updatetime, String type) {
        if (!("".equals(updatetime)) && !("".equals(type))) {
            if (m_db != null) {
                ContentValues cv = new ContentValues();
                cv.put("lastupdatetime", String.valueOf(updatetime));
                m_db.updateSql("tsclient_records", cv, "type=?", new String[]{String.valueOf(type)});
            }
        }
    }

    /**
     * Each key of jsonObj is a sync type whose value is JSON text holding lastUpdateTime and data.
     * Rows are collected per table and written in one contentvaluesTransaction. If two types map
     * to the same table, only the later one stays in map. Throws JSONException when that
     * transaction was rolled back, so callers take the failure path of an unreadable reply.
     */
    public void exeSyncTable(JSONObject jsonObj) {
        JSONObject json;
        Iterator keys = jsonObj.keys();
        // The outer key is a table name or tsclient_records; the inner keys "1", "2" and "3" hold
        // the add, update and delete lists built by assembleData.
        Map<String, HashMap<String, ArrayList<ContentValues>>> map = new HashMap<String, HashMap<String, ArrayList<ContentValues>>>(); //externel map
        ArrayList<ContentValues> updateList = new ArrayList<ContentValues>();//update表修改时间list
        HashMap<String, ArrayList<ContentValues>> updateTimeMap = new HashMap<String, ArrayList<ContentValues>>();
        while (keys.hasNext()) {
            String t_type = (String) keys.next();
            String data;
            try {
                if (!jsonObj.has(t_type)) {
                    HLog.i("Test", "data of key " + t_type + " not found");
                    continue;
                }
                data = jsonObj.getString(t_type);
                HLog.i("Test", "get data of " + t_type + " : " + data);
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                // A value that is not JSON object text is logged, and the type is skipped without
                // touching its table or its timestamp.
                json = new JSONObject(data);
            } catch (JSONException e2) {
                e2.printStackTrace();
                continue;
            }

            // Routing depends on tsclient_records having a row whose type equals this reply key.
            String tablename = queryTableName(t_type);//根据type 查询表名
            // Location and organization replies are also passed as raw JSON to
            // ReportTools.writeFileSdcard before their rows are parsed.
            if (tablename.equals("ixnofen_report_location_tb")) {// 同步位置上报记录写入sdcard
                ReportTools.writeFileSdcard(tablename, json.toString());
            }
            if (tablename.equals("v30_md_organization")) {
                ReportTools.writeFileSdcard(tablename, json.toString());
            }
            String serviceUpdatetime = "";
            try {
                if (!json.isNull("lastUpdateTime")) {
                    serviceUpdatetime = json.get("lastUpdateTime").toString();
                }
                // A reply without data skips the whole type, including its timestamp row, because
                // continue bypasses the bookkeeping below.
                if (json.isNull("data")) {
                    continue;
                }
                JSONArray jsonarr = json.getJSONArray("data");
                if (jsonarr.length() < 0) {
                    continue;
                }
                // 此类数据均采用删除重新插入的方式更新
                if (t_type != null && (t_type.equals(SyncType.SYNC_LAYERS)
                        || t_type.equals(SyncType.SYNC_VISIT_PLAN)
                        || t_type.equals(SyncType.SYNC_ORGANIZTION)
                        || t_type.equals(SyncType.SYNC_REPORT_WEEK_POINT)
                        || t_type.equals(SyncType.SYNC_GRAY_POINT_SORT)
                        || t_type.equals(SyncType.SYNC_REPORT_MONTH_POINT)
                        || t_type.equals(SyncType.SYNC_REPORT_TODAY_POINT)
                        || t_type.equals(SyncType.SYNC_REPORT_LOCATION)
                        || t_type.equals(SyncType.SYNC_VISIT_TODAY_POINT)
                        || t_type.equals(SyncType.SYNC_VISIT_WEEK_POINT)
                        || t_type.equals(SyncType.SYNC_VISIT_MONTH_POINT)
                        || t_type.equals(SyncType.SYNC_VISIT_POINT_SORT)
                        || t_type.equals(SyncType.SYNC_VISIT_AVERAGE40)
                        || t_type.equals(SyncType.SYNC_CUSTOMER_REPORT40)
                        || t_type.equals(SyncType.SYNC_CUSTOMER_REPORT40_INCREASE)
                        || t_type.equals(SyncType.SYNC_SELF_INFO))
                        || t_type.equals(SyncType.SYNC_ACCOMPANY_ORG)) {
                    // This wipe runs at once through deleteSql, separately from the later
                    // contentvaluesTransaction call.
                    m_db.deleteSql(tablename, null, null);
                }
                HLog.i(TAG, "exeSyncTable data type=" + t_type + " length=" + jsonarr.length());
                HashMap<String, ArrayList<ContentValues>> internalMap = assembleData(tablename, jsonarr,
                        serviceUpdatetime);//根据actionType分组准备写入数据
                map.put(tablename, internalMap);
                // These two types are wiped only after assembleData, because dealWithTableName may
                // read the current rows (is_visit, isexcute) to carry their values into the new
                // rows; wiping earlier would lose those values.
                if (t_type != null && (t_type.equals(SyncType.SYNC_TODAY_VISIT)
                        || t_type.equals(SyncType.SYNC_PRO_EXE))) {
                    m_db.deleteSql(tablename, null, null);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                continue;
            }

            // The timestamp is recorded whenever the server sent one and the data was read.
            if (!json.isNull("lastUpdateTime")) {
                // Each entry targets the tsclient_records row by its id and is queued as an
                // update.
                ContentValues cv_update = assmbleUpdateTime(tablename, serviceUpdatetime);
                updateList.add(cv_update);
            }
        }

        // The timestamp rows go under key "2", so they are applied as updates. Because this entry
        // is always added, map is never empty here and the transaction always runs, even when no
        // table rows came back.
        updateTimeMap.put("2", updateList);
        map.put("tsclient_records", updateTimeMap); // 最后添加更新的tsclientrecords数据
        if (map.size() > 0 && !m_db.contentvaluesTransaction(map)) {
            throw new JSONException("the sync rows were rolled back");
        }
    }

    /**
     * Single-table variant with the same delete and assemble steps, but it leaves tsclient_records
     * timestamps untouched. Throws JSONException when the rows' transaction was rolled back.
     */
    public void exeSyncTable(JSONObject json, String tablename, String type) {
        HLog.i(TAG, "exeSyncTable type:"+type+" json : "+json);
        Map<String, HashMap<String, ArrayList<ContentValues>>> map
                = new HashMap<String, HashMap<String, ArrayList<ContentValues>>>(); //externel map
        try {
            // With no data, nothing is written and nothing is thrown.
            if (json.isNull("data")) {
                return;
            }
            JSONArray jsonarr = json.getJSONArray("data");
            if (jsonarr.length() < 0) {
                return;
            }
            String serviceUpdatetime = "";
            if (!json.isNull("lastUpdateTime")) {
                serviceUpdatetime = json.get("lastUpdateTime").toString();
            }
            // Unlike the multi-type method, this check leaves out the layers type and the visit
            // point and sort types, so those tables are not wiped here.
            if (type != null && (type.equals(SyncType.SYNC_VISIT_PLAN)
                    || type.equals(SyncType.SYNC_ORGANIZTION)
                    || type.equals(SyncType.SYNC_REPORT_WEEK_POINT)
                    || type.equals(SyncType.SYNC_REPORT_MONTH_POINT)
                    || type.equals(SyncType.SYNC_REPORT_TODAY_POINT)
                    || type.equals(SyncType.SYNC_GRAY_POINT_SORT)
                    || type.equals(SyncType.SYNC_REPORT_LOCATION)
                    || type.equals(SyncType.SYNC_SELF_INFO)
                    || type.equals(SyncType.SYNC_VISIT_AVERAGE40)
                    || type.equals(SyncType.SYNC_CUSTOMER_REPORT40)
                    || type.equals(SyncType.SYNC_CUSTOMER_REPORT40_INCREASE)
                    || type.equals(SyncType.SYNC_ACCOMPANY_ORG))) {
                m_db.deleteSql(tablename, null, null);
            }
            HashMap<String, ArrayList<ContentValues>> internalMap = assembleData(tablename, jsonarr,
                    serviceUpdatetime);//根据actionType分组准备写入数据
            map.put(tablename, internalMap);
            if (type != null && (type.equals(SyncType.SYNC_TODAY_VISIT)
                    || type.equals(SyncType.SYNC_PRO_EXE))) {
                m_db.deleteSql(tablename, null, null);
            }
        } catch (JSONException e1) {
            // Every call that can throw comes before map.put, so after an error map stays empty,
            // no transaction runs and nothing is thrown.
            e1.printStackTrace();
        }

        if (map.size() > 0 && !m_db.contentvaluesTransaction(map)){
            throw new JSONException("the sync rows were rolled back");
        }
    }

    /**
     * Matches one column against a bound value; the table and column names are concatenated into
     * the SQL.
     */
    private boolean isExisits(String tablename, String key, String vaule) {
        boolean flag = false;
        String sql = "select * from " + tablename + " where " + key + "=?";
        Cursor cursor = m_db.querySql(sql, new String[]{vaule});
        if ((cursor != null) && cursor.getCount() > 0) {
            cursor.close();
            flag = true;
        } else if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    /**
     * Decides between update and add by checking for an existing row with the same name_id value.
     * The call-plan and visit-plan tables always report false, so their rows are always queued as
     * new. A missing key leaves id as "" and the lookup runs with that value.
     */
    private boolean isExisits(JSONObject json, String tablename, String name_id) {
        boolean flag = false;
        if ("ixnofen_callplan_tb".equals(tablename) || "ixnofen_visitplans_tb".equals(tablename)) {
            return flag;
        }
        String sql;
        String id = "";
        try {
            id = json.get(name_id).toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        sql = "select * from " + tablename + " where " + name_id + "=?";
        Cursor cursor = m_db.querySql(sql, new String[]{id});
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.close();
            flag = true;
        } else if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    /**
     * Returns the largest customer id by sorting ascending and reading the last row, or 0 for an
     * empty table.
     */
    public long getCustomerLastId() {
        long id = 0;
        Cursor cursor = m_db.query("v30_md_customer", null, null, null, null, null, "id" + " asc");
        if (cursor != null) {
            if (cursor.moveToLast()) {
                id = cursor.getLong(cursor.getColumnIndex(COLNUM_ID));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the stored isexcute for this id, or "2" when no row exists. A stored value other
     * than "2" also deletes the row, so the incoming row becomes an insert carrying the kept
     * value; a stored "2" leaves the row in place for an update.
     */
    private String dealpromExecute(String id) {
        String isexcute = "2";
        String sql = "select * from ixnofen_proexecute_tb where id =?";
        Cursor cursor = m_db.querySql(sql, new String[]{id});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            isexcute = cursor.getString(cursor.getColumnIndex("isexcute"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!"2".equals(isexcute)) {
            m_db.deleteSql("ixnofen_proexecute_tb", "id=?", new String[]{id});
        }
        return isexcute;
    }

    /**
     * Returns the is_visit of the first row with this code, or "2" when there is none. Any matched
     * row is deleted by _id, so the incoming row is inserted again.
     */
    private String dealCallPlan(String customercode) {
        String is_visit = "2";
        long id = -1;
        String sql = "select * from ixnofen_callplan_tb where code =?";
        Cursor cursor = m_db.querySql(sql, new String[]{customercode});
        if (cursor != null && cursor.getCount() > 0 && (cursor.moveToNext())) {
            is_visit = cursor.getString(cursor.getColumnIndex("is_visit"));
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (id != -1) {
            String deleteSql = "delete from ixnofen_callplan_tb where _id=" + id;
            m_db.executeSQL(deleteSql);
        }
        return is_visit;
    }

    /**
     * Pairs the server time with the record's id so the transaction can update that
     * tsclient_records row.
     */
    private ContentValues assmbleUpdateTime(String tablename, String serviceUpdatetime) {
        ContentValues cv = new ContentValues();
        cv.put("lastUpdateTime", serviceUpdatetime);
        cv.put(COLNUM_ID, queryTsRecordId(tablename));
        return cv;
    }

    /**
     * The returned map always holds all three keys, even when a list is empty. Example: a row with
     * actionType "1" for an existing id and one with "3" for a missing id give one update and no
     * delete. Rows with no actionType are always added.
     */
    private HashMap<String, ArrayList<ContentValues>> assembleData(String tablename, JSONArray jsonarr, String serviceUpdatetime) {
        HashMap<String, ArrayList<ContentValues>> map = new HashMap<String, ArrayList<ContentValues>>();
        ArrayList<ContentValues> addList = new ArrayList<ContentValues>();
        ArrayList<ContentValues> deleteList = new ArrayList<ContentValues>();
        ArrayList<ContentValues> updateList = new ArrayList<ContentValues>();
        for (int i = 0; i < jsonarr.length(); i++) {
            JSONObject json;
            try {
                json = jsonarr.getJSONObject(i);
                if (json.has(ACTION_TYPE)) {
                    String actionType = json.getString(ACTION_TYPE);
                    // actionType is removed first so that assembleContentValues does not turn it
                    // into a column.
                    json.remove(ACTION_TYPE);
                    json = dealWithTableName(tablename, json, serviceUpdatetime, actionType);
                    // dealWithTableName returns null for a notice that is already stored, and that
                    // row is dropped.
                    if (json == null) {
                        continue;
                    }

                    if (actionType.equals("1")) { //add
                        if (isExisits(json, tablename, COLNUM_ID)) {
                            ContentValues cv = assembleContentValues(tablename, json);
                            updateList.add(cv);
                        } else {
                            ContentValues cv = assembleContentValues(tablename, json);
                            addList.add(cv);
                        }

                    } else if (actionType.equals("2")) { //update
                        if (isExisits(json, tablename, COLNUM_ID)) {
                            ContentValues cv = assembleContentValues(tablename, json);
                            updateList.add(cv);
                        } else {
                            ContentValues cv = assembleContentValues(tablename, json);
                            addList.add(cv);
                        }
                    } else if (actionType.equals("3")) { //delete
                        if (isExisits(json, tablename, COLNUM_ID)) {
                            ContentValues cv = assembleContentValues(tablename, json);
                            deleteList.add(cv);
                        }
                    } else {
                        if (isExisits(json, tablename, COLNUM_ID)) {
                            ContentValues cv = assembleContentValues(tablename, json);
                            updateList.add(cv);
                        }
                    }
                } else {
                    json = dealWithTableName(tablename, json, serviceUpdatetime, "");
                    if (json != null){
                        ContentValues cv = assembleContentValues(tablename, json);
                        addList.add(cv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        map.put("1", addList);
        map.put("2", updateList);
        map.put("3", deleteList);
        return map;
    }

    /**
     * Adjusts a row by table before it is stored. Call-plan and promotion-execute rows keep the
     * local is_visit or isexcute only when the local and server update times match, e.g. both ""
     * or both "1500". Customer and contact rows get status "1" for action "4" and "0" otherwise.
     */
    private JSONObject dealWithTableName(String tablename, JSONObject json, String serviceUpdatetime, String action_Type) {
        String localUpdatetime = queryUpdateTime(tablename);
        if (tablename.equals("ixnofen_callplan_tb")) {
            if (localUpdatetime.equals(serviceUpdatetime)) {
                try {
                    String customercode = json.getString("code");
                    String is_visit = dealCallPlan(customercode);
                    if (!is_visit.equals("2")) {
                        json.put("is_visit", is_visit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (tablename.equals("ixnofen_proexecute_tb")) {
            if (localUpdatetime.equals(serviceUpdatetime)) {
                try {
                    String id = json.getString(COLNUM_ID);
                    String isexcute = dealpromExecute(id);
                    if (!isexcute.equals("2")) {
                        json.put("isexcute", isexcute);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (tablename.equals("v30_md_customer")
                || tablename.equals("v30_md_contacts")) {
            try {
                if (action_Type.equals("4")) {
                    json.put("status", "1");
                } else {
                    json.put("status", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(tablename.equals("ixnofen_visitplans_tb")||tablename.equals("t_layers")){
            // These tables are wiped at once for every incoming row. As soon as any row arrives,
            // the table keeps only what this reply adds.
            m_db.deleteSql(tablename, null, null);
        } else if (tablename.equals("ixnofen_config_tb")) {
            m_db.deleteSql(tablename, null, null);
            try {
                // The nested value object is stored as its JSON text.
                json.put("value", json.getJSONObject("value").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(tablename.equals("ixnofen_notice_tb")) {
            if (json.has("noticeSendTime")) {
                try {
                    String time = json.get("noticeSendTime").toString();
                    json.remove("noticeSendTime");
                    // The numeric time is replaced by the time as formatted by DateTool.
                    json.put("noticeSendTime", DateTool.getCurrentTime(Long.valueOf(time)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String code = "";
            if (json.has("code")) {
                try {
                    code = json.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A notice whose code is already stored returns null, so it is not inserted again; a
            // row without a code is checked against code "".
            boolean hasShow = isExisits(tablename, "code", code);
            if (hasShow) {
                json = null;
            }
        }
        return json;
    }

    /**
     * ReflexField maps each key to a column name, and keys with no mapping are dropped. An empty
     * geo becomes "-1", and every value is stored in its string form.
     */
    private ContentValues assembleContentValues(String tablename, JSONObject json) {
        ContentValues cv = new ContentValues();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();

            try {
                if ("geo".equals(key)) {
                    String str = json.getString(key);
                    if (str == null || "".equals(str)) {
                        cv.put(key, "-1");
                        continue;
                    } else {
                        cv.put(key, json.getString(key));
                    }
                } else {
                    String colnum = ReflexField.getInstance().getField(tablename, key);
                    if (colnum != null && !"".equals(colnum)) {
                        cv.put(colnum, json.get(key).toString()); // 所有字段类型均为字符串，不需要转换
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    /**
     * Closes the DbOperator that every instance shares through the static field.
     */
    public void close() {
        if (m_db != null) {
            m_db.close();
        }
    }
}
