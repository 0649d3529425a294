/*
 * Reads visit-count rows from one of three local tables, chosen by a period code, and returns the
 * rows whose allVisit value is below a threshold as VisitBean objects.
 */
package com.talnodex.userdefined.warings;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

public class VisitDataManager {
    private DbOperator db;

    private static final String visit_db_today = "ixnofen_today_visit_tb";
    private static final String visit_db_week = "ixnofen_week_visit_tb";
    private static final String visit_db_month = "ixnofen_month_visit_tb";

    public VisitDataManager(Context context) {
        this.db = DbOperator.getInstance(context);
    }

    /**
     * 按时间段（0今天、1本周、2本月）获取拜访数低于rate的记录
     */
    public ArrayList<VisitBean> getGreyPointByRateAndTime(Double rate, int time) {

        ArrayList<VisitBean> gps = new ArrayList<>();
        String db_name = null;
        // Maps the period code to a table: 0 is the today table, 1 the week table and 2 the month
        // table.
        switch (time) {
            case 0:
                db_name = visit_db_today;
                break;
            case 1:
                db_name = visit_db_week;
                break;
            case 2:
                db_name = visit_db_month;
                break;
            default:
                break;
        }
        String sql = "select * from " + db_name;
        Cursor cursor = db.query(sql);
        while (cursor.moveToNext()) {
            String temp = cursor.getString(cursor.getColumnIndex("allVisit"));
            // A null or empty allVisit counts as 0.0. For example, with rate 5.0 an empty value
            // becomes 0.0, which is below 5.0, so the row is kept.
            double a = Double.parseDouble(TextUtils.isEmpty(temp) ? "0.0" : cursor.getString(cursor.getColumnIndex("allVisit")));
            // A row is returned only when its value is strictly below rate, so a row equal to rate
            // is dropped.
            if (a >= rate) continue;
            VisitBean gp = new VisitBean();
            gp.setId(cursor.getInt(cursor.getColumnIndex("id")));
            gp.setCode(cursor.getString(cursor.getColumnIndex("code")));
            gp.setType(cursor.getString(cursor.getColumnIndex("type")));
            // The count is stored truncated to an int, so "3.7" becomes 3.
            gp.setAllVisit((int) a);
            gps.add(gp);
        }
        cursor.close();
        return gps;
    }


}
