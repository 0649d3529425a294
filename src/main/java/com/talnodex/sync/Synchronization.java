/*
 * Builds downlink sync requests for a named table and stores what the server sends back. Each
 * syncTables or syncTablesEx call reads the table's stored type and last update time from
 * syncTools. It sends them with the user id as one JSON string parameter through the application's
 * shared HTTP client, then hands the reply to an inner handler. That handler writes rows and the
 * new update time through the same syncTools that finish closes, then tells the listener.
 * syncServiceTime reuses the same endpoint with type "time" and a caller-supplied handler, and
 * cancelNetSync stops pending requests tied to the context.
 */
package com.talnodex.sync;

import android.content.Context;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.server.SyncApplyDataTools;
import com.talnodex.userdefined.warings.db.SyncWaringTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.apache.http.Header;

/**
 * Sends downlink sync requests for local tables. The `type` field is set by every call, and each
 * response handler keeps its own copy taken when its request is sent.
 */
public class Synchronization {

    private final static String TAG = "Synchronization";

    private Context mContext = null;

    boolean bool = false;
    /**
     * Holds the type of the most recent request; each handler reads it in its field initializer,
     * so it must be assigned before the handler is constructed.
     */
    private String type;

    private SyncDbTools syncTools;

    /**
     * Null until the first request; every request reassigns it to the shared client, and
     * cancelNetSync clears it again.
     */
    private AsyncHttpClient httpClient;

    public Synchronization(Context context) {
        syncTools = new SyncDbTools(context);// 获取同步的信息
        mContext = context;
    }

    public void syncTables(String tablename) {
        syncTables(tablename, null);
    }

