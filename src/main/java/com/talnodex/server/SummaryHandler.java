/*
 * Builds point summaries and gray-point rankings for the current user's position in an
 * organization tree, reading from local database tables and reporting results to a UI Handler as
 * Messages. The sync and get methods read either a summary list or a ranking list and post it with
 * a status code in what and the page type in arg1. Summaries walk the organization table
 * recursively through parentCode links and combine child rows with denominator-weighted averages.
 * The ranking joins every employee row with its point row, attaches the department path, and sorts
 * by gray point. employeeCode is resolved once in the constructor and scopes which subtree
 * getSummarys starts from.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.GrayPoint;
import com.talnodex.dao.GrayPointSort;
import com.talnodex.dao.SummaryTable;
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
import java.util.List;

public class SummaryHandler {

	/**
	 * Point tables for the month, today and week periods; callers pass one of these as tableName,
	 * and getGrayPointSortInfo maps it to a timeType value.
	 */
	public static final String TABLE_NAME_MONTH = "ixnofen_month_point_tb";
	public static final String TABLE_NAME_TODAY = "ixnofen_today_point_tb";
	public static final String TABLE_NAME_WEEK = "ixnofen_week_point_tb";
	public static final String TABLE_NAME_SORT = "ixnofen_graypoint_sort_tb";
	public static final String TABLE_NAME_ORG = "v30_md_organization";
	public static final String TAG = "SummaryHandler";

	/**
	 * Values of the isEmployee column: "1" marks a person and "0" a department node.
	 */
	public static final String EMPLOYEE = "1";
	public static final String DEPARTMENT = "0";
	/**
	 * Value of the isOwner column that makes getSummarys show the parent department's children
	 * instead of a single personal row.
	 */
	public static final String DEPARTMENT_OWNER = "1";
	/**
	 * parentCode value of a root node; it ends the upward name walk and selects the root in
	 * getCurrentDeptName.
	 */
	public static final String STACK_TOP = "-1";
	/**
	 * Placeholder for a missing point value; summation skips any row holding it, and both
	 * comparators sort it last.
	 */
	public static final String POINT_VALUE_NULL = "---";

	/**
	 * Page types carried in Message.arg1, which tell the handler whether obj holds a List of
	 * SummaryTable or a List of GrayPoint.
	 */
	public static final int PAGE_GRAY_SORT = 0;
	public static final int PAGE_POINT_SUMMARY = 1;
	/**
	 * Values of Message.what that report how the posted data was obtained; every path posts
	 * locally read data regardless of the outcome.
	 */
	public static final int SYNC_DATA_SUCCESS = 0x100010;
	public static final int SYNC_DATA_TIMEOUT = 0x100011;
	public static final int SYNC_DATA_ERROR = 0x100012;
	public static final int SYNC_DATA_NONET = 0x100013;
	public static final int GET_DATA_DB = 0x100014;

	private Context context;
	private Handler handler;
	private DbOperator db = null;
	/**
	 * Code of the viewing user, used by getSummarys as the starting node of the organization
	 * lookup.
	 */
	private String employeeCode;

	/**
	 * Handle of the running sync request, kept so cancelSyncLocationPoint can stop it.
	 */
	private RequestHandle requestHandle;

	public SummaryHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.db = DbOperator.getInstance(context);
		initEmployeeCode(context);
	}

	/**
	 * Resolution order: the cached value comes first, demo mode overrides it with a fixed code,
	 * and an empty result falls back to finding the organization row whose deviceId matches the
	 * stored user id.
	 */
	public void initEmployeeCode(Context context) {
		employeeCode = SharedPreferenceTools.getInstance(context).getCache(
				"employeeCode");
		if (Config.isDemo()) {
			employeeCode = "851141259";
		}
		if ("".equals(employeeCode)) {
			employeeCode = getCodeByDeviceId(PersistentSharedConfig
					.getUserId(context));
		}
	}

	/**
	 * Cancels the request and clears the handle, so repeated calls do nothing.
	 */
	public void cancelSyncLocationPoint() {
		if (null != requestHandle) {
			requestHandle.cancel(true);
			requestHandle = null;
		}
	}

	/**
	 * With network, starts a sync of the three period tables, the sort table and the organization
	 * table, and posts local data once the listener reports success or failure; without network,
	 * posts local data at once as SYNC_DATA_NONET and records a sync statistic.
	 */
	public void syncLocationPoint(final int type, final String tableName) {
		boolean net = DeviceTools.isNetworkAvailable(context);
		if (net) {
			HLog.d(TAG, "syncLocationPoint net true");
			AutoSynczation autosync = new AutoSynczation(context);
			requestHandle = autosync
					.initalPart(
							new String[] { TABLE_NAME_TODAY, TABLE_NAME_WEEK,
									TABLE_NAME_MONTH, TABLE_NAME_SORT,
									TABLE_NAME_ORG },
							new com.talnodex.sync.SynchronizedListener() {
								@Override
								public void syncSuccess() {
									Message message = handler.obtainMessage();
									// Both callbacks read the database after the sync attempt, so
									// failure still delivers whatever rows are stored locally.
									if (type == PAGE_POINT_SUMMARY) {
										message.obj = totalSummary(getSummarys(tableName));
									} else {
										message.obj = getGrayPointSort(tableName);
									}
									message.arg1 = type;
									message.what = SYNC_DATA_SUCCESS;
									handler.sendMessage(message);
								}

								@Override
								public void syncFailure() {
									Message message = handler.obtainMessage();
									if (type == PAGE_POINT_SUMMARY) {
										message.obj = totalSummary(getSummarys(tableName));
									} else {
										message.obj = getGrayPointSort(tableName);
									}
									message.what = SYNC_DATA_ERROR;
									message.arg1 = type;
									handler.sendMessage(message);
								}
							});
		} else {
			HLog.d(TAG, "syncLocationPoint net false");
			Message message = new Message();
			if (type == PAGE_POINT_SUMMARY) {
				message.obj = totalSummary(getSummarys(tableName));
			} else {
				message.obj = getGrayPointSort(tableName);
			}
			message.what = SYNC_DATA_NONET;
			message.arg1 = type;
			handler.sendMessage(message);
			Statistics.getSync(context, "2");
		}
	}

	/**
	 * Reads local data on a new thread so the database work stays off the caller's thread, then
	 * posts it as GET_DATA_DB with the page type in arg1.
	 */
	public void getPoint(final int type, final String tableName) {
		new Thread() {
			@Override
			public void run() {
				HLog.d(TAG, "getPoint by db");
				Message message = new Message();
				if (type == PAGE_POINT_SUMMARY) {
					message.obj = totalSummary(getSummarys(tableName));
				} else {
					message.obj = getGrayPointSort(tableName);
				}
				message.what = GET_DATA_DB;
				message.arg1 = type;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Like getPoint, but summarizes the children of a chosen department code, used when drilling
	 * into a department; arg1 is always PAGE_POINT_SUMMARY.
	 */
	public void getDeptmentSummary(final String code, final String tableName) {
		new Thread() {
			@Override
			public void run() {
				HLog.d(TAG, "getPoint by db");
				Message message = new Message();
				message.obj = totalSummary(getDeptSummary(code,
						tableName));
				message.what = GET_DATA_DB;
				message.arg1 = PAGE_POINT_SUMMARY;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Any table name other than today or week is treated as month. With no matching sort row, the
	 * returned object keeps its defaults rather than being null.
	 */
	public GrayPointSort getGrayPointSortInfo(String tableName) {
		HLog.d(TAG, "getGrayPointSortInfo begin");
		String time = "";
		if (tableName.equals(TABLE_NAME_TODAY)) {
			time = "day";
		} else if (tableName.equals(TABLE_NAME_WEEK)) {
			time = "week";
		} else {
			time = "month";
		}
		GrayPointSort vo = new GrayPointSort();
		Cursor c = db.query(TABLE_NAME_SORT, null, "timeType=?",
				new String[] { time }, null, null, null);
		if (null != c && c.moveToFirst()) {
			vo.setEnterpriseAvgRate(c.getString(c
					.getColumnIndex(GrayPointColnum.COLNUM_EAVG_RATE)));
			// An empty industry average is reported as "0".
			vo.setIndustryAvgRate(TextUtils.isEmpty(c.getString(c
					.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE))) ? "0"
					: c.getString(c
							.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE)));
			vo.setEntRank(c.getString(c
					.getColumnIndex(GrayPointColnum.COLNUM_ENT_RANK)));
			vo.setEntTotal(c.getString(c
					.getColumnIndex(GrayPointColnum.COLNUM_ENT_TOTAL)));
		}
		if (null != c) {
			c.close();
		}
		return vo;
	}

	/**
	 * Starts from the viewer's organization row: an owner gets one row per child of their parent
	 * department, anyone else gets a single personal row. If no row matches employeeCode, the list
	 * is empty and totalSummary then adds only a "---" total.
	 */
	private List<SummaryTable> getSummarys(String tableName) {
		List<SummaryTable> vector = new ArrayList<SummaryTable>();
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?",
				new String[] { employeeCode }, null, null, null);
		if (null != c && c.getCount() > 0) {
			if (c.moveToFirst()) {
				if (c.getString(c.getColumnIndex(OrgColnum.COLNUM_ISOWNER))
						.equals(DEPARTMENT_OWNER)) {
					vector = getDeptSummary(
							c.getString(c
									.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)),
							tableName);
				} else {
					// A personal row counts as one employee and a denominator of one, so it
					// carries full weight in the total.
					SummaryTable vo = new SummaryTable();
					vo.setCode(employeeCode);
					vo.setName(c.getString(c
							.getColumnIndex(OrgColnum.COLNUM_NAME)));
					vo.setType(c.getString(c
							.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)));
					vo.setEmployeeCount(1);
					vo.setDenominatorCount(1);
					SummaryTable pointVo = queryPerSumary(vo.getCode(),
							tableName);
					if (null != pointVo) {
						vo.setRedPoint(pointVo.getRedPoint());
						vo.setBluePoint(pointVo.getBluePoint());
						vo.setGrayPoint(pointVo.getGrayPoint());
					} else {
						vo.setRedPoint(POINT_VALUE_NULL);
						vo.setBluePoint(POINT_VALUE_NULL);
						vo.setGrayPoint(POINT_VALUE_NULL);
					}
					vector.add(vo);
				}
			}
		}
		if (null != c) {
			c.close();
		}
		return vector;
	}

	/**
	 * Lists each direct child of code. Department children are summed recursively, with their
	 * employee count taken from a full subtree count and their denominator taken from the
	 * recursive summation. Person children get weight one.
	 */
	public List<SummaryTable> getDeptSummary(String code, String tableName) {
		List<SummaryTable> vector = new ArrayList<SummaryTable>();
		Cursor c = db.query(TABLE_NAME_ORG, null, "parentCode=?",
				new String[] { code }, null, null, null);
		if (null != c) {
			while (c.moveToNext()) {
				SummaryTable vo = new SummaryTable();
				String isEmployee = c.getString(c
						.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE));
				String ccode = c.getString(c.getColumnIndex(OrgColnum.COLNUM_CODE));
				SummaryTable point = querySumByCode(ccode, tableName, isEmployee);
				if (null != point) {
					vo.setBluePoint(point.getBluePoint());
					vo.setRedPoint(point.getRedPoint());
					vo.setGrayPoint(point.getGrayPoint());
				} else {
					vo.setBluePoint(POINT_VALUE_NULL);
					vo.setRedPoint(POINT_VALUE_NULL);
					vo.setGrayPoint(POINT_VALUE_NULL);
				}
				vo.setCode(ccode);
				vo.setName(c
						.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME)));
				vo.setType(isEmployee);
				if (isEmployee.equals(DEPARTMENT)) {
					vo.setEmployeeCount(getDeptNumber(ccode));
					vo.setDenominatorCount(point.getDenominatorCount());
				} else {
					vo.setEmployeeCount(1);
					vo.setDenominatorCount(1);
				}
				vector.add(vo);
			}
			c.close();
		}
		return vector;
	}

	/**
	 * Dispatches on the isEmployee value: departments are summed recursively, and people are read
	 * directly from the period table.
	 */
	private SummaryTable querySumByCode(String code, String tableName,
			String type) {
		if (type.equals(DEPARTMENT)) {
			return queryDeptSummary(code, tableName);
		} else {
			return queryPerSumary(code, tableName);
		}
	}

	/**
	 * Recurses down parentCode links to the leaves and combines them with summation. The resulting
	 * denominator is the number of leaves with complete point values; for example, a department
	 * with three employees, one of them lacking data, has a denominator of 2.
	 */
	private SummaryTable queryDeptSummary(String code, String tableName) {
		SummaryTable summaryTable = null;
		List<SummaryTable> vector = new ArrayList<SummaryTable>();
		Cursor c = db.query(TABLE_NAME_ORG, null, "parentCode=?",
				new String[] { code }, null, null, null);
		if (null != c) {
			while (c.moveToNext()) {
				SummaryTable vo = new SummaryTable();
				String isEmployee = c.getString(c
						.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE));
				// A nested department's employee count is recounted over its whole subtree,
				// replacing the count from its own summation.
				if (isEmployee.equals(DEPARTMENT)) {
					vo = queryDeptSummary(
							c.getString(c
									.getColumnIndex(OrgColnum.COLNUM_CODE)),
							tableName);
					vo.setEmployeeCount(getDeptNumber(c.getString(c
							.getColumnIndex(OrgColnum.COLNUM_CODE))));
				} else {
					vo = queryPerSumary(c.getString(c
							.getColumnIndex(OrgColnum.COLNUM_CODE)), tableName);
					vo.setEmployeeCount(1);
					vo.setDenominatorCount(1);
				}
				vo.setCode(c.getString(c.getColumnIndex(OrgColnum.COLNUM_CODE)));
				vo.setName(c.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME)));
				
				vector.add(vo);
			}
			summaryTable = summation(vector);
			c.close();
		}
		return summaryTable;
	}

	/**
	 * Takes the first row for the code from the given period table, or sets all three points to
	 * "---" when there is none.
	 */
	private SummaryTable queryPerSumary(String code, String tableName) {
		SummaryTable vo = new SummaryTable();
		
		Cursor c = db.query(tableName, null, "code=?", new String[] { code },
				null, null, null);
		if (null != c) {
			
			if (c.moveToFirst()) {
				vo.setBluePoint(c.getString(c
						.getColumnIndex(TableColnum.COLNUM_BLUEPOINT)));
				vo.setGrayPoint(c.getString(c
						.getColumnIndex(TableColnum.COLNUM_GRAYPOINT)));
				vo.setRedPoint(c.getString(c
						.getColumnIndex(TableColnum.COLNUM_REDPOINT)));
			} else {
				vo.setBluePoint(POINT_VALUE_NULL);
				vo.setGrayPoint(POINT_VALUE_NULL);
				vo.setRedPoint(POINT_VALUE_NULL);
			}
			c.close();
		}
		return vo;
	}

	/**
	 * Public entry for a synchronous summary of the viewer's scope, including the total row.
	 */
	public List<SummaryTable> getTotalSummary(String tableName) {
		return totalSummary(getSummarys(tableName));
	}

	/**
	 * Changes the given list in place: it sorts the list, then inserts a total row at index 0, so
	 * the total stays first and is not itself sorted.
	 */
	private List<SummaryTable> totalSummary(List<SummaryTable> vector) {
		Collections.sort(vector, new SummaryPointComparator());
		SummaryTable totalSum = summation(vector);
		SummaryTable totalSumVO = new SummaryTable();
		totalSumVO.setType(EMPLOYEE);
		totalSumVO.setEmployeeCount(totalSum.getEmployeeCount());
		totalSumVO.setDenominatorCount(totalSum.getDenominatorCount());
		totalSumVO.setBluePoint(totalSum.getBluePoint());
		totalSumVO.setRedPoint(totalSum.getRedPoint());
		totalSumVO.setGrayPoint(totalSum.getGrayPoint());
		totalSumVO.setName("合计");
		vector.add(0, totalSumVO);
		return vector;
	}

	// 汇总
	private SummaryTable summation(List<SummaryTable> vector) {
		// Combines rows by weighting each point by its denominator. Employee counts include every
		// row, but rows with any "---" point add nothing to the denominator or point sums.
		SummaryTable vo = new SummaryTable();
		if (null == vector || vector.size() == 0) {
			vo.setBluePoint(POINT_VALUE_NULL);
			vo.setGrayPoint(POINT_VALUE_NULL);
			vo.setRedPoint(POINT_VALUE_NULL);
			vo.setEmployeeCount(0);
			vo.setDenominatorCount(0);
		} else {
			int bluePoint = 0;
			int redPoint = 0;
			int grayPoint = 0;
			int denominatorCount = 0;
			int employeeCount = 0;
			for (SummaryTable sum : vector) {
				employeeCount += sum.getEmployeeCount();
				if (sum.getGrayPoint().equals(POINT_VALUE_NULL)
						|| sum.getBluePoint().equals(POINT_VALUE_NULL)
						|| sum.getRedPoint().equals(POINT_VALUE_NULL)) {
					continue;
				}
				denominatorCount += sum.getDenominatorCount();
				grayPoint += (Integer.parseInt(sum.getGrayPoint().equals("") ? "0"
						: sum.getGrayPoint()))
						* sum.getDenominatorCount();
				bluePoint += (Integer
						.parseInt(sum.getBluePoint().equals("") ? "0" : sum
								.getBluePoint())) * sum.getDenominatorCount();
				redPoint += (Integer
						.parseInt(sum.getRedPoint().equals("") ? "0" : sum
								.getRedPoint())) * sum.getDenominatorCount();
			}
			vo.setEmployeeCount(employeeCount);
			vo.setDenominatorCount(denominatorCount);
			// For example, blue 40 with weight 2 and blue 70 with weight 1 give (80+70)/3 = 50
			// after integer division. Gray is then derived as 100 minus the blue and red averages,
			// so the three values always add up to 100.
			if (denominatorCount > 0) {
				vo.setBluePoint(String.valueOf(bluePoint / denominatorCount));
				vo.setGrayPoint(String.valueOf(100 - (bluePoint / denominatorCount)
						- (redPoint / denominatorCount)));
				vo.setRedPoint(String.valueOf(redPoint / denominatorCount));
			} else {
				vo.setBluePoint(POINT_VALUE_NULL);
				vo.setGrayPoint(POINT_VALUE_NULL);
				vo.setRedPoint(POINT_VALUE_NULL);
			}
		}
		return vo;
	}

	// 按组织内排序
	public List<GrayPoint> getGrayPointSort(String tableName) {
		// Ranks only person rows; department rows are not included.
		List<GrayPoint> vector = new ArrayList<GrayPoint>();

		Cursor c = db.query(TABLE_NAME_ORG, null, "isEmployee=?",
				new String[] { EMPLOYEE }, null, null, null);
		if (null != c && c.getCount() > 0) {
			while (c.moveToNext()) {
				// Point rows are matched on the organization row's code, and only the first
				// matching row is used.
				Cursor dataCursor = db
						.query(tableName,
								null,
								"code=?",
								new String[] { c.getString(c
										.getColumnIndex(TableColnum.COLNUM_CODE)) },
								null, null, TableColnum.COLNUM_GRAYPOINT);
				if (null != dataCursor) {
					GrayPoint vo = new GrayPoint();

					if (dataCursor.moveToFirst()) {
						vo.setGrayPoint(dataCursor
								.getString(dataCursor
										.getColumnIndex(TableColnum.COLNUM_GRAYPOINT)));
					} else {
						vo.setGrayPoint(POINT_VALUE_NULL);
					}
					vo.setCode(c.getString(c
							.getColumnIndex(OrgColnum.COLNUM_CODE)));

					// Adds the name, parent code and slash-joined department path from the
					// organization table.
					vo = getNameAndDeptByCode(vo);
					vector.add(vo);
					dataCursor.close();
				}
			}
		}
		if (null != c) {
			c.close();
		}

		// Sorts from highest to lowest gray point, with "---" entries last.
		Collections.sort(vector, new GrayPointComparator());

		return vector;
	}

	private GrayPoint getNameAndDeptByCode(GrayPoint vo) {
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?",
				new String[] { vo.getCode() }, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				vo.setName(c.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME)));
				vo.setParentCode(c.getString(c
						.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)));
				vo.setDepartment(getDeptName(vo.getParentCode()));
			}
			c.close();
		}
		return vo;
	}

	/**
	 * Collects names from the given node up to the root and then reverses them. For example, the
	 * chain Team, Division, Company becomes "Company/Division/Team".
	 */
	private String getDeptName(String parentCode) {
		String name = "";
		List<String> vector = new ArrayList<String>();
		getDeptNameByCode(vector, parentCode);
		for (int i = vector.size() - 1; i >= 0; i--) {
			name += vector.get(i);
			if (i != 0) {
				name += "/";
			}
		}
		return name;
	}

	/**
	 * Adds this node's name and recurses to its parent until reaching a node whose parent is
	 * STACK_TOP or a code with no row.
	 */
	private void getDeptNameByCode(List<String> vector, String code) {
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?",
				new String[] { code }, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				vector.add(c
						.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME)));
				String parentCode = c.getString(c
						.getColumnIndex(OrgColnum.COLNUM_PARENTCODE));
				if (!parentCode.equals(STACK_TOP)) {
					getDeptNameByCode(vector, parentCode);
				}
			}
			c.close();
		}
	}

	/**
	 * Counts person leaves under code across all nesting levels; department nodes themselves are
	 * not counted.
	 */
	private int getDeptNumber(String code) {
		int number = 0;
		Cursor c = db.query(TABLE_NAME_ORG, null, "parentCode=?",
				new String[] { code }, null, null, null);
		if (null != c) {
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE))
						.equals(DEPARTMENT)) {
					number += getDeptNumber(c.getString(c
							.getColumnIndex(OrgColnum.COLNUM_CODE)));
				} else {
					number++;
				}
			}
			c.close();
		}
		return number;
	}

	/**
	 * Reads the stored epoch-millisecond update time for a synced table and formats it as
	 * month-day hour:minute, or returns "---" when no time is stored.
	 */
	public String getLastUpdatetime(String tableName) {
		String time = "";
		Cursor c = db.query("tsclient_records", null, "tablename=?",
				new String[] { tableName }, null, null, null);
		if (null != c && c.getCount() > 0) {
			if (c.moveToFirst()) {
				time = c.getString(c.getColumnIndex("lastupdatetime"));
			}
		}
		if (null != c) {
			c.close();
		}
		return time.equals("") ? "---" : DeviceTools.getDate(
				Long.parseLong(time), "MM-dd HH:mm");
	}

	/**
	 * For STACK_TOP, returns the name of the first node whose parent is the root marker; for any
	 * other code, returns that node's own name. It returns an empty string when nothing matches.
	 */
	public String getCurrentDeptName(String code) {
		String deptName = "";
		Cursor c = null;
		if (code.equals(STACK_TOP)) {
			c = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_PARENTCODE + "=?",
					new String[] { code }, null, null, null);
		} else {
			c = db.query(TABLE_NAME_ORG, null, "code=?", new String[] { code },
					null, null, null);
		}

		if (null != c) {
			if (c.moveToFirst()) {
				deptName = c
						.getString(c.getColumnIndex(OrgColnum.COLNUM_NAME));
			}
			c.close();
		}
		return deptName;
	}

	/**
	 * Returns the code of the first organization row bound to the device id, or an empty string if
	 * there is none.
	 */
	public String getCodeByDeviceId(String deviceId) {
		String code = "";
		Cursor c = db.query(TABLE_NAME_ORG, null, "deviceId=?",
				new String[] { deviceId }, null, null, null);
		if (null != c && c.getCount() > 0 && c.moveToFirst()) {
			code = c.getString(c.getColumnIndex(OrgColnum.COLNUM_CODE));
		}
		if (null != c) {
			c.close();
		}
		return code;
	}

	/**
	 * Returns the parentCode of the row with the given code, or an empty string when no row
	 * matches.
	 */
	public String getCurrentName(String code) {
		String parentCode = "";
		Cursor c = db.query(TABLE_NAME_ORG, null, "code=?", new String[] { code },
				null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				parentCode = c.getString(c
						.getColumnIndex(OrgColnum.COLNUM_PARENTCODE));
			}
			c.close();
		}
		return parentCode;
	}

	/**
	 * Column names of the organization table.
	 */
	class OrgColnum {
		public static final String COLNUM_CODE = "code";
		public static final String COLNUM_NAME = "name";
		public static final String COLNUM_PARENTCODE = "parentCode";
		public static final String COLNUM_ISOWNER = "isOwner";
		public static final String COLNUM_ISEMPLOYEE = "isEmployee";
	}

	/**
	 * Column names of the period point tables.
	 */
	class TableColnum {
		public static final String COLNUM_CODE = "code";
		public static final String COLNUM_TYPE = "type";
		public static final String COLNUM_BLUEPOINT = "bluePoint";
		public static final String COLNUM_REDPOINT = "redPoint";
		public static final String COLNUM_GRAYPOINT = "grayPoint";

	}

	/**
	 * Column names of the gray-point sort table, read per timeType.
	 */
	class GrayPointColnum {
		public static final String COLNUM_IAVG_RATE = "industryAvgRate";
		public static final String COLNUM_EAVG_RATE = "enterpriseAvgRate";
		public static final String COLNUM_ENT_RANK = "entRank";
		public static final String COLNUM_ENT_TOTAL = "entTotal";
	}

	/**
	 * Puts the higher gray point first and "---" last. For example, "80", "---" and "95" sort as
	 * "95", "80", "---". Equal strings, or values that parse to equal integers, compare as zero.
	 */
	class SummaryPointComparator implements java.util.Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			int result = 0;
			SummaryTable p1 = (SummaryTable) o1;
			SummaryTable p2 = (SummaryTable) o2;
			if (!p1.getGrayPoint().equals(p2.getGrayPoint())) {
				if (p1.getGrayPoint().equals(POINT_VALUE_NULL)
						&& !p2.getGrayPoint().equals(POINT_VALUE_NULL)) {
					return 1;
				} else if (p2.getGrayPoint().equals(POINT_VALUE_NULL)
						&& !p1.getGrayPoint().equals(POINT_VALUE_NULL)) {
					return -1;
				}
				if (Integer.parseInt(p1.getGrayPoint()) < Integer.parseInt(p2
						.getGrayPoint())) {
					return 1;
				} else if (Integer.parseInt(p1.getGrayPoint()) != Integer
						.parseInt(p2.getGrayPoint())) {
					return -1;
				}
			}
			return result;
		}
	}

	/**
	 * Uses the same ordering as SummaryPointComparator, applied to GrayPoint ranking rows.
	 */
	class GrayPointComparator implements java.util.Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			int result = 0;
			GrayPoint p1 = (GrayPoint) o1;
			GrayPoint p2 = (GrayPoint) o2;
			if (!p1.getGrayPoint().equals(p2.getGrayPoint())) {
				if (p1.getGrayPoint().equals(POINT_VALUE_NULL)
						&& !p2.getGrayPoint().equals(POINT_VALUE_NULL)) {
					return 1;
				} else if (p2.getGrayPoint().equals(POINT_VALUE_NULL)
						&& !p1.getGrayPoint().equals(POINT_VALUE_NULL)) {
					return -1;
				}
				if (Integer.parseInt(p1.getGrayPoint()) < Integer.parseInt(p2
						.getGrayPoint())) {
					return 1;
				} else if (Integer.parseInt(p1.getGrayPoint()) != Integer
						.parseInt(p2.getGrayPoint())) {
					return -1;
				}
			}
			return result;
		}
	}
}
