/*
 * Builds location-point reports from a local database, for one employee or for a whole department.
 * Points are blue, red and gray values stored as strings. The database holds an organization tree
 * linked by code and parentCode, three period tables picked by sift.time, and a ranking table. The
 * constructor resolves the caller's employee code into sift.code. getDepartments may then switch
 * sift to the parent department when the employee owns it, and the report getters all read that
 * shared sift state. syncLocationPoint refreshes all five tables and posts SYNC_DATA_FINISHED on
 * success, on failure and when offline, so callers reload after that message.
 */
package com.talnodex.report.module.location;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.GrayPoint;
import com.talnodex.dao.GrayPointSort;
import com.talnodex.dao.SummaryTable;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.manager.OrganizationManager;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.report.module.ReportSift;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every query here runs synchronously on the calling thread through the shared DbOperator, and
 * each cursor is closed before its method returns.
 */
public class LocationDataController {
    private static final String TAG = "LocationSumController";

    /**
     * Message "what" value sent to the handler once a sync attempt ends, whatever its outcome.
     */
    public static final int SYNC_DATA_FINISHED = 0x100010;

    /**
     * Compared with the isEmployee column, while DEPARTMENT_OWNER has the same value but is
     * compared with the isOwner column.
     */
    public static final String EMPLOYEE = "1";

    public static final String DEPARTMENT = "0";

    public static final String DEPARTMENT_OWNER = "1";

    /**
     * Marks a missing point value: both comparators sort it after every number, and summation
     * leaves out any row holding it.
     */
    public static final String POINT_VALUE_NULL = "---";

    private DbOperator db = null;

    /**
     * Resolved once in the constructor and then copied into sift.code, which later code may
     * overwrite.
     */
    private String employeeCode;

    /**
     * Shared filter state: time picks the period table, and isDept and code pick the report scope.
     */
    private ReportSift sift;

    // 同步功能
    private RequestHandle requestHandle;

    private static final int PAGE_GRAY_SORT = 0;
    private static final int PAGE_POINT_SUMMARY = 1;

    /**
     * All five tables below are passed to the sync call, and they are read back by the query
     * methods.
     */
    private static final String TABLE_NAME_ORG = "v30_md_organization";
    private static final String TABLE_NAME_TODAY = "ixnofen_today_point_tb";
    private static final String TABLE_NAME_WEEK = "ixnofen_week_point_tb";
    private static final String TABLE_NAME_MONTH = "ixnofen_month_point_tb";
    private static final String TABLE_NAME_SORT = "ixnofen_graypoint_sort_tb";

    private Handler handler;

    /**
     * db must be set before initEmployeeCode, because the device-ID fallback queries the
     * organization table through it.
     */
    public LocationDataController(Handler handler, ReportSift sift) {
        this.handler = handler;
        this.sift = sift;
        db = DbOperator.getInstance(SOSApplication.getInstance());
        initEmployeeCode();
        this.sift.code = employeeCode;
    }

    public ReportSift getSift() {
        return sift;
    }

    /**
     * Needs a network to start a partial sync of the five tables; without one it reports
     * completion at once so the caller falls back to local data.
     */
    public void syncLocationPoint() {
        boolean netState = DeviceTools.isNetworkAvailable(SOSApplication
                .getInstance());
        if (netState) {
            HLog.d(TAG, "syncLocationPoint net true");
            AutoSynczation autosync = new AutoSynczation(SOSApplication.getInstance());
            // The returned handle is kept so that cancelRequest can stop this sync.
            requestHandle = autosync.initalPart(new String[]{TABLE_NAME_TODAY, TABLE_NAME_WEEK,
                            TABLE_NAME_MONTH, TABLE_NAME_SORT, TABLE_NAME_ORG},
                    new SynchronizedListener() {
                        @Override
                        public void syncSuccess() {
                            handler.sendEmptyMessage(SYNC_DATA_FINISHED);
                        }

                        @Override
                        public void syncFailure() {
                            handler.sendEmptyMessage(SYNC_DATA_FINISHED);
                        }
                    });
        } else {
            HLog.d(TAG, "syncLocationPoint net false");
            // Posted before the statistics call, so the waiting screen is released even when
            // offline.
            handler.sendEmptyMessage(SYNC_DATA_FINISHED);
            Statistics.getSync(SOSApplication.getInstance(), "2");
        }
    }

