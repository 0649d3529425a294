/*
 * Translates a pair of table name and column key into the field name that callers should use for
 * that column. Each local table has its own String-to-String HashMap. getInstance hands out a
 * lazily created shared instance, and the constructor runs init, which allocates every map and
 * then calls initField to load the entries, so all maps are full before any lookup. getField picks
 * a map by comparing the table name against a fixed chain of literal names and returns the mapped
 * value, or null when the table name or the key is not registered. Most entries map a key to
 * itself; a few rename it, such as "is_mark" to "is_label" on "v30_md_customer".
 */
package com.talnodex.util.db;

import java.util.HashMap;

/**
 * Holds lookup data only: the maps are filled during construction, and after that the only reads
 * come from getField and nothing in this class writes to them again, so every instance answers
 * each lookup the same way.
 */
public class ReflexField {
	/**
	 * Shared instance for getInstance; it stays null until the first getInstance call creates it,
	 * and that same object is then returned to every later caller.
	 */
	private static ReflexField instance = null;
	// 客户端内部表
	private HashMap<String, String> tsclientrecords;
	// 断点续传表
	private HashMap<String, String> sosgpsdownThreadtb;
	// 客户档案
	private HashMap<String, String> v30mdcustomer;
	// 产品档案
	private HashMap<String, String> v30mdproduct;
	// 字典表
	private HashMap<String, String> v30mdentdictionary;
	// 公告表
	private HashMap<String, String> sosgpsnoticetb;
	// 自定义表社
	private HashMap<String, String> tlayers;
	// 拜访表
	private HashMap<String, String> sosgpsvisittb;
	// 签到
	private HashMap<String, String> sosgpsattendancetb;
	// 下单
	private HashMap<String, String> sosgpsordertb;
	// 促销
	private HashMap<String, String> sosgpspromotionstb;
	// 执行
	private HashMap<String, String> sosgpsproexecutetb;
	// 拜访计划
	private HashMap<String, String> sosgpsvisitplanstb;
	// 下次计划
	private HashMap<String, String> sosgpscallplantb;
	// 工作日报
	private HashMap<String, String> sosgpsworkdailytb;
	// 采集
	private HashMap<String, String> sosgpsphotoMessagetb;
	// 促销品
	private HashMap<String, String> v30mdsupplies;
	// 促销人员
	private HashMap<String, String> v30mddeliveryman;
	// 组织机构
	private HashMap<String, String> v30mdorganization;
	// xml
	private HashMap<String, String> v30mdxmlrecords;
	// 促销品分配表
	private HashMap<String, String> v30bdpromotionsupplies;
	// 采集上传表
	private HashMap<String, String> sosgpsphotoMessagetbdl;
	// 区域表
	private HashMap<String, String> v30mdarea;
	// 工作计划表
	private HashMap<String, String> v30bdworkplan;
	// 细节表
	private HashMap<String, String> v30bdplanitem;
	// 工作计划xml。就是path
	private HashMap<String, String> v30bdworkplandetailsxml;
	// 工作计划上下班
	private HashMap<String, String> sosgpsworkrecordstb;
	// 配置表
	private HashMap<String, String> sosgpsconfigtb;
	// 获取规定时，系统取的位置信息都存入此表中
	private HashMap<String, String> sosgpsgpsdb;
	// 上报拜访
	private HashMap<String, String> sosgpsreportvisittb;
	// 上报位置
	private HashMap<String, String> sosgpsreportlocationtb;
	// 上报轨迹
	private HashMap<String, String> sosgpsreporttrajectorytb;
	// 灰点表
	private HashMap<String, String> sosgpstodaypointtb;
	/**
	 * Week counterpart of the today point map, with the same six keys (id, code, type, grayPoint,
	 * bluePoint, redPoint); only the table name "ixnofen_week_point_tb" passed to getField selects
	 * this map instead of the others.
	 */
	private HashMap<String, String> sosgpsweekpointtb;
	/**
	 * Month counterpart of the point maps, reached with "ixnofen_month_point_tb"; its keys and
	 * values are the same six identity pairs as on the today and week maps.
	 */
	private HashMap<String, String> sosgpsmonthpointtb;
	// 通知表
	private HashMap<String, String> sosgpsissuewaringtb;
	// 通知回复表
	private HashMap<String, String> sosgpsissuewaringreplytb;
	// 通知回复离线表
	private HashMap<String, String> sosgpsissuewaringreplyofflinetb;
	// 灰点排名
	private HashMap<String, String> sosgpsgraypointsorttb;
	// 拜访总量统计表
	private HashMap<String, String> sosgpstodayvisittb;
	/**
	 * Week visit-count map, reached with "ixnofen_week_visit_tb"; it holds the same six keys as
	 * the today map: id, code, type, allVisit, averageVisit and allWorkDay.
	 */
	private HashMap<String, String> sosgpsweekvisittb;
	/**
	 * Month visit-count map, reached with "ixnofen_month_visit_tb", with the same six identity
	 * keys as the today and week visit maps.
	 */
	private HashMap<String, String> sosgpsmonthvisittb;
	// 拜访排名
	private HashMap<String, String> sosgpsvisitsorttb;
	// 客户等级统计
	private HashMap<String, String> sosgpscustomleveltb;
	// 客户拜访饼状图
	private HashMap<String, String> sosgpscustomvisitpie;
	// 客户拜访计划拜访及客户等级表
	private HashMap<String, String> sosgpscustomvisittb;
	// 启动图表
	private HashMap<String, String> sosgpssplashtb;
	// mysosgp轻量级上传表
	private HashMap<String, String> sosgpsmyrecords;
	// v30_visitinfo
	private HashMap<String, String> v30visitinfo;
	// v30_visitplantb
	private HashMap<String, String> v30visitplantb;
	// v30_md_contacts
	private HashMap<String, String> v30mdcontacts;
	// 自身信息表
	private HashMap<String, String> hecomselfinfo;
	// 标准路线表
	private HashMap<String, String> sosgpsroute;

	// 工作计划历史
	private HashMap<String, String> sosgpsworkplanhistory;
	// 见面拜访平均值
	private HashMap<String, String> v40VisitAverage;
	// 客户总量统计
	private HashMap<String, String> v40CustRptService;
	/**
	 * Map for the table name "v40_report_customer_increase"; unlike most maps it has no "id" or
	 * "_id" entry, only c_level and increase_num, so asking this table for "id" returns null.
	 */
	private HashMap<String, String> V40CustRptMonthIncrseaseService;
	// v40_accompany_org
	private HashMap<String, String> v40AccompanyOrg;

	// 请假表
	private HashMap<String, String> v40applyinfo;
	// 请假处理表
	private HashMap<String, String> v40applyprocessinfo;

	// crm业务厂商表
	private HashMap<String, String> crm_delivery_factory;
	// crm新供货商表
	private HashMap<String, String> crm_inventory;
	// 单位换算表
	private HashMap<String, String> crm_unitConversion_group;
	// 地址
	private HashMap<String, String> crm_refInvoice_receipt;
	// 价格政策
	private HashMap<String, String> crm_price_lis;
	// 联系人
	private HashMap<String, String> crm_salesman;

	/**
	 * Returns the shared instance and builds it on the first call; every later call gets the same
	 * object and its loaded maps, so the cost of filling the maps is paid once through this path.
	 */
	public static ReflexField getInstance() {
		// A null instance means no caller has built one yet; the first caller to see null creates
		// it and stores it here for reuse.
		if (instance == null) {
			instance = new ReflexField();
		}
		return instance;
	}

	/**
	 * Public, so code may also build an instance directly instead of through getInstance; each
	 * such instance runs init and gets its own maps, filled with the same entries as the shared
	 * one.
	 */
	public ReflexField() {
		// The maps must be built here, because getField reads the map fields directly and any
		// field left null would throw NullPointerException on the first containsKey call.
		init();
	}

