/*
 * Loads customer totals from the local report table into per-level maps keyed by date, then adds a
 * "全部" level that sums every level per date. The constructor reads only when not in demo mode. In
 * demo mode the map stays empty and dateSortedList stays null. initData must build the per-level
 * maps before computing the sums, because the sums walk dateSortedList and the level maps.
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
 *客户总数报表，demo版本不读取数据
 */

public class CustomerReport {

    //客户级别 日期 客户信息 map
    Map<String, TreeMap<String, CustomerNum>> levelToDateCustomerNumMap = new HashMap<>();
    //日期排序列表
    ArrayList<String> dateSortedList;

    private static final String db_name = "v40_customer_report";



    private DbOperator db;

    public CustomerReport(Context context) {
        if (!Config.isDemo()) {
            db = DbOperator.getInstance(context);
            initData();
        }
    }
    //初始化数据，包括级别-日期-客户信息在内存中的map、日期排列数列、全部的map
    public void initData() {
        // Order matters: the "全部" totals are derived from the maps and date list filled here.
        initLevelToDateCustomerNumMap();
        computeDateToCustomerNumMapOfAllLevel();

    }
    //初始化数据库中级别-日期-客户信息
    public void initLevelToDateCustomerNumMap() {
        dateSortedList = new ArrayList<>();
        // Reads every row of the table with no filter; each row gives one level's figures for one
        // date.
        Cursor cursor = db.query(db_name, null, null, null, null, null, null); //在表中查询所有数据
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex("date"));//在cursor中取出日期列的数据
            String allNum = cursor.getString(cursor.getColumnIndex("allNum"));
            // Stored "-1" means no value and is counted as 0. Any other non-numeric text makes
            // Integer.parseInt throw.
            if (allNum.equals("-1")) { //数据库中-1表示空
                allNum = "0";
            }
            String incNum = cursor.getString(cursor.getColumnIndex("incNum"));
            if (incNum.equals("-1")) {
                incNum = "0";
            }
            String level = cursor.getString(cursor.getColumnIndex("level"));
            //levelToDateCustomerNumMap的key就是level，所以检查这个map是否存在来判断是否需要put
            TreeMap<String, CustomerNum> dateToCustomerNumMap = levelToDateCustomerNumMap.get(level);//取出level值一样的全部数据
            if (dateToCustomerNumMap == null) {
                dateToCustomerNumMap = new TreeMap<>();
                levelToDateCustomerNumMap.put(level, dateToCustomerNumMap);
            }
            // A second row with the same level and date replaces the first in that level's
            // TreeMap.
            dateToCustomerNumMap.put(date, new CustomerNum(date, Integer.parseInt(allNum), Integer.parseInt(incNum), level));
            // The contains check keeps each date once in the list, however many levels share it.
            if (!dateSortedList.contains(date)) {
                dateSortedList.add(date);
            }
        }
        cursor.close();
        // Dates are sorted as strings, which is chronological only for fixed-width formats such as
        // yyyy-MM-dd.
        Collections.sort(dateSortedList);
    }

    //数据库中全部数据的处理
    public void computeDateToCustomerNumMapOfAllLevel() {
        //生成全部级别相加之后的Map
        TreeMap<String, CustomerNum> dateToCustomerNumMapOfAllLevel = new TreeMap<>();
        String allLevel = "全部";
        //遍历各个级别，生成全部级别下的Map
        for (String date : dateSortedList) {//按照日期排序的一个队列，日期可以理解为key
            int allNum = 0; //全部级别在单日的客户总数
            int incNum = 0; //全部级别在单日的客户增量
            // A level with no row for the date adds nothing. For example, level A 10/2 and level B
            // 5/1 on a date give "全部" 15/3.
            for (String level : levelToDateCustomerNumMap.keySet()) { //获取在数据库中所有的level
                TreeMap<String, CustomerNum> dateToCustomerNumMap = levelToDateCustomerNumMap.get(level);
                CustomerNum customerNum = dateToCustomerNumMap.get(date); //根据日期取出某个level的客户总数、客户增量
                if (customerNum != null) {
                    allNum += customerNum.getAllNum();
                    incNum += customerNum.getIncNum();
                }
            }
            dateToCustomerNumMapOfAllLevel.put(date, new CustomerNum(date, allNum, incNum, allLevel));//把所有级别的客户总数和增量加起来
        }
        //以全部作为名字的Map添加到Map中
        levelToDateCustomerNumMap.put(allLevel, dateToCustomerNumMapOfAllLevel);
    }

    /**
     * Returns null for a level with no rows, and for every level in demo mode.
     */
    public TreeMap<String, CustomerNum> getDateToCustomerNumMap(String level) {
        return levelToDateCustomerNumMap.get(level);
    }

}
