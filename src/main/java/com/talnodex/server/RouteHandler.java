/*
 * Stores visit routes in the local ixnofen_route table and, outside demo mode, mirrors each add,
 * update or delete to the server through UploadUtils. saveRoute and deleteRoute write locally
 * first, then build a request with device id, account and route code and pass it to uploadRoute
 * with one of the three action tags. This handler registers itself as the saved listener, so
 * onRequestSaved turns each queued request into an operation record. Reads go through queryRoute,
 * either directly or on a background thread whose result is handed to the listener. The
 * single-route read also attaches calendar events for the route's customers.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.dao.Route;
import com.talnodex.http.RequestParams;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 拜访路线操作类
 */
public class RouteHandler extends CustomerHandler implements UploadUtils.OnRequestSavedListener {

    /**
     * The same tag passed to uploadRoute is what onRequestSaved compares against to choose the
     * record description, and it is stored as that record's function type.
     */
    public static final String ROUTE_ADD = "add";
    public static final String ROUTE_UPDATE = "update";
    public static final String ROUTE_DELETE = "delete";

    /**
     * Used only by queryRoute(String) to load calendar events for the route's customer codes.
     */
    private PlanEventCustimerHandler mPlanEventCustimerHandler;

    public RouteHandler(Context mContext) {
        super(mContext);
        mPlanEventCustimerHandler = new PlanEventCustimerHandler(mContext);
    }

    /**
     * 添加或修改路线
     *
     * @param code    路线ID，为null时新增
     * @param name    路线名称
     * @param cusCode 路线中客户的CODE
     */
    public void saveRoute(String code, String name, List<String> cusCode) {
        // routeCode stays empty on update; only the insert branch fills it, and the upload step
        // reads it only when code is null.
        String routeCode = "";
        String customerCodes = "";
        // Joins codes with commas and no trailing separator, e.g. ["A","B","C"] becomes "A,B,C";
        // an empty list yields "".
        for (int i = 0; i < cusCode.size(); i++) {
            if (i == cusCode.size() - 1) {
                customerCodes += cusCode.get(i);
            } else {
                customerCodes += cusCode.get(i) + ",";
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("customeCode", customerCodes);
        // A null code means a new route: a fresh code from Tools.getCode is written to both the
        // code and id columns. Otherwise the existing row matched by code gets the new name and
        // customer list.
        if (code == null) {
            routeCode = Tools.getCode(mContext);
            cv.put("code", routeCode);
            cv.put("id", routeCode);
            mDbOperator.insertSql("ixnofen_route", null, cv);
        } else {
            mDbOperator.updateSql("ixnofen_route", cv, "code=?", new String[]{code});
        }

        // In demo mode only the local table changes and nothing is queued for upload.
        if (!Config.isDemo()) {
            // 上传拜访路线
            RequestParams requestParams = new RequestParams();
            requestParams.put("deviceId", PersistentSharedConfig.getUserId(mContext));
            requestParams.put("account", PersistentSharedConfig.AccountInfo.getAccount());
            if (code == null) {
                requestParams.put("routeCode", routeCode);
            } else {
                requestParams.put("routeCode", code);
            }
            requestParams.put("customerCodes", customerCodes);
            requestParams.put("routeName", name);
            // The null test repeats the insert/update choice so that the server call (add or
            // update URL and tag) matches the local write.
            if (code == null) {
                uploadRoute(Config.getRouteAddUrl(), requestParams, ROUTE_ADD);
            } else {
                uploadRoute(Config.getRouteUpdateUrl(), requestParams, ROUTE_UPDATE);
            }
        }

    }

    /**
     * 上传拜访路线数据
     */
    public void uploadRoute(String httpUrl, RequestParams requestParams, String function) {
        // A new UploadUtils is created per call, with this handler as its saved listener.
        UploadUtils uploadUtils = new UploadUtils(mContext);
        uploadUtils.setOnSavedListener(this);
        uploadUtils.asyncUpload(httpUrl, function, requestParams);
    }

    /**
     * 删除路线
     *
     * @param route 路线CODE列表
     */
    public void deleteRoute(List<String> route) {
        // A null or empty list returns before touching the database or the server.
        if (route == null || (route != null && route.size() == 0)) {
            return;
        }
        String strWhere = "";
        String routeCode = "";
        String[] codes = new String[route.size()];
        // Builds one OR clause with a placeholder per code, plus a comma list for the server. For
        // ["R1","R2"] that is "code=? or code=?" bound to {"R1","R2"}, with routeCode "R1,R2".
        for (int i = 0; i < route.size(); i++) {
            codes[i] = route.get(i);
            if (i == route.size() - 1) {
                strWhere += "code=?";
            } else {
                strWhere += "code=? or ";
            }
            routeCode += route.get(i);
            if (i + 1 < route.size()) {
                routeCode += ",";
            }
        }
        // All listed routes are deleted locally in one statement before the single delete request
        // is sent.
        mDbOperator.deleteSql("ixnofen_route", strWhere, codes);

        if (!Config.isDemo()) {
            // 删除拜访路线
            RequestParams requestParams = new RequestParams();
            requestParams.put("deviceId", PersistentSharedConfig.getUserId(mContext));
            requestParams.put("account", PersistentSharedConfig.AccountInfo.getAccount());
            requestParams.put("routeCode", routeCode);
            uploadRoute(Config.getRouteDeleteUrl(), requestParams, ROUTE_DELETE);
        }
    }

    /**
     * 获取路线详情
     */
    public void getRouteDetails(final String code) {
        // Runs on a new thread, so the listener is called off the caller's thread, and only when
        // one is set; getRoute works the same way with the full list.
        new Thread() {
            public void run() {
                Route route = queryRoute(code);
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(route);
                }
            }
        }.start();
    }

    public void getRoute() {
        new Thread() {
            public void run() {
                List<Route> routes = queryRoute();
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(routes);
                }
            }
        }.start();
    }

