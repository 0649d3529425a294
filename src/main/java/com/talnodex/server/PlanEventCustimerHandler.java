/*
 * Keeps visit plans in the local table v30_visitplan_tb. Each row holds a planDate, a code and id,
 * and a comma-joined list of customer codes. Adds, updates and deletes are mirrored to a server
 * through UploadUtils unless Config.isDemo() is true. Reads turn plan rows into CalendarItem
 * objects, resolving the customer codes against active rows (status '0') of v30_md_customer and
 * attaching visit counts from CustomerVisitInfoHandler. The get* methods run their queries on new
 * threads and pass the results to mHandlerListener. Each saved upload request is logged through
 * operatorHandler in onRequestSaved.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.dao.CalendarItem;
import com.talnodex.dao.Customer;
import com.talnodex.dao.CustomerVisitInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.http.RequestParams;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanEventCustimerHandler extends CustomerHandler implements UploadUtils.OnRequestSavedListener {
    /**
     * Looked up once per customer row in setEventVO to fill in the visit count and the most recent
     * visit time.
     */
    private CustomerVisitInfoHandler mVisitInfo = null;
    // 无网络
    public static final int SYNC_DATA_NONET = 0x00200012;
    // 同步成功
    public static final int SYNC_DATA_SUCCESS = 0x00200010;
    // 同步失败
    public static final int SYNC_DATA_ERROR = 0x00200011;

    /**
     * Request type tags passed to uploadPlan; UploadUtils hands them back to onRequestSaved as
     * requestFunction, where they choose the operator record label.
     */
    public static final String PLAN_ADD = "add";
    public static final String PLAN_UPDATE = "update";
    public static final String PLAN_DELETE = "delete";

    /**
     * Demo seeding runs inside the constructor, so in demo mode every new instance checks and
     * fills the plan table; it relies on mDbOperator already being set up by the superclass
     * constructor.
     */
    public PlanEventCustimerHandler(Context context) {
        super(context);
        mVisitInfo = new CustomerVisitInfoHandler(context);
        if (Config.isDemo()) {
            preSetDemoData();
        }
    }
    /**
     * Refreshes the customer table from the server; on success or failure the listener receives
     * the result code together with a fresh list of all active customers sorted by name_py.
     */
    public void syncCustomer() {
        syncData("v30_md_customer", new SynchronizedListener() {

            @Override
            public void syncSuccess() {
                processSyncResult(SYNC_DATA_SUCCESS);

            }

            @Override
            public void syncFailure() {
                processSyncResult(SYNC_DATA_ERROR);
            }
        });
    }
    /**
     * The full customer query runs only when a listener is registered; msg.obj carries the
     * List<CalendarEvent> from queryEvent.
     */
    private void processSyncResult(int what) {
        if (null != mHandlerListener) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = queryEvent("name_py");
            mHandlerListener.onHandlerListener(msg);
        }

    }

    /**
     * <b>function:</b>同步数据
     *
     * @param tableName
     * @param syncListener
     */
    private void syncData(String tableName, SynchronizedListener syncListener) {
        // Without a connection no Synchronization is created and the syncListener is never called,
        // so only SYNC_DATA_NONET, with no obj, reaches the listener.
        if (DeviceTools.isNetworkAvailable(mContext)) {
            Synchronization syn = new Synchronization(mContext);
            syn.syncTables(tableName, syncListener);
        } else {
            Message msg = new Message();
            msg.what = SYNC_DATA_NONET;
            if (null != mHandlerListener) {
                mHandlerListener.onHandlerListener(msg);
            }
        }
    }

    /**
     * @function:本地保存计划的添加和修改，并同步到服务器，单个数据提交
     * @param code      计划编码
     * @param dateTime 添加时间
     * @param cusCode  客户编码
     */
    public void savePlan(final String code, final String dateTime, final List<String> cusCode) {
        // Joins the new customer codes with commas, e.g. ["A","B"] gives "A,B"; an empty list
        // gives "".
        String codes = "";
        for (int i = 0; i < cusCode.size(); i++) {
            if (i == cusCode.size() - 1) {
                codes += cusCode.get(i);
            } else {
                codes += cusCode.get(i) + ",";
            }
        }
        String planCode ="";
        String existingCode = code;
        // With no plan code given, the plan already stored for the same date is looked up and its
        // customers are appended after the new ones. For example, new ["C"] and existing A,B give
        // "C,A,B". Duplicates are not removed, and an empty cusCode yields ",A,B".
        if (code == null) {
            CalendarItem planVO = queryEventForDate(dateTime);
            if (planVO != null) {
                String existingCodes = "";
                List<CalendarEvent> customerList = planVO.getEventList();
                for (int i = 0; i < customerList.size(); i++) {
                    if (i == customerList.size() - 1) {
                        existingCodes += customerList.get(i).getCustomer().getCode();
                    } else {
                        existingCodes += customerList.get(i).getCustomer().getCode() + ",";
                    }
                }
                codes += "," + existingCodes;
                // Taking over the found plan's code makes the step below update that row instead
                // of inserting a second plan for the same date.
                existingCode = planVO.getCode();
            }
        }
        //保存到本地
        ContentValues cv = new ContentValues();
        // planDate is written only when a date is given, so an update without a date keeps the
        // stored date.
        if (dateTime != null && dateTime != null) {
            cv.put("planDate", dateTime);
        }

        cv.put("customerCodes", codes);
        // A null existingCode means no plan exists for the date yet. A new code is generated and used as both
        // id and code.
        if (existingCode == null) {
            planCode = Tools.getCode(mContext);
            cv.put("code", planCode);
            cv.put("id", planCode);
            mDbOperator.insertSql("v30_visitplan_tb", null, cv);
        } else {
            mDbOperator.updateSql("v30_visitplan_tb", cv, "code=?", new String[]{existingCode});
        }
        // In demo mode the plan is only saved locally. A new plan goes to the add URL as a
        // one-element JSON array under "data"; an existing plan goes to the update URL as flat
        // parameters, without a date.
        if (!Config.isDemo()) {
                if (existingCode == null) {
                RequestParams paramsForAdd = new RequestParams();
                JSONArray array = new JSONArray();
                JSONObject data = new JSONObject();
                try {
                    paramsForAdd.put("deviceId", PersistentSharedConfig.getUserId(mContext));
                    paramsForAdd.put("account", PersistentSharedConfig.AccountInfo.getAccount());

                    data.put("planCode", planCode);
                    data.put("customerCodes", codes);
                    data.put("planName", "");
                    data.put("date", dateTime);
                    array.put(data);
                    paramsForAdd.put("data", array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadPlan(Config.getVisitPlanAddUrl(), paramsForAdd, PLAN_ADD);
            } else {
                RequestParams paramsForAdd = new RequestParams();
                paramsForAdd.put("deviceId", PersistentSharedConfig.getUserId(mContext));
                paramsForAdd.put("account", PersistentSharedConfig.AccountInfo.getAccount());
                paramsForAdd.put("planCode", existingCode);
                paramsForAdd.put("customerCodes", codes);
                paramsForAdd.put("planName", "");
                uploadPlan(Config.getVisitPlanUpdateUrl(), paramsForAdd, PLAN_UPDATE);
            }

        }
    }

    /**
     * <b>function:</b>提交计划事件到服务，用于单个提交。批量提交见savePlanForDateList
     *
     * @param httpUrl
     * @param paramsForAdd
     * @param requestType
     */
    public void uploadPlan(String httpUrl, RequestParams paramsForAdd,
                           String requestType) {
        // A fresh UploadUtils is made per call with this handler as the saved-listener, so every
        // request sent here produces an operator record in onRequestSaved.
        UploadUtils uploadUtils = new UploadUtils(mContext);
        uploadUtils.setOnSavedListener(this);
        uploadUtils.asyncUpload(httpUrl, requestType, paramsForAdd);
    }

    /**
     * @function:本地保存计划的添加和修改，并同步到服务器，用于批量提交。单个提交见savePlan
     * @param dateTimeList
     * @param cusCode
     */
    public void savePlanForDateList(List<String> dateTimeList, List<String> cusCode) {

        // One JSON array collects an entry for every date and is sent in a single add request,
        // even for dates whose plan already existed; those entries carry the existing plan code.
        JSONArray array = new JSONArray();
        for (int k = 0; dateTimeList != null && k < dateTimeList.size(); k++) {
            String planCode = "";
            String codes = "";
            for (int i = 0; cusCode != null && i < cusCode.size(); i++) {
                if (i == cusCode.size() - 1) {
                    codes += cusCode.get(i);
                } else {
                    codes += cusCode.get(i) + ",";
                }
            }
            // code stays null when no plan exists for this date; it then drives both the local
            // insert and the planCode written into the JSON entry.
            String code = null;
            String dateTime = dateTimeList.get(k);
            CalendarItem planVO = queryEventForDate(dateTime);
            if (planVO != null) {
                String existingCodes = "";
                List<CalendarEvent> customerList = planVO.getEventList();
                for (int i = 0; customerList !=null && i < customerList.size(); i++) {
                    Customer customer = customerList.get(i).getCustomer();
                    if(customer != null) {
                        if (i == customerList.size() - 1) {
                            existingCodes += customer.getCode();
                        } else {
                            existingCodes += customer.getCode() + ",";
                        }
                    }
                }
                // As in savePlan, existing customers are appended after the new ones with no
                // de-duplication, and the stored row is updated under its own code.
                codes += "," + existingCodes;
                code = planVO.getCode();
            }
            //保存到本地
            ContentValues cv = new ContentValues();
            if (dateTime != null && dateTime != null) {
                cv.put("planDate", dateTime);
            }

            cv.put("customerCodes", codes);
            if (code == null) {
                planCode = Tools.getCode(mContext);
                cv.put("code", planCode);
                cv.put("id", planCode);
                mDbOperator.insertSql("v30_visitplan_tb", null, cv);
            } else {
                mDbOperator
                        .updateSql("v30_visitplan_tb", cv, "code=?", new String[]{code});
            }

            JSONObject data = new JSONObject();
            try {
                if (code == null) {
                    data.put("planCode", planCode);
                } else {
                    data.put("planCode", code);
                }
                data.put("customerCodes", codes);
                data.put("planName", "");
                data.put("date", dateTime);
                array.put(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With a null or empty dateTimeList the loop does not run, and outside demo mode a request
        // whose data is an empty array "[]" is still uploaded.
        RequestParams paramsForAdd = new RequestParams();
        paramsForAdd.put("deviceId", PersistentSharedConfig.getUserId(mContext));
        paramsForAdd.put("account", PersistentSharedConfig.AccountInfo.getAccount());
        paramsForAdd.put("data", array.toString());
        // In demo mode the local rows above are still written; only the upload is skipped.
        if(!Config.isDemo()) {
            uploadPlan(Config.getVisitPlanAddUrl(), paramsForAdd, PLAN_ADD);
        }
    }

    /**
     * @function:更新计划的客户，客户为空时删除计划
     * @param code
     * @param cusCode
     */
    public void updatePlan(String code, String cusCode) {

        // Replaces the plan's customer list as a whole, with no merge. A null or empty cusCode
        // deletes the row locally and sends a delete request carrying only the plan code.
        ContentValues cv = new ContentValues();
        cv.put("customerCodes", cusCode);

        if(cusCode != null && !"".equals(cusCode)) {
            mDbOperator.updateSql("v30_visitplan_tb", cv, "code=?", new String[]{code});
        } else {
            mDbOperator.deleteSql("v30_visitplan_tb", "code=?", new String[]{code});
        }
        if (!Config.isDemo()) {
            RequestParams paramsForAdd = new RequestParams();
            paramsForAdd.put("deviceId", PersistentSharedConfig.getUserId(mContext));
            paramsForAdd.put("account", PersistentSharedConfig.AccountInfo.getAccount());
            paramsForAdd.put("planCode", code);
            // customerCodes and planName are attached only for an update; the delete request needs
            // just planCode.
            if(cusCode != null && !"".equals(cusCode)) {
                paramsForAdd.put("customerCodes", cusCode);
                paramsForAdd.put("planName", "");
            }
            if(cusCode != null && !"".equals(cusCode)) {
                uploadPlan(Config.getVisitPlanUpdateUrl(), paramsForAdd, PLAN_UPDATE);
            } else {
                // 当更改后计划内客户数量为0时 删除
                uploadPlan(Config.getVisitPlanDeleteUrl(), paramsForAdd, PLAN_DELETE);
            }
        }
    }

    /**
     * @function:获取当前设置的计划
     * @param planDate
     */
    public void getPlan(final String planDate) {
        // The listener receives the bare CalendarItem, or null when no plan has that date, on a
        // background thread rather than wrapped in a Message.
        new Thread() {
            @Override
            public void run() {
                CalendarItem eventVO = queryEventForDate(planDate);
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(eventVO);
                }
            }

        }.start();

    }

    /**
     * @function:获得计划事件的客户列表
     * @param orderBy
     */
    public void getPlanEventCustomer(final String orderBy) {
        // Passes the raw list from queryEvent to the listener on a worker thread.
        new Thread() {
            @Override
            public void run() {
                List<CalendarEvent> datas = queryEvent(orderBy);
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(datas);
                }
            }
        }.start();
    }

    /**
     * @fuction:获取指定时间的计划
     * @param datetime
     */
    public void getPlanEventCustomerByTime(final String datetime) {
        // The listener receives null, not an empty list, when no plan exists for the given time.
        new Thread() {
            @Override
            public void run() {
                CalendarItem item = queryEventForDate(datetime);
                List<CalendarEvent> datas = null;
                if (item != null) {
                    datas = item.getEventList();
                }
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(datas);
                }
            }
        }.start();
    }

    /**
     * @fuction:按客户名称查找
     * @param name
     */
    public void getPlanEventCusByKey(final String name) {
        // Substring search on customer name; the listener gets the list on a worker thread.
        new Thread() {
            @Override
            public void run() {
                List<CalendarEvent> datas = queryEventByName(name);
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(datas);
                }
            }
        }.start();
    }

    /**
     * <b>function:</b>查询所有客户
     *
     * @param orderby
     * @return
     */
    public List<CalendarEvent> queryEvent(String orderby) {
        // Returns every active customer (status '0') as a CalendarEvent, ordered by the orderby
        // clause passed to the query. Each row triggers a separate visit-info lookup in
        // setEventVO.
        List<CalendarEvent> planEventVO = new ArrayList<CalendarEvent>();
        Cursor cursor = mDbOperator.query("v30_md_customer", null, "status='0'", null, null, null, orderby);
        while (cursor.moveToNext()) {
            planEventVO.add(setEventVO(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return planEventVO;
    }

    /**
     * <b>function:</b>按名称查找客户
     *
     * @param key
     * @return
     */
    public List<CalendarEvent> queryEventByName(String key) {
        List<CalendarEvent> planEventVO = new ArrayList<CalendarEvent>();
        // The key is wrapped in % on both sides, so it matches anywhere in name or name_py;
        // results are sorted by name_py.
        Cursor cursor = mDbOperator.query("v30_md_customer", null, "(name like ? or name_py like ?) and status='0'", new String[]{"%"+key+"%", "%"+key+"%"}, null, null, "name_py");
        while (cursor.moveToNext()) {
            planEventVO.add(setEventVO(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return planEventVO;
    }

    /**
     * @function:获取指定编码的计划
     * @param code
     * @return
     */
    public CalendarItem queryEventForCode(String code) {
        // A null code returns null without querying; when several rows share the code, only the
        // first is used.
        CalendarItem planVO = null;
        if (code != null) {
            Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, "code" + "=?", new String[]{code}, null, null, null);
            if (cursor.moveToFirst()) {
                planVO = setItemVO(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return planVO;
    }

    public List<CalendarItem> queryEventForDateList(List<String> datetimes) {
        List<CalendarItem> planVO = null;
        // A null or empty list returns null rather than an empty list. Otherwise one "planDate=?"
        // is joined per date with "or"; for example, two dates give "planDate=? or planDate=?"
        // with the args in the same order.
        if (datetimes != null && (datetimes == null || datetimes.size() != 0)) {
            planVO = new ArrayList<CalendarItem>();
            String[] args = new String[datetimes.size()];
            String selection = "";
            for (int i = 0; i < args.length; i++) {
                args[i] = datetimes.get(i);
                if (i == args.length - 1) {
                    selection += "planDate=?";
                } else {
                    selection += "planDate=? or ";
                }
            }
            Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                planVO.add(setItemVO(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return planVO;
    }

    /**
     * Matches planDate exactly against the given string and builds only the first row found.
     * Customers are resolved through setItemVO, so this is the lookup savePlan uses to find a plan
     * for a date.
     */
    public CalendarItem queryEventForDate(String dateTime) {
        CalendarItem planVO = null;
        Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, "planDate=?", new String[]{dateTime}, null, null, null);
        if (cursor.moveToFirst()) {
            planVO = setItemVO(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return planVO;
    }

    /**
     * Same single-date lookup as queryEventForDate, but customer codes stay plain strings in the
     * CalendarItem instead of being resolved to customers.
     */
    public CalendarItem queryCalendarForDate(String dateTime) {
        CalendarItem planVO = null;
        Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, "planDate=?", new String[]{dateTime}, null, null, null);
        if (cursor.moveToFirst()) {
            planVO = setCalendarVO(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return planVO;
    }

    /**
     * @param beginDate 开始日期
     * @param endDate   结束日期
     * @return
     */
    public Cursor queryCalendarForDates(String beginDate, String endDate) {
        // Returns the raw cursor with id, code, planDate and customerCodes for dates in the
        // inclusive range; the caller must close it. Both bounds are inserted unquoted into the
        // SQL text. Any exception is logged and null is returned.
        Cursor cursor = null;
        try {
            cursor = mDbOperator.query("select id,code,planDate,customerCodes from v30_visitplan_tb where planDate>=" + beginDate + " and planDate<=" + endDate);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Fills the given item, or a new one when vo is null. planDate is parsed as epoch
     * milliseconds, so a non-numeric value throws NumberFormatException. hasEvent follows whether
     * the code column is non-null, and the customer list is left unset when customerCodes is null
     * or empty; "A,B" becomes [A, B].
     */
    public CalendarItem setCalendarVO(Cursor cursor, CalendarItem vo) {
        if (vo == null) {
            vo = new CalendarItem();
        }
        vo.setDate(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("planDate")))));
        String code = cursor.getString(cursor.getColumnIndex("code"));
        vo.setCode(code);
        if (code != null) {
            vo.setHasEvent(true);
        } else {
            vo.setHasEvent(false);
        }
        String cusCode = cursor.getString(cursor.getColumnIndex("customerCodes"));
        if (!"".equals(cusCode) && cusCode != null) {
            String[] codes = cusCode.split(",");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < codes.length; i++) {
                list.add(codes[i]);
            }
            vo.setCusList(list);
        }

        return vo;
    }

    /**
     * Same mapping as the public overload but always on a new item and without setting hasEvent.
     */
    private CalendarItem setCalendarVO(Cursor cursor) {
        CalendarItem vo = new CalendarItem();
        vo.setDate(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("planDate")))));
        vo.setCode(cursor.getString(cursor.getColumnIndex("code")));
        String cusCode = cursor.getString(cursor.getColumnIndex("customerCodes"));
        if (!"".equals(cusCode) && cusCode != null) {
            String[] codes = cusCode.split(",");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < codes.length; i++) {
                list.add(codes[i]);
            }
            vo.setCusList(list);
        }
        return vo;
    }

    /**
     * Splits customerCodes and resolves them through queryEventList, so codes with no active
     * customer drop out, and the event order follows the query result rather than the stored list.
     */
    private CalendarItem setItemVO(Cursor cursor) {
        CalendarItem vo = new CalendarItem();
        List<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
        vo.setDate(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("planDate")))));
        vo.setCode(cursor.getString(cursor.getColumnIndex("code")));
        String[] codes = cursor.getString(cursor.getColumnIndex("customerCodes")).split(",");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < codes.length; i++) {
            list.add(codes[i]);
        }
        eventList = queryEventList(list);
        vo.setEventList(eventList);
        return vo;
    }

    /**
     * @function:按客户编码查找
     * @param codes 客户编码
     * @return
     */
    public List<CalendarEvent> queryEventList(List<String> codes) {
        // A null or empty list returns null. The OR chain is wrapped in parentheses so status='0'
        // applies to every code; for example, two codes give "(code=? or code=?) and status='0'".
        // Customers come from the inherited setVO, without visit info, unlike setEventVO.
        List<CalendarEvent> planEventVO = null;
        if (codes != null && codes.size() != 0) {
            planEventVO = new ArrayList<CalendarEvent>();
            String[] args = new String[codes.size()];
            String selection = "(";
            for (int i = 0; i < args.length; i++) {
                args[i] = codes.get(i);
                if (i == args.length - 1) {
                    selection += "code=?";
                } else {
                    selection += "code=? or ";
                }
            }
            selection += ") and status='0'";
            Cursor cursor = mDbOperator.query("v30_md_customer", null, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                Customer cusVO = setVO(cursor);
                CalendarEvent eventVo = new CalendarEvent();
                eventVo.setCustomer(cusVO);
                planEventVO.add(eventVo);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return planEventVO;
    }

    /**
     * <b>function:</b>为demo预设数据
     */
    private void preSetDemoData() {
        // Needs at least 26 plan rows; otherwise nothing is seeded. It reads the customerCodes of
        // the 26 latest rows by planDate, then writes one plan per day for 24 days from the first
        // of the current month at local midnight, taking customer lists from list positions 1 to
        // 24.
        List<String> list = new ArrayList<String>();
        Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, null, null, null, null, "planDate desc");
        if (cursor.getCount() < 26) {
            cursor.close();
            return;
        }
        int i = 0;
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("customerCodes")));
            i++;
            if (i >= 26) {
                break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Resets to day 1 at 00:00:00.000 so the seeded timestamps are the same however often the
        // constructor runs within a month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long millis = calendar.getTime().getTime();
        for (i = 1; i < 25; i++) {
            ContentValues cv = new ContentValues();
            // Day offset in milliseconds; for example, i=3 gives millis + 2 * 86,400,000, the
            // third of the month. The same value serves as id, code and planDate.
            long timestmp = millis + (i - 1) * (24 * 60 * 60 * 1000);
            cv.put("id", timestmp);
            cv.put("code", timestmp);
            cv.put("planDate", timestmp);
            cv.put("customerCodes", list.get(i));
            // Days whose id already exists are skipped, so repeated construction does not insert
            // duplicate seed rows.
            Cursor c = mDbOperator.query("v30_visitplan_tb", null, "id=?", new String[]{"" + timestmp}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.close();
                continue;
            } else {
                if (c != null) {
                    c.close();
                }
                mDbOperator.insertSql("v30_visitplan_tb", null, cv);
            }
        }

    }

    /**
     * @function:按客户编码查找
     * @param customerCodes  客户编码
     * @return
     */
    public List<CalendarEvent> queryEventCode(List<String> customerCodes) {

        // Same query shape as queryEventList, but each row goes through setEventVO to include
        // visit info, and an ArrayList is always returned.
        List<CalendarEvent> planEventVO = new ArrayList<CalendarEvent>();
        String[] args = new String[customerCodes.size()];
        String selection = "(";
        for (int i = 0; i < args.length; i++) {
            args[i] = customerCodes.get(i);
            if (i == args.length - 1) {
                selection += "code=?";
            } else {
                selection += "code=? or ";
            }
        }
        selection += ") and status='0'";
        Cursor cursor = mDbOperator.query("v30_md_customer", null, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            planEventVO.add(setEventVO(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return planEventVO;
    }

    /**
     * Builds a customer from name, target and code. When no visit info exists, the visit count is
     * 0 and the recent visit time is "".
     */
    private CalendarEvent setEventVO(Cursor cursor) {
        CalendarEvent eventVO = new CalendarEvent();
        Customer cusVO = new Customer();
        cusVO.setName(cursor.getString(cursor.getColumnIndex("name")));
        cusVO.setTarget(cursor.getString(cursor.getColumnIndex("target")));
        cusVO.setCode(cursor.getString(cursor.getColumnIndex("code")));

        CustomerVisitInfo info = getCustomerVisitInfo(cursor.getString(cursor.getColumnIndex("code")));
        if (info == null) {
            cusVO.setVisitCount(0);
            cusVO.setRecentlyVisitTime("");
        } else {
            cusVO.setVisitCount(info.getVisitCount());
            cusVO.setRecentlyVisitTime(info.getRecentlyVisitTime());
        }
        eventVO.setCustomer(cusVO);
        return eventVO;
    }

    /**
     * @function:统计客户拜访次数
     * @param code
     * @return
     */
    private CustomerVisitInfo getCustomerVisitInfo(String code) {
        // Delegates to CustomerVisitInfoHandler by customer code; a null result is handled in
        // setEventVO.
        return mVisitInfo.queryVisitInfoByCode(code);
    }

    @Override
    public void onRequestSaved(int recordsId, String requestFunction,
                               String requestData) {
        // Invoked by UploadUtils once a request is stored under recordsId. The record gets a label
        // chosen by request type, the request data, the creation time in epoch milliseconds,
        // status "-1" and type "2". An unrecognised requestFunction leaves the content unset.
        MyOperatorRecord vo = new MyOperatorRecord();
        if (requestFunction.equals(PLAN_ADD)) {
            vo.setContent("新增-拜访计划");
        } else if (requestFunction.equals(PLAN_UPDATE)) {
            vo.setContent("修改-拜访计划");
        } else if(requestFunction.equals(PLAN_DELETE)) {
            vo.setContent("删除-拜访计划");
        }
        vo.setRequestData(requestData);
        vo.setCreatetime(String.valueOf(new Date().getTime()));
        vo.setStatus("-1");
        vo.setRecordsId(String.valueOf(recordsId));
        vo.setType("2");
        vo.setFunctionType(requestFunction);
        operatorHandler.insertOperRecords(vo);
    }

}
