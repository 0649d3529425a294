/*
 * Finds the people whose grey-point value in a day, week or month table passes a threshold, and
 * resolves them to names through the organization table. The constructor loads the current user's
 * code into the static myCode. Both query methods leave that code out of what they return.
 * getReceiverData returns the matching bound people themselves. getSenderData returns the bound
 * owners of those people's parent units, minus anyone getReceiverData already returns. For both
 * methods, pointType "-1" returns null and "0", "1" or "2" selects the today, week or month table.
 */
package com.talnodex.userdefined.warings;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 获取数据库里符合条件的部门/人员
 */
public class WaringDataByGrayRange {
    /**
     * This field is static, so every instance shares it and each constructor overwrites it. Both
     * query methods call myCode.equals, so it must be non-null before they run.
     */
    public static String myCode;
    DbOperator instance;
    private Context context;
    private static final String TAG = "WaringDataByGrayRange";
    private static final String TODAYPOINT = "ixnofen_today_point_tb";
    private static final String WEEKPOINT = "ixnofen_week_point_tb";
    private static final String MONTHPOINT = "ixnofen_month_point_tb";
    private static final String ORGANIZATION = "v30_md_organization";

    public WaringDataByGrayRange(Context context) {
        this.context = context;
        instance = DbOperator.getInstance(context);
        initMyCode(context);
    }

    /**
     * Reads the "employeeCode" cache first. Only when that value is "" does it fall back to the
     * organization row whose deviceId matches the stored user id. If neither yields a code, myCode
     * stays as the cache returned it.
     */
    public void initMyCode(Context context) {
        SharedPreferenceTools sph = SharedPreferenceTools.getInstance(context);
        myCode = sph.getCache("employeeCode");
        //缓存中没有时按设备号从组织表查询
        if ("".equals(myCode)) {
            Cursor cursor = instance.query(ORGANIZATION, null,
                    "deviceId=?",
                    new String[]{PersistentSharedConfig.getUserId(context)}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                myCode = cursor.getString(cursor.getColumnIndex("code"));
            }
            cursor.close();
        }
    }

    /**
     * 获取接收人name
     */
    public ArrayList<WaringReceiverBean> getReceiverData(String pointType, String grayPoint) {
        Map<String, WaringReceiverBean> map = new HashMap<>();
        // The threshold becomes "0" when pointType is empty or grayPoint is not numeric. This
        // keeps the Integer.parseInt on the threshold below from receiving text.
        grayPoint = TextUtils.isEmpty(pointType) || !DeviceTools.isNum(grayPoint) ? "0" : grayPoint;
        ArrayList<WaringReceiverBean> receiverbeans = new ArrayList<>();

        String point_table = "";
        // "-1" returns null rather than an empty list, so callers must check for null.
        if ("-1".equals(pointType)) {
            return null;
        }
        if ("0".equals(pointType)) {
            point_table = TODAYPOINT;
        } else if ("1".equals(pointType)) {
            point_table = WEEKPOINT;
        } else if ("2".equals(pointType)) {
            point_table = MONTHPOINT;
        }

        // 得到的所有的符合条件的 点位
        Cursor cursor_point = instance.query(point_table, new String[]{"code",
                "grayPoint"}, "type=?", new String[]{"1"}, null, null, null);

        if (cursor_point == null) {
            return receiverbeans;
        }

        while (cursor_point.moveToNext()) {
            String code = cursor_point.getString(cursor_point
                    .getColumnIndex("code"));
            // Skips the current user so they never appear as their own receiver.
            if (myCode.equals(code)) {
                continue;
            }
            String grayPointFromdb = cursor_point.getString(cursor_point
                    .getColumnIndex("grayPoint"));
            HLog.i(TAG, "灰点率人员code : " + code + "   range:" + grayPoint);
            // A row passes when its stored value is empty, non-numeric or greater than the
            // threshold. With threshold "3", a stored "5" passes, a stored "3" does not, and an
            // empty value passes.
            if (TextUtils.isEmpty(grayPointFromdb) || !DeviceTools.isNum(grayPointFromdb) || Integer.parseInt(grayPointFromdb) > Integer.parseInt(TextUtils.isEmpty(grayPoint) ? "0" : grayPoint)) {
                HLog.i(TAG, "灰点率人员code 过滤之后 : " + code);
                // Only bound organization rows (isBundled = 1) count, and the name comes from the
                // first matching row. A person with no bound row is skipped.
                Cursor cursor_organization = instance.query(ORGANIZATION,
                        new String[]{"name"}, "code=? and isBundled=?",
                        new String[]{code, "1"}, null, null, null);
                if (cursor_organization == null) {
                    continue;
                }
                if (cursor_organization.moveToFirst()) {
                    String name = cursor_organization.getString(cursor_organization
                            .getColumnIndex("name"));
                    HLog.i(TAG, "name:" + name);
                    WaringReceiverBean wrBean = new WaringReceiverBean();
                    wrBean.setReceiveCode(code);
                    wrBean.setReceiveName(name);
                    // A non-numeric stored value is recorded as the range "0".
                    wrBean.setGrayRange(DeviceTools.isNum(grayPointFromdb) ? grayPointFromdb : "0");
                    receiverbeans.add(wrBean);
                    cursor_organization.close();
                }
            }
        }
        cursor_point.close();
        Set<String> cdkey = map.keySet();
        Iterator<String> iterator = cdkey.iterator();
        while (iterator.hasNext()) {
            receiverbeans.add(map.get(iterator.next()));
        }
        return receiverbeans;
    }