	/**
	 * Allocates every map before initField fills them. The allocation must come first, because
	 * initField calls put on each field, and a put on a field that is still null throws
	 * NullPointerException.
	 */
	private void init() {
		tsclientrecords = new HashMap<String, String>();
		sosgpsdownThreadtb = new HashMap<String, String>();
		v30mdcustomer = new HashMap<String, String>();
		v30mdproduct = new HashMap<String, String>();
		v30mdentdictionary = new HashMap<String, String>();
		sosgpsnoticetb = new HashMap<String, String>();
		tlayers = new HashMap<String, String>();
		sosgpsvisittb = new HashMap<String, String>();
		sosgpsattendancetb = new HashMap<String, String>();
		sosgpsordertb = new HashMap<String, String>();
		sosgpspromotionstb = new HashMap<String, String>();
		sosgpsproexecutetb = new HashMap<String, String>();
		sosgpsvisitplanstb = new HashMap<String, String>();
		sosgpscallplantb = new HashMap<String, String>();
		sosgpsworkdailytb = new HashMap<String, String>();

		sosgpsphotoMessagetb = new HashMap<String, String>();
		v30mdsupplies = new HashMap<String, String>();
		v30mddeliveryman = new HashMap<String, String>();
		v30mdorganization = new HashMap<String, String>();
		v30mdxmlrecords = new HashMap<String, String>();
		v30bdpromotionsupplies = new HashMap<String, String>();

		sosgpsphotoMessagetbdl = new HashMap<String, String>();
		v30mdarea = new HashMap<String, String>();
		v30bdworkplan = new HashMap<String, String>();
		v30bdplanitem = new HashMap<String, String>();
		v30bdworkplandetailsxml = new HashMap<String, String>();
		sosgpsworkrecordstb = new HashMap<String, String>();
		sosgpsconfigtb = new HashMap<String, String>();
		sosgpsgpsdb = new HashMap<String, String>();
		sosgpsreportvisittb = new HashMap<String, String>();
		sosgpsreportlocationtb = new HashMap<String, String>();
		sosgpsreporttrajectorytb = new HashMap<String, String>();

		sosgpstodaypointtb = new HashMap<String, String>();
		sosgpsweekpointtb = new HashMap<String, String>();
		sosgpsmonthpointtb = new HashMap<String, String>();
		sosgpsissuewaringtb = new HashMap<String, String>();
		sosgpsissuewaringreplytb = new HashMap<String, String>();
		sosgpsissuewaringreplyofflinetb = new HashMap<String, String>();
		sosgpsgraypointsorttb = new HashMap<String, String>();
		sosgpstodayvisittb = new HashMap<String, String>();
		sosgpsweekvisittb = new HashMap<String, String>();
		sosgpsmonthvisittb = new HashMap<String, String>();
		sosgpsvisitsorttb = new HashMap<String, String>();
		sosgpscustomleveltb = new HashMap<String, String>();
		sosgpscustomvisitpie = new HashMap<String, String>();
		sosgpscustomvisittb = new HashMap<String, String>();
		sosgpssplashtb = new HashMap<String, String>();
		sosgpsmyrecords = new HashMap<String, String>();
		sosgpsworkplanhistory = new HashMap<String, String>();
		v30visitinfo = new HashMap<String, String>();
		v30visitplantb = new HashMap<String, String>();
		v30mdcontacts = new HashMap<String, String>();
		hecomselfinfo = new HashMap<String, String>();
		sosgpsroute = new HashMap<String, String>();
		v40VisitAverage = new HashMap<String, String>();
		v40CustRptService = new HashMap<String, String>();
		v40AccompanyOrg = new HashMap<String, String>();
		v40applyinfo = new HashMap<String, String>();
		v40applyprocessinfo = new HashMap<String, String>();
		V40CustRptMonthIncrseaseService = new HashMap<String, String>();

		crm_delivery_factory = new HashMap<String, String>();
		crm_inventory = new HashMap<String, String>();
		crm_unitConversion_group = new HashMap<String, String>();
		crm_refInvoice_receipt = new HashMap<String, String>();
		crm_price_lis = new HashMap<String, String>();
		crm_salesman = new HashMap<String, String>();
		// Runs last in init, once every map field refers to an empty HashMap, so the puts in
		// initField always have a target.
		initField();
	}

