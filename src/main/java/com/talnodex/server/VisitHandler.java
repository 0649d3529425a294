/*
 * Builds visit statistics for an organization tree from a local database and delivers them to a UI
 * Handler as Messages. When the network is up, syncLocationPoint first runs a partial sync of the
 * period, ranking and organization tables. Whatever the sync's outcome, it then reads the local
 * tables and posts the result, with a what code telling how the data was obtained. getPoint and
 * getDeptmentSummary skip the sync and read on a new thread. A summary page yields one row per
 * organization node with a total row prepended, and a ranking page yields employees ordered by
 * visit count.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.VisitAverage;
import com.talnodex.dao.VisitPoint;
import com.talnodex.dao.VisitPointSort;
import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Every query goes through the single DbOperator in db, and every asynchronous result reaches the
 * caller only through handler.
 */
public class VisitHandler {

	private Context context;
	/**
	 * Code of the current user in the organization table, resolved once by the constructor; when
	 * no org row has this code, getSummarys returns an empty list and the summary holds only the
	 * total row.
	 */
	private String employeeCode ;
	private DbOperator db = null ;
	private Handler handler ;
	public static final String TAG = "VisitHandler" ;
	/**
	 * Handle of the running partial sync, kept so cancelSyncLocationPoint can stop it; null before
	 * any networked sync and after a cancel.
	 */
	private RequestHandle requestHandle = null;
	/**
	 * Page types for syncLocationPoint and getPoint: PAGE_POINT_SUMMARY selects the summary list,
	 * and any other value, including PAGE_GRAY_SORT, selects the ranking list.
	 */
	public static final int PAGE_GRAY_SORT = 0;
	public static final int PAGE_POINT_SUMMARY = 1;
	
	/**
	 * Values of Message.what sent to handler: SUCCESS and ERROR follow a networked sync, NONET the
	 * offline path, and GET_DATA_DB the database-only reads; in each case msg.obj holds data read
	 * from the local tables.
	 */
	public static final int SYNC_DATA_SUCCESS = 0x100010 ;
	public static final int SYNC_DATA_TIMEOUT = 0x100011 ;
	public static final int SYNC_DATA_ERROR = 0x100012 ;
	public static final int SYNC_DATA_NONET = 0x100013 ;
	public static final int GET_DATA_DB = 0x100014 ;
	
	/**
	 * STACK_TOP is the parentCode of top-level organization rows. DEPARTMENT is the isEmployee
	 * value of a department row, and any other value is handled as a person. DEPARTMENT_OWNER is
	 * compared with isOwner and EMPLOYEE with isEmployee, both as "1".
	 */
	public static final String STACK_TOP = "-1";
	public static final String DEPARTMENT = "0";
	public static final String DEPARTMENT_OWNER = "1";
	public static final String EMPLOYEE = "1";
	/**
	 * Placeholder for a missing visit count or work-day figure; summation leaves out the figures
	 * of rows holding it, and both comparators sort it last.
	 */
	public static final String POINT_VALUE_NULL = "---";
	
	/**
	 * SORT holds ranking figures per timeType; TODAY, WEEK and MONTH hold per-code visit counts
	 * and work days for each period; ORG holds the organization tree; EVERYDAY holds per-date
	 * averages.
	 */
	public static final String TABLE_NAME_SORT = "ixnofen_visit_sort_tb";
	public static final String TABLE_NAME_MONTH = "ixnofen_month_visit_tb";
	public static final String TABLE_NAME_WEEK = "ixnofen_week_visit_tb";
	public static final String TABLE_NAME_TODAY = "ixnofen_today_visit_tb";
	public static final String TABLE_NAME_ORG = "v30_md_organization";
	public static final String TABLE_NAME_EVERYDAY = "v40_visit_average";
	
	/**
	 * Column names of the organization table; parentCode links each row to the department above
	 * it.
	 */
	class OrgColnum {
		public static final String COLNUM_CODE = "code";
		public static final String COLNUM_NAME = "name";
		public static final String COLNUM_PARENTCODE = "parentCode";
		public static final String COLNUM_ISEMPLOYEE = "isEmployee";
		public static final String COLNUM_ISOWNER = "isOwner";
	}
	
