/*
 * Lists the customers that match a week or month visit type, a level and a visit count. It fetches
 * them page by page from the downlink URL and mirrors each page into a local table. initView reads
 * the filters from the launching Intent and makes the first request, and the "more" button repeats
 * it for the next page. loadData either sends an HTTP GET, whose handler hands the body to
 * loadDataSucess, or reads the cache. Both paths end by messaging UIHandler, which appends rows to
 * allCustoms, shows alerts, or disables the button once a page holds fewer than 20 rows.
 */
package com.talnodex.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CustomVisitAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.Customer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Shows the customers for one week or month visit count, filtered by level and visit number. Pages
 * of 20 come from the server and are cached in ixnofen_custom_visit_tb; the cache is read instead
 * when offline or when a request or its parsing fails.
 */
public class CustomVisitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in initView over the list allCustoms refers to at that moment; UIHandler appends to
     * that list and then notifies this adapter.
     */
    private CustomVisitAdapter customAdapter;// 适配器
    /**
     * Grows across pages: UIHandler appends every page that arrives, whether it came from the
     * server or the cache.
     */
    private List<Customer> allCustoms = new ArrayList<Customer>();// 存放所有list数据
    private ListView lvCustomVisit;// 展示list
    private LayoutInflater inflater;
    private Button btnMore;// 更多
    private DbOperator db;// 数据库
    /**
     * These three defaults are replaced in initView by the Intent extras "type", "custLevel" and
     * "visitNum".
     */
    private String typeWeekMonth = "visitCountListWeek";// type
    private String typeVisitNum = "zero";// visitNum
    private String typeLevel = "未分级";// level
    private TextView tvLastTime;

    /**
     * Key in the "PIE" preferences file under which loadDataSucess stores the formatted server
     * update time.
     */
    private static final String lastTimeShared = "customVisitLastTime";// 上次刷新时间

    private RequestHandle mHttpRequestHandle;
    /**
     * Incremented just before each network request, so the first request sends pageNum "1"; the
     * value 1 is also what tells loadDataSucess to clear the matching cache rows.
     */
    private int pageNetNum = 0;// 加载次数
    private int pageSqlNum = 0;

    /**
     * Formats the server's epoch-millisecond lastUpdateTime as month-day hour:minute in the
     * device's default time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void addToShared(String shared, String sharedStr) {
        // Both preference helpers use the same "PIE" file; commit writes synchronously before
        // returning.
        SharedPreferences sp = getSharedPreferences("PIE", MODE_PRIVATE);
        sp.edit().putString(shared, sharedStr).commit();
    }

    @Override
    public String getShared(String shared) {
        SharedPreferences sp = getSharedPreferences("PIE", MODE_PRIVATE);
        // A key that was never stored reads back as an empty string.
        return sp.getString(shared, "");
    }

    @Override
    public void initData() {
        allCustoms = new ArrayList<Customer>();
        customAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog stays up until UIHandler handles its first message, since every message kind
        // dismisses it.
        createProgress("请稍候…", "正在刷新数据…");
    }

    @Override
    public void initView() {
        // The same database handle serves the deletes, inserts and queries below and is closed in
        // onDestroy.
        db = DbOperator.getInstance(this);
        lvCustomVisit = (ListView) findViewById(R.id.table_listview);
        inflater = getLayoutInflater();
        customAdapter = new CustomVisitAdapter(inflater, allCustoms);

        findViewById(R.id.top_left_imgBtn).setOnClickListener(this);
        // The footer is added before setAdapter, which older Android ListView versions require.
        lvCustomVisit.addFooterView(inflater.inflate(R.layout.custom_tab_foot,
                null));
        lvCustomVisit.setAdapter(customAdapter);


        lvCustomVisit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only names longer than 10 characters trigger the toast: a 12-character code is
                // toasted, a 10-character one is not.
                if (allCustoms.get(position).getName().length() > 10) {
                    Toast.makeText(getApplicationContext(),
                            allCustoms.get(position).getName(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvLastTime = (TextView) findViewById(R.id.table_lastupdate_time);
        btnMore = (Button) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(this);
        Intent intent = getIntent();
        typeWeekMonth = intent.getStringExtra("type");
        TextView tvWeekMonth = (TextView) findViewById(R.id.gray_sort_list_gray);
        // Any type other than "visitCountListWeek" gets the month heading.
        if (typeWeekMonth.equals("visitCountListWeek")) {
            tvWeekMonth.setText("本周被拜访");
        } else {
            tvWeekMonth.setText("本月被拜访");
        }
        // An empty level turns off level filtering in both the cache delete and the cache query.
        typeLevel = intent.getStringExtra("custLevel");
        typeVisitNum = intent.getStringExtra("visitNum");

        tvLastTime.setText("统计时间:" + intent.getStringExtra("newDate"));
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("type", typeWeekMonth);
            reqJson.put("deviceId", PersistentSharedConfig.getUserId(this));
            // pageNum is not set here; loadData adds it from pageNetNum.
            reqJson.put("lastUpdateTime", "");
            reqJson.put("custLevel", typeLevel);
            reqJson.put("visitNum", typeVisitNum);
            loadData(reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds pageNum to the caller's JSON object. The page counter advances only on the network
     * path, so offline calls do not skip server pages; offline calls read the cache with NO_NET.
     */
    public void loadData(JSONObject reqJson) throws JSONException {
        if (DeviceTools.isNetworkAvailable(this)) {
            pageNetNum++;
            reqJson.put("pageNum", "" + pageNetNum);
            AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("downlinkReqStr", reqJson.toString());
            // The handle is kept so onDestroy can cancel a request that is still pending.
            mHttpRequestHandle = httpClient.get(getApplicationContext(),
                    Config.getDownlinkUrl(), requestParams,
                    new LoadDataHttpResponseHandler());
        } else {
            loadDataFromSql(NO_NET);
        }
    }

    private void loadDataSucess(String respon) {
        try {
            JSONObject json = new JSONObject(respon);
            // A non-empty value is read as epoch milliseconds and stored formatted under
            // lastTimeShared.
            String lastTime = json.getString("lastUpdateTime");
            if (!lastTime.equals("")) {
                addToShared(lastTimeShared,
                        sdf.format(new Date(Long.parseLong(lastTime))));
            }
            JSONArray dataArray = json.getJSONArray("data");
            // NO_MORE is queued before the SUCESS message below, and the Handler delivers the two
            // in that order.
            if (dataArray.length() < 20) {
                UIHandler.sendEmptyMessage(NO_MORE);
            }
            // Only the first server page clears the cache for this filter, so later pages append
            // to a fresh copy of the listing. visitNum "zero" to "four" maps to 0 to 4, and any
            // other value stays "0".
            if (pageNetNum == 1) {
                String intNum = "0";
                int row = 0;
                if (typeVisitNum.equals("zero")) {
                    intNum = "0";
                } else if (typeVisitNum.equals("one")) {
                    intNum = "1";
                } else if (typeVisitNum.equals("two")) {
                    intNum = "2";
                } else if (typeVisitNum.equals("three")) {
                    intNum = "3";
                } else if (typeVisitNum.equals("four")) {
                    intNum = "4";
                }

                if (typeLevel.equals("")) {
                    // Bucket 4 uses >= so it covers every customer with four or more visits;
                    // buckets 0 to 3 match exactly.
                    if (intNum.equals("4")) {
                        db.execSql(
                                "delete from ixnofen_custom_visit_tb where custType=?  and visitNum>=? ",
                                new Object[]{typeWeekMonth,
                                        Integer.parseInt(intNum)});
                    } else {
                        db.execSql(
                                "delete from ixnofen_custom_visit_tb where custType=?  and visitNum=? ",
                                new Object[]{typeWeekMonth,
                                        Integer.parseInt(intNum)});
                    }

                } else {
                    if (intNum.equals("4")) {
                        db.execSql(
                                "delete from ixnofen_custom_visit_tb where custType=? and custLevel=? and visitNum>=? ",
                                new Object[]{typeWeekMonth, typeLevel,
                                        Integer.parseInt(intNum)});
                    } else {
                        db.execSql(
                                "delete from ixnofen_custom_visit_tb where custType=? and custLevel=? and visitNum=? ",
                                new Object[]{typeWeekMonth, typeLevel,
                                        Integer.parseInt(intNum)});
                    }

                }

                System.out.println("删除数据库数据" + row);
            }
            // Each record both joins the list sent to the UI and is inserted into the cache; the
            // name field holds custCode.
            List<Customer> all = new ArrayList<Customer>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                Customer customer = new Customer();
                customer.setName(obj.getString("custCode"));
                customer.setLevel(obj.getString("custLevel"));
                customer.setVisitNum(Integer
                        .parseInt(obj.getString("visitNum")));
                customer.setLastVisitDate(obj.getString("lastVisitTime"));
                all.add(customer);
                ContentValues cv = new ContentValues();
                cv.put("custCode", customer.getName());
                cv.put("custType", typeWeekMonth);
                cv.put("custLevel", customer.getLevel());
                cv.put("visitNum", customer.getVisitNum());
                cv.put("lastVisitTime", customer.getLastVisitDate());
                db.insertSql("ixnofen_custom_visit_tb", null, cv);
                System.out.println("插入数据库" + i);
            }
            // Advances the cache offset past the rows just stored: after the first page of 20, a
            // later cache read starts at offset 20.
            pageSqlNum++;
            Message msg2 = UIHandler.obtainMessage();
            msg2.what = SUCESS;
            msg2.obj = all;
            UIHandler.sendMessage(msg2);

        } catch (JSONException e) {
            // If the body cannot be parsed, rows come from the cache instead. Demo mode sends them
            // as SUCESS with no alert; otherwise FAILE shows the poor-signal alert.
            if (Config.isDemo()) {
                loadDataFromSql(SUCESS);
            } else {
                loadDataFromSql(FAILE);
            }
            e.printStackTrace();
        }

    }

    /**
     * Reads the next 20 cached rows for the current filter. The offset is pageSqlNum * 20, so the
     * third call reads rows 40 to 59 in id order. This counter is separate from pageNetNum and
     * moves when a page is read from the cache or stored from the network.
     */
    private void loadDataFromSql(int what) {
        String intNum = "0";
        Cursor cursor = null;
        // A null visitNum keeps bucket "0".
        if (typeVisitNum != null) {
            if (typeVisitNum.equals("zero")) {
                intNum = "0";
            } else if (typeVisitNum.equals("one")) {
                intNum = "1";
            } else if (typeVisitNum.equals("two")) {
                intNum = "2";
            } else if (typeVisitNum.equals("three")) {
                intNum = "3";
            } else if (typeVisitNum.equals("four")) {
                intNum = "4";
            }
        }
        // quote literals embedded in the SQL below
        String safeType = typeWeekMonth.replace("'", "''");
        String safeLevel = typeLevel.replace("'", "''");
        String sql;
        // Uses the same four filter combinations as the delete in loadDataSucess, so the query
        // reads back exactly the rows that were replaced.
        if (typeLevel.equals("")) {
            if (intNum.equals("4")) {
                sql = "select * from ixnofen_custom_visit_tb where custType='"
                        + safeType + "' and visitNum>="
                        + Integer.parseInt(intNum)
                        + " order by id limit 20 offset " + pageSqlNum * 20;
                cursor = db.query(sql);
            } else {
                sql = "select * from ixnofen_custom_visit_tb where custType='"
                        + safeType + "' and visitNum="
                        + Integer.parseInt(intNum)
                        + " order by id limit 20 offset " + pageSqlNum * 20;
                cursor = db.query(sql);
            }

        } else {
            if (intNum.equals("4")) {

                sql = "select * from ixnofen_custom_visit_tb where custType='"
                        + safeType + "' and visitNum>="
                        + Integer.parseInt(intNum) + " and custLevel='"
                        + safeLevel + "' order by id limit 20 offset "
                        + pageSqlNum * 20;
                cursor = db.query(sql);
            } else {

                sql = "select * from ixnofen_custom_visit_tb where custType='"
                        + safeType + "' and visitNum="
                        + Integer.parseInt(intNum) + " and custLevel='"
                        + safeLevel + "' order by id limit 20 offset "
                        + pageSqlNum * 20;
                cursor = db.query(sql);
            }
            System.out.println("查询语句 ：             " + sql);
        }

        // The offset advances even when the query returns no rows.
        pageSqlNum++;
        List<Customer> all = new ArrayList<Customer>();
        // A short page, for example 7 rows, disables the more button; NO_MORE is queued ahead of
        // the rows message.
        if (cursor.getCount() < 20) {
            UIHandler.sendEmptyMessage(NO_MORE);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Customer customer = new Customer();
            customer.setName(cursor.getString(cursor
                    .getColumnIndex("custCode")));
            customer.setLevel(cursor.getString(cursor
                    .getColumnIndex("custLevel")));
            String num = cursor.getString(cursor.getColumnIndex("visitNum"));
            // visitNum is copied only when its text is all digits; otherwise the Customer keeps
            // its default count.
            if (isNumeric(num)) {
                customer.setVisitNum(Integer.parseInt(num));
            }
            customer.setLastVisitDate(cursor.getString(cursor
                    .getColumnIndex("lastVisitTime")));
            all.add(customer);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        Message msg2 = UIHandler.obtainMessage();
        // The caller's code decides which alert, if any, accompanies these rows in UIHandler.
        msg2.what = what;
        msg2.obj = all;
        UIHandler.sendMessage(msg2);
    }

    /**
     * Message codes for UIHandler; SUCESS, FAILE and NO_NET carry a List of Customer in obj, and
     * NO_MORE carries nothing.
     */
    private static final int SUCESS = 1;
    private static final int FAILE = 2;
    private static final int NO_NET = 3;
    private static final int NO_MORE = 4;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread. Its handleMessage therefore changes the list and the adapter there, whichever thread
     * loaded the data.
     */
    public Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed for every message kind, NO_MORE included.
            dissmissProgress();
            switch (msg.what) {
                case SUCESS:
                    List<Customer> all = (List<Customer>) msg.obj;
                    allCustoms.addAll(all);
                    customAdapter.notifyDataSetChanged();
                    break;
                case FAILE:
                    // FAILE and NO_NET show an alert and then still append the cached rows carried
                    // in the message.
                    AlertDialogWidget.getInstance(CustomVisitActivity.this)
                            .createAlertDialogLandspace("提示", "网络信号差，请稍后再试", "确定", new AlertDialogWidget.PopupDialogClick() {

                                @Override
                                public void onDialogBottonButtonClick() {

                                }
                            });
                    List<Customer> allss = (List<Customer>) msg.obj;
                    allCustoms.addAll(allss);
                    customAdapter.notifyDataSetChanged();
                    break;
                case NO_NET:
                    AlertDialogWidget.getInstance(CustomVisitActivity.this)
                            .createAlertDialogLandspace("提示", "网络未连接", "确定", new AlertDialogWidget.PopupDialogClick() {

                                @Override
                                public void onDialogBottonButtonClick() {

                                }
                            });
                    List<Customer> alls = (List<Customer>) msg.obj;
                    allCustoms.addAll(alls);
                    customAdapter.notifyDataSetChanged();
                    break;
                case NO_MORE:
                    // Once disabled, the button stays off for the rest of this activity's life.
                    btnMore.setText("没有更多数据了");
                    btnMore.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_imgBtn:
                finish();
                break;
            case R.id.btnMore:
                // In demo mode the button does nothing, so no further page is requested.
                if (!Config.isDemo()) {
                    JSONObject reqJson = new JSONObject();
                    createProgress("请稍候…", "正在刷新数据…");
                    try {
                        // Builds the same request as initView; loadData supplies the next page
                        // number from pageNetNum.
                        reqJson.put("type", typeWeekMonth);
                        reqJson.put("deviceId",
                                PersistentSharedConfig.getUserId(this));
                        reqJson.put("lastUpdateTime", "");
                        reqJson.put("custLevel", typeLevel);
                        reqJson.put("visitNum", typeVisitNum);
                        loadData(reqJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first keeps a late response from reaching a destroyed activity; the database
        // is closed afterwards.
        if (mHttpRequestHandle != null) {
            mHttpRequestHandle.cancel(true);
            mHttpRequestHandle = null;
        }
        db.close();
    }

    public static boolean isNumeric(String str) {
        // Requires the whole string to match: "12" passes, while "-1" and "1.5" do not.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    private final class LoadDataHttpResponseHandler extends
            TalnodexHttpResponseHandler {

        public LoadDataHttpResponseHandler() {
            setUsePoolThread(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String msg,
                              Throwable throwable) {
            // Any HTTP failure falls back to the cache and shows the poor-signal alert.
            loadDataFromSql(FAILE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                                 String responseString) {
            // Passes the raw body on, where the cache is replaced and the rows are sent to
            // UIHandler.
            loadDataSucess(responseString);
        }

    }

    @Override
    public int getLayout() {
        return R.layout.activity_visit_collect_tab;
    }
}
