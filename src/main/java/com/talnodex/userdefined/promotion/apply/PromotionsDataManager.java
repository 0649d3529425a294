/*
 * Reads promotion application rows from a local table into lists of string-keyed maps for display.
 * The full read first prunes old rows: clearHistoryProApply takes the table's last sync time from
 * SyncDbTools as its reference day. The state-filtered read skips that pruning. getStates supplies
 * a list of states with a fixed label first, and getLastUpdateTimeOfPromotions formats this
 * table's entry in tsclient_records. Each cursor opened here is closed before the method returns.
 */
package com.talnodex.userdefined.promotion.apply;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.log.HLog;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * DESC: 促销申请
 */
public class PromotionsDataManager {
	private static final String TAG = "PromotionsDataManager";
	
	/**
	 * This name is the table that is read, counted and pruned here, and also the key for the sync
	 * time in SyncDbTools and for the row in tsclient_records.
	 */
	private static final String PROMOTIONS_TABLE_NAME = "ixnofen_promotions_tb";
	public static final String ID = "id";
	public static final String COLUMN_ORDER_ID = "promotionNum";
	public static final String COLUMN_NAME = "poiName";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_ID = "code";
	public static final String COLUMN_TIME = "createTime";
	private DbOperator dataBaseHelper;
	private Context ctx;

	public PromotionsDataManager(Context context){
		dataBaseHelper = DbOperator.getInstance(context);
		ctx = context;
	}

    /**
     * Counts the rows whose code column equals poicode by taking the cursor's row count; the
     * result is 0 when no cursor comes back or nothing matches.
     */
    public int getProCount(String poicode){
        int count = 0;
        Cursor orderCursor = dataBaseHelper.query(PROMOTIONS_TABLE_NAME, null, "code=?", new String[]{poicode}, null,null,null);
        if(orderCursor != null){
            count = orderCursor.getCount();
            orderCursor.close();
        }
        return count;
    }
	