	/**
	 * Loads the key-to-field entries table by table. Each put maps the name a caller asks for to
	 * the name getField returns; where both strings are equal, the lookup only shows that the key
	 * is known. HashMap keys compare exactly and case-sensitively, and a repeated put of the same
	 * key replaces the earlier value, so a key must be spelled exactly as callers pass it.
	 */
	private void initField() {
		// Keys for "tsclient_records": id, tablename, type, lastupdatetime and flag, each mapped
		// to itself.
		tsclientrecords.put("id", "id");
		tsclientrecords.put("tablename", "tablename");
		tsclientrecords.put("type", "type");
		tsclientrecords.put("lastupdatetime", "lastupdatetime");
		tsclientrecords.put("flag", "flag");

		// Keys for "ixnofen_downThread_tb"; its primary key is registered as "_id", so asking this
		// table for "id" returns null.
		sosgpsdownThreadtb.put("_id", "_id");
		sosgpsdownThreadtb.put("downpath", "downpath");
		sosgpsdownThreadtb.put("threadid", "threadid");
		sosgpsdownThreadtb.put("downlength", "downlength");

		// Customer map, reached with "v30_md_customer". It uses "id" rather than "_id" and mixes
		// snake_case and camelCase keys; each key passes through unchanged except the one rename
		// further down.
		v30mdcustomer.put("id", "id");
		v30mdcustomer.put("code", "code");
		v30mdcustomer.put("name", "name");
		v30mdcustomer.put("cust_type", "cust_type");
		v30mdcustomer.put("levels", "levels");
		v30mdcustomer.put("parent_code", "parent_code");
		v30mdcustomer.put("contact_1_name", "contact_1_name");
		v30mdcustomer.put("contact_1_tel", "contact_1_tel");
		v30mdcustomer.put("address", "address");

		v30mdcustomer.put("shop_pic", "shop_pic");
		v30mdcustomer.put("description", "description");
		v30mdcustomer.put("poi_id", "poi_id");
		v30mdcustomer.put("poi_type", "poi_type");
		v30mdcustomer.put("customer_code", "customer_code");
		v30mdcustomer.put("visit_distance", "visit_distance");
		v30mdcustomer.put("coordinate", "coordinate");
		v30mdcustomer.put("string2", "string2");
		v30mdcustomer.put("name_py", "name_py");

		// crm
		v30mdcustomer.put("signType", "signType");
		v30mdcustomer.put("sowAmount", "sowAmount");
		v30mdcustomer.put("fatAmount", "fatAmount");

		v30mdcustomer.put("customerStatus", "customerStatus");
		v30mdcustomer.put("benchMarking", "benchMarking");
		v30mdcustomer.put("isUniqueSale", "isUniqueSale");
		v30mdcustomer.put("amountFarmer", "amountFarmer");

		v30mdcustomer.put("fundAbility", "fundAbility");
		v30mdcustomer.put("disCode", "disCode");
		v30mdcustomer.put("type", "type");

		v30mdcustomer.put("createon", "createon");
		v30mdcustomer.put("target", "target");
		v30mdcustomer.put("createby", "createby");
		v30mdcustomer.put("lastupdateon", "lastupdateon");

		v30mdcustomer.put("status", "status");
		v30mdcustomer.put("cus_pic", "cus_pic");
		v30mdcustomer.put("contact_json_content", "contact_json_content");
		// The only rename in the customer map: getField("v30_md_customer", "is_mark") returns
		// "is_label". The reverse lookup getField("v30_md_customer", "is_label") returns null,
		// because getField searches keys only, never values.
		v30mdcustomer.put("is_mark", "is_label");
		v30mdcustomer.put("loc_desc", "loc_desc");
		v30mdcustomer.put("string16", "string16");
		v30mdcustomer.put("string10", "string10");
		v30mdcustomer.put("string19", "string19");
		v30mdcustomer.put("province_code", "province_code");
		v30mdcustomer.put("city_code", "city_code");
		v30mdcustomer.put("county_code", "county_code");
		// This key begins with a capital S, unlike string16, string10 and string19 next to it.
		// Because keys compare exactly, a lookup of "string15" on this table returns null while
		// "String15" returns "String15".
		v30mdcustomer.put("String15", "String15");
		v30mdcustomer.put("crm_cus_manage_attr", "crm_cus_manage_attr");
		v30mdcustomer.put("crm_payment_type", "crm_payment_type");
		v30mdcustomer.put("crm_cus_level", "crm_cus_level");

		// Product map for "v30_md_product". Every entry here and in the crm block below maps a key
		// to itself, so the map serves as a list of known column names, where a null result means
		// the column is not registered.
		v30mdproduct.put("id", "id");
		v30mdproduct.put("ent_code", "ent_code");
		v30mdproduct.put("code", "code");
		v30mdproduct.put("parent_code", "parent_code");
		v30mdproduct.put("name_py", "name_py");
		v30mdproduct.put("name", "name");
		v30mdproduct.put("levels", "levels");
		v30mdproduct.put("is_sale", "is_sale");
		v30mdproduct.put("is_product", "is_product");
		v30mdproduct.put("is_collect", "is_collect");
		v30mdproduct.put("is_discreteness", "is_discreteness");
		v30mdproduct.put("supply_price", "supply_price");
		v30mdproduct.put("description", "description");
		v30mdproduct.put("int1", "int1");
		v30mdproduct.put("int2", "int2");
		v30mdproduct.put("int3", "int3");
		v30mdproduct.put("int4", "int4");
		v30mdproduct.put("double1", "double1");
		v30mdproduct.put("double2", "double2");
		v30mdproduct.put("double3", "double3");
		v30mdproduct.put("double4", "double4");
		v30mdproduct.put("customer_code", "customer_code");
		v30mdproduct.put("string1", "string1");
		v30mdproduct.put("string2", "string2");
		v30mdproduct.put("string3", "string3");
		v30mdproduct.put("string4", "string4");
		v30mdproduct.put("string5", "string5");
		v30mdproduct.put("string6", "string6");
		v30mdproduct.put("string7", "string7");
		v30mdproduct.put("string8", "string8");
		v30mdproduct.put("createon", "createon");
		v30mdproduct.put("createby", "createby");
		v30mdproduct.put("updateon", "updateon");
		v30mdproduct.put("updateby", "updateby");
		v30mdproduct.put("states", "states");
		v30mdproduct.put("status", "status");
		v30mdproduct.put("crm_id", "crm_id");

		// crm产品对应字段
		v30mdproduct.put("crm_unitof_measure", "crm_unitof_measure");
		v30mdproduct.put("crm_consumption_unitof_measure", "crm_consumption_unitof_measure");
		v30mdproduct.put("crm_unit_conversion_group_id", "crm_unit_conversion_group_id");
		v30mdproduct.put("crm_version_status", "crm_version_status");
		v30mdproduct.put("crm_sub_type", "crm_sub_type");
		v30mdproduct.put("crm_first_category", "crm_first_category");
		v30mdproduct.put("crm_second_category", "crm_second_category");
		v30mdproduct.put("crm_third_category", "crm_third_category");
		v30mdproduct.put("crm_brand", "crm_brand");
		v30mdproduct.put("crm_child_brand", "crm_child_brand");
		v30mdproduct.put("crm_first_line", "crm_first_line");
		v30mdproduct.put("crm_second_line", "crm_second_line");
		v30mdproduct.put("crm_channel", "crm_channel");

		// Dictionary map for "v30_md_ent_dictionary"; all entries are identity pairs except
		// parent_code.
		v30mdentdictionary.put("id", "id");
		v30mdentdictionary.put("ent_code", "ent_code");
		v30mdentdictionary.put("name_py", "name_py");
		v30mdentdictionary.put("is_class", "is_class");
		v30mdentdictionary.put("code", "code");
		v30mdentdictionary.put("levels", "levels");
		v30mdentdictionary.put("customer_code", "customer_code");
		v30mdentdictionary.put("text", "text");
		// The renamed entry of the dictionary map: getField("v30_md_ent_dictionary",
		// "parent_code") returns "parentCode", the same spelling that the organization and area
		// maps use as their own key.
		v30mdentdictionary.put("parent_code", "parentCode");
		v30mdentdictionary.put("status", "status");
		v30mdentdictionary.put("createby", "createby");
		v30mdentdictionary.put("lastupdateby", "lastupdateby");
		v30mdentdictionary.put("createon", "createon");
		v30mdentdictionary.put("lastupdateon", "lastupdateon");

		// Notice map for "ixnofen_notice_tb", all identity pairs and keyed by "id".
		sosgpsnoticetb.put("id", "id");
		sosgpsnoticetb.put("noticeTitle", "noticeTitle");
		sosgpsnoticetb.put("noticeType", "noticeType");
		sosgpsnoticetb.put("createTime", "createTime");
		sosgpsnoticetb.put("noticeState", "noticeState");
		sosgpsnoticetb.put("noticeContent", "noticeContent");
		sosgpsnoticetb.put("code", "code");
		sosgpsnoticetb.put("lastupdateon", "lastupdateon");
		sosgpsnoticetb.put("noticeSendTime", "noticeSendTime");

		// Map for "t_layers"; the name column is registered only as "layer_name", so a lookup of
		// plain "name" on this table returns null.
		tlayers.put("id", "id");
		tlayers.put("name_py", "name_py");
		tlayers.put("code", "code");
		tlayers.put("layer_desc", "layer_desc");
		tlayers.put("customer_code", "customer_code");
		tlayers.put("layer_name", "layer_name");
		tlayers.put("status", "status");

		// Visit map for "ixnofen_visit_tb"; it keys the primary column as "_id" and the
		// coordinates as "lng" and "lat", all mapped to themselves.
		sosgpsvisittb.put("_id", "_id");
		sosgpsvisittb.put("deviceId", "deviceId");
		sosgpsvisittb.put("poiId", "poiId");
		sosgpsvisittb.put("code", "code");
		sosgpsvisittb.put("name", "name");
		sosgpsvisittb.put("visitCounts", "visitCounts");
		sosgpsvisittb.put("signType", "signType");
		sosgpsvisittb.put("lng", "lng");
		sosgpsvisittb.put("lat", "lat");
		sosgpsvisittb.put("recordsId", "recordsId");
		sosgpsvisittb.put("locationType", "locationType");
		sosgpsvisittb.put("signTime", "signTime");
		sosgpsvisittb.put("sign_id", "sign_id");
		sosgpsvisittb.put("serverTime", "serverTime");
		sosgpsvisittb.put("visit_code", "visit_code");
		sosgpsvisittb.put("visit_customer_id", "visit_customer_id");
		sosgpsvisittb.put("off_line_identification", "off_line_identification");
		sosgpsvisittb.put("temp_visit_falg", "temp_visit_falg");// 是否为临时拜访

		// Attendance map for "ixnofen_attendance_tb", keyed by "_id"; it has no "code" or "name"
		// entry, so lookups of those keys on this table return null.
		sosgpsattendancetb.put("_id", "_id");
		// On the attendance table the longitude key is "log", not "lng" as on ixnofen_visit_tb.
		// Asking this table for "lng" returns null.
		sosgpsattendancetb.put("log", "log");
		sosgpsattendancetb.put("lat", "lat");
		sosgpsattendancetb.put("locationType", "locationType");
		sosgpsattendancetb.put("signInPlaceAcq", "signInPlaceAcq");
		sosgpsattendancetb.put("signOutPlaceAcq", "signOutPlaceAcq");
		sosgpsattendancetb.put("leaveCategory", "leaveCategory");
		sosgpsattendancetb.put("startTime", "startTime");
		sosgpsattendancetb.put("endTime", "endTime");
		sosgpsattendancetb.put("renderTime", "renderTime");
		sosgpsattendancetb.put("off_line_identification", "off_line_identification");
		sosgpsattendancetb.put("serverTime", "serverTime");
		sosgpsattendancetb.put("recordsId", "recordsId");
		sosgpsattendancetb.put("deviceId", "deviceId");
		sosgpsattendancetb.put("type", "type");

		// Order map for "ixnofen_order_tb", keyed by "id" rather than "_id"; all entries are
		// identity pairs.
		sosgpsordertb.put("id", "id");
		sosgpsordertb.put("code", "code");
		sosgpsordertb.put("state", "state");
		sosgpsordertb.put("createTime", "createTime");
		sosgpsordertb.put("orderContent", "orderContent");
		sosgpsordertb.put("orderContentId", "orderContentId");
		sosgpsordertb.put("orderNum", "orderNum");

		// Promotions map for "ixnofen_promotions_tb". It shares the key "promotionNum" with the
		// execute and call-plan maps, but getField answers only from the map of the table name
		// given, so the key must be asked of the right table.
		sosgpspromotionstb.put("id", "id");
		sosgpspromotionstb.put("code", "code");
		sosgpspromotionstb.put("state", "state");
		sosgpspromotionstb.put("createTime", "createTime");
		sosgpspromotionstb.put("promotionNum", "promotionNum");

		// Execution map for "ixnofen_proexecute_tb"; like the call-plan map it registers startTime
		// and endTime in camelCase, while the work-records map registers start_time and end_time.
		sosgpsproexecutetb.put("id", "id");
		sosgpsproexecutetb.put("code", "code");
		sosgpsproexecutetb.put("state", "state");
		sosgpsproexecutetb.put("goods", "goods");
		sosgpsproexecutetb.put("comment", "comment");
		sosgpsproexecutetb.put("endTime", "endTime");
		sosgpsproexecutetb.put("startTime", "startTime");
		sosgpsproexecutetb.put("isexcute", "isexcute");
		sosgpsproexecutetb.put("promotionNum", "promotionNum");

		// Visit-plan map for "ixnofen_visitplans_tb", keyed by "_id", all identity pairs.
		sosgpsvisitplanstb.put("_id", "_id");
		sosgpsvisitplanstb.put("code", "code");
		sosgpsvisitplanstb.put("promcode", "promcode");
		sosgpsvisitplanstb.put("weeks", "weeks");
		sosgpsvisitplanstb.put("date", "date");
		sosgpsvisitplanstb.put("promCount", "promCount");

		// Call-plan map for "ixnofen_callplan_tb", keyed by "_id"; it holds both poiId and code,
		// as the visit map does.
		sosgpscallplantb.put("_id", "_id");
		sosgpscallplantb.put("poiId", "poiId");
		sosgpscallplantb.put("code", "code");
		sosgpscallplantb.put("goods", "goods");
		sosgpscallplantb.put("startTime", "startTime");
		sosgpscallplantb.put("endTime", "endTime");
		sosgpscallplantb.put("is_visit", "is_visit");
		sosgpscallplantb.put("promotionNum", "promotionNum");// 本次计划中拜访数量
		sosgpscallplantb.put("mark", "mark");// 计划是否完成 YES:完成
		sosgpscallplantb.put("promotionTag", "promotionTag");

		// Work-daily map for "ixnofen_workdaily_tb", keyed by "_id"; it carries both recordsId and
		// off_line_identification, as several upload-style maps here do.
		sosgpsworkdailytb.put("_id", "_id");
		sosgpsworkdailytb.put("deviceId", "deviceId");
		sosgpsworkdailytb.put("recordsId", "recordsId");// 接口传递的ID
		sosgpsworkdailytb.put("content", "content");
		sosgpsworkdailytb.put("renderTime", "renderTime");
		sosgpsworkdailytb.put("serverTime", "serverTime");
		sosgpsworkdailytb.put("off_line_identification", "off_line_identification");// 未绑定生成的ID

		// Photo message map for "ixnofen_photoMessage_tb". It is a separate map from
		// "ixnofen_photoMessage_tb_dl" further down, so a key such as "picPath" is found only when
		// the "_dl" table name is passed.
		sosgpsphotoMessagetb.put("_id", "_id");
		sosgpsphotoMessagetb.put("code", "code");
		sosgpsphotoMessagetb.put("name", "name");
		sosgpsphotoMessagetb.put("renderTime", "renderTime");
		sosgpsphotoMessagetb.put("serverTime", "serverTime");
		sosgpsphotoMessagetb.put("recordsId", "recordsId");// 接口传递的id
		sosgpsphotoMessagetb.put("off_line_identification", "off_line_identification");// 未绑定生成的ID

		// Supplies map for "v30_md_supplies", all identity pairs, keyed by "id".
		v30mdsupplies.put("id", "id");
		v30mdsupplies.put("ent_code", "ent_code");
		v30mdsupplies.put("code", "code");
		v30mdsupplies.put("name", "name");
		v30mdsupplies.put("name_py", "name_py");
		v30mdsupplies.put("type", "type");
		v30mdsupplies.put("is_effect", "is_effect");
		v30mdsupplies.put("effect_date", "effect_date");
		v30mdsupplies.put("total_num", "total_num");
		v30mdsupplies.put("inventory_num", "inventory_num");
		v30mdsupplies.put("customer_code", "customer_code");
		v30mdsupplies.put("description", "description");
		v30mdsupplies.put("status", "status");

		// Deliveryman map for "v30_md_deliveryman". It registers two contact slots, each with
		// name, title and tel, while the customer map registers only contact_1_name and
		// contact_1_tel, so "contact_2_tel" on the customer table returns null.
		v30mddeliveryman.put("id", "id");
		v30mddeliveryman.put("ent_code", "ent_code");
		v30mddeliveryman.put("code", "code");
		v30mddeliveryman.put("name", "name");
		v30mddeliveryman.put("name_py", "name_py");
		v30mddeliveryman.put("contact_1_name", "contact_1_name");
		v30mddeliveryman.put("contact_1_title", "contact_1_title");
		v30mddeliveryman.put("contact_1_tel", "contact_1_tel");
		v30mddeliveryman.put("contact_2_name", "contact_2_name");
		v30mddeliveryman.put("contact_2_title", "contact_2_title");
		v30mddeliveryman.put("contact_2_tel", "contact_2_tel");
		v30mddeliveryman.put("province_code", "province_code");
		v30mddeliveryman.put("city_code", "city_code");
		v30mddeliveryman.put("county_code", "county_code");
		v30mddeliveryman.put("address", "address");
		v30mddeliveryman.put("description", "description");
		v30mddeliveryman.put("customer_code", "customer_code");
		v30mddeliveryman.put("status", "status");

		// Organization map for "v30_md_organization". Its parent key is camelCase "parentCode", so
		// "parent_code" returns null here even though it is a key on the customer, product and
		// dictionary maps.
		v30mdorganization.put("id", "id");
		v30mdorganization.put("code", "code");
		v30mdorganization.put("deviceId", "deviceId");
		v30mdorganization.put("parentCode", "parentCode");
		v30mdorganization.put("name", "name");
		v30mdorganization.put("isOwner", "isOwner");
		v30mdorganization.put("telphone", "telphone");
		v30mdorganization.put("isEmployee", "isEmployee");
		v30mdorganization.put("createon", "createon");
		v30mdorganization.put("status", "status");
		v30mdorganization.put("lastupdateon", "lastupdateon");
		v30mdorganization.put("isBundled", "isBundled");

		// XML records map for "v30_md_xml_records", keyed by "_id"; it is the only map here with
		// the key "ixnofen_visit_tb_id".
		v30mdxmlrecords.put("_id", "_id");
		v30mdxmlrecords.put("file_path", "file_path");
		v30mdxmlrecords.put("create_time", "create_time");
		v30mdxmlrecords.put("off_line_identification", "off_line_identification");// 上传确认生成的唯一标识
		v30mdxmlrecords.put("serverTime", "serverTime");
		v30mdxmlrecords.put("ixnofen_visit_tb_id", "ixnofen_visit_tb_id");
		v30mdxmlrecords.put("module_id", "module_id");
		v30mdxmlrecords.put("recordsId", "recordsId");
		v30mdxmlrecords.put("name", "name");// crm

		// Promotion supplies map for "v30_bd_promotion_supplies", all identity pairs, keyed by
		// "id".
		v30bdpromotionsupplies.put("id", "id");
		v30bdpromotionsupplies.put("code", "code");
		v30bdpromotionsupplies.put("name_py", "name_py");
		v30bdpromotionsupplies.put("v30_bd_promotion_code", "v30_bd_promotion_code");
		v30bdpromotionsupplies.put("v30_md_supplies_code", "v30_md_supplies_code");
		v30bdpromotionsupplies.put("count", "count");
		v30bdpromotionsupplies.put("photo", "photo");
		v30bdpromotionsupplies.put("amount", "amount");
		v30bdpromotionsupplies.put("customer_code", "customer_code");

		// Map for "ixnofen_photoMessage_tb_dl", keyed by "_id"; photo_msg_id, picPath, picName,
		// category and isflag are found only on this map.
		sosgpsphotoMessagetbdl.put("_id", "_id");
		sosgpsphotoMessagetbdl.put("photo_msg_id", "photo_msg_id");
		sosgpsphotoMessagetbdl.put("description", "description");
		sosgpsphotoMessagetbdl.put("picPath", "picPath");
		sosgpsphotoMessagetbdl.put("picName", "picName");
		sosgpsphotoMessagetbdl.put("category", "category");
		sosgpsphotoMessagetbdl.put("isflag", "isflag");

		// Area map for "v30_md_area"; like the organization map it uses "parentCode" in camelCase.
		v30mdarea.put("id", "id");
		v30mdarea.put("code", "code");
		v30mdarea.put("parentCode", "parentCode");
		v30mdarea.put("name", "name");
		v30mdarea.put("levels", "levels");
		v30mdarea.put("is_leaf", "is_leaf");
		v30mdarea.put("description", "description");
		v30mdarea.put("status", "status");

		// Work-plan map for "v30_bd_workplan", keyed by "id"; all its entries, including the two
		// custom ones below, are identity pairs.
		v30bdworkplan.put("id", "id");
		v30bdworkplan.put("code", "code");
		v30bdworkplan.put("plan_date", "plan_date");
		v30bdworkplan.put("name", "name");
		v30bdworkplan.put("category", "category");
		v30bdworkplan.put("work_start_time", "work_start_time");
		v30bdworkplan.put("work_end_time", "work_end_time");
		v30bdworkplan.put("work_duration", "work_duration");
		v30bdworkplan.put("work_status", "work_status");

		// 该字段为自定义字段，用于保存日常，培训计划，其他计划中的code
		v30bdworkplan.put("records", "records");
		// 该细节为工作计划中的CODE，在完成工作之后，重置该字段变为计划完成中生成的
		v30bdworkplan.put("work_detail_temp", "work_detail_temp");

		// Plan-item map for "v30_bd_plan_item", five identity pairs.
		v30bdplanitem.put("id", "id");
		v30bdplanitem.put("code", "code");
		v30bdplanitem.put("name", "name");
		v30bdplanitem.put("new_content", "new_content");
		v30bdplanitem.put("work_content", "work_content");

		// Map for "v30_bd_workplan_details_xml"; xml_content and item_code are registered only
		// here.
		v30bdworkplandetailsxml.put("id", "id");
		v30bdworkplandetailsxml.put("code", "code");
		v30bdworkplandetailsxml.put("type", "type");
		v30bdworkplandetailsxml.put("item_code", "item_code");
		v30bdworkplandetailsxml.put("create_time", "create_time");
		v30bdworkplandetailsxml.put("xml_content", "xml_content");

		// Work-records map for "ixnofen_workrecords_tb". Its coordinates use the long names
		// start_longitude and end_latitude, not the lng/lat or log/lat keys of the visit and
		// attendance maps.
		sosgpsworkrecordstb.put("id", "id");
		sosgpsworkrecordstb.put("deviceId", "deviceId");
		sosgpsworkrecordstb.put("detail_code", "detail_code");
		sosgpsworkrecordstb.put("code", "code");
		sosgpsworkrecordstb.put("start_time", "start_time");
		sosgpsworkrecordstb.put("start_longitude", "start_longitude");
		sosgpsworkrecordstb.put("start_latitude", "start_latitude");
		sosgpsworkrecordstb.put("start_location_type", "start_location_type");
		sosgpsworkrecordstb.put("end_time", "end_time");
		sosgpsworkrecordstb.put("end_longitude", "end_longitude");
		sosgpsworkrecordstb.put("end_latitude", "end_latitude");
		sosgpsworkrecordstb.put("end_location_type", "end_location_type");
		sosgpsworkrecordstb.put("end_flag", "end_flag");
		sosgpsworkrecordstb.put("temp_work_flag", "temp_work_flag");// 是否为临时计划标志

		// Config map for "ixnofen_config_tb", which holds exactly three identity keys: id, type
		// and value.
		sosgpsconfigtb.put("id", "id");
		sosgpsconfigtb.put("type", "type");
		sosgpsconfigtb.put("value", "value");

		// GPS map for "ixnofen_gps_db"; it spells the coordinates out as longitude and latitude.
		sosgpsgpsdb.put("id", "id");
		sosgpsgpsdb.put("longitude", "longitude");
		sosgpsgpsdb.put("latitude", "latitude");
		sosgpsgpsdb.put("status", "status");
		sosgpsgpsdb.put("locationTime", "locationTime");
		sosgpsgpsdb.put("createon", "createon");
		sosgpsgpsdb.put("satelliteNum", "satelliteNum");
		sosgpsgpsdb.put("radius", "radius");
		sosgpsgpsdb.put("deviceId", "deviceId");
		sosgpsgpsdb.put("version", "version");
		sosgpsgpsdb.put("imsi", "imsi");
		sosgpsgpsdb.put("locationType", "locationType");

		// Report-location map for "ixnofen_report_location_tb"; it registers "coordinate" and the
		// plural "parentsCode".
		sosgpsreportlocationtb.put("id", "id");
		sosgpsreportlocationtb.put("parentsCode", "parentsCode");
		sosgpsreportlocationtb.put("coordinate", "coordinate");
		sosgpsreportlocationtb.put("name", "name");
		sosgpsreportlocationtb.put("code", "code");
		sosgpsreportlocationtb.put("phone", "phone");
		sosgpsreportlocationtb.put("locationTime", "locationTime");
		sosgpsreportlocationtb.put("geo", "geo");
		sosgpsreportlocationtb.put("receiveTime", "receiveTime");
		sosgpsreportlocationtb.put("status", "status");

		// Trajectory map for "ixnofen_report_trajectory_tb". It shares most keys with the location
		// map but has "trajectory" instead of "coordinate", plus deviceId, trajectoryDate and
		// updateTime.
		sosgpsreporttrajectorytb.put("id", "id");
		sosgpsreporttrajectorytb.put("parentsCode", "parentsCode");
		sosgpsreporttrajectorytb.put("trajectory", "trajectory");
		sosgpsreporttrajectorytb.put("deviceId", "deviceId");
		sosgpsreporttrajectorytb.put("name", "name");
		sosgpsreporttrajectorytb.put("code", "code");
		sosgpsreporttrajectorytb.put("phone", "phone");
		sosgpsreporttrajectorytb.put("locationTime", "locationTime");
		sosgpsreporttrajectorytb.put("geo", "geo");
		sosgpsreporttrajectorytb.put("receiveTime", "receiveTime");
		sosgpsreporttrajectorytb.put("trajectoryDate", "trajectoryDate");
		sosgpsreporttrajectorytb.put("updateTime", "updateTime");
		sosgpsreporttrajectorytb.put("status", "status");

		// Today point map for "ixnofen_today_point_tb"; the week and month maps repeat these six
		// keys exactly.
		sosgpstodaypointtb.put("id", "id");
		sosgpstodaypointtb.put("code", "code");
		sosgpstodaypointtb.put("type", "type");// 1:个人 2:部门
		sosgpstodaypointtb.put("grayPoint", "grayPoint");
		sosgpstodaypointtb.put("bluePoint", "bluePoint");
		sosgpstodaypointtb.put("redPoint", "redPoint");

		sosgpsweekpointtb.put("id", "id");
		sosgpsweekpointtb.put("code", "code");
		sosgpsweekpointtb.put("type", "type");// 1:个人 2:部门
		sosgpsweekpointtb.put("grayPoint", "grayPoint");
		sosgpsweekpointtb.put("bluePoint", "bluePoint");
		sosgpsweekpointtb.put("redPoint", "redPoint");

		sosgpsmonthpointtb.put("id", "id");
		sosgpsmonthpointtb.put("code", "code");
		sosgpsmonthpointtb.put("type", "type");
		sosgpsmonthpointtb.put("grayPoint", "grayPoint");
		sosgpsmonthpointtb.put("bluePoint", "bluePoint");
		sosgpsmonthpointtb.put("redPoint", "redPoint");

		// Warning map for "ixnofen_issue_waring_tb", keyed by "_id", with both code and codeId
		// registered as separate keys.
		sosgpsissuewaringtb.put("_id", "_id");
		sosgpsissuewaringtb.put("deviceId", "deviceId");
		sosgpsissuewaringtb.put("content", "content");
		sosgpsissuewaringtb.put("renderTime", "renderTime");
		sosgpsissuewaringtb.put("serverTime", "serverTime");
		sosgpsissuewaringtb.put("pointType", "pointType");// 类型，通知还是灰点还是客户拜访预警还是拜访总量预警
		sosgpsissuewaringtb.put("noticeType", "noticeType");
		sosgpsissuewaringtb.put("rateRange", "rateRange");
		sosgpsissuewaringtb.put("receiver", "receiver");
		sosgpsissuewaringtb.put("copySend", "copySend");
		sosgpsissuewaringtb.put("responseType", "responseType");
		sosgpsissuewaringtb.put("titleType", "titleType");
		sosgpsissuewaringtb.put("personNum", "personNum");
		sosgpsissuewaringtb.put("replyNum", "replyNum");// 回复数
		sosgpsissuewaringtb.put("unReadFlag", "unReadFlag");// 未读回复数
		sosgpsissuewaringtb.put("unReplyNum", "unReplyNum");// 未回复数
		sosgpsissuewaringtb.put("name", "name");
		sosgpsissuewaringtb.put("recordsId", "recordsId");
		sosgpsissuewaringtb.put("code", "code");
		sosgpsissuewaringtb.put("codeId", "codeId");
		sosgpsissuewaringtb.put("off_line_identification", "off_line_identification");

		// Reply map for "ixnofen_issue_waring_reply_tb". "unRead" and "unReadFlag" are two
		// distinct keys, and each returns only its own name.
		sosgpsissuewaringreplytb.put("_id", "_id");
		sosgpsissuewaringreplytb.put("deviceId", "deviceId");
		sosgpsissuewaringreplytb.put("content", "content");
		sosgpsissuewaringreplytb.put("noticeType", "noticeType");
		sosgpsissuewaringreplytb.put("titleType", "titleType");
		sosgpsissuewaringreplytb.put("responseType", "responseType");
		sosgpsissuewaringreplytb.put("renderTime", "renderTime");
		sosgpsissuewaringreplytb.put("codeId", "codeId");
		sosgpsissuewaringreplytb.put("code", "code");
		sosgpsissuewaringreplytb.put("name", "name");
		sosgpsissuewaringreplytb.put("replyContent", "replyContent");// 回复内容
		sosgpsissuewaringreplytb.put("onlyCode", "onlyCode");// 所回复内容的唯一标识
		sosgpsissuewaringreplytb.put("isReceiver", "isReceiver");// 是否为接受者
		sosgpsissuewaringreplytb.put("unRead", "unRead");// 是否已读
		sosgpsissuewaringreplytb.put("unReadFlag", "unReadFlag");// 是否已读
		sosgpsissuewaringreplytb.put("unReply", "unReply");// 是否未回复

		// Offline reply map for "ixnofen_issue_waring_reply_offline_tb"; receiverCodes and
		// warningType are found only here.
		sosgpsissuewaringreplyofflinetb.put("_id", "_id");
		sosgpsissuewaringreplyofflinetb.put("deviceId", "deviceId");
		sosgpsissuewaringreplyofflinetb.put("serverTime", "serverTime");
		sosgpsissuewaringreplyofflinetb.put("renderTime", "renderTime");
		sosgpsissuewaringreplyofflinetb.put("codeId", "codeId");
		sosgpsissuewaringreplyofflinetb.put("code", "code");
		sosgpsissuewaringreplyofflinetb.put("receiverCodes", "receiverCodes");
		sosgpsissuewaringreplyofflinetb.put("warningType", "warningType");
		sosgpsissuewaringreplyofflinetb.put("responseType", "responseType");
		sosgpsissuewaringreplyofflinetb.put("recordsId", "recordsId");
		sosgpsissuewaringreplyofflinetb.put("replyContent", "replyContent");// 回复内容
		sosgpsissuewaringreplyofflinetb.put("off_line_identification", "off_line_identification");

		// Gray-point ranking map for "ixnofen_graypoint_sort_tb"; its six keys match those of the
		// visit ranking map further down.
		sosgpsgraypointsorttb.put("id", "id");
		sosgpsgraypointsorttb.put("industryAvgRate", "industryAvgRate");
		sosgpsgraypointsorttb.put("enterpriseAvgRate", "enterpriseAvgRate");
		sosgpsgraypointsorttb.put("entTotal", "entTotal");
		sosgpsgraypointsorttb.put("timeType", "timeType");
		sosgpsgraypointsorttb.put("entRank", "entRank");

		// Today visit-count map for "ixnofen_today_visit_tb"; the week and month maps use the same
		// six keys.
		sosgpstodayvisittb.put("id", "id");
		sosgpstodayvisittb.put("code", "code");
		sosgpstodayvisittb.put("type", "type");// 1:个人 2:部门
		sosgpstodayvisittb.put("allVisit", "allVisit");
		sosgpstodayvisittb.put("averageVisit", "averageVisit");
		sosgpstodayvisittb.put("allWorkDay", "allWorkDay");

		sosgpsweekvisittb.put("id", "id");
		sosgpsweekvisittb.put("code", "code");
		sosgpsweekvisittb.put("type", "type");
		sosgpsweekvisittb.put("allVisit", "allVisit");
		sosgpsweekvisittb.put("averageVisit", "averageVisit");
		sosgpsweekvisittb.put("allWorkDay", "allWorkDay");

		sosgpsmonthvisittb.put("id", "id");
		sosgpsmonthvisittb.put("code", "code");
		sosgpsmonthvisittb.put("type", "type");
		sosgpsmonthvisittb.put("allVisit", "allVisit");
		sosgpsmonthvisittb.put("averageVisit", "averageVisit");
		sosgpsmonthvisittb.put("allWorkDay", "allWorkDay");

		// Visit ranking map for "ixnofen_visit_sort_tb", with the same keys as the gray-point
		// ranking map.
		sosgpsvisitsorttb.put("id", "id");
		sosgpsvisitsorttb.put("industryAvgRate", "industryAvgRate");
		sosgpsvisitsorttb.put("enterpriseAvgRate", "enterpriseAvgRate");
		sosgpsvisitsorttb.put("entTotal", "entTotal");
		sosgpsvisitsorttb.put("timeType", "timeType");
		sosgpsvisitsorttb.put("entRank", "entRank");

		// Customer-level map for "ixnofen_custom_level_tb"; each of its four keys also appears in
		// the custom-visit map below.
		sosgpscustomleveltb.put("id", "id");
		sosgpscustomleveltb.put("custCode", "custCode");
		sosgpscustomleveltb.put("custLevel", "custLevel");
		sosgpscustomleveltb.put("rescentVisit", "rescentVisit");

		// Pie map for "ixnofen_custom_visit_pie", seven identity pairs.
		sosgpscustomvisitpie.put("id", "id");
		sosgpscustomvisitpie.put("custType", "custType");
		sosgpscustomvisitpie.put("customLevelName", "customLevelName");
		sosgpscustomvisitpie.put("custNum", "custNum");
		sosgpscustomvisitpie.put("averageVisit", "averageVisit");
		sosgpscustomvisitpie.put("newDate", "newDate");
		sosgpscustomvisitpie.put("visitdata", "visitdata");

		// Custom-visit map for "ixnofen_custom_visit_tb"; it holds the customer-level keys plus
		// lastVisitTime, custType and visitNum.
		sosgpscustomvisittb.put("id", "id");
		sosgpscustomvisittb.put("custCode", "custCode");
		sosgpscustomvisittb.put("custLevel", "custLevel");
		sosgpscustomvisittb.put("lastVisitTime", "lastVisitTime");
		sosgpscustomvisittb.put("custType", "custType");
		sosgpscustomvisittb.put("visitNum", "visitNum");
		sosgpscustomvisittb.put("rescentVisit", "rescentVisit");

		// Splash map for "ixnofen_splash_tb": id, url, path, force and version.
		sosgpssplashtb.put("id", "id");
		sosgpssplashtb.put("url", "url");
		sosgpssplashtb.put("path", "path");
		sosgpssplashtb.put("force", "force");
		sosgpssplashtb.put("version", "version");

		// Map for "ixnofen_my_records", keyed by "id"; requestData, reason and functionType are
		// registered only here.
		sosgpsmyrecords.put("id", "id");
		sosgpsmyrecords.put("type", "type");
		sosgpsmyrecords.put("content", "content");
		sosgpsmyrecords.put("createtime", "createtime");
		sosgpsmyrecords.put("recordsId", "recordsId");
		sosgpsmyrecords.put("requestData", "requestData");
		sosgpsmyrecords.put("reason", "reason");
		sosgpsmyrecords.put("functionType", "functionType");
		sosgpsmyrecords.put("status", "status");

		// Work-plan history map for "ixnofen_workplan_history", all identity pairs.
		sosgpsworkplanhistory.put("id", "id");
		sosgpsworkplanhistory.put("code", "code");
		sosgpsworkplanhistory.put("customer_code", "customer_code");
		sosgpsworkplanhistory.put("type", "type");
		sosgpsworkplanhistory.put("date", "date");
		sosgpsworkplanhistory.put("duration", "duration");
		sosgpsworkplanhistory.put("agencyNum", "agencyNum");
		sosgpsworkplanhistory.put("farmerNum", "farmerNum");
		sosgpsworkplanhistory.put("desc", "desc");
		sosgpsworkplanhistory.put("startTime", "startTime");
		sosgpsworkplanhistory.put("endTime", "endTime");
		sosgpsworkplanhistory.put("address", "address");
		sosgpsworkplanhistory.put("deposit", "deposit");
		sosgpsworkplanhistory.put("subjectName", "subjectName");

		v30visitinfo.put("id", "id");
		// The only rename in this map: getField("v30_visit_info", "customerCode") returns "code";
		// a lookup of "code" itself on this table returns null.
		v30visitinfo.put("customerCode", "code");
		v30visitinfo.put("visitCount", "visitCount");
		v30visitinfo.put("recentlyVisitTime", "recentlyVisitTime");

		// Visit-plan map for "v30_visitplan_tb", four identity pairs.
		v30visitplantb.put("id", "id");
		v30visitplantb.put("code", "code");
		v30visitplantb.put("planDate", "planDate");
		v30visitplantb.put("customerCodes", "customerCodes");

		// Contacts map for "v30_md_contacts". Three of its four entries rename: "cus_code" gives
		// "code", "name" gives "contactsName" and "phone_number1" gives "contactsTel", while "id"
		// stays "id".
		v30mdcontacts.put("id", "id");
		v30mdcontacts.put("cus_code", "code");
		v30mdcontacts.put("name", "contactsName");
		v30mdcontacts.put("phone_number1", "contactsTel");

		// Self-info map, reached with the table name "talnodex_self_info"; all eleven entries are
		// identity pairs.
		hecomselfinfo.put("id", "id");
		hecomselfinfo.put("account", "account");
		hecomselfinfo.put("name", "name");
		hecomselfinfo.put("code", "code");
		hecomselfinfo.put("apkType", "apkType");
		hecomselfinfo.put("email", "email");
		hecomselfinfo.put("orgName", "orgName");
		hecomselfinfo.put("photoPath", "photoPath");
		hecomselfinfo.put("title", "title");
		hecomselfinfo.put("entCode", "entCode");
		hecomselfinfo.put("entName", "entName");

		sosgpsroute.put("id", "id");
		sosgpsroute.put("code", "code");
		sosgpsroute.put("name", "name");
		// Renames the key: getField("ixnofen_route", "customerCodes") returns "customeCode".
		sosgpsroute.put("customerCodes", "customeCode");

		// Map for "v40_visit_average": id, date, allVisit and emplCount.
		v40VisitAverage.put("id", "id");
		v40VisitAverage.put("date", "date");
		v40VisitAverage.put("allVisit", "allVisit");
		v40VisitAverage.put("emplCount", "emplCount");

		// Map for "v40_customer_report": id, date, allNum, incNum and level.
		v40CustRptService.put("id", "id");
		v40CustRptService.put("date", "date");
		v40CustRptService.put("allNum", "allNum");
		v40CustRptService.put("incNum", "incNum");
		v40CustRptService.put("level", "level");

		// 客户等级对应的增量
		V40CustRptMonthIncrseaseService.put("c_level", "c_level");
		V40CustRptMonthIncrseaseService.put("increase_num", "increase_num");

		v40AccompanyOrg.put("id", "id");
		v40AccompanyOrg.put("code", "code");
		v40AccompanyOrg.put("name", "name");
		// Renames the parent key: getField("v40_accompany_org", "parentCode") returns "orgCode",
		// while "orgName" still returns "orgName", so the two keys stay distinct.
		v40AccompanyOrg.put("parentCode", "orgCode");
		v40AccompanyOrg.put("orgName", "orgName");

		// 申请请假表
		v40applyinfo.put("employee_code", "employee_code");
		// The apply-info map has no "id" entry; "code" and "employee_code" are its identifying
		// keys.
		v40applyinfo.put("code", "code");
		v40applyinfo.put("type", "type");
		v40applyinfo.put("flow", "flow");
		v40applyinfo.put("leave_type", "leave_type");
		v40applyinfo.put("start_time", "start_time");
		v40applyinfo.put("end_time", "end_time");
		v40applyinfo.put("reason", "reason");
		v40applyinfo.put("out_address", "out_address");
		v40applyinfo.put("out_day_num", "out_day_num");
		v40applyinfo.put("out_hour_num", "out_hour_num");
		v40applyinfo.put("photo", "photo");
		v40applyinfo.put("flow_state", "flow_state");
		v40applyinfo.put("ent_code", "ent_code");
		v40applyinfo.put("createon", "createon");
		v40applyinfo.put("createby", "createby");
		v40applyinfo.put("updateon", "updateon");
		v40applyinfo.put("updateby", "updateby");
		v40applyinfo.put("employeeName", "employeeName");

		// 处理请假表
		v40applyprocessinfo.put("code", "code");
		// The apply-process map also has no "id"; it shares code, ent_code, employee_code and the
		// create/update audit keys with the apply-info map.
		v40applyprocessinfo.put("ent_code", "ent_code");
		v40applyprocessinfo.put("examine_code", "examine_code");
		v40applyprocessinfo.put("state", "state");
		v40applyprocessinfo.put("remark", "remark");
		v40applyprocessinfo.put("employee_code", "employee_code");
		v40applyprocessinfo.put("createon", "createon");
		v40applyprocessinfo.put("createby", "createby");
		v40applyprocessinfo.put("updateon", "updateon");
		v40applyprocessinfo.put("updateby", "updateby");
		v40applyprocessinfo.put("transfer_examine_code", "transfer_examine_code");
		v40applyprocessinfo.put("employeeName", "employeeName");

		// crm新供货商表
		crm_inventory.put("id", "id");
		// Each of the six crm maps registers "actionType" next to "id"; all their entries are
		// identity pairs.
		crm_inventory.put("name", "name");
		crm_inventory.put("crm_delivery_factory_id", "crm_delivery_factory_id");
		crm_inventory.put("actionType", "actionType");

		// crm业务厂商
		crm_delivery_factory.put("id", "id");
		crm_delivery_factory.put("name", "name");
		crm_delivery_factory.put("actionType", "actionType");

		// crm单位换算表
		crm_unitConversion_group.put("id", "id");
		crm_unitConversion_group.put("main_unit_name", "main_unit_name");
		crm_unitConversion_group.put("unit_conversions", "unit_conversions");
		crm_unitConversion_group.put("actionType", "actionType");

		// crm地址表
		crm_refInvoice_receipt.put("id", "id");
		crm_refInvoice_receipt.put("assoc_account_id", "assoc_account_id");
		crm_refInvoice_receipt.put("assoc_account_name", "assoc_account_name");
		crm_refInvoice_receipt.put("parent_account_id", "parent_account_id");
		crm_refInvoice_receipt.put("actionType", "actionType");

		// crm价格表
		crm_price_lis.put("id", "id");
		crm_price_lis.put("organ_id", "organ_id");
		crm_price_lis.put("name", "name");
		crm_price_lis.put("actionType", "actionType");

		// crm联系人
		crm_salesman.put("id", "id");
		crm_salesman.put("name", "name");
		crm_salesman.put("identified_card", "identified_card");
		crm_salesman.put("primary_position_id", "primary_position_id");
		crm_salesman.put("actionType", "actionType");

	}