    /**
     * 获取指定路线及其中的客户事件
     */
    public Route queryRoute(String code) {
        // When no row matches, the empty Route created here is what the split below works on.
        Route route = new Route();
        Cursor cursor = mDbOperator.query("ixnofen_route", null, "code=?", new String[]{code}, null, null, null);
        if (cursor.moveToNext()) {
            route = setRouteVO(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        // Splits the stored comma list back into codes, e.g. "A,B" gives ["A","B"], and attaches
        // the events that PlanEventCustimerHandler finds for them.
        String[] customerCodeArray = route.getCustomeCode().split(",");
        List<String> codeList = new ArrayList<String>();
        for (int i = 0; i < customerCodeArray.length; i++) {
            codeList.add(customerCodeArray[i]);
        }
        List<CalendarEvent> eventList = mPlanEventCustimerHandler.queryEventCode(codeList);
        route.setEventList(eventList);
        return route;
    }

    /**
     * 获取全部路线
     */
    public List<Route> queryRoute() {
        // Returns an empty list when the table has no rows; routes read here carry no event list.
        List<Route> routes = new ArrayList<Route>();
        Cursor cursor = mDbOperator.query("ixnofen_route", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            routes.add(setRouteVO(cursor));
        }

        if (cursor != null) {
            cursor.close();
        }
        return routes;
    }

    /**
     * 用光标当前行给路线对象赋值
     */
    private Route setRouteVO(Cursor cursor) {
        // Reads the columns by name, so the cursor must contain code, name and customeCode
        // columns.
        Route route = new Route();
        route.setCode(cursor.getString(cursor.getColumnIndex("code")));
        route.setName(cursor.getString(cursor.getColumnIndex("name")));
        route.setCustomeCode(cursor.getString(cursor.getColumnIndex("customeCode")));
        return route;
    }

    @Override
    public void onRequestSaved(int id, String function, String requestData) {
        // Only the three route tags set the content; any other function string leaves it unset.
        // The record keeps the upload's id and request data, the current time in milliseconds, and
        // the fixed status and type values, then is stored through operatorHandler.
        MyOperatorRecord vo = new MyOperatorRecord();
        if (function.equals(ROUTE_ADD)) {
            vo.setContent("新增-拜访路线");
        } else if (function.equals(ROUTE_UPDATE)) {
            vo.setContent("修改-拜访路线");
        } else if (function.equals(ROUTE_DELETE)) {
            vo.setContent("删除-拜访路线");
        }
        vo.setRequestData(requestData);
        vo.setCreatetime(String.valueOf(new Date().getTime()));
        vo.setStatus("-1");
        vo.setRecordsId(String.valueOf(id));
        vo.setType("2");
        vo.setFunctionType(function);
        operatorHandler.insertOperRecords(vo);
    }

}
