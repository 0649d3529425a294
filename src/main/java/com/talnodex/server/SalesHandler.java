/*
 * Reads and prunes locally stored promotion application rows, optionally limited to one customer
 * code. Results go to a listener wrapped in Message objects whose what field tells which outcome
 * occurred. syncPromotionsData checks the network and asks Synchronization to sync the promotions
 * table; on success it sends the freshly queried rows. getSales and getSalesByState query on a
 * background thread instead. Every query first deletes rows older than a window derived from the
 * last sync time, then loads rows by descending promotion number, looking up each customer name by
 * code. getStates builds the distinct state list headed by an all-data label.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.talnodex.dao.SalesVo;
import com.talnodex.log.HLog;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售主单操作处理类
 */
public class SalesHandler extends BaseHandler {

    public static final String TAG = "SalesHandler";

    /**
     * Values placed in Message.what; listeners compare against these to tell a successful sync, a
     * plain fetch, a sync failure and no network apart.
     */
    public static final int SYNC_DATA_SUCCESS = 0x100010;
    // 获取数据成功
    public static final int GET_DATA_SUCCESS = 0x100011;
    // 同步数据失败
    public static final int SYNC_DATA_ERROR = 0x100012;
    // 同步数据时无网络
    public static final int SYNC_DATA_NONET = 0x100013;

    // 拜访时点销售是需要的客户CODE
    private String customerCode = null;

    /**
     * 构造方法
     */
    public SalesHandler(Context mContext, IHandlerListener listener) {
        super(mContext, listener);
    }

    /**
     * set客户编号
     */
    public void setCustomerCode(String customerCode) {
        // Stays set for later calls. While it is null every fetch returns all rows; otherwise only
        // rows whose code column equals it.
        this.customerCode = customerCode;
    }

    /**
     * 同步促销活动数据
     */
    public void syncPromotionsData() {
        HLog.d(TAG, "syncPromotionsData net begin");

        // Without network the listener gets SYNC_DATA_NONET right away and no sync is started.
        boolean isNetworkAvailable = DeviceTools.isNetworkAvailable(mContext);
        if (isNetworkAvailable) {
            Synchronization sync = new Synchronization(mContext);
            sync.syncTables("ixnofen_promotions_tb", new SynchronizedListener() {

                @Override
                public void syncSuccess() {
                    // On success the obj holds the re-queried list, filtered by customer the same
                    // way getSales filters.
                    Message msg = new Message();
                    msg.what = SYNC_DATA_SUCCESS;
                    if (customerCode == null) {
                        msg.obj = querySales();
                    } else {
                        msg.obj = querySales("code=?", new String[]{customerCode});
                    }
                    if (mHandlerListener != null) {
                        mHandlerListener.onHandlerListener(msg);
                    }
                }

                @Override
                public void syncFailure() {
                    // The failure message carries no obj, only the what code.
                    Message msg = new Message();
                    msg.what = SYNC_DATA_ERROR;
                    if (mHandlerListener != null) {
                        mHandlerListener.onHandlerListener(msg);
                    }
                }
            });
        } else {
            Message msg = new Message();
            msg.what = SYNC_DATA_NONET;
            if (mHandlerListener != null) {
                mHandlerListener.onHandlerListener(msg);
            }
        }
    }

    /**
     * 按状态获取销售单信息
     */
    public void getSalesByState(final String state) {
        // The where clause adds the customer filter when one is set. With customer "C1" and state
        // "S" it binds {"C1","S"} to "code=? and state=?".
        new Thread() {
            public void run() {
                Message msg = new Message();
                if (customerCode == null) {
                    msg.obj = querySales("state=?", new String[]{state});
                } else {
                    msg.obj = querySales("code=? and state=?", new String[]{customerCode, state});
                }
                msg.what = GET_DATA_SUCCESS;
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }
        }.start();
    }

    /**
     * 获取销售单信息
     */
    public void getSales() {
        // Runs on a new thread, so the listener receives GET_DATA_SUCCESS on that thread, and only
        // when a listener is set.
        new Thread() {
            public void run() {
                Message msg = new Message();
                if (customerCode == null) {
                    msg.obj = querySales();
                } else {
                    msg.obj = querySales("code=?", new String[]{customerCode});
                }
                msg.what = GET_DATA_SUCCESS;
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }
        }.start();
    }

