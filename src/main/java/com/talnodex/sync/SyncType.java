/*
 * Holds the string identifiers of the sync types the client exchanges with the server. SyncDbTools
 * compares them with the keys of a sync reply and with the type column of tsclient_records, which
 * maps each type to a local table. That comparison decides whether a table is wiped before its
 * rows are assembled, after, or not at all. The values must match the server's type names exactly,
 * spelling and case included, because the lookups use plain equals and SQL equality.
 */
package com.talnodex.sync;

/**
 * 客户端同步的信息类型类
 */
public class SyncType {
	public final static String SYNC_PRODUCT = "productV302";    //商品的同步类型
	public final static String SYNC_DELIVERY_MAN = "deliveryManV302";  //客户负责人同步类型
	public final static String SYNC_ORDER = "order";           //订单的同步类型
	public final static String SYNC_SUPPLIES = "suppliesV302";  //产品的同步类型
	public final static String SYNC_AREA = "area";              //行政级别同步类型
	/**
	 * In both exeSyncTable methods, this type's table is wiped only after its rows are assembled,
	 * so values read from the current rows survive into the new ones.
	 */
	public final static String SYNC_TODAY_VISIT = "planVisit"; //今天的访问计划的同步类型
	public final static String SYNC_VISIT_PLAN = "v40SyncVisitPlan"; //拜访计划的同步类型
	public final static String SYNC_NOTICE = "noticeTitle";    //公告的同步类型
	public final static String SYNC_CUSTOMER = "customerV302";  //客户的同步类型
	public final static String SYNC_CONTACT = "contactsV40";
	public final static String SYNC_DICTIONARY = "dictionary";  //字典项的同步类型
	public final static String SYNC_MOBILE_CONFIG = "mobieConfig";  //手机报表配置
	public final static String SYNC_PRO_REQ = "promRequest";  //销售活动请求
	public final static String SYNC_PRO_SUPPLIES = "promSupplies";  //销售活动赠送物料
	public final static String SYNC_POI = "poiSync";  //Poi
	
	/**
	 * Handled like SYNC_TODAY_VISIT: the table is wiped after assembly.
	 */
	public final static String SYNC_PRO_EXE= "promExecute";//活动执行
	
	public final static String SYNC_REPORT_TRAJECTORY= "reportTrajectoryNew";//上报轨迹
	
	public final static String SYNC_LAYERS = "layersInfo";//扫街
	
	public final static String SYNC_ORGANIZTION = "uSyncOrganization"; //同步组织信息

	public final static String SYNC_GRAY_POINT_SORT = "greyPointRate"; // 灰度排行同步

	/**
	 * The location period types are wiped before insert in both exeSyncTable methods.
	 */
	public final static String SYNC_REPORT_TODAY_POINT = "locationToday";
	public final static String SYNC_REPORT_WEEK_POINT = "locationWeek";
	public final static String SYNC_REPORT_MONTH_POINT = "locationMonth";

	/**
	 * The visit period and rate types are wiped before insert only in the multi-type exeSyncTable.
	 */
	public final static String SYNC_VISIT_TODAY_POINT = "visitYesterday";
	public final static String SYNC_VISIT_WEEK_POINT = "visitWeek";
	public final static String SYNC_VISIT_MONTH_POINT = "visitMonth";
	public final static String SYNC_VISIT_POINT_SORT = "visitRate"; 

	public final static String SYNC_SELF_INFO = "syncEmplInfo"; // 同步本人的数据

	public final static String SYNC_REPORT_LOCATION = "v40ReportLocation"; //同步轨迹（统计图）

	public final static String SYNC_VISIT_AVERAGE40 = "visitAverageV40";//4.0拜访量统计

	public final static String SYNC_CUSTOMER_REPORT40 = "v40CustRptService";//4.0客户统计

	public final static String SYNC_CUSTOMER_REPORT40_INCREASE = "V40CustRptMonthIncrseaseService";//4.0客户统计-新增
	// 同步陪同人员
	public final static String SYNC_ACCOMPANY_ORG = "syncSuperOrgsInfo";
}
