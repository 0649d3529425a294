/*
 * Shared constants for the report module: service and broadcast action strings, integer request
 * codes that separate network sync from local database queries, visit sort orders, message codes,
 * exception codes, table names, sync and search type codes, and an HTTP timeout.
 */
package com.talnodex.report.util;

public class Constants {
	//地图服务
	public static final String MAP_KEY = "YOUR_MAP_KEY";
	//服务
	public static final String REPORT_SERVICE_ACTION = "com.ixnofen.report.ReportService";
	//广播	
	public static final String REPORT_BROADCAST_ACTION = "com.ixnofen.report.service.broadcast";
	public static final String REPORT_BROADCAST_DATA = "com.ixnofen.report.broadcast.data";
	//request
	public static final String REPORT_REQUEST = "REQUEST";
	//requst type
	public static final String REPORT_REQUEST_TYPE = "REQUEST_TYPE";
	/**
	 * The value -1 sits below every sync and database request code (0 to 12), so it never collides
	 * with them.
	 */
	public static final int REPORT_REQUEST_SYNC = -1;
	//同步请求类型
	public static final int REPORT_REQUEST_VISIT_SYNC = 0;	
	/**
	 * Sync request codes run 0 to 4 and database request codes continue from 5 to 12, so the two
	 * groups share one range without overlapping.
	 */
	public static final int REPORT_REQUEST_LOCATION_SYNC = 1;
	public static final int REPORT_REQUEST_LOCATION_MSYNC = 2;
	public static final int REPORT_REQUEST_TRAJECTORY_SYNC = 3;
	public static final int REPORT_REQUEST_ORGANIZATION_SYNC = 4;
	//数据库数据请求类型
	public static final int REPORT_REQUEST_VISIT_DB_DEFAULT = 5;
	public static final int REPORT_REQUEST_VISIT_DB_CLICK = 6;
	public static final int REPORT_REQUEST_VISIT_DB_BACK = 7;
	public static final int REPORT_REQUEST_VISIT_DB_SEARCH = 8;
	public static final int REPORT_REQUEST_LOCATION_DB = 9;
	public static final int REPORT_REQUEST_LOCATION_MDB = 10;
	public static final int REPORT_REQUEST_ORGANIZATION_DB = 11;
	public static final int REPORT_REQUEST_TRAJECTION_DB = 12;
	//拜访周期升降序
	public static final int VISIT_ORDER_0_ASC = 0;
	/**
	 * Each numbered suffix n has ascending 2n and descending 2n+1, e.g. VISIT_ORDER_2_DESC is
	 * 2*2+1 = 5.
	 */
	public static final int VISIT_ORDER_0_DESC = 1;
	public static final int VISIT_ORDER_1_ASC = 2;
	public static final int VISIT_ORDER_1_DESC = 3;
	public static final int VISIT_ORDER_2_ASC = 4;
	public static final int VISIT_ORDER_2_DESC = 5;
	//拜访点击周期
	public static final int REPORT_VISIT_CLICK_MESSAGE = 1000;
	//拜访类型刷新
	public static final int REPORT_ORDER_REFRESH_MESSAGE = 1001;
	//异常周期
	public static final int REPORT_EXCEPTION_MESSAGE = 1002;
	//日历周期
	public static final int REPORT_CALENDAR_MESSAGE = 1003;
	//搜索信息
	public static final int REPORT_SEARCH_MESSAGE = 1004;
	//异常
	public static final String REPORT_SERVICE_EXCEPTION = "REPORT_SERVICE_EXCEPTION";
	/**
	 * Exception codes form one sequence from 0 to 3, with 0 meaning no exception.
	 */
	public static final int REPORT_SERVICE_NO_EXCEPTION = 0;
	public static final int REPORT_SERVICE_TIMEOUT_EXCEPTION = 1;
	public static final int REPORT_SERVICE_ERROR_EXCEPTION = 2;
	//数据异常
	public static final int REPORT_SERVICE_DATA_EXCEPTION = 3;
	//labeID
	public static final String  REPORT_CODE_DEFAULT = "-1";
	//UPDATETIME
	public static final String  REPORT_UPDATETIME = "REPORT_UPDATETIME";
	//table
	public static final String REPORT_LOCATION_TB = "ixnofen_report_location_tb";
	/**
	 * Unlike the other two, the organization table name does not use the report prefix.
	 */
	public static final String REPORT_PRAJECTORY_TB = "ixnofen_report_trajectory_tb";
	public static final String REPORT_ORGANIZATION_TB = "v30_md_organization";
	//location sync type
	public static final int REPORT_LOCATION_LOCATION = 0;
	/**
	 * Location is 0 here but 1 among the search types below, so a value only has meaning alongside
	 * its group.
	 */
	public static final int REPORT_LOCATION_TROJECTORY = 1;
	//search type
	public static final int REPORT_SEARCH_VISIT = 0;
	public static final int REPORT_SEARCH_LOCATION = 1;
	public static final int REPORT_SEARCH_TRAJECTORY = 2;
	public static final int REPORT_SEARCH_MLOCATION = 3;
	//连接超时时间（毫秒）
	public static final int HTTP_CONNECTION_TIMEOUT = 15 * 1000;
}
