/*
 * Downloads server data into the local database, syncs IM account data, prunes old local rows and
 * files, and logs into the IM service. Each request method builds a JSON "downlinkReqStr" or
 * "userImReqStr" from SyncDbTools state (table type, last update time) plus the user id. It sends
 * the request through the application's shared AsyncHttpClient and keeps the RequestHandle so it
 * can be cancelled. An inner response handler writes the reply through SyncDbTools.exeSyncTable
 * and reports to the optional ISync (or a per-call SynchronizedListener) along with the caller's
 * syncType. One isCancelled flag, set by cancelAllSync, is checked around most requests and in
 * every inner handler, so late responses are dropped. The static loginIm reports its outcome
 * through an EventBus IMLoginEvent instead of ISync.
 */
package com.talnodex.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.messages.IMLoginEvent;
import com.talnodex.report.firstpage.ReportUtil;
import com.talnodex.report.sync.ReportISync;
import com.talnodex.service.AutoLoginImService;
import com.talnodex.util.DateTool;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AutoSynczation {

    /**
     * Besides being the requested page size, this is the threshold in SyncByPageResponseHandler: a
     * reply whose pageCount reaches it counts as a full page, and another page is requested.
     */
    private static final int PAGE_SIZE = 1000;// 同步一次数据的分页条数

    private static final String TAG = "AutoSynczation";

    private Context context;

    private SyncDbTools syncTools;

    /**
     * Optional; the one-argument constructor leaves it null, so every report checks it first. It
     * receives SyncResult(success, syncType) with the syncType passed to the method that started
     * the request.
     */
    private ISync iSync = null;

    /**
     * Set only by cancelAllSync and never cleared in this class, so after cancellation the methods
     * and handlers that check it do nothing for the rest of this instance's life.
     */
    private boolean isCancelled;

    private String type;

    /**
     * Handles are added only when non-null and not cancelled. They leave the list only through
     * cancelRequest or cancelAllSync, not when a request completes.
     */
    private List<RequestHandle> requestHandleList;

    public AutoSynczation(Context context) {
        this(context, null);
    }

    /**
     * A fresh SyncDbTools is opened per instance and is closed only by finish, so callers should
     * call finish when they are done with this object.
     */
    public AutoSynczation(Context context, ISync iSync) {
        this.context = context;
        syncTools = new SyncDbTools(context);
        this.iSync = iSync;

        requestHandleList = new ArrayList<RequestHandle>();
    }

    public void updateTableRecords(String tablename, int flag) {
        syncTools.updateTablename(tablename, flag);
    }

    /**
     * Sets the flag before cancelling, so any handler that runs while the loop is in progress
     * already sees the cancellation and returns without reporting.
     */
    public void cancelAllSync() {
        isCancelled = true;
        if (requestHandleList != null) {
            HLog.i("Test", "to cancel all sync request");
            for (RequestHandle handle : requestHandleList) {
                handle.cancel(false);
            }
            HLog.i("Test", "all sync request canceled");
            requestHandleList.clear();
        }
    }

    /**
     * Cancels one request and stops tracking it, so a later cancelAllSync will not touch it again.
     */
    public void cancelRequest(RequestHandle request) {
        request.cancel(false);
        requestHandleList.remove(request);
    }

    /**
     * Requests config rows changed since the stored update time. The response is written to
     * ixnofen_config_tb by InitConfigResponseHandler.
     */
    public RequestHandle initalConfig(String syncType) {

        if (isCancelled) {
            return null;
        }

        JSONObject json = getConfigSync();
        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams requestParams = new RequestParams("downlinkReqStr", json.toString());

        RequestHandle request = client.get(context, Config.getDownlinkUrl(), requestParams,
                        new InitConfigResponseHandler(syncType));

        // If cancelAllSync ran while the request was being issued, the handle is neither tracked
        // nor returned, and the handler will still drop the reply.
        if (isCancelled) {
            return null;
        }

        if (request != null) {
            requestHandleList.add(request);
        }

        return request;
    }

    private JSONObject getConfigSync() {

        JSONObject json = new JSONObject();

        try {
            json.put("type", "config");
            // The config request sends the stored update time of ixnofen_config_tb, so only config
            // changed since then is requested.
            json.put("lastUpdateTime", syncTools.queryUpdateTime("ixnofen_config_tb"));
            json.put("deviceId", PersistentSharedConfig.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Posts the user's login id and enterprise code to the IM sync URL. IMSyncResponseHandler then
     * stores friends, groups, IM credentials and several per-user cache values.
     */
    public RequestHandle initalSyncIM(String syncType) {

        if (isCancelled) {
            return null;
        }

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        JSONObject reqObj;
        try {
            reqObj = new JSONObject();
            reqObj.put("loginId", PersistentSharedConfig.getUserId(context));
            reqObj.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode());

            HLog.i("Test", "sync im request: userImReqStr=" + reqObj.toString());

            RequestParams requestParams = new RequestParams("userImReqStr", reqObj.toString());
            RequestHandle request = client.post(context, Config.getImSyncUrl(), requestParams,
                            new IMSyncResponseHandler(syncType));

            if (isCancelled) {
                return null;
            }

            if (request != null) {
                requestHandleList.add(request);
            }

            return request;
        } catch (JSONException e) {
            // A JSONException while building the request falls through to return null without
            // notifying iSync.
            HLog.i("Test", "initalSyncIM exception: " + Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Finds the report tables that need an initial sync and downloads them in one combined request
     * through initalPart. The "sync_report_data" preference tells others whether report data is
     * complete.
     */
    public RequestHandle initalSyncReport(final String syncType) {

        List<String> needSyncTableNameList = ReportUtil.getNeedSyncTables(context,
                        ReportUtil.ReportSyncType.INIT_SYNC);

        // With nothing to sync, or after cancellation, the data counts as complete: the flag is
        // set true and only a ReportISync listener is told through cancelSyncResult. A plain ISync
        // gets no callback here.
        if (isCancelled || needSyncTableNameList.size() < 1) {
            SharedPreferenceTools.getInstance(context).setBoolean("sync_report_data", true);
            if (iSync != null && iSync instanceof ReportISync) {
                ((ReportISync) iSync).cancelSyncResult(syncType);
            }
            return null;
        }

        // Marked incomplete while the request is pending. syncSuccess sets it back to true, and
        // syncFailure leaves it false.
        SharedPreferenceTools.getInstance(context).setBoolean("sync_report_data", false);

        // The array is sized to the list so toArray fills it instead of allocating a new one.
        String[] tableNames = new String[needSyncTableNameList.size()];

        return initalPart(needSyncTableNameList.toArray(tableNames), new SynchronizedListener() {

            @Override
            public void syncSuccess() {
                SharedPreferenceTools.getInstance(context).setBoolean("sync_report_data", true);
                if (iSync != null) {
                    iSync.SyncResult(true, syncType);
                }
            }

            @Override
            public void syncFailure() {
                if (iSync != null) {
                    iSync.SyncResult(false, syncType);
                }
            }
        });
    }

    /**
     * Incremental sync of a single table. It sends that table's server type and its last update
     * time, and TypeSyncResponseHandler writes the reply back to the same table.
     */
    public RequestHandle typeSync(String syncType, String tableName) {

        if (isCancelled) {
            return null;
        }

        JSONObject json = new JSONObject();
        // The same type value goes into the request and into the handler, so exeSyncTable applies
        // the reply under that type for this tableName.
        String type = syncTools.queryType(tableName);

        try {
            json.put("type", type);
            json.put("deviceId", PersistentSharedConfig.getUserId(context));
            json.put("lastUpdateTime", syncTools.queryUpdateTime(tableName));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HLog.i("Test", "typeSync: " + json.toString());

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams requestParams = new RequestParams("downlinkReqStr", json.toString());

        RequestHandle request = client.get(context, Config.getDownlinkUrl(), requestParams,
                        new TypeSyncResponseHandler(syncType, tableName, type));

        if (isCancelled) {
            return null;
        }

        if (request != null) {
            requestHandleList.add(request);
        }

        return request;
    }

    /**
     * The whole request body comes from SyncDbTools.getInitalSync. The reply may touch any tables,
     * since InitSyncResponseHandler calls exeSyncTable without a table name.
     */
    public RequestHandle initalSync(String syncType) {

        if (isCancelled) {
            return null;
        }

        JSONObject json = syncTools.getInitalSync();
        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();

        HLog.i("Test", "syncBase: " + json.toString());

        RequestParams requestParams = new RequestParams("downlinkReqStr", json.toString());

        RequestHandle request = client.get(context, Config.getDownlinkUrl(), requestParams, new InitSyncResponseHandler(
                        syncType));

        if (isCancelled) {
            return null;
        }

        if (request != null) {
            requestHandleList.add(request);
        }

        return request;
    }

    /**
     * Syncs several tables in one request and reports to the given listener instead of iSync.
     */
    public RequestHandle initalPart(String[] tablenames, final SynchronizedListener listener) {

        if (isCancelled) {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("type", "initial");
            json.put("deviceId", PersistentSharedConfig.getUserId(context));

            JSONObject lastupdatetime = new JSONObject();
            // Builds a map from each table's type to its own update time. For example, tables A
            // and B with types "x" and "y" give {"x":timeA,"y":timeB}.
            for (int i = 0; i < tablenames.length; i++) {
                lastupdatetime.put(syncTools.queryType(tablenames[i]), syncTools.queryUpdateTime(tablenames[i]));
            }
            // The map is sent as a string nested inside the outer JSON, not as a nested object.
            json.put("lastUpdateTime", lastupdatetime.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams requestParams = new RequestParams("downlinkReqStr", json.toString());

        RequestHandle request = client.get(context, Config.getDownlinkUrl(), requestParams, new SyncResponseHandler(
                        listener));

        if (isCancelled) {
            return null;
        }

        if (request != null) {
            requestHandleList.add(request);
        }

        return request;
    }

    /**
     * Asks the server for its time; the caller's handler gets the raw reply. Unlike the other
     * request methods, it does not check isCancelled before sending.
     */
    public void syncServiceTime(TalnodexHttpResponseHandler syncHandler) {

        JSONObject json = new JSONObject();

        try {
            json.put("type", "time");
            // An empty lastUpdateTime is sent because a time request has no incremental state.
            json.put("lastUpdateTime", "");
            json.put("deviceId", PersistentSharedConfig.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams requestParams = new RequestParams("downlinkReqStr", json.toString());
        RequestHandle request = client.get(context, Config.getDownlinkUrl(), requestParams, syncHandler);

        if (isCancelled) {
            return;
        }

        if (request != null) {
            requestHandleList.add(request);
        }
    }

    /**
     * Downloads a table in pages of PAGE_SIZE rows. SyncByPageResponseHandler calls this again
     * after each full page, so one call can produce a chain of requests until a short page
     * arrives.
     */
    public void syncByPage(String tableName, String syncType) {

        if (isCancelled) {
            return;
        }

        JSONObject json = new JSONObject();
        String type = syncTools.queryType(tableName);
        // The paging cursor is read from syncTools.getCustomerLastId() on every call, whatever
        // tableName is. The time filter is left empty so paging relies on nextId alone.
        long nextId = syncTools.getCustomerLastId();
        try {
            json.put("type", type);
            json.put("deviceId", PersistentSharedConfig.getUserId(context));
            json.put("lastUpdateTime", "");
            json.put("pageSize", PAGE_SIZE);
            json.put("nextId", nextId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HLog.i(TAG, json.toString());

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams requestParams = new RequestParams("downlinkReqStr", json.toString());
        RequestHandle request = client.get(context, Config.getDownlinkUrl(), requestParams,
                        new SyncByPageResponseHandler(syncType, tableName, type));

        if (isCancelled) {
            return;
        }

        if (request != null) {
            requestHandleList.add(request);
        }
    }

    /**
     * Deletes rows whose time column, formatted by format, is at least value units behind
     * nativeTime formatted the same way. For example, format '%j' (day of year) with value 30 and
     * a nativeTime on day 100 deletes rows on days up to 70.
     */
    public void clearTableDate(String tablename, String format, int value, String idName, String nativeTime) {

        String sql = "delete from " + tablename + " where (strftime('" + format + "',datetime(" + idName
                        + ")) + 0) <= (strftime('" + format + "',datetime('" + nativeTime + "')) - " + value + ")";

        syncTools.executeSql(sql);
    }

    /**
     * @param tablename
     *            表名
     * @param format
     *            格式化模式，个格式对应日期的某个组成部分 %s-秒，%M-分钟，%H-小时，%j-天，%m-月,%Y-年
     * @param value
     *            保留的时间范围，单位由 format 决定
     * @param idName
     *            表中时间的字段名
     * @param nativeTime
     *            时间的字符串
     * @param filePath
     *            文件路径
     */
    public void clearTableAndFile(String tablename, String format, int value, String idName, String nativeTime,
                    String filePath) {
        // Reads the file paths first, with the same condition as the delete below. The order
        // matters: once the rows are deleted, their file paths can no longer be found.
        String querySql = "select " + filePath + " from " + tablename + " where (strftime('" + format + "',datetime("
                        + idName + ")) + 0) <= (strftime('" + format + "',datetime('" + nativeTime + "')) - " + value
                        + ")";
        Cursor c = syncTools.querySql(querySql);
        if (null != c && c.getCount() > 0) {
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex(filePath));
                File file = new File(path);
                // isFile skips directories and paths that no longer exist, so only regular files
                // are removed.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        if (null != c)
            c.close();
        String sql = "delete from " + tablename + " where (strftime('" + format + "',datetime(" + idName
                        + ")) + 0) <= (strftime('" + format + "',datetime('" + nativeTime + "')) - " + value + ")";
        // Rows are deleted even when some of their files could not be deleted.
        syncTools.executeSql(sql);
    }

    /**
     * @param primaryTablename
     *            主表名
     * @param relationTablename
     *            关联表名
     * @param format
     *            格式化模式，个格式对应日期的某个组成部分 %s-秒，%M-分钟，%H-小时，%j-天，%m-月,%Y-年
     * @param value
     *            保留的时间范围，单位由 format 决定
     * @param matchKey
     *            关联表关联主表的主键
     * @param idName
     *            表中时间的字段名
     * @param nativeTime
     *            时间的字符串
     * @param filePath
     *            文件路径
     */
    public void clearTablesAndFile(String primaryTablename, String relationTablename, String format, int value,
                    String matchKey, String idName, String nativeTime, String filePath) {
        // Selects every expired primary row. The primary table must have an "_id" column, because
        // each row's _id is used to find its related rows.
        String querySql = "select * from " + primaryTablename + " where (strftime('" + format + "',datetime(" + idName
                        + ")) + 0) <= (strftime('" + format + "',datetime('" + nativeTime + "')) - " + value + ")";
        Cursor c = syncTools.querySql(querySql);
        if (null != c && c.getCount() > 0) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("_id"));
                // Related rows link to the primary row by matchKey = _id. The id is inserted
                // without quotes, so it is compared as a number or as SQL text.
                querySql = "select " + filePath + " from " + relationTablename + " where " + matchKey + "=" + id;
                Cursor c1 = syncTools.querySql(querySql);
                if (null != c1 && c1.getCount() > 0) {
                    while (c1.moveToNext()) {
                        String path = c1.getString(c1.getColumnIndex(filePath));
                        File file = new File(path);
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                    c1.close();
                    // Related rows are deleted only after their files have been removed, and only
                    // when at least one related row existed.
                    querySql = "delete from " + relationTablename + " where " + matchKey + "=" + id;
                    syncTools.executeSql(querySql);
                } else if (null != c1) {
                    c1.close();
                }
            }
        }
        if (null != c)
            c.close();
        // The primary rows are deleted last, with the same expiry condition used for the select,
        // after all related rows and files have been handled.
        String sql = "delete from " + primaryTablename + " where (strftime('" + format + "',datetime(" + idName
                        + ")) + 0) <= (strftime('" + format + "',datetime('" + nativeTime + "')) - " + value + ")";
        HLog.i(TAG, "clearTablesAndFile sql = " + sql);
        syncTools.executeSql(sql);
    }

    /**
     * Removes customers with status '1' whose lastupdateon is at least 60 days older than the
     * table's stored update time.
     */
    public void clearCustomer() {
        String lastupdateon = syncTools.queryUpdateTime("v30_md_customer");

        // Long.valueOf throws NumberFormatException if the stored update time is null or not a
        // decimal number, and the exception reaches the caller.
        String time = DateTool.getCurrentTime(Long.valueOf(lastupdateon));

        String querySql = "select poi_id from v30_md_customer where status = '1' and (strftime('%s',datetime(lastupdateon))+0) <= (strftime('%s',datetime('"
                        + time + "')) - 60 * 24 * 60 * 60)";
        // 60 * 24 * 60 * 60 = 5,184,000 seconds, which is 60 days; '%s' turns both times into
        // epoch seconds before comparing them.
        String sql = "delete from v30_md_customer where status = '1' and (strftime('%s',datetime(lastupdateon))+0) <= (strftime('%s',datetime('"
                        + time + "')) - 60 * 24 * 60 * 60)";
        HLog.i(TAG, "clearCustomer sql = " + sql);
        syncTools.executeSql(sql);
    }

    /**
     * Closes the SyncDbTools opened in the constructor; it should be called only after no further
     * handler will use syncTools.
     */
    public void finish() {
        if (null != syncTools) {
            syncTools.close();
        }
    }

    /**
     * Handler for initalPart. It reports to the SynchronizedListener given to that call, not to
     * iSync.
     */
    private final class SyncResponseHandler extends TalnodexHttpResponseHandler {

        private SynchronizedListener listener;

        public SyncResponseHandler(final SynchronizedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (isCancelled) {
                return;
            }

            if (listener != null) {
                listener.syncFailure();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HLog.i("Test", responseString + ", " + statusCode);

            if (isCancelled) {
                return;
            }

            // Any exception, including parse errors and failures inside exeSyncTable, is reported
            // as syncFailure.
            try {
                JSONObject jsonObj = new JSONObject(responseString);
                syncTools.exeSyncTable(jsonObj);

                if (listener != null) {
                    listener.syncSuccess();
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.syncFailure();
                }
            }
        }
    }

    /**
     * load base data
     */
    private final class InitSyncResponseHandler extends TalnodexHttpResponseHandler {

        private String syncType;

        public InitSyncResponseHandler(String syncType) {
            this.syncType = syncType;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (isCancelled) {
                return;
            }

            if (iSync != null) {
                iSync.SyncResult(false, syncType);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HLog.i("Test", "sync base: " + responseString);

            if (isCancelled) {
                return;
            }

            // The reply is applied without a table name, so exeSyncTable decides from the reply
            // which tables to update. Any exception is reported to iSync as a failure.
            try {
                JSONObject jsonObj = new JSONObject(responseString);
                syncTools.exeSyncTable(jsonObj);
                if (iSync != null) {
                    iSync.SyncResult(true, syncType);
                }
            } catch (Exception e) {
                if (iSync != null) {
                    iSync.SyncResult(false, syncType);
                }
            }
        }
    }

    /**
     * Handler for initalSyncIM. It replaces the local friend list and saves the IM credentials,
     * group and friend maps, and the per-user module and role settings.
     */
    private final class IMSyncResponseHandler extends TalnodexHttpResponseHandler {

        private String syncType;

        public IMSyncResponseHandler(String syncType) {
            this.syncType = syncType;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            HLog.i("Test", "sync im fail: " + responseString + ", " + statusCode);

            if (isCancelled) {
                return;
            }

            if (iSync != null) {
                iSync.SyncResult(false, syncType);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (isCancelled) {
                return;
            }

            try {
                // Friends are deleted before the reply is parsed, so a reply that fails to parse
                // leaves the local friend table empty.
                new IMFriend.IMFriendDao(context).deleteAllFriends();

                HLog.i("Test", "sync im: " + responseString);

                JSONObject jsonObj = new JSONObject(responseString);
                JSONArray frineds_array = jsonObj.has("friends") ? jsonObj.getJSONArray("friends") : new JSONArray();
                JSONArray groups_array = jsonObj.has("groups") ? jsonObj.getJSONArray("groups") : new JSONArray();

                String pwdStr = jsonObj.has("selfPwd") ? jsonObj.getString("selfPwd") : "";
                // A missing selfLoginId falls back to the app user id, and a missing selfPwd is
                // saved as an empty password.
                String loginId = jsonObj.has("selfLoginId") ? jsonObj.getString("selfLoginId") : PersistentSharedConfig
                                .getUserId(context);
                // save self im login info
                PersistentSharedConfig.AccountInfo.setImLoginId(loginId);
                PersistentSharedConfig.AccountInfo.setImPassword(pwdStr);

                HLog.i("Test", "sync im group: " + groups_array.length() + ", friends: "
                                + frineds_array.length());

                // An empty or missing groups array leaves groupMap null. The null is still stored
                // in the application, which replaces any earlier map.
                Map<String, IMGroup> groupMap = null;
                if (groups_array != null && groups_array.length() != 0) {
                    groupMap = new IMGroup.GroupDao(context).saveGroupJsonArray(groups_array);
                }
                SOSApplication.getInstance().setGroupMap(groupMap);
                Map<String, IMFriend> friendMap = null;
                if (frineds_array != null && frineds_array.length() != 0) {
                    friendMap = new IMFriend.IMFriendDao(context).saveFriendJson(frineds_array);
                }
                SOSApplication.getInstance().setFirendMap(friendMap);

                // Module id strings are cached under keys prefixed with the user id, so each
                // account keeps its own values. A missing field is stored as an empty string.
                String circleShareModuleIds = jsonObj.has("circleShareModuleIds") ? jsonObj
                                .getString("circleShareModuleIds") : "";
                SharedPreferenceTools.getInstance(context).setCache(
                                PersistentSharedConfig.getUserId(context) + "_ModulesId", circleShareModuleIds);
                String circleNoDisplayModuleIds = jsonObj.has("circleNoDisplayModuleIds") ? jsonObj
                                .getString("circleNoDisplayModuleIds") : "";
                SharedPreferenceTools.getInstance(context).setCache(
                                PersistentSharedConfig.getUserId(context) + "_NoDisplayModulesId",
                                circleNoDisplayModuleIds);

                // 记录上一个成功登录账号
                SharedPreferenceTools.getInstance(context).setCache("last_login_suc_account",
                                PersistentSharedConfig.getUserId(context));

                // 存储角色类型
                String selfAuthType = jsonObj.has("selfAuthType") ? jsonObj.getString("selfAuthType") : "";
                SharedPreferenceTools.getInstance(context).setCache(
                                PersistentSharedConfig.getUserId(context) + "_selfAuthType", selfAuthType);

                HLog.i("Test", "sync im: parse freinds info success");

                // Success is reported only after every value has been saved. Any exception on the
                // way reports failure instead.
                if (iSync != null) {
                    iSync.SyncResult(true, syncType);
                }
            } catch (JSONException e) {
                HLog.i("Test", "sync im exception: " + Log.getStackTraceString(e));
                e.printStackTrace();
                if (iSync != null) {
                    iSync.SyncResult(false, syncType);
                }
            } catch (Exception e) {
                HLog.i("Test", "sync im exception: " + Log.getStackTraceString(e));
                e.printStackTrace();
                if (iSync != null) {
                    iSync.SyncResult(false, syncType);
                }
            }
        }
    }

    /**
     * Handler for typeSync. It writes the reply into the single table and type captured at request
     * time.
     */
    private final class TypeSyncResponseHandler extends TalnodexHttpResponseHandler {

        private String syncType;
        private String tableName;
        private String type;

        public TypeSyncResponseHandler(String syncType, String tableName, String type) {
            this.syncType = syncType;
            this.tableName = tableName;
            this.type = type;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (isCancelled) {
                return;
            }

            if (iSync != null) {
                iSync.SyncResult(false, syncType);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HLog.i("Test", "typeSync base: " + responseString);

            if (isCancelled) {
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(responseString);
                syncTools.exeSyncTable(jsonObj, tableName, type);
                if (iSync != null) {
                    iSync.SyncResult(true, syncType);
                }
            } catch (Exception e) {
                if (iSync != null) {
                    iSync.SyncResult(false, syncType);
                }
            }
        }
    }

    /**
     * Handler for initalConfig. It writes config rows into ixnofen_config_tb and stores the
     * server's update time.
     */
    private final class InitConfigResponseHandler extends TalnodexHttpResponseHandler {

        private String syncType;

        public InitConfigResponseHandler(String syncType) {
            this.syncType = syncType;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (isCancelled) {
                return;
            }

            if (iSync != null) {
                iSync.SyncResult(false, syncType);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (isCancelled) {
                return;
            }

            try {
                JSONObject jsonobj = new JSONObject(responseString);
                syncTools.exeSyncTable(jsonobj, "ixnofen_config_tb", "config");
                // isNull is true both when the key is missing and when it is JSON null, so neither
                // case overwrites the stored time.
                if (!jsonobj.isNull("lastUpdateTime")) {
                    String lastUpdateTime = jsonobj.getString("lastUpdateTime").toString();
                    // The time is stored under type "config". Only a JSONException turns into a
                    // failed SyncResult here.
                    syncTools.saveUpdateTime(lastUpdateTime, "config");
                }
                if (iSync != null) {
                    iSync.SyncResult(true, syncType);
                }
            } catch (JSONException e) {
                if (iSync != null) {
                    iSync.SyncResult(false, syncType);
                }
            }
        }
    }

    /**
     * Handler for syncByPage. It stores each page and decides whether to request another.
     */
    class SyncByPageResponseHandler extends TalnodexHttpResponseHandler {

        private String syncType;
        private String tablename;
        private String type;

        public SyncByPageResponseHandler(String syncType, String tablename, String type) {
            this.syncType = syncType;
            this.tablename = tablename;
            this.type = type;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (isCancelled) {
                return;
            }

            if (iSync != null) {
                iSync.SyncResult(false, syncType);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (isCancelled) {
                return;
            }

            try {

                HLog.i(TAG, "responseString = " + responseString);
                JSONObject jsonobj = new JSONObject(responseString);
                // A missing pageCount stays 0, so the reply is treated as the last page.
                int pageCount = 0;
                if (jsonobj.has("pageCount")) {
                    pageCount = jsonobj.getInt("pageCount");
                }
                // The page is stored before the next-page decision, so it is saved whether the
                // chain continues or ends.
                syncTools.exeSyncTable(jsonobj, tablename, type);
                // For example, pageCount 350 ends the chain: lastUpdateTime is saved and success
                // is reported. A pageCount of 1000 or more requests another page, and iSync hears
                // nothing until a short page arrives.
                if (pageCount < PAGE_SIZE) {
                    if (jsonobj.has("lastUpdateTime")) {
                        String lastUpdateTime = jsonobj.getString("lastUpdateTime").toString();
                        // The update time is saved only after the last page, so a chain broken
                        // midway does not advance the table's update time.
                        syncTools.saveUpdateTime(lastUpdateTime, type);
                    }
                    if (iSync != null) {
                        iSync.SyncResult(true, syncType);
                    }
                } else {
                    syncByPage(tablename, syncType);
                }
            } catch (JSONException e) {
                if (iSync != null) {
                    iSync.SyncResult(false, syncType);
                }
            }
        }
    }

    /**
     * Logs into the IM service with the given credentials. Success or failure is announced as an
     * IMLoginEvent on the default EventBus, so callers wait for that event rather than a return
     * value.
     */
    public static void loginIm(String loginId, String passwordStr, final Context context) {
        HLog.i("IM", "id: " + loginId);
        EMChatManager.getInstance().login(loginId, passwordStr, new EMCallBack() {// 回调

            @Override
            public void onSuccess() {
                // The loading runs on a new thread so the login callback returns right away.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            HLog.i("IM", "------login im success------");

                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();

                            // Server groups are written to the local store one by one before the
                            // success event is posted. An EaseMobException here posts a failed
                            // IMLoginEvent instead.
                            List<EMGroup> groupList = EMGroupManager.getInstance().getGroupsFromServer();
                            // Each group from the server is written to the local store before the
                            // success event is posted, so subscribers see complete group data.
                            for (EMGroup group : groupList) {
                                // 将服务器返回的群组保存到本地
                                EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                            }

                            HLog.i("IM", "-------load im data success-------");
                            EventBus.getDefault().post(new IMLoginEvent(true));
                        } catch (EaseMobException e) {
                            HLog.i("IM", "-------load im data exception-------" + Log.getStackTraceString(e));
                            EventBus.getDefault().post(new IMLoginEvent(false));
                        }
                    }
                }.start();
            }

            @Override
            public void onProgress(int progress, String status) {
                HLog.i("IM", "------login im progress------");
            }

            @Override
            public void onError(final int code, final String message) {
                HLog.i("IM", "------login im fail------");
                // Any error code other than -1006 and -1005 starts AutoLoginImService with the
                // same loginId and password extras so it can log in again.
                if (code != -1006 && code != -1005) {

                    Intent innerIntent = new Intent(context, AutoLoginImService.class);
                    innerIntent.putExtra("loginId", loginId);
                    innerIntent.putExtra("password", passwordStr);
                    context.startService(innerIntent);
                }
                // A failure event is posted for every error, whether or not the service was
                // started.
                EventBus.getDefault().post(new IMLoginEvent(false));
            }
        });
    }
}
