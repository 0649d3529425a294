/*
 * Loads the home page's customer report data from two local tables when not in demo mode. The
 * first table gives per-level date-to-CustomerNum maps plus a summed "全部" level, as in
 * CustomerReport, but tolerates a null or empty cursor. The second table gives each level's
 * increase count plus a "全部" total, exposed as text through getIncreaseNum. initData runs the
 * per-level load, then the all-level sums, then the increase map, and the sums need the first
 * step's results.
 */
package com.talnodex.report.firstpage;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.config.Config;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 *首页的客户总报表、昨日报表的数据类型
 *demo版本中不读取数据，否则从本地数据库读取报表数据
 */
public class CustomerReportData {

    private static final String db_name = "v40_customer_report";
    private static final String db_name_increase = "v40_report_customer_increase";
    private DbOperator db;

     /**
      * Per-level maps keyed by date string. After initData it also holds the "全部" entry, and it
      * stays empty in demo mode.
      */
     Map<String, TreeMap<String, CustomerNum>> levelToDateCustomerNumMap = new HashMap<>();
    ArrayList<String> dateSortedList;//日期排序列表

     /**
      * Stays null in demo mode, which getIncreaseNum treats as having no data.
      */
     HashMap<String, Integer> increaseMap;//客户级别-数量，根据level

    public CustomerReportData(Context context) {
        if (!Config.isDemo()) {
            db = DbOperator.getInstance(context);
            initData();
        }
    }

    public TreeMap<String, CustomerNum> getDateToCustomerNumMap(String level) {
        return levelToDateCustomerNumMap.get(level);
    }

    private void initData() {
        initLevelToDateCustomerNumMap();
        computeDateToCustomerNumMapOfAllLevel();
        initLevelToDateCustomerNumIncreaseMap();
    }

    /**
    初始化数据库中级别-日期-客户信息
     */
    private void initLevelToDateCustomerNumMap() {
        dateSortedList = new ArrayList<>();
        Cursor cursor = db.query(db_name, null, null, null, null, null, null);
        // A null or empty cursor leaves the maps empty, but dateSortedList is still created, so
        // the all-level pass runs over no dates.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String allNum = cursor.getString(cursor.getColumnIndex("allNum"));
                // "-1" in the table stands for no value and is turned into 0 before parsing.
                if (allNum.equals("-1")) {
                    allNum = "0";
                }
                String incNum = cursor.getString(cursor.getColumnIndex("incNum"));
                if (incNum.equals("-1")) {
                    incNum = "0";
                }
                String level = cursor.getString(cursor.getColumnIndex("level"));

                TreeMap<String, CustomerNum> dateToCustomerNumMap = levelToDateCustomerNumMap.get(level);
                if (dateToCustomerNumMap == null) {
                    dateToCustomerNumMap = new TreeMap<>();
                    levelToDateCustomerNumMap.put(level, dateToCustomerNumMap);
                }
                // A duplicate level and date pair keeps the last row read.
                dateToCustomerNumMap.put(date, new CustomerNum(date, Integer.parseInt(allNum), Integer.parseInt(incNum), level));
                if (!dateSortedList.contains(date)) {
                    dateSortedList.add(date);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // String sort, which is chronological only for fixed-width date text such as yyyy-MM-dd.
        Collections.sort(dateSortedList);
    }

    /**
     按日期汇总全部级别的客户总数和增量
     */
    private void computeDateToCustomerNumMapOfAllLevel() {
        //生成全部级别相加之后的Map
        TreeMap<String, CustomerNum> dateToCustomerNumMapOfAllLevel = new TreeMap<>();
        String allLevel = "全部";
        //遍历各个级别，生成全部级别下的Map
        for (String date : dateSortedList) {
            int allNum = 0;
            int incNum = 0;
            for (String level : levelToDateCustomerNumMap.keySet()) {
                TreeMap<String, CustomerNum> dateToCustomerNumMap = levelToDateCustomerNumMap.get(level);
                // A level with no row for this date adds nothing to the day's sums.
                CustomerNum customerNum = dateToCustomerNumMap.get(date);
                if (customerNum != null) {
                    allNum += customerNum.getAllNum();
                    incNum += customerNum.getIncNum();
                }
            }

            dateToCustomerNumMapOfAllLevel.put(date, new CustomerNum(date, allNum, incNum, allLevel));
        }
        //以全部作为名字的Map添加到Map中
        levelToDateCustomerNumMap.put(allLevel, dateToCustomerNumMapOfAllLevel);
    }

    /**
     * Builds a level-to-increase map. Duplicate c_level rows keep the last value.
     */
    private void initLevelToDateCustomerNumIncreaseMap() {
        increaseMap = new HashMap<>();
        Cursor cursor = db.query(db_name_increase, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String c_level = cursor.getString(cursor.getColumnIndex("c_level"));
                int increase_num = cursor.getInt(cursor.getColumnIndex("increase_num"));

                increaseMap.put(c_level, increase_num);
            }
            // The "全部" total is added only when the table has rows. For example, A=3 and B=4 give
            // 全部=7.
            int allNum = 0;
            for(Map.Entry<String, Integer> entry : increaseMap.entrySet()) {
                allNum += entry.getValue();
            }
            increaseMap.put("全部", allNum);

        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns "--" in demo mode, when the table was empty, or for a level that has no row;
     * otherwise it returns the count as text, for example "7".
     */
    public String getIncreaseNum(String level) {
        return (increaseMap != null && increaseMap.containsKey(level)) ? String.valueOf(increaseMap.get(level)) : "--";
    }


}
