/*
 * Keeps one SQLite database handle per database name behind cached operator objects, and gives the
 * rest of the app raw SQL, table-based insert, update and delete, cursor queries and transaction
 * calls on that handle. The static getInstance overloads look up or build an operator in a shared
 * static map, so callers asking for the same name share one handle. Most data methods first check
 * that a handle exists and then call open(), which reopens through the helper if the handle was
 * closed, so close() is not final. An operator built without a handle turns each method into a
 * no-op that returns null, 0, false or an empty string.
 */
package com.talnodex.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talnodex.config.Config;
import com.talnodex.log.HLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DbOperator {

	/**
	 * Cache of operators keyed by database name, shared by both getInstance overloads; it is
	 * touched only from static synchronized methods.
	 */
	private static Map<String, DbOperator> operatorMap = new HashMap<String, DbOperator>();
	/**
	 * Operation codes used as keys of the inner map passed to contentvaluesTransaction; any other
	 * key there is skipped.
	 */
	public static final String DB_INSERT = "1";
	public static final String DB_UPDATE = "2";
	public static final String DB_DEL = "3";
	private static final String TAG  = "DbOperator";
	/**
	 * Null only for the no-argument constructor; every method tests it before touching the
	 * database, and open() replaces it with a fresh handle if it has been closed.
	 */
	private SQLiteDatabase m_db = null;
	private TsSqliteHelper helper = null;
	private String mDbName;
	
	/**
	 * Version handed to the helper for the normal and demo databases; the per-name getInstance
	 * overload uses 1 instead.
	 */
	public static final int CURRENT_DB_VERSION = 428;

	/**
	 * Builds an operator with no helper and no handle, returned when neither normal nor demo mode
	 * is active.
	 */
	private DbOperator() {
		m_db = null;
		helper = null;
		mDbName = null;
	}

	/**
	 * Opens the writable database at once rather than on first use, so construction itself waits
	 * on disk access and can throw.
	 */
	public DbOperator(Context context_, String dbName, int version) {
		helper = new TsSqliteHelper(context_, dbName, null, version);
		m_db = helper.getWritableDatabase();
		mDbName = dbName;
	}

	/**
	 * Normal mode uses the configured name and demo mode a fixed file name, both cached at
	 * CURRENT_DB_VERSION. Any other mode gets a new, uncached operator with no handle, so every
	 * call on it does nothing.
	 */
	public synchronized static DbOperator getInstance(Context context_) {
		DbOperator db;
		if (Config.isNormal()) {
			HLog.i(TAG, "to get normal db");
			db = operatorMap.get(Config.getDbName(context_));
			if (null == db) {
				db = new DbOperator(context_, Config.getDbName(context_),
						CURRENT_DB_VERSION);
				operatorMap.put(Config.getDbName(context_), db);
			}
		} else if (Config.isDemo()) {
			HLog.i(TAG, "to get demo db");
			db = operatorMap.get("ixnofenClientExperience.db");
			if (null == db) {
				HLog.i(TAG, "to new demo db");
				db = new DbOperator(context_, "ixnofenClientExperience.db",
						CURRENT_DB_VERSION);
				operatorMap.put("ixnofenClientExperience.db", db);
			}
		} else {
			HLog.i(TAG, "to get default db");
			db = new DbOperator();
		}

		return db;
	}

	/**
	 * Looks up or builds an operator for any name at version 1. It shares the map with the
	 * mode-based overload, so whichever overload first opens a given name fixes the version that
	 * the cached operator was built with.
	 */
	public synchronized static DbOperator getInstance(Context context_,
			String dbName) {
		HLog.i(TAG, "to get db: " + dbName);
		DbOperator db = operatorMap.get(dbName);
		if (null == db) {
			db = new DbOperator(context_, dbName, 1);

			operatorMap.put(dbName, db);
		}

		return db;
	}

	/**
	 * Drops only the cache entry without closing the handle; the next getInstance for that name
	 * builds a new helper and handle.
	 */
	public static synchronized void removeDbInstance(String dbName) {
		if (operatorMap.containsKey(dbName)) {
			operatorMap.remove(dbName);
		}
	}

	/**
	 * Seeds tsclient_records and v40_report_subscribed_item only while tsclient_records has no
	 * rows, so calling it again after seeding adds nothing. The check and inserts run under the
	 * instance lock but not in a transaction, so a failing statement leaves the rows inserted
	 * before it, and the next call then sees a non-empty table and skips seeding.
	 */
	public synchronized void initTableInfo() {
		if ( m_db != null ) {
			Cursor cursor = this.query("select * from tsclient_records");
			// Seed the sync records only when the table is still empty
			if ( cursor.getCount() == 0 ) {
				// Ids are fixed and not contiguous; only the area row gets the current time in
				// milliseconds as lastupdatetime, every other row an empty string.
				String[] records = {
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (1,'v30_md_customer','customerNewV40','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (2,'v30_md_product','productV302','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (3,'v30_md_ent_dictionary','dictionary','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (4,'ixnofen_notice_tb','noticeTitle','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (6,'ixnofen_proexecute_tb','promExecute','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (7,'ixnofen_promotions_tb','promRequest','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (8,'ixnofen_order_tb','order','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (9,'v40_accompany_org','syncSuperOrgsInfo','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (11,'t_layers','layersInfo','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (12,'v30_md_supplies','suppliesV302','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (13,'v30_md_deliveryman','deliveryManV302','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (14,'v30_md_organization','uSyncOrganization','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (15,'v30_bd_promotion_supplies','promSupplies','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (16,'v30_ent_mobile_config','mobieConfig','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (17,'v30_md_area','area','" + System.currentTimeMillis() + "','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (18,'ixnofen_config_tb','config','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (20,'ixnofen_report_location_tb','v40ReportLocation','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (21,'ixnofen_report_trajectory_tb','reportTrajectoryNew','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (22,'ixnofen_today_point_tb','locationToday','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (23,'ixnofen_week_point_tb','locationWeek','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (24,'ixnofen_month_point_tb','locationMonth','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (25,'ixnofen_graypoint_sort_tb','greyPointRate','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (26,'ixnofen_issue_waring_tb','issueNotice','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (27,'ixnofen_issue_waring_reply_tb','acceptNotice','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (28,'ixnofen_today_visit_tb','visitYesterday','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (29,'ixnofen_week_visit_tb','visitWeek','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (30,'ixnofen_month_visit_tb','visitMonth','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (31,'ixnofen_visit_sort_tb','visitRate','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (32,'v30_bd_workplan','workList','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (33,'v30_bd_plan_item','workType','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (34,'v30_bd_workplan_details_xml','workInfo','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (36,'ixnofen_workplan_history','historyList','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (37,'v30_visit_info','visitInfo','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (38,'v30_visitplan_tb','v40SyncVisitPlan','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (39,'v30_md_contacts','contactsV40','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (40,'talnodex_self_info','syncEmplInfo','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (41,'ixnofen_route','v40SyncVisitRoute','','1')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (42,'v40_visit_average','visitAverageV40','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (43,'v40_customer_report','v40CustRptService','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (44,'v40_apply_info','syncApprovalInfo','','0')",
						"insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (45,'v40_report_customer_increase','V40CustRptMonthIncrseaseService','','0')",
						"insert into v40_report_subscribed_item values(1, '0', NULL, NULL, 1)",
						"insert into v40_report_subscribed_item values(2, '1', NULL, NULL, 2)",
						"insert into v40_report_subscribed_item values(3, '2', '全部', '全部', 3)",
						"insert into v40_report_subscribed_item values(4, '3', '全部', '全部', 4)",
                        "insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (46,'crm_delivery_factory','syncCrmDeliveryFactory','','1')",
                        "insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (47,'crm_inventory','syncCrmInventory','','1')",
                        "insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (48,'crm_unitConversion_group','syncCrmUnitConversionGroup','','1')",
                        "insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (49,'crm_refInvoice_receipt','syncCrmRefInvoiceReceipt','','0')",
                        "insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (50,'crm_price_lis','syncCrmPriceList','','0')",
                        "insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (52,'crm_salesman','syncCrmSalesman','','0')",
				};

				// Statements run one at a time in array order through executeSQL.
				for ( int i = 0; i < records.length; i++ ) {
					executeSQL(records[i]);
				}
			}
			// Closed after both branches, so the count query's cursor is released whether or not
			// seeding ran.
			cursor.close();
		}
	}

	/**
	 * Runs one statement without bind arguments; SQL errors surface as exceptions from
	 * SQLiteDatabase.
	 */
	public void executeSQL(String sql) {
		if (m_db != null) {
			this.open();
			m_db.execSQL(sql);
		}
	}

	/**
	 * The map shape is table name to operation code to rows. All tables run in one transaction,
	 * and an exception is logged and gives false: the batch is rolled back, apart from what a yield
	 * already committed. The order of tables and of operations within a table follows the maps'
	 * key iteration, not insert-update-delete.
	 */
	public boolean contentvaluesTransaction(
			Map<String, HashMap<String, ArrayList<ContentValues>>> transactioncvs) {
		boolean successful = false;
		if (m_db != null) {
			this.open();
			m_db.beginTransaction();
			try {
				Iterator<String> tablenameItarator = transactioncvs.keySet()
						.iterator();
				while (tablenameItarator.hasNext()) {
					String tablename = tablenameItarator.next();
					HashMap<String, ArrayList<ContentValues>> dealmap = transactioncvs
							.get(tablename);
					Iterator<String> dealiterator = dealmap.keySet().iterator();
					while (dealiterator.hasNext()) {
						String deal = dealiterator.next();
						// Codes are compared with equals against the string constants, so unknown
						// codes are ignored without error.
						if (deal.equals(DB_INSERT)) {
							insertTransaction(tablename, dealmap.get(deal));
						} else if (deal.equals(DB_UPDATE)) {
							updateTransaction(tablename, dealmap.get(deal));
						} else if (deal.equals(DB_DEL)) {
							deleteTransaction(tablename, dealmap.get(deal));
						}
					}
					 m_db.yieldIfContendedSafely();
				}
				// Reached only if no table threw; without it endTransaction below rolls the batch
				// back.
				m_db.setTransactionSuccessful();
				successful = true;
			} catch (Exception e) {
				HLog.e("DbQperator", "sql excption");
				e.printStackTrace();
			}
			// Runs after both success and a caught exception, so the transaction begun above is
			// ended on either path.
			m_db.endTransaction();
		}
		return successful;
	}

	/**
	 * Inserts each row in list order; SQLiteDatabase.insert returns -1 on failure instead of
	 * throwing, so a failed insert does not abort the surrounding transaction.
	 */
	private void insertTransaction(String tablename,
			ArrayList<ContentValues> cvlist) {
		if (m_db != null) {
			for (int i = 0; i < cvlist.size(); i++) {
				m_db.insert(tablename, null, cvlist.get(i));
			}
		}
	}

	/**
	 * Matches each row by the id stored in its own ContentValues, and that id is also written back
	 * among the values; an id that matches nothing changes zero rows without error.
	 */
	private void updateTransaction(String tablename,
			ArrayList<ContentValues> cvlist) {
		if (m_db != null) {
			for (int i = 0; i < cvlist.size(); i++) {
				m_db.update(tablename, cvlist.get(i), "id=?",
						new String[] { cvlist.get(i).getAsString("id") });
			}
		}
	}

	/**
	 * Only the id from each ContentValues is used; its other values are ignored.
	 */
	private void deleteTransaction(String tablename,
			ArrayList<ContentValues> cvlist) {
		if (m_db != null) {
			for (int i = 0; i < cvlist.size(); i++) {
				m_db.delete(tablename, "id=?",
						new String[] { cvlist.get(i).getAsString("id") });
			}
		}
	}

	/**
	 * Like executeSQL, but binds parm to the ? placeholders in order.
	 */
	public void execSql(String sql, Object[] parm) {
		if (m_db != null) {
			this.open();
			m_db.execSQL(sql, parm);
		}
	}


	/**
	 * Returns null when there is no handle, otherwise a cursor the caller must close.
	 */
	public Cursor query(String sql) {
		Cursor cursor = null;
		if (m_db != null) {
			this.open();
			cursor = m_db.rawQuery(sql, null);
		}
		return cursor;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor = null;
		if (m_db != null) {
			this.open();
			cursor = m_db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
		}
		return cursor;
	}

	/**
	 * Same as the overload above plus a limit clause passed straight to SQLite, such as "10".
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		Cursor cursor = null;
		if (m_db != null) {
			this.open();
			cursor = m_db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
		}
		return cursor;
	}

	/**
	 * Raw query with one bind argument per ?; isExistTable and getCustomerName go through it.
	 */
	public Cursor querySql(String sql, String[] params) {
		Cursor cursor = null;
		if (m_db != null) {
			this.open();
			cursor = m_db.rawQuery(sql, params);
		}
		return cursor;
	}


	/**
	 * Returns the number of rows changed, or 0 when there is no handle.
	 */
	public int updateSql(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int result = 0;
		if (m_db != null) {
			this.open();
			result = m_db.update(table, values, whereClause, whereArgs);
		}
		return result;
	}

	/**
	 * Returns the new row id, -1 when SQLiteDatabase.insert fails, and 0 when there is no handle.
	 */
	public long insertSql(String table, String nullColumnHack,
			ContentValues values) {
		long result = 0;
		if (m_db != null) {
			open();
			result = m_db.insert(table, nullColumnHack, values);
		}
		return result;
	}

	/**
	 * Returns the number of rows deleted, or 0 when there is no handle; a null whereClause deletes
	 * every row.
	 */
	public int deleteSql(String table, String whereClause, String[] whereArgs) {
		int result = 0;
		if (m_db != null) {
			open();
			result = m_db.delete(table, whereClause, whereArgs);
		}
		return result;
	}

	/**
	 * For callers grouping their own writes: beginTransaction, then setTransactionSuccessful after
	 * the last write, then endTransaction, which commits only if the success flag was set.
	 */
	public void beginTransaction() {
		if (m_db != null) {
			this.open();
			m_db.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		if (m_db != null) {
			this.open();
			m_db.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (m_db != null) {
			this.open();
			m_db.endTransaction();
		}
	}

	/**
	 * Closes the handle but keeps the field, so the next method that calls open() reopens it
	 * through the helper.
	 */
	public void close() {
		if (m_db != null && m_db.isOpen()) {
			m_db.close();
		}
	}
	
	public boolean isOpen() {
		if (m_db != null) {
			return m_db.isOpen();
		} else {
			return false;
		}
	}
	
	/**
	 * Reopens only a closed handle; an operator without a handle stays without one, which also
	 * keeps its null helper from being used.
	 */
	public void open() {
		if (m_db != null && !m_db.isOpen()) {
			m_db = helper.getWritableDatabase();
		}
	}


	/**
	 * Counts tables of that name in sqlite_master; a null name is looked up as the text "null".
	 */
	public boolean isExistTable(String tableName) {
		boolean exists = false;
		if (m_db != null) {
			String str = "select count(*) from sqlite_master where type='table' and name=?";
			Cursor cur = this.querySql(str, new String[] { String.valueOf(tableName) });
			if (cur != null) {
				if (cur.moveToFirst() && cur.getInt(0) > 0) {
					exists = true;
				}
				cur.close();
			}
		}
		return exists;
	}

	/**
	 * When several customers share the code, the last row's name is returned; no match or no
	 * handle gives an empty string.
	 */
	public String getCustomerName(String code) {
		String customerName = "";
		if (m_db != null) {
			String sql = "select name from v30_md_customer where code=?";
			Cursor cus_name_cur = this.querySql(sql, new String[] { String.valueOf(code) });
			if (cus_name_cur != null && cus_name_cur.moveToLast()) {
				customerName = cus_name_cur.getString(cus_name_cur
						.getColumnIndex("name"));
			}
			if (cus_name_cur != null) {
				cus_name_cur.close();
			}
		}
		return customerName;
	}
	
	/**
	 * Reads the first column of the first row as a long and narrows it to int, so the query should
	 * yield a single number such as count(*), e.g. 5 counted rows gives 5. Errors are logged and
	 * give 0, and the cursor is closed in finally.
	 */
	public int getCounts(String sql) {
		int counts = 0;
		Cursor c = null;
		try {
			if (m_db != null) {
				c = this.query(sql);
				if (c != null && c.moveToFirst()) {
					counts = (int) c.getLong(0);
				}
			}
		} catch (Exception e) {
			HLog.e("Test", "getCounts: " + Log.getStackTraceString(e));
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return counts;
	}
	
	/**
	 * The context argument is unused; clearing is delegated to the helper with the current handle,
	 * without calling open() first.
	 */
	public synchronized void clearNormalDb(Context context) {
		if (m_db != null) {
			helper.deleteAllData(m_db);
		}
	}

	/**
	 * Returns the database name, or null for an operator built without one.
	 */
	@Override
	public String toString() {
		return mDbName;
	}
}