    /**
     * 获取发送人name
     */
    public ArrayList<WaringReceiverBean> getSenderData(String pointType, String grayPoint) {
        Map<String, WaringReceiverBean> map = new HashMap<>();
        // The threshold is normalized the same way as in getReceiverData.
        grayPoint = TextUtils.isEmpty(pointType) || !DeviceTools.isNum(grayPoint) ? "0" : grayPoint;
        //修改后的结果
        ArrayList<WaringReceiverBean> list = new ArrayList<>();
        //原始数据
        ArrayList<WaringReceiverBean> grays = new ArrayList<>();

        String point_table = "";
        if ("-1".equals(pointType)) {
            return null;
        }
        if ("0".equals(pointType)) {
            point_table = TODAYPOINT;
        } else if ("1".equals(pointType)) {
            point_table = WEEKPOINT;
        } else if ("2".equals(pointType)) {
            point_table = MONTHPOINT;
        }
        // Uses the same type '1' filter as getReceiverData, here written inline in the selection.
        Cursor cursor_point = instance.query(point_table, new String[]{"code",
                "grayPoint"}, "type='1'", null, null, null, null);
        if (cursor_point == null) {
            return list;
        }
        // The current user's own grey-point row is not skipped here. The exclusion applies to the
        // owners found for each row.
        while (cursor_point.moveToNext()) {
            String code = cursor_point.getString(cursor_point
                    .getColumnIndex("code"));

            String grayPointFromdb = cursor_point.getString(cursor_point
                    .getColumnIndex("grayPoint"));
            if (TextUtils.isEmpty(grayPointFromdb) || !DeviceTools.isNum(grayPointFromdb) || Integer.parseInt(grayPointFromdb) > Integer.parseInt(TextUtils.isEmpty(grayPoint) ? "0" : grayPoint)) {
                // Finds the parentCode of the matched person. The next query then returns every
                // bound owner (isOwner = 1) under that parent.
                Cursor cursor_organization = instance.query(ORGANIZATION,
                        new String[]{"parentCode"}, "code=? and isBundled=?",
                        new String[]{code, "1"}, null, null, null);
                if (cursor_organization == null) {
                    continue;
                }
                if (cursor_organization.moveToFirst()) {
                    String parentCode = cursor_organization.getString(cursor_organization
                            .getColumnIndex("parentCode"));
                    Cursor query = instance.query(ORGANIZATION,
                            new String[]{"name", "code"}, "parentCode=? and isOwner=? and isBundled=?",
                            new String[]{parentCode, "1", "1"}, null, null, null);
                    if (query != null) {
                        while (query.moveToNext()) {
                            String name_leader = query.getString(query.getColumnIndex("name"));
                            String code_leader = query.getString(query.getColumnIndex("code"));
                            HLog.i(TAG, "myCode.equals(code_leader):::" + myCode.equals(code_leader) + "  name" + name_leader);
                            if (myCode.equals(code_leader)) {
                                continue;
                            }
                            WaringReceiverBean wrBean = new WaringReceiverBean();
                            wrBean.setReceiveCode(code_leader);
                            wrBean.setReceiveName(name_leader);
                            wrBean.setGrayRange(DeviceTools.isNum(grayPointFromdb) ? grayPointFromdb : "0");
                            // Keying the map by owner code removes duplicates. An owner over
                            // several matching people appears once and keeps the grayRange of the
                            // last such person read.
                            map.put(wrBean.getReceiveCode(), wrBean);
                        }
                        query.close();
                    }
                    cursor_organization.close();
                }
            }
        }
        cursor_point.close();
        Set<String> cdkey = map.keySet();
        Iterator<String> iterator = cdkey.iterator();
        while (iterator.hasNext()) {
            grays.add(map.get(iterator.next()));
        }
        //去除已在接收人中的
        ArrayList<WaringReceiverBean> droper = getReceiverData(pointType, grayPoint);
        for (int i = 0; i < grays.size(); i++) {
            boolean isDeleted = false;
            for (int j = 0; j < droper.size(); j++) {
                if (grays.get(i).getReceiveCode().equals(droper.get(j).getReceiveCode())) {
                    isDeleted = true;
                    // When an owner is also a receiver, it is removed and i is stepped back, so
                    // the element that moved into slot i is checked next. The isDeleted flag keeps
                    // the removed owner out of the result list.
                    grays.remove(i);
                    --i;
                    break;
                }
            }
            if (!isDeleted)
                list.add(grays.get(i));
        }
        return list;
    }

    /**
     * Looks up the first organization row with this code, whether or not it is bound. Returns ""
     * when there is no such row.
     */
    public String getName(String code) {
        Cursor cursor = instance.query(ORGANIZATION,
                new String[]{"name"}, "code=?",
                new String[]{code}, null, null, null);
        String name = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
            }
        }
        return name;
    }
}
