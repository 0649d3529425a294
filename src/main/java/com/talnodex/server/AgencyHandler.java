/*
 * Supplies distributor records from v30_md_customer (type "dis", status "0") to a Handler as
 * Messages, optionally after syncing that table and the visit-history table. Each record is built
 * by setVO, which resolves dictionary codes through v30_md_ent_dictionary and counts the
 * customer's rows in the history table. syncAgency sends the local list whatever the sync outcome,
 * tagged with the matching what code. getAgencys queries on a new thread, while queryAgencys and
 * the no-network path query on the calling thread.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cytabex.utils.DeviceTool;
import com.talnodex.dao.Agency;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.List;

public class AgencyHandler {
    public final static String TABLE_NAME = "v30_md_customer";
    public final static String TYPE_AGENCY = "dis";
    /**
     * Every customer query here filters on this status and on TYPE_AGENCY.
     */
    public final static String STATUS = "0";
    private Context context = null;
    private DbOperator db = null;
    private Handler handler = null;
    /**
     * Message.what codes. Both getAgencys and queryAgencys use GET_AGENCY_DATABASE, so a receiver
     * cannot tell their results apart by code.
     */
    public final static int GET_AGENCY_DATABASE = 0x00100010;
    public final static int SYNC_SUCCESS = 0x00100011;
    public final static int SYNC_TIMEOUT = 0x00100012;
    public final static int SYNC_ERROR = 0x00100013;
    public final static int SYNC_NONET = 0x00100014;

    /**
     * 执行visit过程中需要vist的agency表
     */
    public final static String TABLE_NAME_HISTORY = "ixnofen_workplan_history";

    public AgencyHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // All queries in this class go through this shared DbOperator instance.
        db = DbOperator.getInstance(context);
    }

    public void syncAgency() {
        boolean result = DeviceTool.isNetworkAvailable(context);
        if (result) {
            AutoSynczation autoSync = new AutoSynczation(context);
            // Both tables are synced together because setVO reads visit counts from the history
            // table as well as rows from the customer table.
            autoSync.initalPart(new String[] { TABLE_NAME,
                    TABLE_NAME_HISTORY }, new SynchronizedListener() {
                @Override
                public void syncSuccess() {
                    Message msg = handler.obtainMessage();
                    msg.what = SYNC_SUCCESS;
                    msg.obj = getAgency();
                    handler.sendMessage(msg);
                }

                @Override
                public void syncFailure() {
                    // A failed sync still delivers the current local list, tagged SYNC_ERROR, so
                    // the receiver can show stale data.
                    Message msg = handler.obtainMessage();
                    msg.what = SYNC_ERROR;
                    msg.obj = getAgency();
                    handler.sendMessage(msg);
                }

            });
        } else {
            Message msg = new Message();
            msg.what = SYNC_NONET;
            msg.obj = getAgency();
            handler.sendMessage(msg);
        }
    }

    public void getAgencys() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = GET_AGENCY_DATABASE;
                msg.obj = getAgency();
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Matches the text as a substring of name or name_py, sorted by name_py, and sends the result
     * on the calling thread. The text must not be null, because replace is called on it.
     */
    public void queryAgencys(String text) {
        // 防止字串中含有SQL通配符
        String escapedText = text.replace("/", "//").replace("_", "/_").replace("%", "/%");
        List<Agency> list = new ArrayList<Agency>();
        Cursor ctCursor = db.query(TABLE_NAME, null, "status=? and type=?"
                + " and (name like ? ESCAPE '/' or name_py like ?  ESCAPE '/')",

        new String[] { STATUS, TYPE_AGENCY, "%" + escapedText + "%",
                "%" + escapedText + "%" }, null, null, "name_py");
        if (ctCursor != null) {
            while (ctCursor.moveToNext()) {
                Agency vo = setVO(ctCursor);
                list.add(vo);
            }
            ctCursor.close();
        }
        Message msg = new Message();
        msg.what = GET_AGENCY_DATABASE;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    /**
     * Returns all matching rows sorted by name_py, or an empty list when the cursor is null or
     * empty.
     */
    private List<Agency> getAgency() {
        List<Agency> list = new ArrayList<Agency>();
        Cursor ctCursor = db.query(TABLE_NAME, null, "type=? and status=?",
                new String[] { TYPE_AGENCY, STATUS }, null, null, "name_py");
        if (ctCursor != null) {
            while (ctCursor.moveToNext()) {
                Agency vo = setVO(ctCursor);
                list.add(vo);
            }
            ctCursor.close();
        }
        return list;
    }

    /**
     * Each row costs one count query on the history table and up to three dictionary lookups, so
     * large lists make many extra queries.
     */
    private Agency setVO(Cursor ctCursor) {
        Agency vo = new Agency();
        vo.setCode(ctCursor.getString(ctCursor.getColumnIndex("code")));
        vo.setName(ctCursor.getString(ctCursor.getColumnIndex("name")));

        vo.setIsUniqueSale(getDictValue(ctCursor.getString(ctCursor
                .getColumnIndex("isUniqueSale"))));
        vo.setVisitHistory(String.valueOf(getVisitNumber(ctCursor
                .getString(ctCursor.getColumnIndex("code"))))); // 拜访记录
        // A null amountFarmer becomes "0", while sowAmount and fatAmount are stored as read, nulls
        // included.
        vo.setAmountFarmer(ctCursor
                .getString(ctCursor.getColumnIndex("amountFarmer")) == null ? "0"
                : ctCursor.getString(ctCursor.getColumnIndex("amountFarmer"))); // 服务农户数
        vo.setSow(ctCursor.getString(ctCursor.getColumnIndex("sowAmount"))); // 服务母猪数
        vo.setFatteningPig(ctCursor.getString(ctCursor
                .getColumnIndex("fatAmount"))); // 服务肥猪数量
        vo.setFundAbility(getDictValue(ctCursor.getString(ctCursor
                .getColumnIndex("fundAbility")))); // 经代信用分类
        vo.setCustomerStatus(getDictValue(ctCursor.getString(ctCursor
                .getColumnIndex("customerStatus")))); // 经代状态
        return vo;
    }

    /**
     * Translates a dictionary code into its text. An empty or null code, or a code with no
     * dictionary row, yields "", and only the first matching row is used.
     */
    private String getDictValue(String text) {
        String value = "";
        if (TextUtils.isEmpty(text)) {
            value = "";
        } else if (text != null) {
            Cursor ct = db.query("v30_md_ent_dictionary", null, "code=?",
                    new String[] { text }, null, null, null);
            if (ct != null) {
                if (ct.moveToFirst()) {
                    value = ct.getString(ct.getColumnIndex("text"));
                }
                ct.close();
            }
        }
        return value;
    }

    /**
     * Single quotes are doubled, so O'Neil becomes 'O''Neil' inside the literal. String.valueOf
     * turns a null code into the text "null", which is then matched literally.
     */
    public int getVisitNumber(String customerCode) {
        // 转义单引号，防止拼接SQL出错
        String select = "select count(*) from "
                + TABLE_NAME_HISTORY
                + " where customer_code='"
                + String.valueOf(customerCode).replace("'", "''") + "'";
        return db.getCounts(select);
    }

}