	/**
	 * Returns the field name registered for key in the map of tablename. Each call compares
	 * tablename against the literal names below, in order, until one matches; it then returns the
	 * map's value if the key is present. An unrecognized table name and an unregistered key both
	 * fall through to null. For example, ("v30_md_contacts", "name") returns "contactsName", and
	 * ("v30_md_contacts", "contactsName") returns null.
	 */
	public String getField(String tablename, String key) {
		// tablename is the receiver of equals, so a null table name throws NullPointerException. A
		// null key matches nothing because no map holds a null key, so that lookup returns null.
		if (tablename.equals("tsclient_records")) {
			// The containsKey test guards each get; when the key is missing, control leaves the
			// chain and reaches the null return at the end.
			if (tsclientrecords.containsKey(key)) {
				return tsclientrecords.get(key);
			}
		} else if (tablename.equals("ixnofen_downThread_tb")) {
			if (sosgpsdownThreadtb.containsKey(key)) {
				return sosgpsdownThreadtb.get(key);
			}
		} else if (tablename.equals("v30_md_customer")) {
			// "v30_md_customer" selects the customer map, for example "is_mark" to "is_label".
			if (v30mdcustomer.containsKey(key)) {
				return v30mdcustomer.get(key);
			}
		} else if (tablename.equals("v30_md_product")) {
			if (v30mdproduct.containsKey(key)) {
				return v30mdproduct.get(key);
			}
		} else if (tablename.equals("v30_md_ent_dictionary")) {
			if (v30mdentdictionary.containsKey(key)) {
				return v30mdentdictionary.get(key);
			}
		} else if (tablename.equals("ixnofen_notice_tb")) {
			if (sosgpsnoticetb.containsKey(key)) {
				return sosgpsnoticetb.get(key);
			}
		} else if (tablename.equals("t_layers")) {
			if (tlayers.containsKey(key)) {
				return tlayers.get(key);
			}
		} else if (tablename.equals("ixnofen_visit_tb")) {
			if (sosgpsvisittb.containsKey(key)) {
				return sosgpsvisittb.get(key);
			}
		} else if (tablename.equals("ixnofen_attendance_tb")) {
			// For this table the key "_id" is registered but "id" is not, so asking for "id" here
			// returns null.
			if (sosgpsattendancetb.containsKey(key)) {
				return sosgpsattendancetb.get(key);
			}
		} else if (tablename.equals("ixnofen_order_tb")) {
			if (sosgpsordertb.containsKey(key)) {
				return sosgpsordertb.get(key);
			}
		} else if (tablename.equals("ixnofen_promotions_tb")) {
			if (sosgpspromotionstb.containsKey(key)) {
				return sosgpspromotionstb.get(key);
			}
		} else if (tablename.equals("ixnofen_proexecute_tb")) {
			if (sosgpsproexecutetb.containsKey(key)) {
				return sosgpsproexecutetb.get(key);
			}
		} else if (tablename.equals("ixnofen_visitplans_tb")) {
			if (sosgpsvisitplanstb.containsKey(key)) {
				return sosgpsvisitplanstb.get(key);
			}
		} else if (tablename.equals("ixnofen_callplan_tb")) {
			if (sosgpscallplantb.containsKey(key)) {
				return sosgpscallplantb.get(key);
			}
		} else if (tablename.equals("ixnofen_workdaily_tb")) {
			if (sosgpsworkdailytb.containsKey(key)) {
				return sosgpsworkdailytb.get(key);
			}
		} else if (tablename.equals("ixnofen_photoMessage_tb")) {
			if (sosgpsphotoMessagetb.containsKey(key)) {
				return sosgpsphotoMessagetb.get(key);
			}
		} else if (tablename.equals("v30_md_supplies")) {
			if (v30mdsupplies.containsKey(key)) {
				return v30mdsupplies.get(key);
			}
		} else if (tablename.equals("v30_md_deliveryman")) {
			if (v30mddeliveryman.containsKey(key)) {
				return v30mddeliveryman.get(key);
			}
		} else if (tablename.equals("v30_md_organization")) {
			if (v30mdorganization.containsKey(key)) {
				return v30mdorganization.get(key);
			}
		} else if (tablename.equals("v30_md_xml_records")) {
			if (v30mdxmlrecords.containsKey(key)) {
				return v30mdxmlrecords.get(key);
			}
		} else if (tablename.equals("v30_bd_promotion_supplies")) {
			if (v30bdpromotionsupplies.containsKey(key)) {
				return v30bdpromotionsupplies.get(key);
			}
		} else if (tablename.equals("ixnofen_photoMessage_tb_dl")) {
			if (sosgpsphotoMessagetbdl.containsKey(key)) {
				return sosgpsphotoMessagetbdl.get(key);
			}
		} else if (tablename.equals("v30_md_area")) {
			if (v30mdarea.containsKey(key)) {
				return v30mdarea.get(key);
			}
		} else if (tablename.equals("v30_bd_workplan")) {
			if (v30bdworkplan.containsKey(key)) {
				return v30bdworkplan.get(key);
			}
		} else if (tablename.equals("v30_bd_plan_item")) {
			if (v30bdplanitem.containsKey(key)) {
				return v30bdplanitem.get(key);
			}
		} else if (tablename.equals("v30_bd_workplan_details_xml")) {
			if (v30bdworkplandetailsxml.containsKey(key)) {
				return v30bdworkplandetailsxml.get(key);
			}
		} else if (tablename.equals("ixnofen_workrecords_tb")) {
			if (sosgpsworkrecordstb.containsKey(key)) {
				return sosgpsworkrecordstb.get(key);
			}
		} else if (tablename.equals("ixnofen_config_tb")) {
			if (sosgpsconfigtb.containsKey(key)) {
				return sosgpsconfigtb.get(key);
			}
		} else if (tablename.equals("ixnofen_gps_db")) {
			if (sosgpsgpsdb.containsKey(key)) {
				return sosgpsgpsdb.get(key);
			}
		} else if (tablename.equals("ixnofen_report_location_tb")) {
			if (sosgpsreportlocationtb.containsKey(key)) {
				return sosgpsreportlocationtb.get(key);
			}
		} else if (tablename.equals("ixnofen_report_trajectory_tb")) {
			if (sosgpsreporttrajectorytb.containsKey(key)) {
				return sosgpsreporttrajectorytb.get(key);
			}
		} else if (tablename.equals("ixnofen_today_point_tb")) {
			if (sosgpstodaypointtb.containsKey(key)) {
				return sosgpstodaypointtb.get(key);
			}
		} else if (tablename.equals("ixnofen_week_point_tb")) {
			if (sosgpsweekpointtb.containsKey(key)) {
				return sosgpsweekpointtb.get(key);
			}
		} else if (tablename.equals("ixnofen_month_point_tb")) {
			if (sosgpsmonthpointtb.containsKey(key)) {
				return sosgpsmonthpointtb.get(key);
			}
		} else if (tablename.equals("ixnofen_issue_waring_tb")) {
			if (sosgpsissuewaringtb.containsKey(key)) {
				return sosgpsissuewaringtb.get(key);
			}
		} else if (tablename.equals("ixnofen_issue_waring_reply_tb")) {
			if (sosgpsissuewaringreplytb.containsKey(key)) {
				return sosgpsissuewaringreplytb.get(key);
			}
		} else if (tablename.equals("ixnofen_issue_waring_reply_offline_tb")) {
			if (sosgpsissuewaringreplyofflinetb.containsKey(key)) {
				return sosgpsissuewaringreplyofflinetb.get(key);
			}
		} else if (tablename.equals("ixnofen_graypoint_sort_tb")) {
			if (sosgpsgraypointsorttb.containsKey(key)) {
				return sosgpsgraypointsorttb.get(key);
			}
		} else if (tablename.equals("ixnofen_today_visit_tb")) {
			if (sosgpstodayvisittb.containsKey(key)) {
				return sosgpstodayvisittb.get(key);
			}
		} else if (tablename.equals("ixnofen_week_visit_tb")) {
			if (sosgpsweekvisittb.containsKey(key)) {
				return sosgpsweekvisittb.get(key);
			}
		} else if (tablename.equals("ixnofen_month_visit_tb")) {
			if (sosgpsmonthvisittb.containsKey(key)) {
				return sosgpsmonthvisittb.get(key);
			}
		} else if (tablename.equals("ixnofen_visit_sort_tb")) {
			if (sosgpsvisitsorttb.containsKey(key)) {
				return sosgpsvisitsorttb.get(key);
			}
		} else if (tablename.equals("ixnofen_custom_level_tb")) {
			if (sosgpscustomleveltb.containsKey(key)) {
				return sosgpscustomleveltb.get(key);
			}
		} else if (tablename.equals("ixnofen_custom_visit_pie")) {
			if (sosgpscustomvisitpie.containsKey(key)) {
				return sosgpscustomvisitpie.get(key);
			}
		} else if (tablename.equals("ixnofen_custom_visit_tb")) {
			if (sosgpscustomvisittb.containsKey(key)) {
				return sosgpscustomvisittb.get(key);
			}
		} else if (tablename.equals("ixnofen_splash_tb")) {
			if (sosgpssplashtb.containsKey(key)) {
				return sosgpssplashtb.get(key);
			}
		} else if (tablename.equals("ixnofen_my_records")) {// mysosgps轻量级上传表
			if (sosgpsmyrecords.containsKey(key)) {
				return sosgpsmyrecords.get(key);
			}
		} else if (tablename.equals("ixnofen_workplan_history")) {// 工作计划历史
			if (sosgpsworkplanhistory.containsKey(key)) {
				return sosgpsworkplanhistory.get(key);
			}
		} else if (tablename.equals("v30_visit_info")) {// v30_visit_info
			if (v30visitinfo.containsKey(key)) {
				return v30visitinfo.get(key);
			}
		} else if (tablename.equals("v30_visitplan_tb")) {// v30_visitplan_tb
			if (v30visitplantb.containsKey(key)) {
				return v30visitplantb.get(key);
			}
		} else if (tablename.equals("v30_md_contacts")) {// 联系人
			if (v30mdcontacts.containsKey(key)) {
				return v30mdcontacts.get(key);
			}
		} else if (tablename.equals("talnodex_self_info")) {// 自身属性表
			if (hecomselfinfo.containsKey(key)) {
				return hecomselfinfo.get(key);
			}
		} else if (tablename.equals("ixnofen_route")) {// 标准路线表
			if (sosgpsroute.containsKey(key)) {
				return sosgpsroute.get(key);
			}
		} else if (tablename.equals("v40_visit_average")) {
			if (v40VisitAverage.containsKey(key)) {
				return v40VisitAverage.get(key);
			}
		} else if (tablename.equals("v40_customer_report")) {
			if (v40CustRptService.containsKey(key)) {
				return v40CustRptService.get(key);
			}
		} else if (tablename.equals("v40_report_customer_increase")) {
			// This map has only c_level and increase_num, so every other key passed with this
			// table name returns null.
			if (V40CustRptMonthIncrseaseService.containsKey(key)) {
				return V40CustRptMonthIncrseaseService.get(key);
			}
		} else if (tablename.equals("v40_accompany_org")) {
			if (v40AccompanyOrg.containsKey(key)) {
				return v40AccompanyOrg.get(key);
			}
		} else if (tablename.equals("v40_apply_info")) {// 申请请假表
			if (v40applyinfo.containsKey(key)) {
				return v40applyinfo.get(key);
			}
		} else if (tablename.equals("v40_apply_process_info")) {// 处理请假表
			if (v40applyprocessinfo.containsKey(key)) {
				return v40applyprocessinfo.get(key);
			}

		} else if (tablename.equals("crm_delivery_factory")) {// crm业务厂商
			// The crm branches follow the same pattern; the table names equal the field names
			// exactly, including case.
			if (crm_delivery_factory.containsKey(key)) {
				return crm_delivery_factory.get(key);
			}
		} else if (tablename.equals("crm_inventory")) {// crm新供货商表
			if (crm_inventory.containsKey(key)) {
				return crm_inventory.get(key);
			}
		} else if (tablename.equals("crm_unitConversion_group")) {// crm单位换算表
			if (crm_unitConversion_group.containsKey(key)) {
				return crm_unitConversion_group.get(key);
			}
		} else if (tablename.equals("crm_refInvoice_receipt")) {// crm地址表
			if (crm_refInvoice_receipt.containsKey(key)) {
				return crm_refInvoice_receipt.get(key);
			}
		} else if (tablename.equals("crm_price_lis")) {// crm价格政策
			if (crm_price_lis.containsKey(key)) {
				return crm_price_lis.get(key);
			}
		} else if (tablename.equals("crm_salesman")) {// crm联系人
			if (crm_salesman.containsKey(key)) {
				return crm_salesman.get(key);
			}
		}
		// Reached when no table name matched, or when the matched map lacks the key; callers get
		// null in both cases and cannot tell the two apart.
		return null;
	}

}