    /**
     * 查询促销活动申请
     */
    private List<SalesVo> querySales(String selection, String[] selectionArgs) {
        // selection is a where clause whose "?" placeholders are filled from selectionArgs in order.
        HLog.d(TAG, "getSalesData begin");

        // 清除历史促销活动
        clearHistoryProApply();

        // Pruning runs before each read, so the returned rows already exclude expired ones.
        List<SalesVo> salesVoList = new ArrayList<SalesVo>();
        // Rows come sorted by promotionNum descending; a null cursor yields an empty list.
        Cursor cursor = mDbOperator.query("ixnofen_promotions_tb", null, selection, selectionArgs, null, null,
                "promotionNum desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SalesVo svo = new SalesVo();
                // The customer name is looked up by code with a separate query for each row.
                String code = cursor.getString(cursor.getColumnIndex("code"));
                svo.setCode(code);
                // 通过CODE查询客户名称
                svo.setCustomerName(mDbOperator.getCustomerName(code));
                svo.setState(cursor.getString(cursor.getColumnIndex("state")));
                svo.setPromotionNum(cursor.getString(cursor.getColumnIndex("promotionNum")));
                svo.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                salesVoList.add(svo);
            }
            cursor.close();
        }

        HLog.d(TAG, "getSalesData end size = " + salesVoList.size());
        return salesVoList;
    }

    /**
     * 查询促销活动申请
     */
    private List<SalesVo> querySales() {
        // Same steps as the filtered version but with no where clause, so it returns every row
        // left after pruning.
        HLog.d(TAG, "getSalesData begin");

        // 清除历史促销活动
        clearHistoryProApply();

        List<SalesVo> salesVoList = new ArrayList<SalesVo>();
        Cursor cursor = mDbOperator.query("ixnofen_promotions_tb", null, null, null, null, null,
                "promotionNum desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SalesVo svo = new SalesVo();
                String code = cursor.getString(cursor.getColumnIndex("code"));
                svo.setCode(code);
                // 通过CODE查询客户名称
                svo.setCustomerName(mDbOperator.getCustomerName(code));
                svo.setState(cursor.getString(cursor.getColumnIndex("state")));
                svo.setPromotionNum(cursor.getString(cursor.getColumnIndex("promotionNum")));
                svo.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                salesVoList.add(svo);
            }
            cursor.close();
        }

        HLog.d(TAG, "getSalesData end size = " + salesVoList.size());
        return salesVoList;
    }

    /**
     * 清除上次同步日起7天前的促销活动申请记录
     */
    private void clearHistoryProApply() {
        HLog.d(TAG, "clearHistoryProApply begin 7 days");
        SyncDbTools syncDbTools = new SyncDbTools(mContext);
        // The stored sync time is a millisecond string; an empty value means pruning is skipped
        // entirely.
        String lastUpdateTime = syncDbTools.queryUpdateTime("ixnofen_promotions_tb");
        if (!"".equals(lastUpdateTime)) {
            DateTool.getInstance();
            // 格式化上次同步时间
            lastUpdateTime = DateTool.getCurrentTime(Long.valueOf(lastUpdateTime).longValue());
            // The SQLite modifiers take the start of the last sync day, add one day, then subtract
            // seven. A sync at 15:00 on day D gives a cutoff of 00:00 on day D-6, so rows created
            // before that are deleted and days D-6 through D are kept.
            String sql = "delete from ixnofen_promotions_tb where datetime(createTime) < datetime('" + lastUpdateTime
                    + "','start of day','1 day','-7 day')";

            mDbOperator.executeSQL(sql);
        }

        HLog.d(TAG, "clearHistoryProApply end");
    }

    /**
     * 获取促销活动状态列表
     */
    public String[] getStates() {
        HLog.d(TAG, "getStates begin");

        StringBuffer sb = new StringBuffer();
        sb.append("select distinct(state) as state from ixnofen_promotions_tb");
        Cursor stateCursor = mDbOperator.querySql(sb.toString(), null);
        String[] states;
        // Index 0 holds the "全部数据" label and the distinct states follow, so two distinct states
        // give an array of length 3.
        if (stateCursor != null && stateCursor.getCount() > 0) {
            states = new String[stateCursor.getCount() + 1];
            ArrayList<String> list = new ArrayList<String>();
            while (stateCursor.moveToNext()) {
                list.add(stateCursor.getString(stateCursor.getColumnIndex("state")));
            }

            states[0] = "全部数据";
            for (int i = 0; i < list.size(); i++) {
                states[i + 1] = list.get(i);
            }

            stateCursor.close();
        } else {
            if (stateCursor != null) {
                stateCursor.close();
            }
            // With no rows or no cursor, a single "无数据" entry is returned instead, so callers
            // always get at least one element.
            states = new String[1];
            states[0] = "无数据";
        }

        HLog.d(TAG, "getStates end states[0] = " + states[0]);
        return states;
    }

}
