/*
 * Loads customer visit statistics for a report screen, either from a downlink HTTP endpoint or
 * from a local SQLite cache, and delivers results to the caller's Handler as Messages whose what
 * field is one of the constants below. Two flows share the instance: loadCustomerVisitData fetches
 * per-level pie summaries, caches them in ixnofen_custom_visit_pie and keeps them in
 * allVisitPieData, while the loadCustomersInVisitData methods page through the customers behind
 * one pie slice, 20 at a time, caching them in ixnofen_custom_visit_tb. Both flows read their
 * filters (time range, customer level, visit-count bucket) from the shared ReportSift at call
 * time. When the network is missing or a request fails, each flow falls back to the matching
 * cached rows. getVisitResultList turns a level's PieData into percentages, colours and PieHelper
 * slices for drawing.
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
import com.talnodex.customer.dao.DictInfo;
import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.customer.manager.DictManager;
import com.talnodex.dao.Customer;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.report.model.CustomerLevel;
import com.talnodex.report.module.ReportSift;
import com.talnodex.report.view.PieHelper;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;

//客户数量
public class CustomerVisitDataController {


    /**
     * 拜访概况
     */

    public static final int SUCCESS = 1;   //网络加载成功
    public static final int FAIL = 2;      //网络加载失败: 网络访问成功，但json错误或其他
    public static final int NO_NET = 3;    //从sql缓存加载的数据
    public static final int HAVE_NO_DATA = 4;  //sql没有存储的数据
    public static final int HAVE_NO_CUSTOM = 5;    //网络加载成功，客户数量为空
    public static final int TIME_OUT = 6;          //网络请求超时

    public static final int LEVEL_NO_CUSTOM = 7;   //级别中这个级别下没有客户数据


    /*
    自定义顾客级别 相关的 handler 信息
	 */
    public static final int SUCESSINLEVEL = 110;   //网络加载成功

    public static final int FAILEINLEVEL = 220;    //网络加载失败: 网络访问成功，但json错误或其他

    public static final int NO_NETINLEVEL = 330;   //无网络，从sql加载数据

    public static final int NO_MOREINLEVEL = 440;  //返回数据小于20条，表示本次加载全部完成

    public static final int NO_MOREINLEVELTOAST = 550; //表示本次加载全部完成 ，但不要发送其他信息

    public static final int IS_NEW_DATA = 11;      //更新了数据


    /**
     * Preferences key in the PIE file under which loadDataSucess stores the formatted server
     * update time of the customer list.
     */
    private static final String lastTimeShared = "customLevelLastTime";  //自定义客户级别时上次更新时间 的key
    private static final String lastUpdateTime = "lastUpdateTime";

    /**
     * Filter state shared with the caller; loads read its time, customerlevel, customerVisitConut
     * and customerlevels when they run, and the constructor writes its code.
     */
    private ReportSift sift; //客户数量统计选择
    /**
     * All results are delivered through this handler, including those from the loader thread
     * started in loadDataFromSql and from the HTTP callbacks.
     */
    private Handler handler;  //主线程
    private static final String TABLE_NAME_ORG = "v30_md_organization";
    /**
     * 1-based page of the customer list requested from the server; reset by
     * loadCustomersInVisitDataFirst and raised by loadCustomersInVisitDataMore.
     */
    private int pageNetNum = 0;  //页面第几页
    /**
     * Counts pages already delivered, online or from the cache; the next cache read uses it times
     * 20 as its row offset.
     */
    private int pageSQLNum = 0;  //页面第几页 (sql)

    private String employeeCode;

    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;

    private DbOperator db = null; //sql


    //特色颜色

    //第一个红色
    private static final float[] color1 = { 10f, 0.7f, 0.99f };
    //第二个深蓝
    private static final float[] color2 = { 235f, 0.44f, 0.8f };
    //第三个蓝色
    private static final float[] color3 = { 196f, 0.7f, 1f };
    //第四个橙色
    private static final float[] color4 = { 47f, 1.0f, 0.97f };
    //第五个蓝色
    private static final float[] color5 = { 204f, 0.76f, 0.86f };
    //第六个绿色
    private static final float[] color6 = { 100f, 0.6f, 0.78f };

    private static final String TAG = "CustomerDataController";

    /**
     * Per-level summaries keyed by the level name sent by the server, e.g. 全部. Loads replace the
     * reference instead of changing a shared map, and volatile makes the new map visible to the
     * thread that reads it for a level switch.
     */
    private volatile HashMap<String, PieData> allVisitPieData = new HashMap<String, PieData>();   //所有的等级数据


    /**
     * The load methods all read sift, so they need a non-null one; a null sift only skips writing
     * the employee code into it.
     */
    @SuppressWarnings("unchecked")
    public CustomerVisitDataController(Handler handler, ReportSift sift) {

        this.handler = handler;

        this.sift = sift;
        // The database helper is a process-wide instance; both cache tables are read and written
        // through it.
        db = DbOperator.getInstance(SOSApplication.getInstance());

        initEmployeeCode();

        if (sift != null) {
            this.sift.code = employeeCode;
        }

    }

    /**
     * 初始化 客户级别
     */
    private void initCustomLevel() {

        // Fills sift.customerlevels only when it is null or empty, so a list the caller already
        // set is kept; each dictionary entry's text becomes one CustomerLevel with only its level
        // name set.
        if (sift.customerlevels == null || sift.customerlevels.size() == 0) {
            sift.customerlevels = new ArrayList<CustomerLevel>();
            ArrayList<DictInfo> all = new DictManager(SOSApplication.getInstance()).getCustLevels();
            for (DictInfo di : all) {
                CustomerLevel cl = new CustomerLevel();
                cl.setLevel(di.getText());
                sift.customerlevels.add(cl);
            }
        }
    }

    public ReportSift getSift() {
        return sift;
    }

    private void initEmployeeCode() {
        // The cached code is used unless demo mode forces a fixed one; when the result is the
        // empty string, the code is looked up in the organization table by this device's user id.
        employeeCode = SharedPreferenceTools.getInstance(SOSApplication.getInstance()).getCache("employeeCode");

        if (Config.isDemo()) {
            employeeCode = "851141259";
        }

        if ("".equals(employeeCode)) {
            employeeCode = getCodeByDeviceId(PersistentSharedConfig.getUserId(SOSApplication.getInstance()));
        }
    }

    // 通过deviceId查code
    private String getCodeByDeviceId(String deviceId) {
        String code = "";
        // Returns the code column of the first organization row whose deviceId matches, or the
        // empty string when no row matches; the cursor is closed on both paths.
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "deviceId=?", new String[] { deviceId }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                code = cursor.getString(cursor.getColumnIndex("code"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return code;
    }

    /*
    加载数据   第一组
     */
    public void loadCustomersInVisitDataFirst(PieSerie ps){
        // Maps the tapped slice's label back to the bucket word sent to the server and read by the
        // cache query. Digits are tested in order 0 to 4 and the first one found wins; labels
        // built in loadDataFromSql and LoadVisitHttpResponseHandler hold one digit each, e.g.
        // 被拜访4次及以上： gives four. A null ps keeps the previous bucket.
        if (ps != null){
            String name = ps.getName();
            if(name.contains("0")) {
                sift.customerVisitConut = "zero";
            }else if(name.contains("1")){
                sift.customerVisitConut = "one";
            }else if(name.contains("2")){
                sift.customerVisitConut = "two";
            }else if(name.contains("3")){
                sift.customerVisitConut = "three";
            }else if(name.contains("4")){
                sift.customerVisitConut = "four";
            }
        }


        // Starting over: the network page is 1-based while the SQL counter is 0-based, so a first
        // read from the cache uses offset 0.
        pageNetNum = 1;
        pageSQLNum = 0;
        loadCustomersInVisitData();

    }

    /*
    加载更多数据
     */
    public void loadCustomersInVisitDataMore() {


        // Only the network page advances here; pageSQLNum is advanced by whichever path delivered
        // the previous page.
        pageNetNum++;
        loadCustomersInVisitData();

    }

    /*
    加载数据
     */
    public void loadCustomersInVisitData() {

        // With network, requests one page of customers for the current time range, level and visit
        // bucket and keeps the handle for cancelRequest; without network the same page is read
        // from the cache and tagged NO_NETINLEVEL.
        if (DeviceTools.isNetworkAvailable(SOSApplication.getInstance())) {
            try {
                JSONObject reqJson = new JSONObject();
                reqJson.put("type", getvisittimeType());

                reqJson.put("deviceId", PersistentSharedConfig.getUserId(SOSApplication.getInstance()));
                reqJson.put("lastUpdateTime", "");
                // 全部 is sent as an empty custLevel, the bucket word as visitNum and the page
                // number as text.
                reqJson.put("custLevel", "全部".equals(sift.customerlevel) ? "" : sift.customerlevel);
                reqJson.put("visitNum",sift.customerVisitConut);
                reqJson.put("pageNum", "" + pageNetNum);

                final AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();

                RequestParams requestParams = new RequestParams();
                requestParams.put("downlinkReqStr", reqJson.toString());

                requestHandle =   httpClient.get(SOSApplication.getInstance(), Config.getDownlinkUrl(), requestParams,new LoadDataInLevelHttpResponseHandler());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadDataFromSqlInLevel(NO_NETINLEVEL);
        }
    }

    /**
     * Holds the most recent request from either flow, so cancelRequest can stop only the latest
     * one.
     */
    private RequestHandle requestHandle;

    /*
  从sql加载数据
   */
    private void loadDataFromSqlInLevel(int what) {
        Cursor cursor;
        // The bucket word is turned back into a digit for the visitNum column; a null or
        // unrecognised word leaves 0.
        String intNum = "0";

        if (sift.customerVisitConut != null) {
            if (sift.customerVisitConut.equals("zero")) {
                intNum = "0";
            }else if(sift.customerVisitConut.equals("one")){
                intNum = "1";
            }else if(sift.customerVisitConut.equals("two")){
                intNum = "2";
            }else if(sift.customerVisitConut.equals("three")){
                intNum = "3";
            }else if(sift.customerVisitConut.equals("four")){
                intNum = "4";
            }
        }



        String sql;
        // An empty level or 全部 means the custLevel column is not filtered.
        if (sift.customerlevel.equals("") || "全部".equals(sift.customerlevel)){

            //等于四的时候
            if (intNum.equals("4")){
                // Bucket 4 means four or more visits, hence >= instead of =. Rows are ordered by
                // id so pages follow a fixed order; the offset is pageSQLNum * 20, e.g. counter 2
                // reads rows 41 to 60.
                sql = "select * from ixnofen_custom_visit_tb where custType='"+getvisittimeType()+"' and visitNum>="+Integer.parseInt(intNum)+" order by id limit 20 offset " + pageSQLNum * 20;
                cursor = db.query(sql);
            }else {

                sql = "select * from ixnofen_custom_visit_tb where custType='"+getvisittimeType()+"' and visitNum="+Integer.parseInt(intNum)+" order by id limit 20 offset " + pageSQLNum * 20;
                cursor = db.query(sql);
            }

        }else{

            if (intNum.equals("4")){
                // The level name is inlined with single quotes doubled, so a name containing a
                // quote stays inside the SQL string literal.
                sql = "select * from ixnofen_custom_visit_tb where custType='"+getvisittimeType()+"' and visitNum>="+Integer.parseInt(intNum)+" and custLevel='"+sift.customerlevel.replace("'", "''")+"' order by id limit 20 offset " + pageSQLNum * 20;
                cursor = db.query(sql);
            }else {

                sql = "select * from ixnofen_custom_visit_tb where custType='"+getvisittimeType()+"' and visitNum="+Integer.parseInt(intNum)+" and custLevel='"+sift.customerlevel.replace("'", "''")+"' order by id limit 20 offset " + pageSQLNum * 20;
                cursor = db.query(sql);
            }

        }

        // Incremented before the size check, so pageSQLNum > 1 below means this was not the first
        // page delivered.
        pageSQLNum++;    //从数据库加载很顺利，直接加1

        ArrayList<Customer> all = new ArrayList<Customer>();
        // Fewer than 20 rows means the cache has no more: NO_MOREINLEVELTOAST goes out only for
        // pages after the first, then NO_MOREINLEVEL always. Both are sent before the data
        // message, so the handler sees the end flags before the last rows.
        if (cursor.getCount() < 20) {  //说明数据库没有更多数据了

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

            String num = cursor.getString(cursor.getColumnIndex("visitNum"));

            // setVisitNum is called only when the stored text consists of digits alone.
            if (isNumeric(num)) {
                customer.setVisitNum(Integer.parseInt(num));
            }
            customer.setLastVisitDate(cursor.getString(cursor.getColumnIndex("lastVisitTime")));

            all.add(customer);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        // what carries the caller's code (NO_NETINLEVEL, FAILEINLEVEL or SUCESSINLEVEL), so the
        // handler can tell why cached rows arrived.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = all;
        handler.sendMessage(msg);

    }

    //获取时间类型
    private String getvisittimeType() {
        // This list type is both the server request type and the custType value in
        // ixnofen_custom_visit_tb; any time value other than 本月 counts as week.
        String s = "visitCountListWeek";
        if ("本月".equals(sift.time)) {
            s = "visitCountListMonth";
        }
        return s;
    }


    //加载成功  后台返回的
    private void loadDataSucess(String respon) {
        // Handles one page of the customer list response; a missing key makes the JSON lookups
        // throw JSONException, which sends the flow to the cache fallback at the end.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        try {
            JSONObject json = new JSONObject(respon);
            String lastTime = json.getString("lastUpdateTime");
            if (!lastTime.equals("")) {
                // lastUpdateTime is epoch milliseconds; it is stored as MM-dd HH:mm text, and an
                // empty value leaves the stored time unchanged.
                addToShared(lastTimeShared, sdf.format(new Date(Long.parseLong(lastTime))));
            }
            JSONArray dataArray = json.getJSONArray("data");                    //data

            //判断大小
            if (dataArray.length()  < 20){

                // A page with fewer than 20 items ends the list; as in the SQL path, the toast
                // code is only for pages after the first, and both end flags precede the data
                // message.
                if (pageNetNum > 1){
                    //返回大小并且不是第一页的时候
                    handler.sendEmptyMessage(NO_MOREINLEVELTOAST);
                }

                handler.sendEmptyMessage(NO_MOREINLEVEL);

            }

            //这里要去缓存数据了。
            if (pageNetNum == 1) {

                // On the first page the cached rows for the same time type, bucket and level are
                // deleted, so the pages fetched next rebuild that part of the cache instead of
                // adding duplicates. With 全部 the delete ignores custLevel and clears the bucket
                // for every level.
                String intNum = "0";  //0-4

                if (sift.customerVisitConut.equals("zero")) {
                    intNum = "0";
                }else if(sift.customerVisitConut.equals("one")){
                    intNum = "1";
                }else if(sift.customerVisitConut.equals("two")){
                    intNum = "2";
                }else if(sift.customerVisitConut.equals("three")){
                    intNum = "3";
                }else if(sift.customerVisitConut.equals("four")){
                    intNum = "4";
                }

                int row = 0;
                if (sift.customerlevel.equals("") || "全部".equals(sift.customerlevel)){

                    //删除数据库
                    if (intNum.equals("4")){
                        db.execSql("delete from ixnofen_custom_visit_tb where custType=?  and visitNum>=? ",new Object[]{getvisittimeType(),Integer.parseInt(intNum)});
                    }else {
                        db.execSql("delete from ixnofen_custom_visit_tb where custType=?  and visitNum=? ",new Object[]{getvisittimeType(),Integer.parseInt(intNum)});
                    }

                }else{

                    if (intNum.equals("4")){
                        db.execSql("delete from ixnofen_custom_visit_tb where custType=? and custLevel=? and visitNum>=? ",new Object[]{getvisittimeType(), sift.customerlevel,Integer.parseInt(intNum)});

                    }else {
                        db.execSql("delete from ixnofen_custom_visit_tb where custType=? and custLevel=? and visitNum=? ",new Object[]{getvisittimeType(), sift.customerlevel, Integer.parseInt(intNum)});
                    }

                }

                System.out.println("删除数据库数据" + row);

            }


            // Each customer is both returned to the handler and inserted into the cache under the
            // current list type, so a later offline read finds it.
            ArrayList<Customer> all = new ArrayList<Customer>();

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);

                Customer customer = new Customer();
                customer.setName(obj.getString("custCode"));
                customer.setLevel(obj.getString("custLevel"));
                customer.setVisitNum(Integer.parseInt(obj.getString("visitNum")));
                customer.setLastVisitDate(obj.getString("lastVisitTime"));

                all.add(customer);

                ContentValues cv = new ContentValues();
                cv.put("custCode", customer.getName());
                cv.put("custType", getvisittimeType());
                cv.put("custLevel", customer.getLevel());
                cv.put("visitNum",customer.getVisitNum());
                cv.put("lastVisitTime",customer.getLastVisitDate());

                db.insertSql("ixnofen_custom_visit_tb", null, cv);

            }
            // Keeps the SQL counter in step with pages received online: after network page 1 it is
            // 1, so a later offline load-more reads the cache from offset 20.
            pageSQLNum++;
            Message msg = handler.obtainMessage();
            msg.what = SUCESSINLEVEL;
            msg.obj = all;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            // A malformed response falls back to the cached page; in demo mode that fallback is
            // reported with the success code.
            if (Config.isDemo()) {
            loadDataFromSqlInLevel(SUCESSINLEVEL);
        }else {
            loadDataFromSqlInLevel(FAILEINLEVEL);
        }
            e.printStackTrace();
        }
    }
    private final class LoadDataInLevelHttpResponseHandler extends TalnodexHttpResponseHandler {

        public LoadDataInLevelHttpResponseHandler() {
            setUsePoolThread(true);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            // Any HTTP failure serves the current cache page, tagged FAILEINLEVEL.
            loadDataFromSqlInLevel(FAILEINLEVEL);


        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            loadDataSucess(responseString);

        }
    }

    //加载客户拜访数据的缓存
    private void loadDataFromSql(final int type, final String level) {   //sql
        // Reads the cached pie summaries for one time type on a new thread, so the caller returns
        // at once and results arrive only through the handler.
        new Thread(new Runnable() {
            public void run() {
                initCustomLevel();
                // The shared map is emptied first and replaced by the fully built local map at the
                // end, so readers never see a half-filled map, though they see an empty one
                // meanwhile.
                allVisitPieData = new HashMap<String, PieData>();
                HashMap<String, PieData> visitPieData = new HashMap<String, PieData>();

                //这里应该把这个缓存的键值对的key设置为级别名称
                Cursor cursor = db.query("ixnofen_custom_visit_pie", null, "custType=?", new String[] { type + "" }, null, null, null);

                // No cached rows for this time type gives HAVE_NO_DATA; the cursor is closed here
                // because the later close is on the other branch.
                if (cursor.getCount() < 1) {
                    cursor.close();
                    handler.sendEmptyMessage(HAVE_NO_DATA);  //没有数据缓存
                } else {

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        PieData pd = new PieData();

                        String levelName = cursor.getString(cursor.getColumnIndex("customLevelName"));

                        pd.setAllVisit(cursor.getString(cursor.getColumnIndex("custNum")));
                        pd.setAverageVisit(cursor.getString(cursor.getColumnIndex("averageVisit")));
                        pd.setNewDate(cursor.getString(cursor.getColumnIndex("newDate")));

                        // visitdata holds the JSON array text stored from the server response, so
                        // it is parsed the same way as on the network path.
                        String jsonData = cursor.getString(cursor.getColumnIndex("visitdata"));
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            ArrayList<PieSerie> allPs = new ArrayList<PieSerie>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                PieSerie ps = new PieSerie();



                                // Server bucket words become display labels, e.g. two becomes
                                // 被拜访2次：, and other names pass through unchanged; the digit in
                                // each label is what loadCustomersInVisitDataFirst reads back.
                                String name = obj.getString("name");
                                //将zono改成被拜访zero次
                                if (name.contains("zero")){
                                    name = "被拜访0次：";
                                }else if(name.contains("one")){
                                    name = "被拜访1次：";
                                }else if(name.contains("two")){
                                    name = "被拜访2次：";
                                }else if(name.contains("three")){
                                    name = "被拜访3次：";
                                }else if(name.contains("four")){
                                    name = "被拜访4次及以上：";
                                }
                                ps.setName(name);

                                // Buckets with no customers are dropped so they get no percent,
                                // colour or slice.
                                ps.setNum(obj.getInt("num"));
                                //去除没有客户
                                if (ps.getNum() != 0) {
                                    allPs.add(ps);
                                }
                            }
                            pd.setSeries(allPs);
                        } catch (JSONException e) {
                            // A bad visitdata array leaves setSeries uncalled for this level, but
                            // the level is still added when its custNum is not 0.
                            e.printStackTrace();
                        }
                        //去除没有客户
                        if (!pd.getAllVisit().equals("0")) {
                            // Levels whose custNum is exactly the string 0 stay out of the map, so
                            // selecting one later gives HAVE_NO_DATA or LEVEL_NO_CUSTOM.
                            visitPieData.put(levelName, pd);
                        }
                        cursor.moveToNext();
                    }
                    allVisitPieData = visitPieData;
                    if (cursor != null) cursor.close();         //关闭游标
                    // Unlike the network path, this NO_NET message carries only the series list
                    // and the PieHelper list, without the PieData.
                    if (allVisitPieData.get(level) != null) {
                        ArrayList lists = getVisitResultList(allVisitPieData.get(level));
                        Message msg = handler.obtainMessage();
                        msg.obj = lists;
                        msg.what = NO_NET;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(HAVE_NO_DATA);
                    }
                }
            }
        }).start();

    }

    /*
    加载数据
     */
    public void loadCustomerVisitData(boolean shouldRequest) {

        // With shouldRequest false nothing is fetched: the level chosen in sift is looked up in
        // the map from the last load, which lets the screen switch levels without a request.
        if (shouldRequest) {
            if (DeviceTools.isNetworkAvailable(SOSApplication.getInstance())) {
                try {
                    JSONObject reqJson = new JSONObject();
                    // The summary type is visitCountWeek only for 本周; any other time value
                    // requests the month summary.
                    if (sift.time.equals("本周")) {
                        reqJson.put("type", "visitCountWeek");

                    } else {
                        reqJson.put("type", "visitCountMonth");
                    }
                    reqJson.put("deviceId", PersistentSharedConfig.getUserId(SOSApplication.getInstance()));
                    reqJson.put("lastUpdateTime", "");
                    final AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();

                    RequestParams requestParams = new RequestParams();
                    requestParams.put("downlinkReqStr", reqJson.toString());
                    // Type and level are captured in the handler now, so the response is cached
                    // and looked up under the values at request time even if sift changes before
                    // it arrives.
                    requestHandle = httpClient.get(SOSApplication.getInstance(), Config.getDownlinkUrl(), requestParams,
                                                           new LoadVisitHttpResponseHandler(getVisitTimeTypeInSql(), sift.customerlevel));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Offline, the cached summaries for the current time type and level are used,
                // reported as NO_NET or HAVE_NO_DATA.
                loadDataFromSql(getVisitTimeTypeInSql(), sift.customerlevel);
            }
        } else {

            if (allVisitPieData.get(sift.customerlevel) != null) {
                ArrayList lists = getVisitResultList(allVisitPieData.get(sift.customerlevel));
                // The PieData is appended as a third element after the series and helper lists,
                // matching the SUCCESS message built on the network path.
                lists.add(allVisitPieData.get(sift.customerlevel));
                Message msg = handler.obtainMessage();
                msg.what = SUCCESS;
                msg.obj = lists;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(LEVEL_NO_CUSTOM);
            }
        }
    }

    public void cancelRequest() {
        // Passes true to cancel the latest stored request; a handle that is already cancelled is
        // left alone.
        if (requestHandle != null && !requestHandle.isCancelled()) {
            requestHandle.cancel(true);
        }
    }

    /**
     * 数据库中type标识
     *
     * @return `1`周拜访,`2`月拜访
     */
    private int getVisitTimeTypeInSql() {
        // Returns 1 for week and 2 for month. This value is stored in the custType column of
        // ixnofen_custom_visit_pie.
        int type = TYPE_WEEK;

        if ("本月".equals(sift.time)) {
            type = TYPE_MONTH;
        }

        return type;
    }

    /**
     * Turns one level's PieData into drawing data and returns a raw list holding the series list
     * and the PieHelper list, in that order. The PieSerie objects are the ones held in
     * allVisitPieData, so their percent and colour are overwritten in place on every call.
     */
    @SuppressWarnings("unchecked")
    private ArrayList getVisitResultList(PieData pd) {

        //数量
        int allCustNum = getIntValue(pd.getAllVisit());

        /**
         * 百分比
         */
        //取整
        List<PieSerie> allps = pd.getSeries();
        // max tracks what remains of 100 percent. Each share is num / custNum * 100 rounded half
        // up and raised to 1 while budget remains, so small groups stay visible. E.g. 152, 89, 17
        // and 8 of 266 give 57, 33, 6 and 3, summing to 99, so shares need not total 100.
        int max = 100;
        for (int i = 0, size = allps.size(); i < size; i++) {
            PieSerie ps = allps.get(i);

            // The float is converted to a String before BigDecimal, so rounding works on its
            // printed decimal form; e.g. 1 of 67 is about 1.49 and becomes 1.
            int persent = new BigDecimal(String.valueOf((ps.getNum() * 1f / (allCustNum * 1f) * 100))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            if (max > 0 && persent < 1) {
                persent = 1;
            }
            max -= persent;
            ps.setPercent(persent);
        }
        //颜色
        int[] colors = parseColors(allps.size());
        // Colours follow list order, so a bucket can get a different colour when empty buckets
        // before it were dropped.
        for (int i = 0, size = allps.size(); i < size; i++) {
            allps.get(i).setColor(colors[i]);
        }
        //角度
        ArrayList<PieHelper> pieHelperArrayList = new ArrayList<PieHelper>();
        // Only positive percents become slices, and each sweep is the percent itself, so the
        // sweeps add up to the sum of the percents, 99 in the example above.
        for (int i = 0, size = allps.size(); i < size; i++) {
            /**
             * 角度
             */
            int present = allps.get(i).getPercent();
            //设置百分比大于0才添加
            if (present > 0) {
                pieHelperArrayList.add(new PieHelper(present * 1.0f, allps.get(i).getColor()));
            }
        }

        ArrayList lists = new ArrayList();
        lists.add(allps);
        lists.add(pieHelperArrayList);

        return lists;
    }

    /**
     * Builds size colours from six base HSV triples: indexes 0 to 5 use them as is, 6 to 11 lower
     * the value by 0.2 for a darker shade, 12 to 17 lower the saturation by 0.2, and 18 onwards
     * repeat the base colours via i % 6. E.g. index 8 uses the third triple with value 0.8. Copies
     * are changed so the shared arrays stay intact.
     */
    private int[] parseColors(int size) {
        //颜色
        float[][] colorsum = { color1, color2, color3, color4, color5, color6 };
        // return color in int[]
        int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            if (i < 6) {
                //第一组
                colors[i] = Color.HSVToColor(colorsum[i]);
            } else if (i < 12) {
                //第二组
                float[] colorf = Arrays.copyOf(colorsum[i - 6], colorsum[i - 6].length);
                colorf[2] = colorf[2] - 0.2f;
                colors[i] = Color.HSVToColor(colorf);
            } else if (i < 18) {
                //第三组
                float[] colorf = Arrays.copyOf(colorsum[i - 12], colorsum[i - 12].length);
                colorf[1] = colorf[1] - 0.2f;
                colors[i] = Color.HSVToColor(colorf);
            } else {
                //循环
                colors[i] = Color.HSVToColor(colorsum[i % colorsum.length]);
            }

        }
        return colors;
    }

    // 比较两个饼图金额大小
    class SortByPieSerie implements Comparator<PieSerie> {
        /**
         * Sorts series by num, largest first: each num plus 0.5 is truncated to an int and lhs is
         * subtracted from rhs, so a larger lhs gives a negative result and comes first.
         */
        @Override
        public int compare(PieSerie lhs, PieSerie rhs) {
            //num 1
            int rhsInt = new Float(rhs.getNum() + 0.5).intValue();
            int lhsInt = new Float(lhs.getNum() + 0.5).intValue();

            return rhsInt - lhsInt;
        }
    }

    // 比较两个饼图大小
    class SortByPieHelper implements Comparator<PieHelper> {
        /**
         * Sorts slices by sweep, largest first; the difference is truncated to int, so sweeps less
         * than 1 apart compare as equal.
         */
        @Override
        public int compare(PieHelper lhs, PieHelper rhs) {
            float lhsweep = lhs.getSweep();
            float rhsSweep = rhs.getSweep();
            //大小
            return (int) (rhsSweep - lhsweep);
        }
    }

    /**
     * Handles the per-level summary response for the time type and level fixed at request time,
     * caching it and publishing the new map.
     */
    private final class LoadVisitHttpResponseHandler extends TalnodexHttpResponseHandler {
        private int type;
        private String level;

        public LoadVisitHttpResponseHandler(int type, String level) {
            this.type = type;
            this.level = level;
            setUsePoolThread(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The haveData flag in the PIE preferences is set only after a successful summary
            // load, so it marks that a cache exists; without it any failure, not only a timeout,
            // is reported as TIME_OUT.
            if (getShared("haveData").equals("true")) {
                loadDataFromSql(type, level);
            } else {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // In demo mode the server's body is replaced by built-in sample data for the week or
            // month type before parsing.
            if (Config.isDemo()) {
                if (type == TYPE_WEEK) {
                    responseString =
                            "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185934850\",\"data\":[{\"name\":\"未分级\",\"custNum\":\"266\",\"averageVisit\":0.55,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":152},{\"name\":\"one\",\"num\":89},{\"name\":\"two\",\"num\":17},{\"name\":\"three\",\"num\":8},{\"name\":\"four\",\"num\":0}]},{\"name\":\"A\",\"custNum\":\"74\",\"averageVisit\":0.11,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":69},{\"name\":\"one\",\"num\":3},{\"name\":\"two\",\"num\":1},{\"name\":\"three\",\"num\":1},{\"name\":\"four\",\"num\":0}]},{\"name\":\"D\",\"custNum\":\"68\",\"averageVisit\":0.13,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":60},{\"name\":\"one\",\"num\":7},{\"name\":\"two\",\"num\":1},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"B\",\"custNum\":\"67\",\"averageVisit\":0.01,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":66},{\"name\":\"one\",\"num\":1},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"C\",\"custNum\":\"11\",\"averageVisit\":0.18,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":9},{\"name\":\"one\",\"num\":2},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"全部\",\"custNum\":\"486\",\"averageVisit\":0.34,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":356},{\"name\":\"one\",\"num\":102},{\"name\":\"two\",\"num\":19},{\"name\":\"three\",\"num\":9},{\"name\":\"four\",\"num\":0}]}]}";
                } else {
                    responseString =
                            "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185761531\",\"data\":["
                                    + "{\"name\":\"未分级\",\"custNum\":\"266\",\"averageVisit\":3.09,\"newDate\":\"06-19 00:00\","
                                    + "\"visitdata\":[{\"name\":\"zero\",\"num\":104},{\"name\":\"one\",\"num\":2},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":47},{\"name\":\"four\",\"num\":113}]}," + "{\"name\":\"A\",\"custNum\":\"74\",\"averageVisit\":0.36,\"newDate\":\"06-19 00:00\","
                                    + "\"visitdata\":[{\"name\":\"zero\",\"num\":67},{\"name\":\"one\",\"num\":1},{\"name\":\"two\",\"num\":2},{\"name\":\"three\",\"num\":2},{\"name\":\"four\",\"num\":2}]}," + "{\"name\":\"D\",\"custNum\":\"68\",\"averageVisit\":0.68,\"newDate\":\"06-19 00:00\","
                                    + "\"visitdata\":[{\"name\":\"zero\",\"num\":58},{\"name\":\"one\",\"num\":0},{\"name\":\"two\",\"num\":1},{\"name\":\"three\",\"num\":2},{\"name\":\"four\",\"num\":7}]}," + "{\"name\":\"B\",\"custNum\":\"67\",\"averageVisit\":0.01,\"newDate\":\"06-19 00:00\","
                                    + "\"visitdata\":[{\"name\":\"zero\",\"num\":66},{\"name\":\"one\",\"num\":1},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]}," + "{\"name\":\"C\",\"custNum\":\"11\",\"averageVisit\":0.18,\"newDate\":\"06-19 00:00\","
                                    + "\"visitdata\":[{\"name\":\"zero\",\"num\":9},{\"name\":\"one\",\"num\":2},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]}," + "{\"name\":\"全部\",\"custNum\":\"486\",\"averageVisit\":1.85,\"newDate\":\"06-19 00:00\","
                                    + "\"visitdata\":[{\"name\":\"zero\",\"num\":304},{\"name\":\"one\",\"num\":6},{\"name\":\"two\",\"num\":3},{\"name\":\"three\",\"num\":51},{\"name\":\"four\",\"num\":122}]}" + "]}";

                }
            }

            // The map is emptied before parsing, and initCustomLevel ensures sift has its level
            // list before results reach the screen.
            allVisitPieData = new HashMap<String, PieData>();
            HashMap<String, PieData> visitPieData = new HashMap<String, PieData>();

            initCustomLevel();

            try {
                JSONObject obj = new JSONObject(responseString);
                JSONArray dataArray = obj.getJSONArray("data");

                // Cached summaries for this time type are deleted before the new rows go in, so
                // the table keeps only the latest response per type; an empty data array leaves no
                // cache for it and sends HAVE_NO_CUSTOM.
                db.deleteSql("ixnofen_custom_visit_pie", "custType=?", new String[] { type + "" });
                if (dataArray.length() == 0) {
                    handler.sendEmptyMessage(HAVE_NO_CUSTOM);
                } else {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject levelObj = dataArray.getJSONObject(i);
                        PieData pd = new PieData();

                        //级别名称
                        String levelName = levelObj.getString("name");

                        ContentValues cv = new ContentValues();
                        cv.put("custType", type + "");
                        cv.put("customLevelName", levelName);
                        cv.put("custNum", levelObj.getString("custNum"));

                        // An average of exactly 0 is stored as 0 rather than 0.0; other values use
                        // Java's double text, e.g. 0.55.
                        double d = Double.valueOf(levelObj.getDouble("averageVisit"));
                        if (d == 0) {
                            cv.put("averageVisit", "0");
                            pd.setAverageVisit("0");

                        } else {
                            cv.put("averageVisit", d + "");
                            pd.setAverageVisit(d + "");

                        }

                        cv.put("newDate", levelObj.getString("newDate"));
                        // visitdata is stored as its JSON text so loadDataFromSql can rebuild the
                        // series later.
                        cv.put("visitdata", levelObj.getJSONArray("visitdata").toString());

                        // Every level row is cached, including those with custNum 0 that are left
                        // out of the map below.
                        db.insertSql("ixnofen_custom_visit_pie", null, cv);

                        pd.setAllVisit(levelObj.getString("custNum"));
                        pd.setNewDate(levelObj.getString("newDate"));

                        JSONArray visitArray = levelObj.getJSONArray("visitdata"); // visitdata

                        ArrayList<PieSerie> allPs = new ArrayList<PieSerie>();
                        for (int j = 0; j < visitArray.length(); j++) {
                            JSONObject json = visitArray.getJSONObject(j);
                            PieSerie ps = new PieSerie();
                            String name = json.getString("name");
                            //将zono改成被拜访zero次
                            if (name.contains("zero")){
                                name = "被拜访0次：";
                            }else if(name.contains("one")){
                                name = "被拜访1次：";
                            }else if(name.contains("two")){
                                name = "被拜访2次：";
                            }else if(name.contains("three")){
                                name = "被拜访3次：";
                            }else if(name.contains("four")){
                                name = "被拜访4次及以上：";
                            }
                            ps.setName(name);

                            ps.setNum(json.getInt("num"));
                            //去除没有客户
                            if (ps.getNum() != 0) {
                                allPs.add(ps);
                            }
                        }
                        pd.setSeries(allPs);
                        //去除没有客户
                        if (!pd.getAllVisit().equals("0")) {
                            visitPieData.put(levelName, pd);
                        }

                    }
                    allVisitPieData = visitPieData;
                    // If the level in use has no entry, e.g. its custNum was 0 or the server sent
                    // no such name, FAIL is sent instead.
                    if (allVisitPieData.get(level) != null) {
                        ArrayList lists = getVisitResultList(allVisitPieData.get(level));
                        lists.add(allVisitPieData.get(level));

                        // haveData is set only on this path and stays true after later failures,
                        // which enables the cache fallback.
                        addToShared("haveData", "true");
                        Message msg = handler.obtainMessage();
                        msg.what = SUCCESS;
                        msg.obj = lists;
                        // arg1 IS_NEW_DATA separates fresh network data from the SUCCESS sent by a
                        // level switch, where arg1 stays 0.
                        msg.arg1 = IS_NEW_DATA;   //更新了数据
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(FAIL);
                    }
                }
            } catch (JSONException e) {
                // Parsing errors fall back to the cache when haveData marks one, otherwise FAIL is
                // sent.
                if (getShared("haveData").equals("true")) {
                    loadDataFromSql(type, level);
                } else {
                    handler.sendEmptyMessage(FAIL);
                }
            }
        }
    }

    /**
     * Writes to the PIE preferences file with commit, which writes synchronously on the calling
     * thread.
     */
    private void addToShared(String name, String content) {
        SharedPreferences sp = SOSApplication.getInstance().getSharedPreferences("PIE", Context.MODE_PRIVATE);
        sp.edit().putString(name, content).commit();
    }

    /**
     * Returns the empty string for a key never written, so callers can call equals on the result
     * directly.
     */
    public String getShared(String name) {
        SharedPreferences sp = SOSApplication.getInstance().getSharedPreferences("PIE", Context.MODE_PRIVATE);
        return sp.getString(name, "");
    }

    private Pattern numberPattern;

    /**
     * The pattern is compiled on first use. It must match the whole string and accepts digits
     * only, including the empty string, so a sign or decimal point fails the check.
     */
    private boolean isNumeric(String str) {
        if (numberPattern == null) {
            numberPattern = Pattern.compile("[0-9]*");
        }
        return numberPattern.matcher(str).matches();
    }

    /**
     * Parses a whole number, giving 0 for null or text that is not an int, e.g. 12.5 or a value
     * above Integer.MAX_VALUE.
     */
    private int getIntValue(String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            i = 0;
        }
        return i;
    }

}
