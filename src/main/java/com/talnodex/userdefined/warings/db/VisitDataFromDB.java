/*
 * Picks warning recipients from locally stored visit statistics. getReceiverData lists other
 * employees whose numeric allVisit in the daily, weekly or monthly table is below a threshold.
 * getCarbonCopyMessage walks the organization table from those employees to the owner-employees
 * under their parent codes, then drops anyone getReceiverData already returned. Both skip the
 * current employee code that initMyCode resolves in the constructor. Names come from organization
 * rows with isBundled "1".
 */
package com.talnodex.userdefined.warings.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.userdefined.warings.WaringReceiverBean;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class VisitDataFromDB {
    // 一日访问
    private static final String TODAYVISIT = "ixnofen_today_visit_tb";
    // 一周本周访问
    private static final String WEEKVISIT = "ixnofen_week_visit_tb";
    // 一月本月访问
    private static final String MONTHVISIT = "ixnofen_month_visit_tb";
    // 人员信息
    private static final String ORGANIZATION = "v30_md_organization";
    // 我的员工编号
    private String myCode = null;
    private Context context;
    private DbOperator operator;

    public VisitDataFromDB(Context context) {
        this.context = context;
        this.operator = DbOperator.getInstance(context);
        initMyCode(context);
    }

    /**
     * Same lookup as in ReceiverDataDB: the cached employeeCode first, then, when the cache holds
     * the empty string, the organization row whose deviceId is the stored user id. Here myCode
     * belongs to the instance.
     */
    public void initMyCode(Context context) {
        myCode = SharedPreferenceTools.getInstance(context).getCache("employeeCode");
        if ("".equals(myCode)) {
            Cursor cursor = operator.query(ORGANIZATION, null, "deviceId=?", new String[]{PersistentSharedConfig.getUserId(context)}, null, null, null);
            if (cursor.moveToFirst()) {
                myCode = cursor.getString(cursor.getColumnIndex("code"));
            }
            cursor.close();
        }
    }

    public ArrayList<WaringReceiverBean> getReceiverData(String pointType, String rateRangeText) {
        // An empty or non-numeric threshold becomes 0. pointType "0" selects the today table, "1"
        // the week table, and anything else, including null, the month table.
        double rateRangeDouble = 0;
        if (!TextUtils.isEmpty(rateRangeText) && DeviceTools.isNum(rateRangeText)) {
            rateRangeDouble = Double.parseDouble(rateRangeText);
        }
        String tableName = null;
        if ("0".equals(pointType)) {
            tableName = TODAYVISIT;
        } else if ("1".equals(pointType)) {
            tableName = WEEKVISIT;
        } else {
            tableName = MONTHVISIT;
        }
        // Only rows with type "1" are scanned.
        Cursor cursor = operator.query(tableName, new String[]{"code", "allVisit"}, "type=?", new String[]{"1"}, null, null, null);
        ArrayList<WaringReceiverBean> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String allVisit = cursor.getString(cursor.getColumnIndex("allVisit"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                if (!myCode.equals(code)) {
                    if (!TextUtils.isEmpty(allVisit)) {
                        // A row is kept only when allVisit parses as a number strictly below the
                        // threshold. With threshold "60", allVisit "45" is kept, while "60" or
                        // "abc" is skipped. Rows with an empty allVisit, or whose code has no
                        // non-empty bundled name, are dropped as well.
                        if (!DeviceTools.isNum(allVisit) || Double.parseDouble(allVisit) >= rateRangeDouble) {
                            continue;
                        }
                        //如果名字不为空
                        if (!TextUtils.isEmpty(getName(code))) {
                            WaringReceiverBean bean = new WaringReceiverBean();
                            bean.setReceiveName(getName(code));
                            bean.setReceiveCode(code);
                            bean.setGrayRange(allVisit);
                            list.add(bean);
                        }
                    }
                }
            }
            cursor.close();
        }
        return list;
    }


    public ArrayList<WaringReceiverBean> getCarbonCopyMessage(String pointType, String rateRangeText) {
        double rateRangeDouble = 0;
        if (!TextUtils.isEmpty(rateRangeText) && DeviceTools.isNum(rateRangeText)) {
            rateRangeDouble = Double.parseDouble(rateRangeText);
        }
        String tableName = null;
        if ("0".equals(pointType)) {
            tableName = TODAYVISIT;
        } else if ("1".equals(pointType)) {
            tableName = WEEKVISIT;
        } else {
            tableName = MONTHVISIT;
        }
        ArrayList<WaringReceiverBean> list = new ArrayList<>();
        HashSet<String> managerSet = new HashSet<String>();
        Cursor cursor = operator.query(tableName, new String[]{"code", "allVisit"}, "type=?", new String[]{"1"}, null, null, null);
        if (cursor != null) {
            //得到所有的经理集合
            while (cursor.moveToNext()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                if (!myCode.equals(code)) {
                    String allVisit = cursor.getString(cursor.getColumnIndex("allVisit"));
                    if (!TextUtils.isEmpty(allVisit)) {
                        if (!DeviceTools.isNum(allVisit) || Double.parseDouble(allVisit) >= rateRangeDouble) {
                            continue;
                        }
                        code = cursor.getString(cursor.getColumnIndex("code"));
                        // For each below-threshold employee, every bundled organization row with
                        // that code supplies a parentCode. All rows under that parent with
                        // isOwner, isEmployee and isBundled set to "1" are then collected. The
                        // HashSet keeps each code once, even when several employees lead to it.
                        Cursor c2 = operator.query(ORGANIZATION, new String[]{"parentCode"}
                                , "code=? and isBundled=?", new String[]{code, "1"}, null, null, null);
                        if (c2 != null) {
                            while (c2.moveToNext()) {
                                String manager = c2.getString(c2.getColumnIndex("parentCode"));
                                Cursor c3 = operator.query(ORGANIZATION, new String[]{"code"},
                                        "parentCode=? and isOwner=? and isEmployee=? and isBundled=?",
                                        new String[]{manager, "1", "1", "1"}, null, null, null);
                                if (c3 != null) {
                                    while (c3.moveToNext()) {
                                        String string = c3.getString(c3.getColumnIndex("code"));
                                        managerSet.add(string);
                                    }
                                    c3.close();
                                }
                            }
                            c2.close();
                        }
                    }
                }
            }
            cursor.close();
        }

        Iterator<String> iterator = managerSet.iterator();
        while (iterator.hasNext()) {
            String manager = iterator.next();
            if (!myCode.equals(manager)) {
                // Each collected code other than myCode yields one bean per row with that code in
                // the same table. This lookup applies neither the type filter nor the threshold
                // used above.
                Cursor managerCursor = operator.query(tableName, new String[]{"allVisit"},
                        "code=?", new String[]{manager}, null, null, null);
                if (managerCursor != null) {
                    while (managerCursor.moveToNext()) {
                        String allVisit = managerCursor.getString(managerCursor.getColumnIndex("allVisit"));
                        WaringReceiverBean bean = new WaringReceiverBean();
                        bean.setGrayRange(allVisit);
                        bean.setReceiveCode(manager);
                        bean.setReceiveName(getName(manager));
                        list.add(bean);
                    }
                    managerCursor.close();
                }
            }
        }

        //需要除去主动收信息的人
        ArrayList<WaringReceiverBean> ativeReceiverData = getReceiverData(pointType, rateRangeText);
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < ativeReceiverData.size(); j++) {
                //判断编号
                if (list.get(i).getReceiveCode().equals(ativeReceiverData.get(j).getReceiveCode())) {
                    list.remove(i);
                    i--;
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Returns the name from the first bundled organization row, or the empty string when there is
     * none; a NULL name column comes back as null.
     */
    private String getName(String code) {
        Cursor cursor = operator.query(ORGANIZATION, new String[]{"name"}, "code=? and isBundled=?", new String[]{code, "1"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String nameStr = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return nameStr;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
    }

}