	/**
	 * DESC: 查询促销申请并封装数据
	 */
	public ArrayList<HashMap<String, Object>> getSalesData(){
		HLog.d(TAG, "getSalesData begin");
		// Pruning runs before the read, so this overload never returns rows older than the
		// seven-day window.
		clearHistoryProApply();
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(PROMOTIONS_TABLE_NAME)
			.append(" order by " + COLUMN_ORDER_ID + " desc ");
		// Rows come back by promotion number, highest first; each becomes one map keyed by column
		// name, plus poiName looked up per row from the customer code.
		Cursor orderCursor = dataBaseHelper.querySql(sql.toString(), null);	
		if (orderCursor!=null && orderCursor.getCount() > 0) {
			while (orderCursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String poicode = orderCursor.getString(orderCursor.getColumnIndex(COLUMN_ID));
				map.put(COLUMN_ID, poicode);
				map.put(COLUMN_STATE, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_STATE)));
				map.put(COLUMN_TIME, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_TIME)));
				map.put(COLUMN_ORDER_ID, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_ORDER_ID)));
                map.put("poiName",dataBaseHelper.getCustomerName(poicode));
				data.add(map);
			}
			orderCursor.close();
		} else if (orderCursor != null) {
			orderCursor.close();
		}
		HLog.d(TAG, "getSalesData end size = "+data.size());
		return data;
	}
	
	/**
	 * 清空7天前的历史记录 
	 */
	public void clearHistoryProApply(){
		HLog.d(TAG, "clearHistoryProApply begin 7 days");
		
		//以该表最后同步时间为基准
		SyncDbTools syncDbTools = new SyncDbTools(ctx);
		String dbTime = syncDbTools.queryUpdateTime(PROMOTIONS_TABLE_NAME);
		// With no recorded sync time nothing is deleted; otherwise the stored value must parse as
		// a long, since Long.valueOf throws NumberFormatException on non-numeric text.
		if(!"".equals(dbTime)){
			String maxTime = DateTool.getCurrentTime(Long.valueOf(dbTime));
			
			//删除最近7天（含当天）之前的记录
			String sql = "delete from " + PROMOTIONS_TABLE_NAME + " where datetime(" + COLUMN_TIME + 
					") < datetime('" + maxTime +"','start of day','1 day','-7 day')";
			// The cutoff is the start of the reference day, moved one day forward and then seven
			// back: if the reference time falls on day D, rows created before the midnight that
			// opens day D-6 are deleted, keeping days D-6 through D.
			dataBaseHelper.executeSQL(sql);
		}
		
		HLog.d(TAG, "clearHistoryProApply end");
	}
	
	/**
	 * DESC: 根据状态分类查询促销申请
	 */
	public ArrayList<HashMap<String, Object>> getSalesData(String state){
		HLog.d(TAG, "getSalesData begin");
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(PROMOTIONS_TABLE_NAME)
			.append(" where " + COLUMN_STATE + "=?")
			.append(" order by " + COLUMN_ORDER_ID + " desc");
		// Same mapping as the unfiltered read, but only for rows with the given state and with no
		// pruning step.
		Cursor orderCursor = dataBaseHelper.querySql(sql.toString(), new String[]{String.valueOf(state)});	
		if (orderCursor!=null && orderCursor.getCount() > 0) {
			while (orderCursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String poicode = orderCursor.getString(orderCursor.getColumnIndex(COLUMN_ID));
				map.put(COLUMN_ID, poicode);
				map.put(COLUMN_STATE, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_STATE)));
				map.put(COLUMN_TIME, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_TIME)));
				map.put(COLUMN_ORDER_ID, orderCursor.getString(orderCursor.getColumnIndex(COLUMN_ORDER_ID)));
                map.put("poiName",dataBaseHelper.getCustomerName(poicode));
				data.add(map);
			}
			orderCursor.close();
		} else if (orderCursor != null) {
			orderCursor.close();
		}
		HLog.d(TAG, "getSalesData end size = "+data.size());
		return data;
	}
	
	/**
	 * DESC: 获得所有的促销申请单状态 
	 */
	public String[] getStates(){
		HLog.d(TAG, "getStates begin");
		String [] states;
		StringBuffer sql = new StringBuffer();
		// The alias keeps the column name state, so getColumnIndex(COLUMN_STATE) finds it.
		sql.append("select distinct(" + COLUMN_STATE + ") as state from ").append(PROMOTIONS_TABLE_NAME);
		Cursor orderCursor = dataBaseHelper.querySql(sql.toString(), null);	
		if (orderCursor!=null && orderCursor.getCount() > 0) {
		
			// The array has one slot more than the distinct states because index 0 holds a fixed
			// label: distinct states A and B give label, A, B.
			states = new String[orderCursor.getCount() + 1];
			ArrayList<String> statesTemp = new ArrayList<String>();
			while (orderCursor.moveToNext()) {
				statesTemp.add(orderCursor.getString(orderCursor.getColumnIndex(COLUMN_STATE)));
			}
			states[0] = "全部数据";
			for(int i = 0; i<statesTemp.size(); i++){
				states[i + 1] = statesTemp.get(i);
			}
			orderCursor.close();
		}else{
			if (orderCursor != null) {
				orderCursor.close();
			}
			// An empty table gives a single-element array holding a different fixed label instead
			// of any state.
			states = new String[1];
			states[0] = "无数据";
		}
		HLog.d(TAG, "getStates end states[0] = "+states[0]);
		return states;
	}
	
	
	/**
	 * 获取数据更新时间
	 */
	public String getLastUpdateTimeOfPromotions() {
		String lastUpdateTime=null;
		Cursor mc = dataBaseHelper.query(
                "tsclient_records",
                new String[] { "lastupdatetime" },
                "tablename=?",
                new String[] { PROMOTIONS_TABLE_NAME }, null, null, null);
		// Returns null when tsclient_records has no row for this table, an empty string when its
		// time is empty, and otherwise the time formatted as month, day, hour and minute.
		if (null != mc && mc.moveToFirst()) {
			String lastupdatetime = mc.getString(mc
                    .getColumnIndex("lastupdatetime"));
			// 得到数据最后更新时间
			if (!TextUtils.isEmpty(lastupdatetime)) {
				lastUpdateTime = DeviceTools
                        .format(lastupdatetime, "MM月dd日 HH:mm");
			} else {
				lastUpdateTime = "";
			}
			mc.close();
			mc = null;
		}else{
			if(null!=mc){
				mc.close();
				mc=null;
			}
		}
		return lastUpdateTime;
	}
	
}
