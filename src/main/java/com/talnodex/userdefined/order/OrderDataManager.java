/*
 * Reads orders from the local order table through DbOperator and turns each row into a map keyed
 * by the COLUMN_ names. The getOrder variants first prune old rows with clearHistoryOrder, which
 * relies on the table's last sync time from SyncDbTools. The state queries do not prune. Every
 * result row gets a customer name looked up by its code. Overloads that take a code are limited to
 * one customer. Each method closes its own cursor and returns an empty list or a placeholder array
 * instead of null.
 */
package com.talnodex.userdefined.order;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.log.HLog;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.util.DateTool;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDataManager {
	private static final String TAG = "OrderDataManager";
	/**
	 * The same table name is used for the sync time lookup in clearHistoryOrder.
	 */
	private static final String ORDER_TABLE_NAME = "ixnofen_order_tb";
	
	/**
	 * These names serve both as SQL columns and as the map keys OrderAdapter reads.
	 */
	public static final String COLUMN_ID = "code";
	public static final String COLUMN_NAME = "poiName";
	public static final String COLUMN_ORDER_ID = "orderNum";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_TIME = "createTime";
	private DbOperator dataBaseHelper;
	private Context context;
	
	public OrderDataManager(Context ctx) {
		dataBaseHelper = DbOperator.getInstance(ctx);
		this.context = ctx;
	}

	// escapes single quotes for use inside a quoted SQL literal
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text "null" rather than failing. For example O'Brien
		// becomes O''Brien, which stays inside one quoted literal.
		return String.valueOf(value).replace("'", "''");
	}

	public int getOrderCount(String code){
		int count = 0;
		// Uses a bound argument, so no escaping is needed. A null cursor counts as 0 rows.
		Cursor cursor = dataBaseHelper.query(ORDER_TABLE_NAME, null, "code=?", new String[]{code}, null, null, null);
		if (null != cursor){
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Builds the state filter list for one customer. Index 0 holds a fixed leading label and the
	 * distinct states follow. For example, states A and B give a three-element array: label, A, B.
	 * With no rows the result is a single placeholder label, never null.
	 */
	public String[] getStates(String code) {
		HLog.d(TAG, "getStates begin");
		String states[] = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct(state) as ").append("state")
				.append(" from ").append(ORDER_TABLE_NAME)
				.append(" where code = '" + escapeSql(code) + "'");
		Cursor cursor = dataBaseHelper.querySql(sql.toString(),null);
		if (cursor != null && cursor.getCount() > 0) {
			// One extra slot for the leading label; for example, getCount 2 gives length 3.
			states = new String[cursor.getCount() + 1];
			ArrayList<String> tData = new ArrayList<String>();
			while (cursor.moveToNext()) {
				tData.add(cursor.getString(cursor
						.getColumnIndex(OrderDataManager.COLUMN_STATE)));
			}			
			states[0] = "全部数据";
			for (int i = 0; i < tData.size(); i++) {
				states[i + 1] = tData.get(i);
			}	
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			states = new String[1];
			states[0] = "无数据";
		}
		HLog.d(TAG, "getStates end states[0] = " + states[0]);
		return states;
	}

	/**
	 * Same layout as getStates(String), but over the states of all customers.
	 */
	public String[] getStates() {
		HLog.d(TAG, "getStates begin");
		String states[] = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct(state) as ").append("state")
				.append(" from ").append(ORDER_TABLE_NAME);
		Cursor cursor = dataBaseHelper.querySql(sql.toString(),null);
		if (cursor != null && cursor.getCount() > 0) {
			states = new String[cursor.getCount() + 1];
			ArrayList<String> tData = new ArrayList<String>();
			while (cursor.moveToNext()) {
				tData.add(cursor.getString(cursor
						.getColumnIndex(OrderDataManager.COLUMN_STATE)));
			}			
			states[0] = "全部数据";
			for (int i = 0; i < tData.size(); i++) {
				states[i + 1] = tData.get(i);
			}	
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			states = new String[1];
			states[0] = "无数据";
		}
		HLog.d(TAG, "getStates end states[0] = " + states[0]);
		return states;
	}

	/**
	 * Calls clearHistoryOrder first, so rows outside the retention window are deleted from the
	 * table for good before this query runs. Rows come newest order number first.
	 */
	public ArrayList<HashMap<String, Object>> getOrder(String code) {
		HLog.d(TAG, "getOrder begin");
		clearHistoryOrder();
		ArrayList<HashMap<String, Object>> tData = new ArrayList<HashMap<String, Object>>();
        StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(ORDER_TABLE_NAME).append(" where code='" + escapeSql(code) + "'")
				.append(" order by ").append(COLUMN_ORDER_ID).append(" desc");
		Cursor cursor = dataBaseHelper.query(sql.toString());
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> itemMap = new HashMap<String, Object>();
				// The argument is stored instead of the row's column; the where clause makes them
				// equal. The customer name is looked up once per row with the same code.
				itemMap.put(COLUMN_ID, code);
				itemMap.put(
						COLUMN_STATE,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_STATE)));
				itemMap.put(
						COLUMN_TIME,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_TIME)));
				itemMap.put(
						COLUMN_ORDER_ID,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_ORDER_ID)));
				itemMap.put(COLUMN_NAME,
						dataBaseHelper.getCustomerName(code));
				tData.add(itemMap);	
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		HLog.d(TAG, "getOrder end size = " + tData.size());
		return tData;
	}
	
	/**
	 * Same as getOrder(String) but across all customers, so the code and customer name are read
	 * for each row.
	 */
	public ArrayList<HashMap<String, Object>> getOrder() {
		HLog.d(TAG, "getOrder begin");
		clearHistoryOrder();
		ArrayList<HashMap<String, Object>> tData = new ArrayList<HashMap<String, Object>>();
        StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(ORDER_TABLE_NAME)
				.append(" order by ").append(COLUMN_ORDER_ID).append(" desc");
		Cursor cursor = dataBaseHelper.query(sql.toString());
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> itemMap = new HashMap<String, Object>();
				String code = cursor.getString(cursor.getColumnIndex(OrderDataManager.COLUMN_ID));
				itemMap.put(COLUMN_ID, code);
				itemMap.put(
						COLUMN_STATE,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_STATE)));
				itemMap.put(
						COLUMN_TIME,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_TIME)));
				itemMap.put(
						COLUMN_ORDER_ID,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_ORDER_ID)));
				itemMap.put(COLUMN_NAME,
						dataBaseHelper.getCustomerName(code));
				tData.add(itemMap);	
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		HLog.d(TAG, "getOrder end size = " + tData.size());
		return tData;
	}
	/**
	 * The cutoff is computed in SQLite from the last sync day D. start of day plus 1 day minus 7
	 * days gives the start of day D-6. Rows created before that are deleted, which keeps seven
	 * calendar days up to and including the sync day.
	 */
	public void clearHistoryOrder() {
		HLog.d(TAG, "clearHistoryOrder begin 7 days");
		// delete orders created more than 7 days before the day of the last sync
		String lastSynTime = 
				(new SyncDbTools(context)).queryUpdateTime(ORDER_TABLE_NAME);
		// An empty string skips pruning. Any other value must be a numeric string, because
		// Long.valueOf throws NumberFormatException otherwise.
		if (!"".equals(lastSynTime)) {
			String nowDate = DateTool.getInstance().getCurrentTime(Long.valueOf(lastSynTime).longValue());
		    // If createTime is not in a format SQLite datetime() can parse, datetime returns NULL.
		    // The comparison is then not true, so that row is kept.
		    String sql = "delete from " + ORDER_TABLE_NAME +
		    		" where datetime(" + 
		    		COLUMN_TIME +
		    		") < datetime('" + 
		    		nowDate + 				    		
		    		"','start of day','1 day','-7 day')";
		    dataBaseHelper.executeSQL(sql);
		}		
		HLog.d(TAG, "clearHistoryOrder end");
	}

	/**
	 * Exact state match within one customer, sorted by ascending order number. It does not prune,
	 * unlike getOrder, and it reads only the four listed columns.
	 */
	public ArrayList<HashMap<String, Object>> getOrderByState(String state,String code) {
		HLog.d(TAG, "getOrderByState state code begin");
		ArrayList<HashMap<String, Object>> tData = new ArrayList<HashMap<String, Object>>();
		StringBuffer sql = new StringBuffer();
		sql.append("select ").append(COLUMN_ID).append(",")
				.append(COLUMN_STATE).append(",").append(COLUMN_TIME)
				.append(",").append(COLUMN_ORDER_ID)
				.append(" from ").append(ORDER_TABLE_NAME).append(" where ")
				.append(COLUMN_STATE).append("='").append(escapeSql(state)).append("' and code='" + escapeSql(code) + "'")
				.append(" order by ").append(COLUMN_ORDER_ID);
		Cursor cursor = dataBaseHelper.query(sql.toString());
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put(
						COLUMN_ID,
						code);
				itemMap.put(
						COLUMN_STATE,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_STATE)));
				itemMap.put(
						COLUMN_TIME,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_TIME)));
				itemMap.put(
						COLUMN_ORDER_ID,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_ORDER_ID)));
				itemMap.put(COLUMN_NAME,
						dataBaseHelper.getCustomerName(code));
				tData.add(itemMap);	
			}	
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		HLog.d(TAG, "getOrderByState state end size = " + tData.size());
		return tData;
	}
	
	/**
	 * Exact state match across all customers. The code is read from each row, so the customer name
	 * lookup runs per row.
	 */
	public ArrayList<HashMap<String, Object>> getOrderByState(String state) {
		HLog.d(TAG, "getOrder state begin");
		ArrayList<HashMap<String, Object>> tData = new ArrayList<HashMap<String, Object>>();
		StringBuffer sql = new StringBuffer();
		sql.append("select ").append(COLUMN_ID).append(",")
				.append(COLUMN_STATE).append(",").append(COLUMN_TIME)
				.append(",").append(COLUMN_ORDER_ID)
				.append(" from ").append(ORDER_TABLE_NAME).append(" where ")
				.append(COLUMN_STATE).append("='").append(escapeSql(state)).append("'")
				.append(" order by ").append(COLUMN_ORDER_ID);
		Cursor cursor = dataBaseHelper.query(sql.toString());
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> itemMap = new HashMap<String, Object>();
				String code = cursor.getString(cursor.getColumnIndex(OrderDataManager.COLUMN_ID));
				itemMap.put(
						COLUMN_ID,
						code);
				itemMap.put(
						COLUMN_STATE,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_STATE)));
				itemMap.put(
						COLUMN_TIME,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_TIME)));
				itemMap.put(
						COLUMN_ORDER_ID,
						cursor.getString(cursor
								.getColumnIndex(OrderDataManager.COLUMN_ORDER_ID)));
				itemMap.put(COLUMN_NAME,
						dataBaseHelper.getCustomerName(code));
				tData.add(itemMap);	
			}	
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		HLog.d(TAG, "getOrder state end size = " + tData.size());
		return tData;
	}
}
