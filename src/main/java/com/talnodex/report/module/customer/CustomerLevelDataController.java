/*
 * Fetches customer-level report data and reports each outcome to a UI Handler as a Message code.
 * loadCustomerLevelData asks the server for per-level customer counts, and
 * LoadLevelHttpResponseHandler turns them into sorted PieSerie entries with percentages and colors
 * plus PieHelper slices. The per-level customer list is paged: loadCustomersInLevelDataFirst
 * resets the counters, loadCustomersInLevelDataMore advances them, and each page comes either from
 * the server (and is copied into the local table) or, when offline or on failure, from that table
 * ten rows at a time. pageNetNum and pageSQLNum are shared by the network and database paths, so
 * the first-page call must come before any "more" call.
 */
package com.talnodex.report.module.customer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.dao.Customer;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.report.module.ReportSift;
import com.talnodex.report.view.PieHelper;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 处理客户分级标度信息，处理饼图主数据
 */
public class CustomerLevelDataController {
    private static final String TAG = "CustomerDataController";
    /**
     * Message.what codes for the level-summary request.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int NO_NET = 3;
    public static final int HAVE_NO_CUSTOM = 4;

    /**
     * Message.what codes for the paged customer list; NO_MOREINLEVEL is sent whenever a page comes
     * back short, and NO_MOREINLEVELTOAST is sent just before it only when that short page is not
     * the first.
     */
    public static final int FAILEINLEVEL = 22;
    public static final int SUCESSINLEVEL = 11;
    public static final int NO_NETINLEVEL = 33;
    public static final int NO_MOREINLEVEL = 44;
    public static final int NO_MOREINLEVELTOAST = 55;
    private static final String TABLE_NAME_ORG = "v30_md_organization";
    private static final String lastUpdateTime = "lastUpdateTime";
    /**
     * Server page number, each page holding up to 20 rows.
     */
    private int pageNetNum = 0;
    /**
     * Next local page index, 0-based, 10 rows per page; loadDataFromSql increments it after every
     * query.
     */
    private int pageSQLNum = 0;
    private String employeeCode;
    /**
     * Key under which the lastUpdateTime of list responses is stored in the "PIE" preferences.
     */
    private static final String lastTimeShared = "customLevelLastTime";
    /**
     * Filter object; its customerlevel selects the level for list requests and local queries, and
     * the constructor writes the employee code into it.
     */
    private ReportSift sift;
    /**
     * 当前请求句柄
     */
    private RequestHandle requestHandle;
    /***  与页面通信  */
    private Handler handler;

    /**
     * Compiled lazily on the first isNumeric call and reused afterwards.
     */
    private Pattern numberPattern;

    /***  操作数据库  */
    private DbOperator db = null;
    /***  六个基础颜色的HSV值  */
    private static final float[] color1 = {10, 0.7f, 0.99f};
    private static final float[] color2 = {235, 0.44f, 0.8f};
    private static final float[] color3 = {196, 0.7f, 1.0f};
    private static final float[] color4 = {47, 1.0f, 0.97f};
    private static final float[] color5 = {204, 0.76f, 0.86f};
    private static final float[] color6 = {100, 0.6f, 0.78f};

    /**
     * The employee code is resolved before it is copied into sift; a null sift is accepted here,
     * but the list-loading methods read sift.customerlevel and need a non-null one.
     */
    public CustomerLevelDataController(Handler handler, ReportSift sift) {
        this.handler = handler;
        this.sift = sift;
        db = DbOperator.getInstance(SOSApplication.getInstance());
        initEmployeeCode();
        if (sift != null) {
            sift.code = employeeCode;
        }
    }

    public ReportSift getSift() {
        return sift;
    }

    /**
     * Checks the cached code first; demo mode overrides it, and only an empty result falls back to
     * the organisation table keyed by the user id.
     */
    private void initEmployeeCode() {
        employeeCode = SharedPreferenceTools.getInstance(SOSApplication.getInstance()).getCache("employeeCode");
        // 演示模式使用固定Code
        if (Config.isDemo()) {
            employeeCode = "851141259";
        }
        if ("".equals(employeeCode)) {
            employeeCode = getCodeByDeviceId(PersistentSharedConfig.getUserId(SOSApplication.getInstance()));
        }
    }