    /**
     * Does nothing if no sync was started or the handle is already cancelled.
     */
    public void cancelRequest() {
        if (requestHandle != null && !requestHandle.isCancelled()) {
            requestHandle.cancel(true);
        }
    }

    // -----------------获取部门层次关系-------------------------------
    public ArrayList<Organization> getDepartments() {
        // Finds the caller's organization row and its parent department, then, for department
        // owners only, returns that parent's whole department subtree in depth-first order with
        // levels set. It returns null when the caller's row or its parent is missing, and also for
        // non-owners.
        OrganizationManager orgManager = new OrganizationManager(SOSApplication.getInstance());
        HLog.i("org", orgManager.getAllOrganizationInfo().toString());
        Organization self = orgManager.getOrganizationByCode(sift.code);
        if (self == null) {
            return null;
        }
        Organization top = orgManager.getOrganizationByCode(self
                .getparentCode());
        if (top == null) {
            return null;
        }
        String topCode = top.getCode();
        // The parent department is the root of the returned tree, so it gets level 0 and comes
        // first.
        top.setLevel(0);
        ArrayList<Organization> mOrganizations_d = new ArrayList<Organization>();
        mOrganizations_d.add(top);
        // Owners are switched into department mode: sift now points at the parent department, so
        // later report calls cover that department instead of the person.
        if (DEPARTMENT_OWNER.equals(self.getIsOwner())) {
            sift.isOwner = true;
            sift.isDept = true;
            sift.code = top.getCode();
            sift.department = top.getName();
            sift.selfOrganization = top;
            ArrayList<Organization> mOrganizations = orgManager.getAllOrganizationInfo();
            ArrayList<Organization> mOrganizations_d_o = new ArrayList<Organization>();
            ArrayList<Organization> mOrganizations_d_1 = new ArrayList<Organization>();
            // Any exception stops the walk, and the list built up to that point is returned.
            try {
                if (mOrganizations.size() > 0) {
                    for (int i = 0; i < mOrganizations.size(); i++) {
                        Organization mOrganization = mOrganizations.get(i);
                        // Employee rows are skipped, so the tree holds only departments; direct
                        // children of the root go to one list, and all deeper departments go into
                        // a pool.
                        if (!EMPLOYEE.equals(mOrganization.getIsEmployee())) {
                            if (topCode.equals(mOrganization.getparentCode())) {
                                mOrganization.setLevel(1);
                                mOrganizations_d_o.add(mOrganization);
                            } else {
                                mOrganizations_d_1.add(mOrganization);
                            }
                        }
                    }
                    // Each direct child is appended and then followed by its subtree. Example:
                    // root T with children A and B, and A1 under A, gives T(0), A(1), A1(2), B(1).
                    for (int i = 0; i < mOrganizations_d_o.size(); i++) {
                        Organization mOrganization = mOrganizations_d_o.get(i);
                        mOrganizations_d.add(mOrganization);
                        parserOrganizationD(mOrganizations_d, mOrganization,
                                mOrganizations_d_1);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            sift.isOwner = false;
            mOrganizations_d = null;
        }
        return mOrganizations_d;
    }

    /**
     * Scans the whole pool for children of orgd, sets each child's level to orgd's level plus one,
     * appends it and recurses into it, which gives pre-order. The pool is never shrunk, so each
     * call rescans every entry.
     */
    private void parserOrganizationD(
            ArrayList<Organization> mOrganizations_d, Organization orgd,
            ArrayList<Organization> mOrganizations_d_1) {
        for (int i = 0; i < mOrganizations_d_1.size(); i++) {
            Organization organizationd_1 = mOrganizations_d_1.get(i);
            if (orgd.getCode().equals(organizationd_1.getparentCode())) {
                organizationd_1.setLevel(orgd.getLevel() + 1);
                mOrganizations_d.add(organizationd_1);
                parserOrganizationD(mOrganizations_d, organizationd_1,
                        mOrganizations_d_1);
            }
        }
    }


    /**
     * 初始化员工编码，缓存中没有时按设备ID查询
     */
    private void initEmployeeCode() {
        // Order matters: the cached code is read first, demo mode then replaces it, and the device
        // lookup runs only if the result is still an empty string.
        SharedPreferenceTools cache = SharedPreferenceTools.getInstance(SOSApplication.getInstance());
        employeeCode = cache.getCache("employeeCode");
        if (Config.isDemo()) {
            employeeCode = "851141259";
        }
        if ("".equals(employeeCode)) {
            String uid = PersistentSharedConfig.getUserId(SOSApplication.getInstance());
            employeeCode = getCodeByDeviceId(uid);
        }
    }

    /**
     * 根据设备ID获取员工编码
     *
     * @param uid DeviceId
     * @return 员工编码
     */
    private String getCodeByDeviceId(String uid) {
        // Returns "" when no organization row matches the device ID; with several matches, the
        // first row wins.
        String code = "";
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "deviceId=?",
                new String[] {uid}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) { // 只取第一条
                code = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE));
            }
            cursor.close();
        }
        return code;
    }

    /**
     * Maps sift.time to a table: "今日" (today) gives the today table, "本周" (this week) gives the
     * week table, and any other value, null included, gives the month table. The result is sorted
     * by gray point, and a total row sits at index 0.
     */
    public ArrayList<SummaryTable> getLocationSumPoint() {
        String tableName;
        if ("今日".equals(sift.time)) {
            tableName = TABLE_NAME_TODAY;
        } else if ("本周".equals(sift.time)) {
            tableName = TABLE_NAME_WEEK;
        } else {
            tableName = TABLE_NAME_MONTH;
        }
        // isDept is set by getDepartments for owners; otherwise the person path is used, and it
        // still turns into a department view when the code belongs to an owner.
        if (sift.isDept) {
            return getLocationSumPointByDept(tableName, sift.code);
        } else {
            return getLocationSumPointByPer(tableName, sift.code);
        }
    }

    /**
     * One row for each direct child of the department, where sub-departments are aggregated and
     * not expanded, plus the total row.
     */
    private ArrayList<SummaryTable> getLocationSumPointByDept(String tableName, String deptCode) {
        ArrayList<SummaryTable> list = getDeptSummary(deptCode, tableName);
        return totalSummary(list);
    }

    /**
     * A single personal row, or the parent department's child rows if the code belongs to an
     * owner, plus the total row.
     */
    private ArrayList<SummaryTable> getLocationSumPointByPer(String tableName, String code) {
        ArrayList<SummaryTable> list = getSummarys(tableName, code);
        return totalSummary(list);
    }

    // -----------------灰太郎-------------------------------
    public ArrayList<SummaryTable> getLocationGrayPoint() {
        // Uses the same period mapping as getLocationSumPoint but adds no total row. The
        // department view flattens the whole subtree into employee rows only.
        String tableName;
        if ("今日".equals(sift.time)) {
            tableName = TABLE_NAME_TODAY;
        } else if ("本周".equals(sift.time)) {
            tableName = TABLE_NAME_WEEK;
        } else {
            tableName = TABLE_NAME_MONTH;
        }
        if (sift.isDept) {
            return getLocationGrayPointByDept(tableName, sift.code);
        } else {
            return getLocationGrayPointByPer(tableName, sift.code);
        }
    }

    private ArrayList<SummaryTable> getLocationGrayPointByDept(String tableName, String deptCode) {
        // The empty list is filled in place by the recursive department walk.
        ArrayList<SummaryTable> list = new ArrayList<>();
        return getDeptGrayPoint(deptCode, tableName, list);
    }

    private ArrayList<SummaryTable> getLocationGrayPointByPer(String tableName, String code) {
        ArrayList<SummaryTable> list = new ArrayList<>();
        return getPerGrayPoint(tableName, code, list);
    }

    /**
     * Walks the subtree under deptCode. Child departments ("0") are recursed into with the same
     * list, and every other child becomes a row holding its period points, counts of 1, and its
     * name and department path. Each recursion level sorts the shared list; the sort at the top
     * level gives the final order.
     */
    private ArrayList<SummaryTable> getDeptGrayPoint(String deptCode, String tableName, ArrayList<SummaryTable> list) {
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "parentCode=?",
                new String[] {deptCode}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SummaryTable vo = new SummaryTable();
                String isEmployee = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE));
                String ccode = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE));
                if (isEmployee.equals(DEPARTMENT)) {
                    getDeptGrayPoint(ccode, tableName, list);
                } else {
                    SummaryTable point = querySumByCode(ccode, tableName, isEmployee);
                    if (point != null) {
                        vo.setBluePoint(point.getBluePoint());
                        vo.setRedPoint(point.getRedPoint());
                        vo.setGrayPoint(point.getGrayPoint());
                    } else {
                        vo.setBluePoint(POINT_VALUE_NULL);
                        vo.setRedPoint(POINT_VALUE_NULL);
                        vo.setGrayPoint(POINT_VALUE_NULL);
                    }
                    vo.setCode(ccode);
                    vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                    vo.setType(isEmployee);
                    vo.setEmployeeCount(1);
                    vo.setDenominatorCount(1);
                    // Fills parentCode and the slash-joined department path, which the employee
                    // rows need for display.
                    getNameAndDeptByCode(vo);
                    list.add(vo);
                }
            }
            cursor.close();
        }
        Collections.sort(list, new SummaryPointComparator());
        return list;
    }

    /**
     * Looks up the code's own organization row. An owner gets every employee of the parent
     * department, flattened. Anyone else gets one row with points from the period table, or "---"
     * if there is no period row. An unknown code gives an empty list.
     */
    private ArrayList<SummaryTable> getPerGrayPoint(String tableName, String code,
                                                    ArrayList<SummaryTable> list) {
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "code=?",
                new String[] {code}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // 只取第一条
                String isOwner = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISOWNER));
                if (isOwner.equals(DEPARTMENT_OWNER)) {
                    getDeptGrayPoint(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)),
                            tableName, list);
                } else {
                    SummaryTable vo = new SummaryTable();
                    vo.setCode(code);
                    vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                    vo.setType(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)));
                    vo.setEmployeeCount(1);
                    vo.setDenominatorCount(1);
                    SummaryTable _vo = queryPerSumary(vo.getCode(), tableName);
                    if (_vo != null) {
                        vo.setRedPoint(_vo.getRedPoint());
                        vo.setBluePoint(_vo.getBluePoint());
                        vo.setGrayPoint(_vo.getGrayPoint());
                    } else {
                        vo.setRedPoint(POINT_VALUE_NULL);
                        vo.setBluePoint(POINT_VALUE_NULL);
                        vo.setGrayPoint(POINT_VALUE_NULL);
                    }
                    getNameAndDeptByCode(vo);
                    list.add(vo);
                }
            }
            cursor.close();
        }
        Collections.sort(list, new SummaryPointComparator());
        return list;
    }

    /**
     * Sorts by gray point in descending numeric order, with "" counted as 0 and "---" placed last.
     * Example: "30", "---", "", "50" sorts to 50, 30, "", "---". Any other non-integer string
     * makes Integer.parseInt throw.
     */
    class GrayPointComparator implements Comparator {
        public int compare(Object object1, Object object2) {
            int a = 0;
            GrayPoint ss1 = (GrayPoint) object1;
            GrayPoint ss2 = (GrayPoint) object2;
            // Equal strings short-circuit to 0, so two "---" values compare equal without parsing.
            if (!(ss1.getGrayPoint().equals(ss2.getGrayPoint()))) {
                if (ss1.getGrayPoint().equals(POINT_VALUE_NULL)
                        && !ss2.getGrayPoint().equals(POINT_VALUE_NULL)) {
                    return 1;
                } else if (ss2.getGrayPoint().equals(POINT_VALUE_NULL)
                        && !ss1.getGrayPoint().equals(POINT_VALUE_NULL)) {
                    return -1;
                } else if (Integer.parseInt(ss1.getGrayPoint().equals("") ? "0" : ss1.getGrayPoint()) < Integer
                        .parseInt(ss2.getGrayPoint().equals("") ? "0" : ss2.getGrayPoint())) {
                    return 1;
                } else if (Integer.parseInt(ss1.getGrayPoint().equals("") ? "0" : ss1.getGrayPoint()) == Integer
                        .parseInt(ss2.getGrayPoint().equals("") ? "0" : ss2.getGrayPoint())) {
                    return a;
                } else {
                    return -1;
                }

            } else {
                return a;
            }
        }
    }

    // -----------------全局灰点信息-------------------------------
    public GrayPointSort getGrayPointSortInfo() {
        // Maps sift.time to the ranking table's timeType key: "day", "week" or "month". The first
        // matching row fills the four fields. When no row exists, an empty GrayPointSort with
        // unset fields is returned and not null.
        HLog.d(TAG, "getGrayPointSortInfo begin");
        String timeType;
        if ("今日".equals(sift.time)) {
            timeType = "day";
        } else if ("本周".equals(sift.time)) {
            timeType = "week";
        } else {
            timeType = "month";
        }
        GrayPointSort vo = new GrayPointSort();
        Cursor cursor = db.query(TABLE_NAME_SORT, null, "timeType=?",
                new String[] {timeType}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                vo.setEnterpriseAvgRate(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_EAVG_RATE)));
                // An empty or null industry average is shown as "0"; the other three fields are
                // copied as stored.
                vo.setIndustryAvgRate(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE)))? "0" :
                        cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE)));
                vo.setEntRank(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_ENT_RANK)));
                vo.setEntTotal(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_ENT_TOTAL)));
            }
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return vo;
    }

    // -----------------详细信息-------------------------------
    private ArrayList<GrayPoint> getGrayPointSort(String tableName) {
        // Builds one GrayPoint for each organization row with isEmployee "1". The gray value comes
        // from that code's row in tableName, or "---" if it has none. Name and department path are
        // then filled and the list is sorted high to low. Each employee costs one query plus the
        // path lookups.
        ArrayList<GrayPoint> list = new ArrayList<>();
        Cursor cursor = db
                .query(TABLE_NAME_ORG, null, "isEmployee=?", new String[] {
                        "1"}, null,
                        null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Ordered by the grayPoint column, so if a code has several rows the first one in
                // SQLite's ascending order is used.
                Cursor point = db.query(tableName, null, "code=?", new String[] {
                                cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE))}, null,
                        null,
                        "grayPoint");
                if (point != null) {
                    GrayPoint vo = new GrayPoint();
                    if (point.moveToFirst()) {
                        vo.setGrayPoint(point.getString(point.getColumnIndex("grayPoint")));
                    } else {
                        vo.setGrayPoint(POINT_VALUE_NULL);
                    }
                    vo.setCode(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)));
                    vo = getNameAndDeptByCode(vo);
                    list.add(vo);
                    point.close();
                }
            }
            cursor.close();
        }
        Collections.sort(list, new GrayPointComparator());
        return list;
    }

    /**
     * Fills name, parentCode and department path in place and returns the same object; an unknown
     * code leaves vo unchanged.
     */
    private GrayPoint getNameAndDeptByCode(GrayPoint vo) {
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "code=?",
                new String[] {vo.getCode()}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // 只取第一条

                vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                vo.setParentCode(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)));
                vo.setDepartment(getDeptName(vo.getParentCode()));
            }
            cursor.close();
        }
        return vo;
    }

    /**
     * Works the same way as the GrayPoint overload, but for SummaryTable rows.
     */
    private SummaryTable getNameAndDeptByCode(SummaryTable vo) {
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "code=?",
                new String[] {vo.getCode()}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // 只取第一条
                vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                vo.setParentCode(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)));
                vo.setDepartment(getDeptName(vo.getParentCode()));
            }
            cursor.close();
        }
        return vo;
    }

    /**
     * Collects department names from parentCode up to the root, nearest first, then joins them in
     * reverse with "/". Example: Sales under Company, with Company's parentCode "-1", collects
     * [Sales, Company] and returns "Company/Sales". An unknown code returns "".
     */
    private String getDeptName(String parentCode) {
        String deptName = "";
        ArrayList<String> list = new ArrayList<>();
        getDeptNameByCode(list, parentCode);
        for (int i = list.size() - 1; i >= 0; i--) {
            deptName = deptName + list.get(i);
            if (i != 0) {
                deptName = deptName + "/";
            }
        }
        return deptName;
    }

    /**
     * Adds this row's name before checking the parent, so the root's own name is included; the
     * recursion stops at parentCode "-1" or at a missing row.
     */
    private void getDeptNameByCode(ArrayList<String> list, String code) {
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "code=?",
                new String[] {code}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // 只取第一条
                list.add(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                String parentCode = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE));
                if (!parentCode.equals("-1")) {
                    getDeptNameByCode(list, parentCode);
                }
            }
            cursor.close();
        }
    }

    /**
     * Like getPerGrayPoint, except that an owner gets the parent department's direct-child rows
     * aggregated by getDeptSummary, and the single-person row gets no department path.
     */
    private ArrayList<SummaryTable> getSummarys(String tableName, String code) {
        ArrayList<SummaryTable> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "code=?",
                new String[] {code}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // 只取第一条
                String isOwner = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISOWNER));
                if (isOwner.equals(DEPARTMENT_OWNER)) {
                    list = getDeptSummary(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)),
                            tableName);
                } else {
                    SummaryTable vo = new SummaryTable();
                    vo.setCode(code);
                    vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                    vo.setType(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)));
                    vo.setEmployeeCount(1);
                    vo.setDenominatorCount(1);
                    SummaryTable _vo = queryPerSumary(vo.getCode(), tableName);
                    if (_vo != null) {
                        vo.setRedPoint(_vo.getRedPoint());
                        vo.setBluePoint(_vo.getBluePoint());
                        vo.setGrayPoint(_vo.getGrayPoint());
                    } else {
                        vo.setRedPoint(POINT_VALUE_NULL);
                        vo.setBluePoint(POINT_VALUE_NULL);
                        vo.setGrayPoint(POINT_VALUE_NULL);
                    }
                    list.add(vo);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Sorts first and then inserts the total row at index 0, so the total stays on top. The list
     * is changed in place and returned. The total row is typed "1" and named "合计" (total).
     */
    private ArrayList<SummaryTable> totalSummary(ArrayList<SummaryTable> list) {
        Collections.sort(list, new SummaryPointComparator());
        SummaryTable temp = summation(list);
        SummaryTable vo = new SummaryTable();
        vo.setType("1");
        vo.setEmployeeCount(temp.getEmployeeCount());
        vo.setDenominatorCount(temp.getDenominatorCount());
        vo.setBluePoint(temp.getBluePoint());
        vo.setRedPoint(temp.getRedPoint());
        vo.setGrayPoint(temp.getGrayPoint());
        vo.setName("合计");
        list.add(0, vo);
        return list;
    }

    /**
     * Applies the same ordering rules as GrayPointComparator, to SummaryTable rows.
     */
    class SummaryPointComparator implements Comparator {
        public int compare(Object object1, Object object2) {
            int a = 0;
            SummaryTable ss1 = (SummaryTable) object1;
            SummaryTable ss2 = (SummaryTable) object2;
            if (!(ss1.getGrayPoint().equals(ss2.getGrayPoint()))) {
                if (ss1.getGrayPoint().equals(POINT_VALUE_NULL)
                        && !ss2.getGrayPoint().equals(POINT_VALUE_NULL)) {
                    return 1;
                } else if (ss2.getGrayPoint().equals(POINT_VALUE_NULL)
                        && !ss1.getGrayPoint().equals(POINT_VALUE_NULL)) {
                    return -1;
                } else if (Integer.parseInt(ss1.getGrayPoint().equals("") ? "0" : ss1.getGrayPoint()) < Integer
                        .parseInt(ss2.getGrayPoint().equals("") ? "0" : ss2.getGrayPoint())) {
                    return 1;
                } else if (Integer.parseInt(ss1.getGrayPoint().equals("") ? "0" : ss1.getGrayPoint()) == Integer
                        .parseInt(ss2.getGrayPoint().equals("") ? "0" : ss2.getGrayPoint())) {
                    return a;
                } else {
                    return -1;
                }

            } else {
                return a;
            }
        }
    }

    /**
     * Averages points weighted by each row's denominatorCount. Rows with any "---" value are left
     * out of the sums and the denominator but still add to employeeCount. Example: an employee
     * with blue 60 and red 10 (weight 1) plus a department with blue 40 and red 20 (weight 3)
     * gives blue 180/4=45 and red 70/4=17 after integer division.
     */
    private SummaryTable summation(ArrayList<SummaryTable> list) {
        SummaryTable vo = new SummaryTable();
        // An empty or null list yields an all-"---" row with zero counts, so a parent summation
        // skips it.
        if (list == null || list.size() == 0) {
            vo.setBluePoint(POINT_VALUE_NULL);
            vo.setGrayPoint(POINT_VALUE_NULL);
            vo.setRedPoint(POINT_VALUE_NULL);
            vo.setEmployeeCount(0);
            vo.setDenominatorCount(0);
            return vo;
        }
        int grayPoint = 0;
        int bluePoint = 0;
        int redPoint = 0;
        int sunCount = 0;
        int denominatorCount = 0;
        for (SummaryTable sum : list) {
            sunCount = sunCount + sum.getEmployeeCount();
            if (!sum.getGrayPoint().equals(POINT_VALUE_NULL)
                    && !sum.getBluePoint().equals(POINT_VALUE_NULL)
                    && !sum.getRedPoint().equals(POINT_VALUE_NULL)) {
                denominatorCount = denominatorCount
                        + sum.getDenominatorCount();
                grayPoint = grayPoint
                        + Integer.parseInt(sum.getGrayPoint().equals("") ? "0"
                        : sum.getGrayPoint())
                        * sum.getDenominatorCount();
                bluePoint = bluePoint
                        + Integer.parseInt(sum.getBluePoint().equals("") ? "0"
                        : sum.getBluePoint())
                        * sum.getDenominatorCount();
                redPoint = redPoint
                        + Integer.parseInt(sum.getRedPoint().equals("") ? "0"
                        : sum.getRedPoint())
                        * sum.getDenominatorCount();
            }
        }
        vo.setEmployeeCount(sunCount);
        vo.setDenominatorCount(denominatorCount);
        // Gray is derived as 100 minus the averaged blue and red, not from stored gray values; in
        // the example, 100-45-17 gives 38.
        if (denominatorCount > 0) {
            vo.setBluePoint(String.valueOf(bluePoint / denominatorCount));
            vo.setGrayPoint(String.valueOf(100 - bluePoint / denominatorCount
                    - redPoint / denominatorCount));
            vo.setRedPoint(String.valueOf(redPoint / denominatorCount));
        } else {
            vo.setBluePoint(POINT_VALUE_NULL);
            vo.setGrayPoint(POINT_VALUE_NULL);
            vo.setRedPoint(POINT_VALUE_NULL);
        }
        return vo;
    }

    /**
     * Returns one row per direct child of code. A child department gets its aggregated points, its
     * subtree employee count, and as denominator the number of contributing employees. An employee
     * gets its own points with both counts set to 1.
     */
    private ArrayList<SummaryTable> getDeptSummary(String code, String tableName) {

        ArrayList<SummaryTable> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "parentCode=?",
                new String[] {code}, null, null, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                SummaryTable vo = new SummaryTable();
                String isEmployee = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE));
                String ccode = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE));
                SummaryTable point = querySumByCode(ccode, tableName, isEmployee);
                if (point != null) {
                    vo.setBluePoint(point.getBluePoint());
                    vo.setRedPoint(point.getRedPoint());
                    vo.setGrayPoint(point.getGrayPoint());
                } else {
                    vo.setBluePoint(POINT_VALUE_NULL);
                    vo.setRedPoint(POINT_VALUE_NULL);
                    vo.setGrayPoint(POINT_VALUE_NULL);
                }
                vo.setCode(ccode);
                vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                vo.setType(isEmployee);
                // The denominator is copied from the aggregate, so a department weighs as many
                // employees as actually had complete points.
                if (isEmployee.equals(DEPARTMENT)) {
                    vo.setEmployeeCount(getDeptNumber(ccode));
                    vo.setDenominatorCount(point.getDenominatorCount());
                } else {
                    vo.setEmployeeCount(1);
                    vo.setDenominatorCount(1);
                }
                list.add(vo);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Recursively aggregates the whole subtree under code through summation. Child departments
     * contribute their own aggregates weighted by their denominators, and employees contribute
     * single rows. It returns null only when the query cursor is null.
     */
    private SummaryTable queryDeptSummary(String code, String tableName) {
        SummaryTable vo = null;
        ArrayList<SummaryTable> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "parentCode=?",
                new String[] {code}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SummaryTable temp = new SummaryTable();
                if (cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)).equals(DEPARTMENT)) {
                    temp = queryDeptSummary(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)), tableName);
                    temp.setEmployeeCount(getDeptNumber(cursor.getString(cursor
                            .getColumnIndex(OrgColnum.COLNUM_CODE))));
                } else {
                    temp = queryPerSumary(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)), tableName);
                    // Employee rows weigh 1 in the parent's weighted average.
                    temp.setEmployeeCount(1);
                    temp.setDenominatorCount(1);
                }
                temp.setCode(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)));
                temp.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
                list.add(temp);
            }
            vo = summation(list);
            cursor.close();
        }
        return vo;
    }

    /**
     * Counts every non-"0" row under code, at any depth. Example: a department with employees e1
     * and e2 and a sub-department holding e3 gives 3.
     */
    private int getDeptNumber(String code) {
        int number = 0;
        Cursor cursor = db.query(TABLE_NAME_ORG, null, "parentCode=?",
                new String[] {code}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)).equals(DEPARTMENT)) {
                    number = number
                            + getDeptNumber(cursor.getString(cursor
                            .getColumnIndex(OrgColnum.COLNUM_CODE)));
                } else {
                    number = number + 1;
                }
            }
            cursor.close();
        }
        return number;
    }

    /**
     * Reads the first period-table row for code; with no row all three points become "---". It
     * never returns null.
     */
    private SummaryTable queryPerSumary(String code, String tableName) {
        SummaryTable vo = new SummaryTable();
        Cursor cursor = db.query(tableName, null, "code=?",
                new String[] { code}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // 只取第一条
                vo.setBluePoint(cursor.getString(cursor.getColumnIndex(TableColnum.COLNUM_BLUEPOINT)));
                vo.setGrayPoint(cursor.getString(cursor.getColumnIndex(TableColnum.COLNUM_GRAYPOINT)));
                vo.setRedPoint(cursor.getString(cursor.getColumnIndex(TableColnum.COLNUM_REDPOINT)));
            } else {
                vo.setBluePoint(POINT_VALUE_NULL);
                vo.setGrayPoint(POINT_VALUE_NULL);
                vo.setRedPoint(POINT_VALUE_NULL);
            }
            cursor.close();
        }
        return vo;
    }

    /**
     * Type "0" means a department and is aggregated over its subtree; any other type is read as a
     * single person.
     */
    private SummaryTable querySumByCode(String code, String tableName, String type) {

        return type.equals(DEPARTMENT) ? queryDeptSummary(code, tableName) : queryPerSumary(code,
                tableName);
    }

    /**
     * Column names of the ranking table read by getGrayPointSortInfo.
     */
    class GrayPointColnum {
        // 灰太郎排名表字段
        private static final String COLNUM_EAVG_RATE = "enterpriseAvgRate"; // 公司平均灰太郎率
        private static final String COLNUM_IAVG_RATE = "industryAvgRate"; // 行业平均灰太郎率
        private static final String COLNUM_ENT_RANK = "entRank"; // 企业排名
        private static final String COLNUM_ENT_TOTAL = "entTotal"; // 企业总数
    }

    /**
     * Column names of the organization table, whose code and parentCode columns form the
     * department tree.
     */
    class OrgColnum {
        // 组织架构表字段
        private static final String COLNUM_CODE = "code";
        private static final String COLNUM_NAME = "name";
        private static final String COLNUM_ISEMPLOYEE = "isEmployee";
        private static final String COLNUM_ISOWNER = "isOwner";
        private static final String COLNUM_PARENTCODE = "parentCode";
    }

    /**
     * Column names of the today, week and month point tables.
     */
    class TableColnum {
        // 查询表的字段
        private static final String COLNUM_CODE = "code";
        private static final String COLNUM_TYPE = "type";
        private static final String COLNUM_BLUEPOINT = "bluePoint";
        private static final String COLNUM_GRAYPOINT = "grayPoint";
        private static final String COLNUM_REDPOINT = "redPoint";
    }
}