    /**
     * The request carries the stored type and last update time for the table, so the server
     * returns only newer data. If building or sending the request throws, the error is printed
     * and the listener is told of the failure. The listener may be null.
     */
    public void syncTables(String tableName, SynchronizedListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", PersistentSharedConfig.getUserId(mContext) );
            json.put("type", syncTools.queryType(tableName));
            json.put("lastUpdateTime", syncTools.queryUpdateTime(tableName));
            // Read back from the JSON rather than from syncTools, and assigned before the handler
            // below is created so that the handler captures this request's type.
            type = json.getString("type");
            RequestParams requestParams = new RequestParams();
            requestParams.put("downlinkReqStr", json.toString());
            // The client is stored in the field so cancelNetSync can later cancel this request
            // through it.
            httpClient = SOSApplication.getGlobalHttpClient();
            httpClient.get(mContext, Config.getDownlinkUrl(), requestParams,new SyncTableResponseHandler(listener, tableName));
        } catch (Exception e) {
            // Any failure while querying syncTools, building the JSON or sending is reported as
            // syncFailure, and no handler callback follows.
            e.printStackTrace();
            if( listener != null ){
                listener.syncFailure();
            }
        }
    }

    /**
     * Sends the same request as syncTables, but the reply goes to SyncTableExResponseHandler. That
     * handler treats every table the generic way and calls the listener without a null check, so a
     * null listener only works when the failure happens in this method's catch block.
     */
    public void syncTablesEx(String tableName, SynchronizedListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", PersistentSharedConfig.getUserId(mContext));
            json.put("type", syncTools.queryType(tableName));
            json.put("lastUpdateTime", syncTools.queryUpdateTime(tableName));
            type = json.getString("type");
            RequestParams requestParams = new RequestParams();
            requestParams.put("downlinkReqStr", json.toString());
            httpClient = SOSApplication.getGlobalHttpClient();
            httpClient.get(mContext,Config.getDownlinkUrl(), requestParams, new SyncTableExResponseHandler(listener, tableName));
        } catch (Exception e) {
            e.printStackTrace();
            if( listener != null ){
                listener.syncFailure();
            }
        }
    }

    // 请求服务器时间，结果由传入的 responseHandler 处理
    public void syncServiceTime( TalnodexHttpResponseHandler responseHandler ){
        JSONObject json = new JSONObject();
        try {
            // The type "time" with an empty lastUpdateTime asks the downlink endpoint for server
            // time instead of table rows.
            json.put("type", "time");
            json.put("lastUpdateTime", "");
            json.put("deviceId",  PersistentSharedConfig.getUserId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpClient = SOSApplication.getGlobalHttpClient();
        RequestParams params = new RequestParams("downlinkReqStr", json.toString() );
        httpClient.get( mContext, Config.getDownlinkUrl(), params, responseHandler );
    }

    /**
     * Closes the helper that the response handlers write through, so replies arriving after this
     * call find it closed.
     */
    public void finish() {
        if (syncTools != null) {
            syncTools.close();
        }
    }


    /**
     * 取消网络同步请求
     */
    public void cancelNetSync() {
        // Cancels requests tied to mContext and drops the reference; a second call does nothing
        // until another sync call sets the field again.
        if( httpClient != null ){
            httpClient.cancelRequests(mContext, true);
            httpClient = null;
        }
    }

    /**
     * Routes a downlink reply by table name: the two notice tables go to SyncWaringTools, apply
     * info goes to SyncApplyDataTools, and any other table is stored through syncTools.
     */
    private final class SyncTableResponseHandler extends TalnodexHttpResponseHandler {

        private SynchronizedListener listener;
        private String tableName;
        /**
         * Fixed when the outer method constructs this handler, so later calls that change the
         * outer field do not affect this reply.
         */
        private final String type = Synchronization.this.type;

        public SyncTableResponseHandler(SynchronizedListener listener,
                                        String tableName) {
            this.listener = listener;
            this.tableName = tableName;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            if( listener != null ){
                listener.syncFailure();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JSONObject jsonobj;
            try {
                // A body that is not a JSON object throws JSONException here and the listener
                // hears failure.
                jsonobj = new JSONObject(responseString);
                // Notice tables save their update time under their record type, named here. Their
                // rows are written only when the response has a lastUpdateTime.
                if ("ixnofen_issue_waring_tb".equals(tableName)) {// 公告
                    if (!jsonobj.isNull("lastUpdateTime")) {
                        String lastUpdateTime = jsonobj.getString(
                                "lastUpdateTime").toString();
                        syncTools.saveUpdateTime(lastUpdateTime, "issueNotice");
                        // 用于公告的数据库操作
                        SyncWaringTools warinTable = new SyncWaringTools(
                                mContext);
                        warinTable.syncTab(jsonobj);
                    }
                } else if ("ixnofen_issue_waring_reply_tb".equals(tableName)) {// 公告审批
                    if (!jsonobj.isNull("lastUpdateTime")) {
                        String lastUpdateTime = jsonobj.getString(
                                "lastUpdateTime").toString();
                        syncTools.saveUpdateTime(lastUpdateTime,
                                "acceptNotice");
                        // 用于公告的数据库操作
                        SyncWaringTools warinTable = new SyncWaringTools(
                                mContext);
                        warinTable.syncTab(jsonobj);
                    }
                }
				else if("v40_apply_info".equals(tableName)) {//同步申请审批的存储
					// Apply info is handed over whole; no update time is saved for it here, so its
					// stored time is left unchanged.
					new SyncApplyDataTools(mContext).dealWithJsonData(jsonobj);
				}
                else {
                    // Rows are stored under the captured type before the time is saved, so a
                    // failure while storing leaves the old update time in place.
                    syncTools.exeSyncTable(jsonobj, tableName, type);
                    if (!jsonobj.isNull("lastUpdateTime")) {
                        String lastUpdateTime = jsonobj.get("lastUpdateTime")
                                .toString();
                        // The visit plans table never advances its update time here, so each of
                        // its syncs sends the same stored lastUpdateTime again.
                        if (!tableName.equals("ixnofen_visitplans_tb")) {
                            syncTools.saveUpdateTime(lastUpdateTime, type);
                        }
                    }
                }
                // Success is reported for every table once parsing succeeds and its rows are stored.
                // Only a JSONException reports failure; any other exception escapes without calling
                // the listener.
                if( listener != null ){
                    listener.syncSuccess();
                }
            } catch (JSONException e) {
                if( listener != null ){
                    listener.syncFailure();
                }
            }
        }
    }

    /**
     * Handles any table the generic way with no notice or apply-info cases; the visit plans table
     * still keeps its old update time.
     */
    private final class SyncTableExResponseHandler extends
            TalnodexHttpResponseHandler {
        private SynchronizedListener listener;
        private String tableName;
        private final String type = Synchronization.this.type;

        public SyncTableExResponseHandler(SynchronizedListener listener,
                                          String tableName) {
            this.listener = listener;
            this.tableName = tableName;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            // The listener is called directly, so this handler needs a non-null listener.
            listener.syncFailure();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String body) {
            JSONObject jsonobj;
            try {
                jsonobj = new JSONObject(body);
                syncTools.exeSyncTable(jsonobj, tableName, type);
                if (!jsonobj.isNull("lastUpdateTime")) {
                    String lastUpdateTime = jsonobj.getString("lastUpdateTime")
                            .toString();
                    if (!tableName.equals("ixnofen_visitplans_tb")) {
                        syncTools.saveUpdateTime(lastUpdateTime, type);
                    }
                }
                listener.syncSuccess();
            } catch (JSONException e) {
                listener.syncFailure();
            }
        }
    }
}