	/**
	 * Columns of the period tables; allVisit and allWorkDay are numeric strings that summation
	 * parses as ints.
	 */
	class TableColnum {
		public static final String COLNUM_CODE = "code";
		public static final String COLNUM_TYPE = "type";
		public static final String COLNUM_VISITPOINT = "allVisit";
		public static final String COLNUM_VISITDAYS = "allWorkDay";
	}

	/**
	 * Columns of the ranking table read by getGrayPointSortInfo.
	 */
	class GrayPointColnum {
		public static final String COLNUM_EAVG_RATE = "enterpriseAvgRate";
		public static final String COLNUM_IAVG_RATE = "industryAvgRate";
		public static final String COLNUM_ENT_RANK = "entRank";
		public static final String COLNUM_ENT_TOTAL = "entTotal";
	}

	public VisitHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		db = DbOperator.getInstance(context);
		// Because the code is resolved here, a later change to the cached value takes effect only
		// after initEmployeeCode is called again.
		initEmployeeCode(context);
	}

	/**
	 * Order: cached value first, then a fixed code in demo mode, then the device lookup, which
	 * runs only when the result so far is an empty string.
	 */
	public void initEmployeeCode(Context context) {
        employeeCode = SharedPreferenceTools
                .getInstance(context).getCache("employeeCode");
        if (Config.isDemo()) {
            employeeCode = "851141259";
        }
        // fall back to looking up the code by the logged-in user id
        if ("".equals(employeeCode)) {
            employeeCode = getCodeByDeviceId(PersistentSharedConfig
                    .getUserId(context));
        }
        
	}

	/**
	 * Does nothing when no networked sync has started or the last one was already cancelled.
	 */
	public void cancelSyncLocationPoint(){
		
		if(requestHandle != null){
			requestHandle.cancel(true);
			requestHandle = null;
		}
		return;
	}
	
	/**
	 * tableName names the period table to read and type picks the page. Both listener callbacks
	 * still post data from the local tables, so the page shows the last synced figures even when
	 * the sync fails.
	 */
	public void syncLocationPoint(final int type, final String tableName) {
		boolean net = DeviceTools.isNetworkAvailable(context);
		if (net) {
			HLog.d(TAG, "syncLocationPoint net true");
			AutoSynczation autosync = new AutoSynczation(context);
			// All five tables are synced whichever page asked, so one sync refreshes both pages.
			requestHandle= autosync.initalPart(new String[] {TABLE_NAME_TODAY, TABLE_NAME_WEEK,TABLE_NAME_MONTH,TABLE_NAME_SORT,TABLE_NAME_ORG}, new SynchronizedListener() {
				
				@Override
				public void syncSuccess() {
					Message msg = handler.obtainMessage();
					if(type == PAGE_POINT_SUMMARY){
						msg.obj = totalSummary(getSummarys(tableName));
					} else {
						msg.obj = getGrayPointSort(tableName);
					}
					msg.what = SYNC_DATA_SUCCESS;
					handler.sendMessage(msg);
				}

				@Override
				public void syncFailure() {
					Message msg = handler.obtainMessage();
					if(type == PAGE_POINT_SUMMARY){
						msg.obj = totalSummary(getSummarys(tableName));
					} else {
						msg.obj = getGrayPointSort(tableName);
					    
					}
					msg.what = SYNC_DATA_ERROR;
					handler.sendMessage(msg);
				}
			});
		} else {
			HLog.d(TAG, "syncLocationPoint net false");
			// Offline, the database is read on the calling thread before the message is sent,
			// unlike getPoint, which reads on a new thread.
			Message msg = new Message();
			if(type == PAGE_POINT_SUMMARY){
				msg.obj = totalSummary(getSummarys(tableName));
			} else {
				msg.obj = getGrayPointSort(tableName);
			}
			msg.what = SYNC_DATA_NONET;
			handler.sendMessage(msg);
			Statistics.getSync(context, "2");
		}
	}

	/**
	 * Reads the chosen page from the database only, on a new thread, and posts it with
	 * GET_DATA_DB; the handler receives it on its own Looper's thread.
	 */
	public void getPoint(int type, final String tableName) {
				new Thread() {
					public void run() {
						HLog.d(TAG, "getPoint by db");
						Message msg = new Message();
						if(type == PAGE_POINT_SUMMARY){
							msg.obj = totalSummary(getSummarys(tableName));
						} else {
							msg.obj = getGrayPointSort(tableName);
						}
						msg.what = GET_DATA_DB;
						handler.sendMessage(msg);
					}
				}.start();
	}
	
	/**
	 * Maps every row of the daily average table to a VisitAverage, keeping date, allVisit and
	 * emplCount as strings in table order; returns an empty list when the table is empty or the
	 * query gives no cursor.
	 */
	public List<VisitAverage> getVisitAverageList() {
		List<VisitAverage> visitAverageList = new ArrayList<VisitAverage>();
		Cursor c = db.query(TABLE_NAME_EVERYDAY, null, null, null, null, null, null);
		if (null != c && c.getCount() > 0) {
			while(c.moveToNext()) {
				String date = c.getString(c.getColumnIndex("date"));
				String allVisit = c.getString(c.getColumnIndex("allVisit"));
				String allDay = c.getString(c.getColumnIndex("emplCount"));
				VisitAverage visitAverage = new VisitAverage(date, allVisit, allDay);
				visitAverageList.add(visitAverage);
			}
		}
		if(null != c) c.close();
		
		return visitAverageList;
	}
	
	/**
	 * Like getPoint for the summary page, but it lists the children of the given department code
	 * instead of starting from the current user's row.
	 */
	public void getDeptmentSummary(final String code, final String tableName) {
		
			new Thread() {
				public void run() {
					HLog.d(TAG, "getPoint by db");
					Message msg = new Message();
					msg.obj = totalSummary(getDeptSummary(code, tableName));
					msg.what = GET_DATA_DB;
					handler.sendMessage(msg);
				}
			}.start();
	}
	
	/**
	 * The today table maps to timeType "day" and the week table to "week"; any other name,
	 * including the month table, maps to "month". Only the first matching row is read; without
	 * one, the VisitPointSort comes back with nothing set.
	 */
	public VisitPointSort getGrayPointSortInfo(String tableName) {
		HLog.d(TAG, "getGrayPointSortInfo begin");
		String timeType;
		if (tableName.equals(VisitHandler.TABLE_NAME_TODAY)) {
			timeType = "day";
		} else if (tableName.equals(VisitHandler.TABLE_NAME_WEEK)) {
			timeType = "week";
		} else {
			timeType = "month";
		}
		VisitPointSort vo = new VisitPointSort();
		Cursor c = db.query(TABLE_NAME_SORT, null, "timeType=?", new String[]{timeType}, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				vo.setEnterpriseAvgRate(c.getString(c.getColumnIndex(GrayPointColnum.COLNUM_EAVG_RATE)));
				vo.setIndustryAvgRate(TextUtils.isEmpty(c.getString(c.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE))) ? "0" : c.getString(c.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE)));
				vo.setEntRank(c.getString(c.getColumnIndex(GrayPointColnum.COLNUM_ENT_RANK)));
				vo.setEntTotal(c.getString(c.getColumnIndex(GrayPointColnum.COLNUM_ENT_TOTAL)));
			}
			c.close();
		}
		
		return vo;
	}
	
	
	/**
	 * If the user's org row has isOwner "1", the result is getDeptSummary of the user's parent
	 * code, so one row per member of their own department. Otherwise it is a single row for the
	 * user with an employee count of 1, and no matching org row gives an empty list.
	 */
	private List<VisitSummaryTable> getSummarys(String tableName) {
		
		List<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?", new String[]{employeeCode}, null, null, null);
		if (c!=null) {
			if (c.moveToFirst()) {
				if (c.getString(c.getColumnIndex(OrgColnum.COLNUM_ISOWNER)).equals(DEPARTMENT_OWNER)) {
					list = getDeptSummary(c.getString(c.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)), tableName);
				} else {
					VisitSummaryTable vo = new VisitSummaryTable();
					vo.setCode(employeeCode);
					vo.setName(c.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME)));
					vo.setType(c.getString(c.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)));
					vo.setEmployeeCount(1);
					VisitSummaryTable PointVo = queryPerSumary(vo.getCode(), tableName);
					if(PointVo != null){
						vo.setVisitPoint(PointVo.getVisitPoint());
						vo.setAllDay(PointVo.getAllDay());
					}else{
						vo.setVisitPoint(POINT_VALUE_NULL);
						vo.setAllDay(POINT_VALUE_NULL);
					}
					list.add(vo);
				}
			}
			c.close();
		}
		
		return list;
	}
	
	/**
	 * One row per direct child of code. A department child carries the sums of its whole subtree
	 * and its head count from getDeptNumber, and a person child carries its own period figures and
	 * a count of 1. Example: a child department holding two people with 10/5 and 6/3 yields visit
	 * 16, days 8, count 2.
	 */
	public List<VisitSummaryTable> getDeptSummary(String code, String tableName) {
		List<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		Cursor c = db.query(TABLE_NAME_ORG, null, "parentCode=?", new String[]{code}, null, null, null);
		if (c!=null) {
			while(c.moveToNext()) {
				VisitSummaryTable vo = new VisitSummaryTable();
				String isEmployee = c.getString(c.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE));
				String ccode = c.getString(c.getColumnIndex(OrgColnum.COLNUM_CODE));
				VisitSummaryTable point = querySumByCode(ccode, tableName, isEmployee);
				if (point != null) {
					vo.setVisitPoint(point.getVisitPoint());
					vo.setAllDay(point.getAllDay());
				} else {
					vo.setVisitPoint(POINT_VALUE_NULL);
					vo.setAllDay(POINT_VALUE_NULL);
				}
				vo.setCode(ccode);
				vo.setName(c.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME)));
				vo.setType(isEmployee);
				int count = 0;
				if (isEmployee.equals(DEPARTMENT)) {
					count = getDeptNumber(ccode);
					vo.setEmployeeCount(count);
				} else {
					vo.setEmployeeCount(1);
				}
				list.add(vo);
			}
			c.close();
		}
		
		return list;
	}
	
	/**
	 * Chooses the lookup by isEmployee value: a department code gets a subtree sum, any other code
	 * a per-person lookup.
	 */
	private VisitSummaryTable querySumByCode(String code, String tableName, String type) {
		
		if (type.equals(DEPARTMENT)) {
			return queryDeptSummary(code, tableName);
		} else {
			return queryPerSumary(code, tableName);
		}
	}

	/**
	 * Returns the code of the first org row whose deviceId equals the given value, or an empty
	 * string if none matches.
	 */
	public String getCodeByDeviceId(String deviceId) {
		String code = "";
		Cursor c = db.query(TABLE_NAME_ORG, null, "deviceId=?", new String[]{deviceId}, null, null, null);
		if (c!=null) {
			if (c.moveToFirst()) {
				code = c.getString(c.getColumnIndex("code"));
			}
			c.close();
		}	
		return code;
	}
	
	/**
	 * Recursively sums a department: each child department is summed first, each person is read
	 * from the period table, and summation combines the children. Each person's figures therefore
	 * enter once, at their own level, and a department with no children sums to "---".
	 */
	private VisitSummaryTable queryDeptSummary(String code, String tableName) {
		VisitSummaryTable vo = null;
		List<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		Cursor c = db.query(TABLE_NAME_ORG, null, "parentCode=?", new String[]{code}, null, null, null);
		if (c!=null) {
			while(c.moveToNext()) {
				VisitSummaryTable tempVo = new VisitSummaryTable();
				if(c.getString(c.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)).equals(DEPARTMENT)){
					tempVo = queryDeptSummary(c.getString(c.getColumnIndex("code")), tableName);
				}else{
					tempVo = queryPerSumary(c.getString(c.getColumnIndex("code")), tableName);
				}
				tempVo.setCode(c.getString(c.getColumnIndex("code")));
				tempVo.setName(c.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME)));
				list.add(tempVo);
			}
			vo = summation(list);
			c.close();
		}
		
		return vo;
	}
	/**
	 * Reads one code's visit count and work days from the given period table; a code with no row
	 * gets "---" for both. The returned object is a new instance on every path.
	 */
	private VisitSummaryTable queryPerSumary(String code, String tableName){
		
		VisitSummaryTable vo = new VisitSummaryTable();
		Cursor c = db.query(tableName, null, "code=?", new String[]{code}, null, null, null);
		if (c!=null) {
			if (c.moveToFirst()) {
				vo.setVisitPoint(c.getString(c.getColumnIndex(TableColnum.COLNUM_VISITPOINT)));
				vo.setAllDay(c.getString(c.getColumnIndex(TableColnum.COLNUM_VISITDAYS)));
			} else {
				vo.setVisitPoint(POINT_VALUE_NULL);
				vo.setAllDay(POINT_VALUE_NULL);
			}
			c.close();
		}
		return vo;
	}
	
	/**
	 * Reads the summary page synchronously on the calling thread.
	 */
	public List<VisitSummaryTable> getTotalSummary(String tableName) {
		return totalSummary(getSummarys(tableName));
	}
	
	/**
	 * Sorts the list in place and then inserts a total row at index 0, so the caller's list is
	 * changed and grows by one. Sums do not depend on order, so summing after the sort gives the
	 * same total.
	 */
	private List<VisitSummaryTable> totalSummary(List<VisitSummaryTable> list) {
		Collections.sort(list, new SummaryPointComparator());
		
		VisitSummaryTable total = summation(list);
		
		VisitSummaryTable vo = new VisitSummaryTable();
		vo.setType(EMPLOYEE);
		vo.setEmployeeCount(total.getEmployeeCount());
		vo.setVisitPoint(total.getVisitPoint());
		vo.setAllDay(total.getAllDay());
		vo.setName("合计");
		
		list.add(0, vo);
		
		return list;
	}
	
	/**
	 * Rows with "---" in either figure add their employee count but no figures, and an empty
	 * figure counts as 0. Example: (10, 5, count 1), (---, ---, count 1), (6, 3, count 1) gives
	 * count 3, visit 16, days 8. Figures are kept only if a row had data and the days add up above
	 * 0; otherwise both are "---".
	 */
	private VisitSummaryTable summation(List<VisitSummaryTable> list) {
		VisitSummaryTable total = new VisitSummaryTable();
		int dataCount = 0;
		int visitPoint =0;
		int workDay = 0;
		int count = 0;
		if ((list == null) || (list.size() == 0)) {
			total.setVisitPoint(POINT_VALUE_NULL);
			total.setAllDay(POINT_VALUE_NULL);
			total.setEmployeeCount(0);
			return total;
		}
		dataCount = list.size();
		Iterator<VisitSummaryTable> iterator = list.iterator();
		while (iterator.hasNext()) {
			VisitSummaryTable vo = iterator.next();
			if (!vo.getVisitPoint().equals(POINT_VALUE_NULL) && !vo.getAllDay().equals(POINT_VALUE_NULL)) {
				count += vo.getEmployeeCount();
				visitPoint += Integer.parseInt((vo.getVisitPoint().equals("")? "0" : vo.getVisitPoint()));
				workDay += Integer.parseInt((vo.getAllDay().equals("")? "0" : vo.getAllDay()));
			} else {
				count += vo.getEmployeeCount();
				// dataCount counts rows with figures and only decides whether the total gets
				// figures.
				dataCount--;
			}
		}
		total.setEmployeeCount(count);
		if ((dataCount > 0 )&& (workDay > 0)) {
			total.setVisitPoint(String.valueOf(visitPoint));
			total.setAllDay(String.valueOf(workDay));
		} else {
			total.setVisitPoint(POINT_VALUE_NULL);
			total.setAllDay(POINT_VALUE_NULL);
		}
		return total;
	}

	/**
	 * One entry per org row whose isEmployee is "1". Each entry gets the allVisit of the first row
	 * for its code in ascending allVisit order, or "---" when the table has no row, plus a name
	 * and department path. The list is then sorted highest count first.
	 */
	private List<VisitPoint> getGrayPointSort(String tableName) {
		List<VisitPoint> list = new ArrayList<VisitPoint>();
		
		Cursor c = db.query(TABLE_NAME_ORG, null, "isEmployee=?", new String[]{EMPLOYEE}, null, null, null);
		if (c!=null) {
			while(c.moveToNext()) {
				Cursor t = db.query(tableName, null, "code=?", new String[]{c.getString(c.getColumnIndex("code"))}, null, null, "allVisit");
				if (null != t) {
					VisitPoint vo = new VisitPoint();
					if (t.moveToFirst()) {
						vo.setVisitPoint(t.getString(t.getColumnIndex(TableColnum.COLNUM_VISITPOINT)));
					} else {
						vo.setVisitPoint(POINT_VALUE_NULL);
					}
					vo.setCode(c.getString(c.getColumnIndex("code")));
					vo = getNameAndDeptByCode(vo);
					list.add(vo);
					t.close();
				}
			}
			c.close();
		}
		Collections.sort(list, new GrayPointComparator());
		return list;
	}
	
	/**
	 * Fills name, parent code and the slash-joined department path when the code has an org row;
	 * otherwise the entry is returned unchanged.
	 */
	private VisitPoint getNameAndDeptByCode(VisitPoint vo) {
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?", new String[]{vo.getCode()}, null, null, null);
		if (c!=null) {
			if (c.moveToFirst()) {
				vo.setName(c.getString(c.getColumnIndex("name")));
				vo.setParentCode(c.getString(c.getColumnIndex("parentCode")));
				vo.setDepartment(getDeptName(vo.getParentCode()));
			}
			c.close();
		}
		return vo;
	}
	
	/**
	 * Joins the department chain outermost first. Example: for a department D whose parent C is a
	 * top-level row, the collected list is [D, C] and the result is "C/D". An unknown code gives
	 * an empty string.
	 */
	private String getDeptName(String parentCode) {
		String deptName = "";
		List<String> list = new ArrayList<String>();
		
		getDeptNameByCode(list, parentCode);
		
		for (int i = list.size() - 1 ; i >= 0; i--) {
			deptName += list.get(i);
			if (i != 0) {
				deptName += "/";
			}
		}
		
		return deptName;
		
	}
	
	/**
	 * Adds the name for code, then recurses into its parent until reaching a row whose parentCode
	 * is STACK_TOP; that row's own name is still added. The list fills innermost first, and a
	 * missing row ends the chain.
	 */
	private void getDeptNameByCode(List<String> list, String code) {
		HLog.d(TAG, "getDeptNameByCode begin code = " + code);
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?", new String[]{code}, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				list.add(c.getString(c.getColumnIndex("name")));
				String parentCode = c.getString(c.getColumnIndex("parentCode"));
				if (!parentCode.equals(STACK_TOP)) {
					getDeptNameByCode(list, parentCode);
				}
			}
			c.close();
		}
		HLog.d(TAG, "getDeptNameByCode end code = " + code);
	}
	
	
	
	/**
	 * Each person child adds 1 and each department child adds its own recursive count, so empty
	 * departments add 0. Example: one person plus a sub-department of two people gives 3.
	 */
	private int getDeptNumber(String code) {
		int number = 0;
		
		Cursor c = db.query(TABLE_NAME_ORG, null, "parentCode=?", new String[]{code}, null, null, null);
		if (c!=null) {
			while(c.moveToNext()) {
				if (c.getString(c.getColumnIndex("isEmployee")).equals(DEPARTMENT)) {
					number += getDeptNumber(c.getString(c.getColumnIndex("code")));
				} else {
					number += 1;
				}
			}
			c.close();
		}
	
		return number;
	}
	
	/**
	 * Formats the time stored for the table in tsclient_records as MM-dd via DeviceTools.getDate,
	 * or returns "---" when there is no row or the value is empty. The value is parsed as a long,
	 * so a non-numeric value throws NumberFormatException.
	 */
	public String getLastUpdatetime(String tableName) {

		String time=	"";
		Cursor c = db.query("tsclient_records", null,"tablename=?", new String[]{tableName},null,null,null );
		if(c != null && c.getCount() > 0){
			if(c.moveToFirst()){
				time = c.getString(c.getColumnIndex("lastupdatetime"));
			}
		}
		if(c != null){
			c.close();
		}
		return time.equals("")? "---": DeviceTools.getDate(Long.parseLong(time), "MM-dd");
	}

	/**
	 * For STACK_TOP, returns the name of the first top-level row; otherwise the name of the row
	 * with that code; an empty string if nothing matches.
	 */
	public String getCurrentDeptName(String code) {
		String deptName = "";
		Cursor c;
		if (code.equals(STACK_TOP)) {
			c = db.query(TABLE_NAME_ORG, null, "parentCode=?", new String[]{code}, null, null, null);
		} else {
			c = db.query(TABLE_NAME_ORG, null, "code=?", new String[]{code}, null, null, null);
		}
		if (null != c) {
			if (c.moveToFirst()) {
				deptName = c.getString(c.getColumnIndex("name"));
			}
			c.close();
		}
		return deptName;
	}
	
	/**
	 * Returns the parentCode of the row with the given code, not a name, or an empty string when
	 * there is no such row.
	 */
	public String getCurrentName(String code) {
		String parentCode = "";
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?", new String[]{code}, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				parentCode = c.getString(c.getColumnIndex("parentCode"));
			}
			c.close();
		}
		return parentCode;
	}
	
	/**
	 * Orders by visits per work day, highest first, and puts "---" last. Identical visit and work
	 * day strings compare equal without parsing. An empty value counts as 0. Example: 20/5 = 4
	 * sorts before 9/3 = 3.
	 */
	class SummaryPointComparator implements Comparator {

		/**
		 * An empty string counts as 0; any other non-numeric string makes Float.parseFloat throw.
		 */
		private float parsePoint(String value) {
			return value.equals("") ? 0f : Float.parseFloat(value);
		}

		/**
		 * The ratio uses float division, so zero work days gives Infinity for a positive count and
		 * NaN for a zero count. Float.compare ranks NaN above every value, so both sort ahead of
		 * ordinary ratios.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			VisitSummaryTable p1 = (VisitSummaryTable) lhs;
			VisitSummaryTable p2 = (VisitSummaryTable) rhs;
			if (p1.getVisitPoint().equals(p2.getVisitPoint())
					&& (p1.getVisitPoint().equals(POINT_VALUE_NULL) || p1.getAllDay().equals(p2.getAllDay()))) {
				return 0;
			} else if (p1.getVisitPoint().equals(POINT_VALUE_NULL) && !p2.getVisitPoint().equals(POINT_VALUE_NULL)) {
				return 1;
			} else if (p2.getVisitPoint().equals(POINT_VALUE_NULL) && !p1.getVisitPoint().equals(POINT_VALUE_NULL)) {
				return -1;
			} else if (Float.compare(parsePoint(p1.getVisitPoint()) /
					parsePoint(p1.getAllDay()), parsePoint(p2.getVisitPoint()) / parsePoint(p2.getAllDay())) < 0) {
				return 1;
			} else if (Float.compare(parsePoint(p1.getVisitPoint()) /
					parsePoint(p1.getAllDay()), parsePoint(p2.getVisitPoint()) / parsePoint(p2.getAllDay())) == 0) {
				return 0;
			} else {
				return -1;
			}
		}
		
	}

	/**
	 * Orders ranking entries by visit count as integers, highest first, with "---" last, and equal
	 * strings compare equal without parsing. Example: 12 sorts before 7. Any other non-numeric
	 * count makes Integer.parseInt throw.
	 */
	class GrayPointComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			VisitPoint p1 = (VisitPoint) lhs;
			VisitPoint p2 = (VisitPoint) rhs;
			if (p1.getVisitPoint().equals(p2.getVisitPoint())) {
				return 0;
			} else if (p1.getVisitPoint().equals(POINT_VALUE_NULL) && !p2.getVisitPoint().equals(POINT_VALUE_NULL)) {
				return 1;
			} else if (p2.getVisitPoint().equals(POINT_VALUE_NULL) && !p1.getVisitPoint().equals(POINT_VALUE_NULL)) {
				return -1;
			} else if (Integer.parseInt(p1.getVisitPoint()) < Integer.parseInt(p2.getVisitPoint())) {
				return 1;
			} else if (Integer.parseInt(p1.getVisitPoint()) == Integer.parseInt(p2.getVisitPoint())) {
				return 0;
			} else {
				return -1;
			}
		}
		
	}
}