    /**
     * Returns the code column of the first matching organisation row, or an empty string when no
     * row matches or the cursor is null; the cursor is closed in both cases.
     */
    private String getCodeByDeviceId(String deviceId) {
        String code = "";
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "deviceId=?", new String[]{deviceId}, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            code = cursor.getString(cursor.getColumnIndex("code"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return code;
    }

    /***  加载客户分级对应客户信息 */
    public void loadCustomersInLevelDataFirst() {
        // Network pages start at 1 and local pages at 0; the local counter also moves past each
        // server page that has been loaded.
        pageNetNum = 1;
        pageSQLNum = 0;
        loadCustomersInLevelData();
    }

    /***  加载更多客户分级对应客户信息 */
    public void loadCustomersInLevelDataMore() {
        // The page number advances before the request; a failed request rolls it back.
        pageNetNum++;
        loadCustomersInLevelData();
    }

    /**
     * Builds a custLevelList request from the current pageNetNum and the selected level; when
     * offline it serves the next local page with what = 33, the NO_NETINLEVEL code.
     */
    public void loadCustomersInLevelData() {
        //无网络则后去本地数据，有网络每次都请求网络
        if (DeviceTools.isNetworkAvailable(SOSApplication.getInstance())) {
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("type", "custLevelList");
                reqJson.put("deviceId", PersistentSharedConfig.getUserId(SOSApplication.getInstance()));
                reqJson.put("lastUpdateTime", "");
                reqJson.put("pageNum", "" + pageNetNum);
                reqJson.put("custLevel", sift.customerlevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HLog.i(TAG, "请求网络拜访数据" + pageNetNum);
            AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("downlinkReqStr", reqJson.toString());
            // The handle is kept so cancelRequest can abort this request; the response arrives in
            // LoadCustomersInLevelHttpResponseHandler.
            requestHandle = httpClient.get(SOSApplication.getInstance(), Config.getDownlinkUrl(), requestParams, new LoadCustomersInLevelHttpResponseHandler());
        } else {
            /***  无网络，加载本地数据库中的数据 */
            loadDataFromSql(33);//无网络
        }
    }

    /**
     * 从本地客户信息表中按id加载10条
     *
     * @param what
     */
    private void loadDataFromSql(int what) {
        // Rows are ordered by id and paged with limit and offset, so pageSQLNum 2 reads rows 20 to
        // 29.
        Cursor cursor = db.query("ixnofen_custom_level_tb", null, "custLevel=?", new String[]{sift.customerlevel}, null, null, "id" + " limit 10 offset " + (pageSQLNum * 10));
        // Incremented before the short-page check, so pageSQLNum > 1 below means the page just
        // read was not the first.
        pageSQLNum++;
        ArrayList<Customer> all = new ArrayList<Customer>();
        // A page with fewer than 10 rows ends the list, but the rows that were read are still
        // delivered afterwards.
        if (cursor.getCount() < 10) {//如果小于10条就确定无更多
            if (pageSQLNum > 1) {
                handler.sendEmptyMessage(NO_MOREINLEVELTOAST);
            }
            handler.sendEmptyMessage(NO_MOREINLEVEL);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Customer customer = new Customer();
            customer.setName(cursor.getString(cursor.getColumnIndex("custCode")));
            customer.setLevel(cursor.getString(cursor.getColumnIndex("custLevel")));
            String num = cursor.getString(cursor.getColumnIndex("rescentVisit"));
            // Only digit strings are parsed; any other value leaves the Customer's default visit
            // count.
            if (isNumeric(num)) {
                customer.setVisitNum(Integer.parseInt(num));
            }
            all.add(customer);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        // Sent with the caller's what, so the same rows can be reported as NO_NETINLEVEL,
        // FAILEINLEVEL or SUCESSINLEVEL.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = all;
        handler.sendMessage(msg);
    }

    /***  请求之后的本地处理  */
    private void loadDataSucess(String respon) {
        try {
            JSONObject json = new JSONObject(respon);
            String lastTime = json.getString(lastUpdateTime);
            addToShared(lastTimeShared, lastTime);
            JSONArray dataArray = json.getJSONArray("data");
            //如果小于20条就确定无更多
            if (dataArray.length() < 20) {
                if (pageNetNum > 1) {
                    handler.sendEmptyMessage(NO_MOREINLEVELTOAST);
                }
                handler.sendEmptyMessage(NO_MOREINLEVEL);
            }

            //如果是第一页先删除本地数据
            if (pageNetNum == 1) {
                // Clearing only on page 1 means later pages append to what page 1 inserted, so the
                // table keeps server order for offline paging.
                db.deleteSql("ixnofen_custom_level_tb", "custLevel=?", new String[]{sift.customerlevel});
            }
            ArrayList<Customer> all = new ArrayList<Customer>();
            //客户信息写入本地数据库
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                Customer customer = new Customer();
                customer.setName(obj.getString("custCode"));
                customer.setLevel(obj.getString("custLevel"));
                // A bad visit count affects only this row; the customer is still listed and stored
                // with the default count.
                try {
                    customer.setVisitNum(Integer.parseInt(obj.getString("rescentVisit")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                all.add(customer);

                ContentValues cv = new ContentValues();
                cv.put("custCode", customer.getName());
                cv.put("custLevel", customer.getLevel());
                cv.put("rescentVisit", customer.getVisitNum());
                db.insertSql("ixnofen_custom_level_tb", null, cv);
            }
            // Server pages hold 20 rows and local pages hold 10, so after server page n the next
            // local page is 2n; after page 3 (rows 0 to 59), local paging resumes at offset 60.
            pageSQLNum = pageNetNum * 2;
            Message msg = handler.obtainMessage();
            msg.what = SUCESSINLEVEL;
            msg.obj = all;
            handler.sendMessage(msg);

        } catch (JSONException e) {
            // A malformed response falls back to the local table, and in demo mode those rows are
            // reported as success.
            if (Config.isDemo()) {
                loadDataFromSql(SUCESSINLEVEL);
            } else {
                loadDataFromSql(FAILEINLEVEL);
            }
            e.printStackTrace();
        }
    }


    /**
     * Requests the level summary; when offline it sends only NO_NET and reads nothing from the
     * local tables.
     */
    public void loadCustomerLevelData() {
        //无网络则通知页面，有网络每次都请求网络
        if (DeviceTools.isNetworkAvailable(SOSApplication.getInstance())) {
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("type", "custLevel");
                reqJson.put("deviceId", PersistentSharedConfig.getUserId(SOSApplication.getInstance()));
                reqJson.put("lastUpdateTime", "");

                AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
                RequestParams requestParams = new RequestParams();
                requestParams.put("downlinkReqStr", reqJson.toString());
                requestHandle = httpClient.get(SOSApplication.getInstance(), Config.getDownlinkUrl(), requestParams, new LoadLevelHttpResponseHandler());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            handler.sendEmptyMessage(NO_NET);
        }
    }

    /**
     * Only the latest request can be cancelled, because every load overwrites requestHandle.
     */
    public void cancelRequest() {
        if (requestHandle != null && !requestHandle.isCancelled()) {
            requestHandle.cancel(true);
        }
    }

    /**
     * Gives each slice a color from the six base HSV values: indexes 0 to 5 use them unchanged, 6
     * to 11 lower the value by 0.2, 12 to 17 lower the saturation by 0.2, and from 18 on the base
     * colors repeat (index 19 gets color2). Working on copies leaves the shared static arrays
     * unchanged.
     */
    private int[] parseColors(int size) {
        float[][] colorsum = {color1, color2, color3, color4, color5, color6,};
        int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            if (i < 6) {
                colors[i] = Color.HSVToColor(colorsum[i]);
            } else if (i < 12) {
                float[] colorf = Arrays.copyOf(colorsum[i - 6], colorsum[i - 6].length);
                colorf[2] -= 0.2f;
                colors[i] = Color.HSVToColor(colorf);
            } else if (i < 18) {
                float[] colorf = Arrays.copyOf(colorsum[i - 12], colorsum[i - 12].length);
                colorf[1] -= 0.2f;
                colors[i] = Color.HSVToColor(colorf);
            } else {
                colors[i] = Color.HSVToColor(colorsum[i % colorsum.length]);
            }
        }
        return colors;
    }

    /**
     * 加入共享存储
     *
     * @param name
     * @param content
     */
    private void addToShared(String name, String content) {
        // Values go to the private preferences file "PIE", and commit writes them synchronously.
        SharedPreferences sp = SOSApplication.getInstance().getSharedPreferences("PIE", Context.MODE_PRIVATE);
        sp.edit().putString(name, content).commit();
    }


    private boolean isNumeric(String str) {
        if (numberPattern == null) {
            numberPattern = Pattern.compile("[0-9]*");
        }
        return numberPattern.matcher(str).matches();
    }

    /**
     * Returns 0 for any string that Integer.parseInt rejects.
     */
    private int getIntValue(String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (NumberFormatException e) {

        }
        return i;
    }

    /**
     * Sorts series by count, largest first, after rounding each count by adding 0.5 and
     * truncating, so 74.4 and 74.0 compare as equal.
     */
    class SortByPieSerie implements Comparator<PieSerie> {
        @Override
        public int compare(PieSerie lhs, PieSerie rhs) {
            int rhsInt = new Float(rhs.getNum() + 0.5).intValue();
            int lhsInt = new Float(lhs.getNum() + 0.5).intValue();
            return rhsInt - lhsInt;
        }
    }

    /**
     * Sorts slices by sweep, largest first; the difference is truncated to int, so sweeps less
     * than 1 apart compare as equal.
     */
    class SortByPieHelper implements Comparator<PieHelper> {
        @Override
        public int compare(PieHelper lhs, PieHelper rhs) {
            float lhsweep = lhs.getSweep();
            float rhsSweep = rhs.getSweep();
            return (int) (rhsSweep - lhsweep);
        }
    }

    /**
     * Handles the summary response on a pool thread, as set in its constructor, and passes results
     * on only through the Handler.
     */
    private final class LoadLevelHttpResponseHandler extends TalnodexHttpResponseHandler {

        public LoadLevelHttpResponseHandler() {
            this.setUsePoolThread(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            handler.sendEmptyMessage(FAIL);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Demo mode replaces whatever the server returned with a fixed sample response.
            if (Config.isDemo()) {
                responseString = "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185418967\",\"data\":[{\"allCustNum\":486,\"newCustNum\":3,\"newDate\":\"06-17 10:56\",\"level\":[{\"name\":\"未分级\",\"num\":\"266\"},{\"name\":\"A\",\"num\":\"74\"},{\"name\":\"D\",\"num\":\"68\"},{\"name\":\"B\",\"num\":\"67\"},{\"name\":\"C\",\"num\":\"11\"}]}]}";
            }
            // 解析数据OK
            try {
                JSONObject json = new JSONObject(responseString);
                // Only the first element of data is read, and its level array becomes the series.
                JSONObject jsonData = json.getJSONArray("data").getJSONObject(0);
                JSONArray jsonLevel = jsonData.getJSONArray("level");
                int length = jsonLevel.length();
                // An empty level array is reported as HAVE_NO_CUSTOM, and nothing is stored.
                if (length == 0) {
                    handler.sendEmptyMessage(HAVE_NO_CUSTOM);
                } else {
                    // 客户总数
                    int allCustNum = jsonData.getInt("allCustNum");
                    int newCustNum = jsonData.getInt("newCustNum");
                    addToShared("allCustNum", String.valueOf(allCustNum));
                    addToShared("newCustNum", String.valueOf(newCustNum));
                    addToShared(lastUpdateTime, json.getString(lastUpdateTime));
                    ArrayList<PieSerie> allps = new ArrayList<PieSerie>();
                    // 百分比和
                    int max = 100;
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonLevel.getJSONObject(i);
                        String num = obj.getString("num");
                        PieSerie ps = new PieSerie();
                        ps.setName(obj.getString("name"));
                        // Counts that are not plain digit strings are treated as 0.
                        if (isNumeric(num)) {
                            ps.setNum(Float.valueOf(num));
                        } else {
                            ps.setNum(0f);
                        }
                        allps.add(ps);
                    }

                    // Sorting comes before percentages and colors, so the largest level gets the
                    // first base color.
                    Collections.sort(allps, new SortByPieSerie());

                    for (int i = 0, size = allps.size(); i < size; i++) {
                        PieSerie ps = allps.get(i);
                        // The percentage is count / allCustNum × 100, rounded half up from the
                        // float's decimal string: 74 of 486 gives 15.23, which becomes 15, and 11
                        // of 486 gives 2.26, which becomes 2.
                        int persent = new BigDecimal(String.valueOf( (ps.getNum() * 1.0f / (allCustNum * 1.0f)) * 100.0f)).setScale(0,
                                RoundingMode.HALF_UP).intValue();
                        // Any slice that rounds below 1 is raised to 1 while max is still
                        // positive; once max reaches 0 or below, later slices keep their rounded
                        // value, which may be 0.
                        if (max > 0 && persent < 1) {
                            persent = 1;
                        }
                        max -= persent;
                        ps.setPercent(persent);
                    }

                    int[] colors = parseColors(allps.size());
                    for (int i = 0, size = allps.size(); i < size; i++) {
                        allps.get(i).setColor(colors[i]);
                    }

                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<PieHelper>();
                    for (int i = 0, size = allps.size(); i < size; i++) {
                        int present = allps.get(i).getPercent();
                        // Slices at 0 percent are left out of the helper list but stay in the
                        // series list.
                        if (present > 0) {
                            pieHelperArrayList.add(new PieHelper(1.0f * present, allps.get(i).getColor()));
                        }
                    }

                    // The message object is a raw two-element list: index 0 holds the sorted
                    // series and index 1 the slices, and the receiver must cast both.
                    ArrayList lists = new ArrayList();
                    lists.add(allps);
                    lists.add(pieHelperArrayList);
                    Message message = handler.obtainMessage();
                    message.what = SUCCESS;
                    message.obj = lists;
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {
                // Parse errors go through onFailure, so the page receives FAIL.
                onFailure(statusCode, headers, responseString, e);
            }
        }
    }


    private class LoadCustomersInLevelHttpResponseHandler extends TalnodexHttpResponseHandler {

        public LoadCustomersInLevelHttpResponseHandler() {
            this.setUsePoolThread(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Undoes the increment made before the request, so the next "more" call asks for the
            // same server page again.
            pageNetNum--;
            loadDataFromSql(FAILEINLEVEL);//网络超时至本地数据库加载
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            loadDataSucess(responseString);
        }
    }
}
