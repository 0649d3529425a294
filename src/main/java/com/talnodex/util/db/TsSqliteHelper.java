/*
 * Creates and migrates the app's main SQLite database as a SQLiteOpenHelper, and adds static
 * helpers that read and write it, a separate area database, and demo database files copied from
 * assets. onCreate builds every table with "create table if not exists", so it can run again over
 * an existing file; recreateNormalData relies on this after dropping the TAB_NAMES tables.
 * onUpgrade hands off to upgradeDB. Its switch falls through from the stored version to the last
 * case, so one call applies every later step in order inside one transaction. The static readers
 * get connections from DbOperator and usually release them by name in a finally block. A shared
 * yyyy-MM-dd formatter cuts times down to local days for the "since yesterday" filters and the
 * visited-today check.
 */
package com.talnodex.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talnodex.config.Config;
import com.talnodex.customer.dao.CityCustomeNumber;
import com.talnodex.dao.Area;
import com.talnodex.dao.Customer;
import com.talnodex.log.HLog;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TsSqliteHelper extends SQLiteOpenHelper {

	/**
	 * The table list used by deleteAllData and recreateNormalData. Tables created in onCreate but
	 * not listed here survive both calls. Examples are ixnofen_status_monitor, v40_customer_report,
	 * the crm_* tables, the achievement history table and the customer increase table. Every name
	 * here must exist, or deleteAllData's "delete from" throws on it.
	 */
	public static final String[] TAB_NAMES = new String[] { "tsclient_records",
			"ixnofen_downThread_tb", "v30_md_customer", "v30_md_product",
			"v30_md_ent_dictionary", "ixnofen_notice_tb", "t_layers",
			"ixnofen_visit_tb", "ixnofen_attendance_tb", "ixnofen_order_tb",
			"ixnofen_promotions_tb", "ixnofen_proexecute_tb",
			"ixnofen_visitplans_tb", "ixnofen_callplan_tb",
			"ixnofen_workdaily_tb", "ixnofen_photoMessage_tb",
			"v30_md_supplies", "v30_md_deliveryman", "v30_md_organization",
			"v30_md_xml_records", "v30_bd_promotion_supplies",
			"ixnofen_photoMessage_tb_dl", "v30_bd_workplan", "v30_bd_plan_item",
			"v30_bd_workplan_details_xml", "ixnofen_workrecords_tb",
			"ixnofen_config_tb", "ixnofen_gps_db","ixnofen_report_location_tb","ixnofen_report_trajectory_tb","ixnofen_today_point_tb","ixnofen_week_point_tb",
			"ixnofen_month_point_tb","ixnofen_issue_waring_tb","ixnofen_issue_waring_reply_tb",
			"ixnofen_issue_waring_reply_offline_tb","ixnofen_graypoint_sort_tb","ixnofen_today_visit_tb",
			"ixnofen_week_visit_tb", "ixnofen_month_visit_tb", "ixnofen_visit_sort_tb","ixnofen_custom_level_tb",
			"ixnofen_custom_visit_pie","ixnofen_custom_visit_tb","ixnofen_splash_tb","ixnofen_my_records",
			"ixnofen_workplan_history","ixnofen_history_detail_tb","v30_visit_info","v30_visitplan_tb",
			"im_friend_tb","im_group_tb","v30_md_contacts","v40_report_subscribed_item","talnodex_self_info",
			"ixnofen_route","v30_visitinfo_history","work_info", "v40_visit_average", "v40_accompany_org",
			"v40_bd_attendance", "v40_achievement_info","v40_apply_info","v40_apply_process_info","city_customer_number",
			"city_customer_info"};

	/**
	 * Context passed to the constructor. onCreate and deleteAllData use it to reach
	 * SharedPreferenceTools, and onUpgrade calls getSharedPreferences on it directly, so a null
	 * context fails there.
	 */
	private Context ctx;
	/**
	 * Name used by createCustomerIncreaseTable. Upgrade step 423 also inserts tsclient_records row
	 * 45 with this name written out as a literal, so a rename must change that insert too.
	 */
	public static final String REPORT_CUSTOMER_INCREASE = "v40_report_customer_increase";
	/**
	 * Same value as the "v40_achievement_info" entry in TAB_NAMES. That entry spells the name out
	 * instead of using this constant, so the two must change together.
	 */
	public static final String ACHIEVEMENT_TABLE_NAME="v40_achievement_info";
	/**
	 * Used by onCreate and createAchievementHistoryTable. The table has no primary key, so several
	 * rows with the same module_id can exist.
	 */
	public static final String ACHIEVEMENT_HISTORY_TABLE_NAME="v40_achievement_history_info";


	/**
	 * SQLiteOpenHelper uses name and version to call onCreate for a new file, or onUpgrade or
	 * onDowngrade when the stored version differs from version.
	 */
	public TsSqliteHelper(Context context, String name,
						  SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Sync bookkeeping keyed by id: each row holds a table name, a service type,
		// lastupdatetime and a flag. Upgrade steps insert fixed ids 44 to 48 and blank
		// lastupdatetime for tables they empty. onCreate itself inserts no rows here.
		db.execSQL("create table if not exists tsclient_records(id integer primary key,tablename text,type text,lastupdatetime text,flag text)");

		/** 进行多线程断点下载创建的表 */
		db
				.execSQL("create table if not exists ixnofen_downThread_tb(_id Integer primary key autoincrement,downpath,threadid,downlength)");

		/** 客户及产品目录 */
		creatCustomerAndProduct(db);

		/** 字典表 */
		db
				.execSQL("create table if not exists v30_md_ent_dictionary(id integer primary key,ent_code text,name_py text,is_class text,code text,levels integer,customer_code,text text,parentCode text,status integer default '0',createby text,lastupdateby text,createon integer,lastupdateon integer)");

		/** 消息通知存储数据库 */
		db
				.execSQL("create table if not exists ixnofen_notice_tb (id Integer primary key autoincrement,noticeTitle,noticeType,createTime,noticeState default '20',noticeContent,code,lastupdateon, noticeSendTime)");

		/** 业务人员分层表 */
		db
				.execSQL("create table if not exists t_layers(id integer,name_py text,code,layer_desc,customer_code,layer_name,status integer default '0')");

		/** 拜访记录 */
		db
				.execSQL("create table if not exists ixnofen_visit_tb( _id Integer primary key autoincrement,deviceId,poiId,code,name,visitCounts,signType,lng,lat,recordsId text,locationType,signTime,sign_id  default '-1',serverTime,visit_code default '0',visit_customer_id,off_line_identification default '-1',temp_visit_falg)");

		/** 考勤记录 */
		db
				.execSQL("create table if not exists ixnofen_attendance_tb( _id Integer primary key autoincrement,log,lat,locationType,signInPlaceAcq,signOutPlaceAcq,leaveCategory,startTime,endTime,renderTime,off_line_identification default '-1',serverTime,recordsId text,deviceId,type)");
		/** 订单记录 */
		db
				.execSQL("CREATE TABLE if not exists ixnofen_order_tb (id Integer primary key,code,state,createTime,orderContent,orderContentId,orderNum)");
		/** 促销记录 */
		db
				.execSQL("CREATE TABLE if not exists ixnofen_promotions_tb (id Integer primary key,code,state,createTime,promotionNum)");
		/** 促销执行记录 */
		db
				.execSQL("CREATE TABLE if not exists ixnofen_proexecute_tb (id Integer primary key,code text,state,goods,comment,endTime,startTime,isexcute default '0',promotionNum)");

		/** 促销执行物料ID */
		db
				.execSQL("create table if not exists v30_bd_promotion_supplies( id Integer primary key,code,name_py text,v30_bd_promotion_code,v30_md_supplies_code,count,photo,amount,customer_code)");
		/** 拜访任务表 */
		db
				.execSQL("CREATE TABLE if not exists ixnofen_visitplans_tb (_id Integer primary key autoincrement,code text,promcode text,weeks text,date text,promCount text)");
		/** 一人一档记录 */
		db
				.execSQL("CREATE TABLE if not exists ixnofen_callplan_tb (_id Integer primary key autoincrement,poiId,code text,goods text,startTime,endTime,is_visit default '0',promotionNum,mark text,promotionTag text)");
		/** 工作日志 */
		db
				.execSQL("create table if not exists ixnofen_workdaily_tb (_id Integer primary key autoincrement,deviceId,recordsId text,content,renderTime,serverTime,off_line_identification default '-1')");
		/** 产品管理动态表 */
		db
				.execSQL("create table if not exists ixnofen_photoMessage_tb( _id Integer primary key autoincrement,code,name,renderTime,serverTime,recordsId text,off_line_identification default '-1')");

		/** 产品上传动态下载附件表 */
		db
				.execSQL("create table if not exists ixnofen_photoMessage_tb_dl( _id Integer primary key autoincrement,photo_msg_id,description,picPath,picName,category,categoryName,isflag default '0')");

		/** 物料表 */
		db
				.execSQL("create table if not exists v30_md_supplies( id Integer primary key,ent_code,code,name,name_py text,type,is_effect,effect_date,total_num,inventory_num,customer_code,description,status integer default '0')");
		/** 送货商表 */
		db
				.execSQL("create table if not exists v30_md_deliveryman( id Integer primary key,ent_code,code,name,name_py text,contact_1_name,contact_1_title,contact_1_tel,contact_2_name,contact_2_title,contact_2_tel,province_code,city_code,county_code,address,description,customer_code,status integer default '0')");

		/** 组织结构表 */
		db
				.execSQL("create table if not exists v30_md_organization(id Integer primary key,code,deviceId,parentCode,name,isOwner,telphone,isEmployee,createon,status,lastupdateon,isBundled default '1')");
		/** 好友表 */
		db
				.execSQL("create table if not exists im_friend_tb(contact_id TEXT primary key,nick TEXT,department TEXT,position TEXT,mail TEXT,head_img_url TEXT,head_img_thumbnail_url TEXT,telephone TEXT,freind_ids TEXT,group_ids TEXT,creation TEXT,lastupdation TEXT)");
		/** 群组表 */
		db
				.execSQL("create table if not exists im_group_tb(im_group_Id TEXT primary key,createon TEXT,desc TEXT,ent_code TEXT,group_image TEXT,group_image_thumbnal TEXT,group_name TEXT,members TEXT,owner TEXT,owner_org_code TEXT,pub TEXT,type TEXT,updateon TEXT,approval TEXT)");
		/** 客户跟进记录表 */
		db.execSQL("create table if not exists v30_md_xml_records(_id Integer primary key,file_path text,create_time text,off_line_identification default '-1',serverTime,ixnofen_visit_tb_id Integer,module_id,recordsId text,name)");
		/** 系统状态表 */
		db
				.execSQL("create table if not exists ixnofen_status_monitor(id Integer primary key, type, sub_type, status, value, date, createon)");

		/** 工作计划表 */
		db.execSQL("create table if not exists v30_bd_workplan(_id Integer primary key autoincrement,id text,code text,plan_date text,name text,category text,work_start_time text,work_end_time text,work_duration default '0',work_status default '0',records text,work_detail_temp default '0')");

		/** 工作计划细节表 */
		db.execSQL("create table if not exists v30_bd_plan_item(id Integer primary key,code text,name text,new_content text,work_content text)");

		/** 工作计划明细 */
		db.execSQL("create table if not exists v30_bd_workplan_details_xml(id Integer primary key autoincrement,code text,type text,item_code text,create_time text,xml_content text)");

		/** 工作计划关联记录表 */
		db.execSQL("create table if not exists ixnofen_workrecords_tb(id Integer primary key autoincrement,deviceId text,detail_code,code,start_time,start_longitude text,start_latitude text,start_location_type,end_time,end_longitude,end_latitude,end_location_type,end_flag default '0',temp_work_flag default '0')");

		/** 配置表 */
		db
				.execSQL("create table if not exists ixnofen_config_tb(id Integer primary key autoincrement,type text,value text)");
		/** gps记录表 */
		db
				.execSQL("create table if not exists ixnofen_gps_db(id Integer primary key autoincrement,longitude,latitude,status default '0',locationTime,createon,satelliteNum,radius,deviceId,version,imsi,locationType)");
		

		
		/**
		 * 领导查询此表数据，获得下属的定位数据
		 */
		db
				.execSQL("create table  if not exists ixnofen_report_location_tb(id Integer primary key autoincrement,parentsCode,coordinate,name,code,phone,locationTime,geo,receiveTime,status)");
		
		// Companion to the location table above, adding a trajectory text, trajectoryDate and
		// updateTime per person. Like many tables here, most columns have no declared type, so
		// SQLite gives them no type affinity.
		db
		.execSQL("create table  if not exists ixnofen_report_trajectory_tb(id Integer primary key autoincrement,parentsCode,trajectory,deviceId,name,code,phone,locationTime,geo,receiveTime,trajectoryDate,updateTime,status)");
		/**
		 * 灰名单
		 */
		/**今日此表存放数据*/
		db
		.execSQL("create table if not exists ixnofen_today_point_tb(id Integer primary key autoincrement,code,type,grayPoint,bluePoint,redPoint)");		
		/**本周*/
		db
		.execSQL("create table if not exists ixnofen_week_point_tb(id Integer primary key autoincrement,code,type,grayPoint,bluePoint,redPoint)");		
		/**本月*/
		db
		.execSQL("create table if not exists ixnofen_month_point_tb(id Integer primary key autoincrement,code,type,grayPoint,bluePoint,redPoint)");		
		/**排名表*/
		db
		.execSQL("create table if not exists ixnofen_graypoint_sort_tb(id Integer primary key autoincrement,industryAvgRate,enterpriseAvgRate,entTotal,timeType,entRank)");	
		
		/***
		 * 灰名单：【预警设置】
		 */
		db
		.execSQL("create table if not exists ixnofen_issue_waring_tb (_id Integer primary key autoincrement,deviceId,content,renderTime,serverTime,pointType,noticeType,rateRange,receiver,copySend,responseType default '0',titleType,personNum default '0',replyNum,unReadFlag default '0',unReplyNum,name,recordsId text,code,codeId,off_line_identification default '-1')");
		
		
		/**预警回复表：已回复 《 发送人  》*/
		db
		.execSQL("create table if not exists ixnofen_issue_waring_reply_tb (_id Integer primary key autoincrement,deviceId,content,noticeType,titleType,responseType,renderTime,codeId,code,name,replyContent,onlyCode,isReceiver default '0',unRead default '0',unReadFlag default '0',unReply default '0')");
		
		
		/**预警离线回复表：发送未处理的回复离线数据 《 接收人  》*/
		db
		.execSQL("create table if not exists ixnofen_issue_waring_reply_offline_tb (_id Integer primary key autoincrement,deviceId,serverTime,renderTime,codeId,code,receiverCodes,warningType,responseType,recordsId text,replyContent,off_line_identification default '-1')");
		
		/**
		 * 拜访
		 */
		/**今日此表存放数据*/
		db
		.execSQL("create table if not exists ixnofen_today_visit_tb(id Integer primary key autoincrement,code,type,allVisit,averageVisit,allWorkDay)");	
		/**本周*/
		db
		.execSQL("create table if not exists ixnofen_week_visit_tb(id Integer primary key autoincrement,code,type,allVisit,averageVisit,allWorkDay)");	
		/**本月*/
		db
		.execSQL("create table if not exists ixnofen_month_visit_tb(id Integer primary key autoincrement,code,type,allVisit,averageVisit,allWorkDay)");	
		/**拜访排名表*/
		db
		.execSQL("create table if not exists ixnofen_visit_sort_tb(id Integer primary key autoincrement,industryAvgRate,enterpriseAvgRate,entTotal,timeType,entRank)");
		
		/**
		 *
		 * 客户
		 *
		 */
		//单个客户本月等级及上月等级表表
		db
				.execSQL("create table if not exists ixnofen_custom_level_tb(id Integer primary key autoincrement,custCode,custLevel,rescentVisit)");
		
		//客户等级分布表
		db
				.execSQL("create table if not exists ixnofen_custom_visit_pie(id Integer primary key autoincrement,custType,customLevelName,custNum,averageVisit,newDate,visitdata)");
		
		//客户表
		db
				.execSQL("create table if not exists ixnofen_custom_visit_tb(id Integer primary key autoincrement,custCode,custLevel,lastVisitTime,custType,visitNum,rescentVisit)");
		
		/**
		 * 引导页表
		 */
		db
		.execSQL("create table if not exists ixnofen_splash_tb(id integer primary key autoincrement,url text,path text,force integer,version text)");
		
		/**
		 * 我的已申请数据库
		 */
		db
		.execSQL("create table if not exists ixnofen_my_records(id integer primary key autoincrement,type text,content text,createtime text,recordsId text,requestData text,reason text,functionType text,status default '-1')");
		/**
		 * 计划里的历史
		 */
		db
		.execSQL("create table if not exists ixnofen_workplan_history(id integer primary key,code,customer_code,type text,date text,duration text,agencyNum text,farmerNum text,desc text,startTime text,endTime text,address text,deposit text,subjectName text)");
		/**
		 * 各种历史table
		 */
		db
		.execSQL("create table if not exists ixnofen_history_detail_tb(id integer primary key autoincrement,code text,moduleId text,detailXml text)");
		
		/**
		 * 拜访信息
		 */
		db
		.execSQL("create table if not exists v30_visit_info(id text primary key,code text,visitCount text,recentlyVisitTime text)");
		
		/**
		 * 拜访计划表
		 */
		db
		.execSQL("create table if not exists v30_visitplan_tb(id text primary key,code text,planDate text,customerCodes)");
		
		/**
		 * form用户表
		 */
		db
		.execSQL("create table if not exists talnodex_self_info(id integer primary key,account text,name text,code text,apkType text,email text,orgName text,photoPath text,title text,entCode text,entName text)");
		
		/**
		 * 联系人表
		 */
		db
		.execSQL("create table if not exists v30_md_contacts(id text primary key,code text,status integer default '0',contactsName text,contactsTel text)");
		/**
		 * 报表关注事项表
		 */
		db
		.execSQL("create table if not exists v40_report_subscribed_item(id integer primary key autoincrement,type text,subType text,subTypeText text,itemOrder integer)");
		
		
		/**
		 * 路线表((本地业务员划分的路线数据)
		 */
		db
		.execSQL("create table if not exists ixnofen_route(id text primary key,code text,name text,customeCode text)");

		/**
		 * 历史详情表
		 */
		db.execSQL("create table if not exists v30_visitinfo_history(id text primary key,category text,preId text,customerCode text,reqContent text,createon text,deviceId text,employeeName)");


		/**
		 * 工作动态数据表
		 */
		db.execSQL("create table if not exists work_info(id text primary key,createon text,updateon text,content_type text,data_id text,ent_code text,images text,innerMessage text,login_id text,text text,type text)");

		/**
		 * 团队日均拜访表
		 */
		db.execSQL("create table if not exists v40_visit_average(id text primary key,date text,allVisit text,emplCount text)");
		/**
		 *客户报表
		 */
		db.execSQL("create table if not exists v40_customer_report(id text primary key,date text,allNum text,incNum text,level text)");
		/**
		 *客户拜访同行人列表
		 */
		db.execSQL("create table if not exists v40_accompany_org(id text primary key,code text,name text,orgCode text,orgName text)");

		/**
		 *v40考勤
		 */
		db.execSQL("create table if not exists v40_bd_attendance(id Integer primary key autoincrement,type Integer,check_type Integer default '-1',count Integer,milliscond text,check_time text,photo_path text,poi_name text,address text)");

		/**
		 * 我的成就 企业表头
		 */
		db.execSQL("create table if not exists "+ ACHIEVEMENT_TABLE_NAME
						+ " (module_id Integer primary key,module_title text,module_description text,counts Integer,"
						+ "doublecounts double,unit text,module_icon text,update_time text,deviceid text,expand1 text,expand2 text,expand3 text,showflag text)");

		/**
		 * 拜访城市分布
		 */
		db.execSQL("create table if not exists city_customer_number(id Integer primary key autoincrement,clientCityId text, cityName text, provinceName text, levelCode text, num text, status text)");

		// Same statement as createCityCustomerTables. city_customer_number already includes
		// provinceName here, which is why upgrade step 425 checks for that column before adding
		// it.
		db.execSQL("create table if not exists city_customer_info(id Integer primary key autoincrement,name text, code text, poiId text,latlon text, levelCode text, typeCode text, clientCityId text, status text)");

		// Fresh installs get the apply tables with employeeName included. Upgraded databases get
		// that column from step 422 instead.
		createApplyAndApproveTables(db);

		/**
		 * CRM 原始数据表
		 * */
		creatCrmTable(db);

		// Builds the same statement as createAchievementHistoryTable, so fresh and upgraded
		// databases share one history schema.
		StringBuilder builder=new StringBuilder();
		builder.append("create table if not exists ").append(ACHIEVEMENT_HISTORY_TABLE_NAME)
						.append(" (module_id Integer,")
						.append("update_time text,")
						.append("deviceid text,")
						.append("expand1 text)");
		db.execSQL(builder.toString());

		// The switchGuide flag below is set every time onCreate runs, including runs started by
		// recreateNormalData.
		createCustomerIncreaseTable(db);
		// 第一次登陆控制是否有新手引导
		SharedPreferenceTools.getInstance(ctx).setBoolean("switchGuide", true);
	}

	/**
	 * Holds the full current customer and product schema, including the columns earlier upgrade
	 * steps add with ALTER. Step 426/427 drops both tables and calls this to rebuild them, so a
	 * new column must be added here as well as in a new upgrade case.
	 */
	private void creatCustomerAndProduct(SQLiteDatabase db){
		db
				.execSQL("create table if not exists v30_md_customer(id integer primary key,code text,name text,cust_type text,levels integer,parent_code text,contact_1_name text,contact_1_tel text,address text,shop_pic text,description text,poi_id text,poi_type text,customer_code,visit_distance integer,coordinate text,string2 text,name_py text,signType default '0',signTime text,is_label text default '0',loc_desc text,"
						+ "sowAmount text,fatAmount text,cus_pic text,customerStatus text,benchMarking text,isUniqueSale text,amountFarmer text,fundAbility text,disCode text,type text,createon NUMERIC,target default '0',info text default '',contact_json_content text default '',business_list text,business_type text,string10 text,string16 text,string19 text,"
						+ "province_code text,city_code text,county_code text,String15 text,crm_cus_manage_attr text,crm_payment_type text,crm_cus_level text,createby text,lastupdateon NUMERIC,status integer default '0')");

		db
				.execSQL("create table if not exists v30_md_product(id integer primary key,ent_code text,code text,parent_code text,name_py text,name text,levels integer,is_sale integer,is_product,is_collect integer,is_discreteness integer,supply_price integer,"
						+ "description text,int1 integer,int2 integer,int3 integer,int4 integer,double1 NUMERIC,double2 NUMERIC,double3 NUMERIC,double4 NUMERIC,customer_code,string1 text,string2 text,"
						+ "string3 text,string4 text,string5 text,string6 text,string7 text,string8 text,createon NUMERIC,createby text,updateon NUMERIC,"
						+ "updateby text,crm_id text,crm_unitof_measure text,crm_consumption_unitof_measure text,crm_unit_conversion_group_id text,crm_version_status text,"
						+ "crm_sub_type text,crm_first_category text,crm_second_category text,crm_third_category text,crm_brand text,crm_child_brand text,crm_first_line text,"
						+ "crm_second_line text,crm_channel text,states NUMERIC,status integer default '0')");
	}

	/**
	 * Used only by onCreate. The upgrade path creates the same two tables inline without
	 * employeeName and adds that column in step 422.
	 */
	private void createApplyAndApproveTables(SQLiteDatabase db) {
		HLog.i("Test", " to createApplyAndApproveTables");
		db
				.execSQL("create table if not exists v40_apply_info(id Integer primary key autoincrement,employee_code text,code text,type text,flow text,leave_type text,start_time text,end_time text,reason text,out_address text,out_day_num text,out_hour_num text,flow_state default '0',ent_code text,createon text,createby text,updateon text,updateby text,photo text,employeeName text)");
		db
				.execSQL("create table if not exists v40_apply_process_info(id Integer primary key autoincrement,code text,ent_code text,examine_code text,state text,remark text,employee_code text,transfer_examine_code,createon text,createby text,updateon text,updateby text,employeeName text)");
	}

	/**
	 * Called only from upgrade step 420; onCreate runs identical statements of its own.
	 */
	private void createCityCustomerTables(SQLiteDatabase db) {
		db.execSQL("create table if not exists city_customer_number(id Integer primary key autoincrement,clientCityId text, cityName text, provinceName text, levelCode text, num text, status text)");

		db.execSQL("create table if not exists city_customer_info(id Integer primary key autoincrement,name text, code text, poiId text,latlon text, levelCode text, typeCode text, clientCityId text, status text)");
	}

	/**
	 * Inserts sync row 44 for v40_apply_info only when no row with that tablename exists, so
	 * repeated calls add at most one row. Exceptions are logged and swallowed, so upgradeDB's
	 * switch carries on to the next cases.
	 */
	private void insertRecordsApplyData(SQLiteDatabase db){
		Cursor c = null;
		try {
			 c = db.query("tsclient_records", new String[]{"tablename"}, "tablename=?",new String[]{"v40_apply_info"},null,null,null);
			 String tablename = "";
			 if(c != null){
				 if(c.moveToFirst()){
					 tablename = c.getString(c.getColumnIndex("tablename"));
				 }
				 c.close();
			 }
			 // An empty cursor leaves tablename as initialised, and a NULL column gives null;
			 // TextUtils.isEmpty treats both as "no row yet".
			 if(TextUtils.isEmpty(tablename)){
				 Log.i("Test","执行v40_apply_info插入..");
				 db.execSQL("insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (44,'v40_apply_info','syncApprovalInfo','','0')");
			 }
		} catch (Exception e) {
			HLog.e("Test", "insertRecordsApplyData: " + Log.getStackTraceString(e));
		}finally {
			if(c != null){
				c.close();
			}
		}
	}

	/**
	 * Empty body replaces SQLiteOpenHelper's default onDowngrade, which throws. Opening with a
	 * lower version therefore leaves the schema as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Set on every upgrade, before the demo check, so demo builds also get isFirst set to
		// true.
		SharedPreferences sp = ctx.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isFirst", true).commit();

		// In demo mode the schema is left unchanged and only the preference above is written.
		if (!Config.isDemo()) {
			HLog.d("Test", "normal db onUpgrade");
			upgradeDB(db, oldVersion, newVersion);
		}
	}

	private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Clamping makes any older version run every case from 419 on. For example, oldVersion 300
		// behaves exactly like 419.
		if (oldVersion < 419) {
			oldVersion = 419;
		}

		// One transaction wraps all steps. An exception anywhere skips setTransactionSuccessful,
		// so the steps are not marked successful, and the error is only logged, not rethrown.
		db.beginTransaction();
		try {

			// No case ends with break. For example, oldVersion 422 runs cases 422, 423, 424, 425,
			// 426 and 427 in order. newVersion is never read, and a version above 427 matches no
			// case, so nothing runs.
			switch (oldVersion) {
				case 419:
					/*增加deviceId字段*/
					db.execSQL("alter table v30_visitinfo_history add deviceId text null");
					/*客户增加联系人列表字段*/
					db.execSQL("alter table v30_md_customer add contact_json_content text ''");
				// createV40attendance drops v40_bd_attendance before creating it, so this step
				// discards any existing attendance rows.
				case 420:
					/**
					 * 我的成就表
					 * */
					createAchievementTable(db);
					/**
					 * 考勤表
					 * */
					createV40attendance(db);
					/**
					 * 客户城市分布表
					 * */
					createCityCustomerTables(db);
					/**
					 * 客户重点标签字段
					 * */
					db.execSQL("alter table v30_md_customer add is_label text '0'");
					/**
					 * 客户定位描述
					 * */
					db.execSQL("alter table v30_md_customer add loc_desc text ''");

					/*申请及审批表*/
					HLog.i("Test"," to createApplyAndApproveTables");
					// Creates both apply tables without employeeName; case 422 adds it. Because of
					// "if not exists", tables that already exist keep their current columns.
					db.execSQL("create table if not exists v40_apply_info(id Integer primary key autoincrement,employee_code text,code text,type text,flow text,leave_type text,start_time text,end_time text,reason text,out_address text,out_day_num text,out_hour_num text,flow_state default '0',ent_code text,createon text,createby text,updateon text,updateby text,photo text)");
					db.execSQL("create table if not exists v40_apply_process_info(id Integer primary key autoincrement,code text,ent_code text,examine_code text,state text,remark text,employee_code text,transfer_examine_code,createon text,createby text,updateon text,updateby text)");

					/**
					 * 我的成就历史表
					 * */
					createAchievementHistoryTable(db);

				// insertRecordsApplyData checks for an existing v40_apply_info row first, so this
				// step adds row 44 at most once.
				case 421:
					/*申请表新增同步记录*/
					insertRecordsApplyData(db);
				case 422:
					/*增加员工姓名字段*/
					db.execSQL("alter table v40_apply_info add employeeName text ''");
					// Together with the previous statement, gives upgraded apply tables the
					// employeeName column that onCreate already declares.
					db.execSQL("alter table v40_apply_process_info add employeeName text ''");
				case 423:
					// 添加经营状态/类型属性及升级创建customer_increase表
					db.execSQL("alter table v30_md_customer add business_list text ''");
					db.execSQL("alter table v30_md_customer add business_type text ''");
					// Product rows are removed and their lastupdatetime is blanked together; keep
					// the delete and the update paired.
					db.execSQL("delete from v30_md_product");
					db.execSQL("update tsclient_records set lastupdatetime='' where tablename='v30_md_product'");

					createCustomerIncreaseTable(db);
					// id is the primary key of tsclient_records, so if a row 45 already exists,
					// this insert throws. The catch in upgradeDB then ends the whole upgrade.
					db.execSQL("insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (45,'v40_report_customer_increase','V40CustRptMonthIncrseaseService','','0')");
				case 424:
					// Adds six customer columns; the following statements then delete every
					// customer row and blank its lastupdatetime.
					db.execSQL("ALTER TABLE v30_md_customer add string10 text");
					db.execSQL("ALTER TABLE v30_md_customer add string16 text");
					db.execSQL("ALTER TABLE v30_md_customer add string19 text");
					db.execSQL("ALTER TABLE v30_md_customer add province_code text");
					db.execSQL("ALTER TABLE v30_md_customer add city_code text");
					db.execSQL("ALTER TABLE v30_md_customer add county_code text");
					db.execSQL("delete from v30_md_customer");
					db.execSQL("update tsclient_records set lastupdatetime='' where tablename='v30_md_customer'");
				case 425:
					// Step 420's createCityCustomerTables already declares provinceName, and an
					// ALTER that adds an existing column throws, so the add runs only when
					// isColumnExist finds no match.
					if (!isColumnExist(db, "city_customer_number", "provinceName")) {
						db.execSQL("ALTER TABLE city_customer_number add provinceName text");
					}
				// Case 426 has no body and falls into 427, so both versions run the same rebuild.
				case 426:
				case 427:
					// Dropping discards every customer and product row and the columns added by
					// ALTER above. creatCustomerAndProduct then recreates both tables with the
					// full schema.
					db.execSQL("DROP TABLE IF EXISTS v30_md_customer");
					db.execSQL("DROP TABLE IF EXISTS v30_md_product");
					creatCrmTable(db);
					// Adds rows 46 to 48. Like row 45, each fails with a primary key conflict if
					// that id is already present.
					insertDataIntoRecoreds(db);
					creatCustomerAndProduct(db);
					// Blanking lastupdatetime for both rebuilt tables pairs them with their now
					// empty contents.
					db.execSQL("update tsclient_records set lastupdatetime='' where tablename='v30_md_customer'");
					db.execSQL("update tsclient_records set lastupdatetime='' where tablename='v30_md_product'");
            }

			db.setTransactionSuccessful();
		} catch (Exception e) {
			HLog.e("Test", "update db: " + Log.getStackTraceString(e));
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Fixed ids 46, 47 and 48 use flag '1', while rows 44 and 45 use '0'.
	 */
	private void insertDataIntoRecoreds(SQLiteDatabase db){
		db.execSQL("insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (46,'crm_delivery_factory','syncCrmDeliveryFactory','','1')");
		db.execSQL("insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (47,'crm_inventory','syncCrmInventory','','1')");
		db.execSQL("insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values (48,'crm_unitConversion_group','syncCrmUnitConversionGroup','','1')");
	}

	/**
	 * 创建 原始数据 表
	 *
	 * */
	private void creatCrmTable(SQLiteDatabase db) {
		// None of the three crm tables has a primary key, so rows with the same id text can
		// coexist.
		db
				.execSQL("create table if not exists crm_delivery_factory(id text,name text,actionType text)");
		db
				.execSQL("create table if not exists crm_inventory(id text,name text,crm_delivery_factory_id text,actionType text)");
		db
				.execSQL("create table if not exists crm_unitConversion_group(id text,main_unit_name text,unit_conversions text,actionType text)");
	}

	/**
	 * 创建“考勤表”
	 * */
	private void createV40attendance(SQLiteDatabase db) {
		// The drop means each call loses existing attendance rows. onCreate runs its own create
		// statement without this drop.
		db.execSQL("DROP TABLE IF EXISTS v40_bd_attendance");
		db
				.execSQL("create table if not exists v40_bd_attendance(id Integer primary key autoincrement,type Integer,check_type Integer default '-1',count Integer,milliscond text,check_time text,photo_path text,poi_name text,address text)");
	}

	/**
	 * Same column list as onCreate's inline statement for ACHIEVEMENT_TABLE_NAME, with module_id
	 * as the primary key.
	 */
	private void createAchievementTable(SQLiteDatabase db) {
		StringBuilder builder=new StringBuilder();
		builder.append("create table if not exists ").append(ACHIEVEMENT_TABLE_NAME)
				.append(" (module_id Integer primary key,")
				.append("module_title text,")
				.append("module_description text,")
				.append("counts Integer,")
				.append("doublecounts double,")
				.append("unit text,")
				.append("module_icon text,")
				.append("update_time text,")
				.append("deviceid text,")
				.append("expand1 text,")
				.append("expand2 text,")
				.append("expand3 text,")
				.append("showflag text)");
		db.execSQL(builder.toString());
	}

	/**
	 * No primary key, unlike the main achievement table.
	 */
	private void createAchievementHistoryTable(SQLiteDatabase db) {
		StringBuilder builder=new StringBuilder();
		builder.append("create table if not exists ").append(ACHIEVEMENT_HISTORY_TABLE_NAME)
				.append(" (")
				.append("module_id Integer,")
				.append("update_time text,")
				.append("deviceid text,")
				.append("expand1 text)");
		db.execSQL(builder.toString());
	}

	/**
	 * increase_num defaults to '0' when an insert leaves it out.
	 */
	private void createCustomerIncreaseTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists " +REPORT_CUSTOMER_INCREASE+" (_id Integer primary key autoincrement,c_level text,increase_num Integer default '0')");
	}


	/**
	 * 删除并重建正常模式的表。
	 *
	 * @param db
	 */
	public void recreateNormalData(SQLiteDatabase db) {
		// Drops only the TAB_NAMES tables, then onCreate recreates them empty. Tables outside the
		// list keep their rows, because onCreate's statements skip tables that already exist.
		TsSqliteHelper.deleteExists(db);
		onCreate(db);
	}

	/**
	 * 全部删除表中数据。
	 *
	 * @param db
	 */
	public void deleteAllData(SQLiteDatabase db) {
		// Clears preferences through SharedPreferenceTools before emptying tables. The table list
		// is the same one deleteExists drops.
		SharedPreferenceTools.getInstance(ctx).deleteData();
		if (TAB_NAMES != null && TAB_NAMES.length > 0) {
			for (int i = 0; i < TAB_NAMES.length; i++) {
				// Table names are concatenated into the SQL. If a listed table is missing, execSQL
				// throws and the remaining tables are not cleared.
				String sql = "delete from " + TAB_NAMES[i];
				HLog.d("onUpgrade", "delete sql = " + sql);
				db.execSQL(sql);
			}
		}
	}

	/**
	 * 删除表。
	 *
	 * @param db
	 */
	private static void deleteExists(SQLiteDatabase db) {
		if (TAB_NAMES != null && TAB_NAMES.length > 0) {
			for (int i = 0; i < TAB_NAMES.length; i++) {
				// "IF EXISTS" lets the loop continue past tables that were never created.
				String sql = "DROP TABLE IF EXISTS " + TAB_NAMES[i];
				HLog.d("onUpgrade", "delete sql = " + sql);
				db.execSQL(sql.toString());
			}
		}
	}

	/**
	 * 清除demo数据库
	 */
	public static void cleanDemoDb(Context context) {
		// The boolean results of delete are ignored, so a missing file is passed over without
		// notice. The three names match those copyDemoDb copies.
		File file2 = context.getDatabasePath("ixnofenClientExperience.db");
		file2.delete();
		File file3 = context.getDatabasePath("im.db");
		file3.delete();
		File file4 = context.getDatabasePath("3020202_emmsg.db");
		file4.delete();
	}

	public static void copyDemoDb(Context context, boolean isOverWrite) {
		// 从assets复制demo数据库
		copyDbByName(context, "ixnofenClientExperience.db", isOverWrite);
		copyDbByName(context, "3020202_emmsg.db", isOverWrite);
		copyDbByName(context, "im.db", isOverWrite);
	}

	public static void copyDbByName(Context context, String dbName,
			boolean isOverWrite) {
		HLog.i("Test", "to copy db");
		// Builds the databases directory from the package name, while cleanDemoDb locates the same
		// files with getDatabasePath.
		File path = new File("/data/data/" + context.getPackageName()
				+ "/databases");
		File file = new File("/data/data/" + context.getPackageName()
				+ "/databases", dbName);
		if (!path.exists()) {
			path.mkdirs();
		}
		// With isOverWrite false, an existing file is kept as is; only a missing file is copied
		// from assets.
		if (file.exists() && !isOverWrite) {
			HLog.i("Test", "copy db: db already exist");
		} else {
			if (isOverWrite) {
				HLog.i("Test", "to over write db");
			}
			InputStream assetsDBClient = null;
			OutputStream dbOut = null;
			try {
				// The asset must have exactly the name dbName; otherwise open throws and the catch
				// below handles it.
				assetsDBClient = context.getAssets().open(dbName);
				dbOut = new FileOutputStream(file);
				byte[] buffer = new byte[1024 * 4];
				int length;
				// Copies in 4096-byte chunks until read returns -1 at the end of the asset.
				while ((length = assetsDBClient.read(buffer)) > 0) {
					dbOut.write(buffer, 0, length);
				}
				dbOut.flush();
				dbOut.close();
				assetsDBClient.close();
			} catch (IOException e) {
				// The IOException is only printed. A partly written database file may remain in
				// place.
				e.printStackTrace();
			} finally {
				// Closes the streams on the error path. After the normal path, these calls close
				// streams that are already closed.
				IOUtils.closeQuietly(dbOut);
				IOUtils.closeQuietly(assetsDBClient);
			}
		}
	}

	/**
	 * Reports whether columnName appears anywhere in the table's stored CREATE statement, by a
	 * LIKE substring match. For example, asking for "code" on city_customer_number returns true
	 * because "levelCode" contains it. A null tableName, a null columnName or any other exception
	 * gives false.
	 */
	public boolean isColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {
			// SQLite rewrites the sql text in sqlite_master on ALTER TABLE ADD COLUMN, so columns
			// added by upgrade steps are found as well.
			String sql = "select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ?";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim(),
					"%" + columnName.trim() + "%" });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取省信息
	 *
	 * @param ctx
	 * @return
	 */
	public static List<Area> getProvinces(Context ctx) {

		// Opens the separate area database by file name; the finally block removes that same named
		// instance.
		DbOperator dbOperator = DbOperator.getInstance(ctx, "area4.2.3.db");
		String sql = "select * from v30_md_area where parent_code = '-1'";
		List<Area> list_area = null;
		Cursor c = null;
		try {
			c = dbOperator.query(sql);
			// The list starts with a "全国" entry that has no code. The method returns null if the
			// query throws before this list is created.
			list_area = new ArrayList<Area>();
			Area area1 = new Area();
			area1.setProvince("全国");
			list_area.add(area1);
			// Each row whose parent_code is '-1' becomes an Area whose province holds the name and
			// whose code holds the area code.
			while (c.moveToNext()) {
				String code = c.getString(c.getColumnIndex("code"));
				String name = c.getString(c.getColumnIndex("name"));

				Area area = new Area();
				area.setProvince(name);
				area.setCode(code);
				list_area.add(area);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbOperator.removeDbInstance("area4.2.3.db");
		}
		return list_area;
	}

	/**
	 * 获取下级地区信息(根据上级编号)
	 *
	 * @param ctx
	 * @return
	 */
	public static List<Area> getCitys(Context ctx, String code_leaf,
			String province) {

		DbOperator dbOperator = DbOperator.getInstance(ctx, "area4.2.3.db");
		List<Area> list_area = null;
		try {
			// code_leaf goes through String.valueOf, so a null value is matched as the text
			// "null".
			Cursor c = dbOperator.query("v30_md_area", null, "parent_code = ?",
					new String[] { String.valueOf(code_leaf) }, null, null, null);
			list_area = new ArrayList<Area>();
			// The first entry repeats the province argument with no code; children follow in
			// cursor order.
			Area area1 = new Area();
			area1.setProvince(province);
			list_area.add(area1);
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				String code = c.getString(c.getColumnIndex("code"));

				Area area = new Area();
				area.setProvince(name);
				area.setCode(code);
				list_area.add(area);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbOperator.removeDbInstance("area4.2.3.db");
		}
		return list_area;
	}

	/**
	 * 根据地址名称获取编号
	 *
	 * @param ctx
	 * @param name
	 * @return
	 */
	public static String getCodeByName(Context ctx, String name) {

		DbOperator dbOperator = DbOperator.getInstance(ctx, "area4.2.3.db");
		String code = null;
		try {
			// parent_code <> -1 excludes the top-level rows that getProvinces lists. Only the
			// first matching row's code is used, and null is returned when nothing matches.
			Cursor c = dbOperator.query("v30_md_area", new String[] { "code" },
					"name = ? and parent_code <> -1",
					new String[] { String.valueOf(name) }, null, null, null);
			if (c.moveToNext()) {
				code = c.getString(c.getColumnIndex("code"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbOperator.removeDbInstance("area4.2.3.db");
		}
		return code;
	}

	/**
	 * 根据字典表的key值获取text
	 *
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getTextFromDic(Context ctx, String key) {
		DbOperator dbOperator = DbOperator.getInstance(ctx);

		// Looks up dictionary rows by code in the default database from
		// DbOperator.getInstance(ctx).
		Cursor c = dbOperator.query("v30_md_ent_dictionary", null, "code = ?",
				new String[] { key }, null, null, null);

		String text = null;
		try {
			// With several rows for the same code, the text of the last row the cursor returns
			// wins. The result is null when none match.
			while (c.moveToNext()) {
				text = c.getString(c.getColumnIndex("text"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			// Releases the DbOperator instance registered under Config.getDbName(ctx).
			DbOperator.removeDbInstance(Config.getDbName(ctx));
		}
		return text;
	}

	public static String selectVisitInfo(Context ctx, String code) {
		DbOperator dbOperator = DbOperator.getInstance(ctx);

		Cursor c = dbOperator.query("v30_visit_info", null, "code = ?",
				new String[] { code }, null, null, null);

		// Stays 0 when the cursor is empty; getCount below then decides the result.
		Long time = 0l;
		try {
			while (c.moveToNext()) {
				time = c.getLong(c.getColumnIndex("recentlyVisitTime"));
			}
			
			Long timeMillis = Calendar.getInstance().getTimeInMillis();
			
			// Compares local days as yyyy-MM-dd strings. A last visit at 09:00 today gives "已拜访";
			// one from yesterday, or no row at all, gives "未拜访".
			return (c.getCount() > 0 && sdf.format(time).equals(sdf.format(timeMillis))) ? "已拜访" : "未拜访";
		} finally {
			c.close();
		}
	}
	/**
	 * Shared formatter using the default time zone and locale. Formatting and then parsing with it
	 * cuts a time down to local midnight.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 获取有坐标的客户
	 *
	 * @param ctx
	 * @param all true为全部客户，false为昨天起创建的客户
	 * @return
	 */
	public static List<Customer> getAllCustomer(Context ctx, boolean all) {
		List<Customer> list_customer = new ArrayList<Customer>();
		DbOperator dbOperator = DbOperator.getInstance(ctx);
		String sql = "";
			// The all branch requires a coordinate and non-empty province and city codes; the
			// other branch adds a createon lower bound.
			if (all) {
				sql = "select * from v30_md_customer where coordinate > 0 and province_code != '' and city_code != ''";
			} else {
				Calendar calendar = Calendar.getInstance();
				Long yestoday = 0l;
				try {
					// Formatting then parsing today's date gives local midnight. Subtracting one
					// day gives yesterday's midnight in epoch milliseconds.
					Date today = sdf.parse(sdf.format(calendar.getTime()));
					calendar.setTime(today);
					calendar.add(Calendar.DATE, -1);
					yestoday = calendar.getTime().getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// For example, at 15:30 the bound is midnight of the previous day, so customers
				// created yesterday or today are returned.
				sql = "select * from v30_md_customer where coordinate > 0 and createon >= "
						+ yestoday + " and province_code != '' and city_code != ''";
			}

			Cursor c = dbOperator.query(sql);

			try {
				while (c.moveToNext()) {
					Customer cst = new Customer();
					String customer_code = c.getString(c.getColumnIndex("code"));
					String name = c.getString(c.getColumnIndex("name"));
					String poi_id = c.getString(c.getColumnIndex("poi_id"));
					String coordinate = c.getString(c
							.getColumnIndex("coordinate"));
					String address = c
							.getString(c.getColumnIndex("loc_desc"));
					String contact_name = c.getString(c.getColumnIndex("contact_1_name"));
					String contact_tel = c.getString(c.getColumnIndex("contact_1_tel"));
					// createon is stored as a NUMERIC column and read as epoch milliseconds,
					// matching the bound built above.
					Long createon = c.getLong(c.getColumnIndex("createon"));
					String channel = c.getString(c.getColumnIndex("string16"));
					String catogery = c.getString(c.getColumnIndex("string10"));
					String status = c.getString(c.getColumnIndex("string19"));
					String province_code = c.getString(c.getColumnIndex("province_code"));
					String city_code = c.getString(c.getColumnIndex("city_code"));
					String county_code = c.getString(c.getColumnIndex("county_code"));
					String adress_detail = c.getString(c.getColumnIndex("string2"));

					cst.setCode(customer_code);
					cst.setName(name);
					cst.setPoiId(poi_id);
					// The same coordinate text is stored both as the latlon point and, further
					// down, as the coordinate field.
					cst.setLatlonPoint(coordinate);
					// The Customer's locDesc comes from loc_desc, while the address detail further
					// down comes from string2.
					cst.setLocDesc(address);
					cst.setContactName(contact_name);
					cst.setContactTel(contact_tel);
					cst.setCreateon(createon);
					cst.setString16(channel);
					cst.setString10(catogery);
					cst.setString19(status);
					cst.setProvince_code(province_code);
					cst.setCity_code(city_code);
					cst.setCounty_code(county_code);
					cst.setString2(adress_detail);
					cst.setCoordinate(coordinate);

					list_customer.add(cst);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
				DbOperator.removeDbInstance(Config.getDbName(ctx));
			}
		return list_customer;
	}
	/**
	 * Rebuilds city_customer_number from customers grouped by city_code. Existing rows are deleted
	 * first, so after a call the table holds only this aggregation.
	 */
	public static void getDataSaveToCustomerNum(Context ctx, int currentStatus){
		Long yestoday = 0l;
		try {
			Calendar calendar = Calendar.getInstance();
			Date today = sdf.parse(sdf.format(calendar.getTime()));
			calendar.setTime(today);
			calendar.add(Calendar.DATE, -1);
			yestoday = calendar.getTime().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DbOperator dbOperator = DbOperator.getInstance(ctx);
		dbOperator.deleteSql("city_customer_number",null,null);
		String sql = "";
		// currentStatus 569 counts all qualifying customers; any other value counts only those
		// created since yesterday's local midnight.
		if (currentStatus == 569) {
			// Only city_code values containing 市 are grouped. The bare coordinate and
			// province_code columns come from one row of each group, so a city's coordinate is one
			// customer's, not an average.
			sql = "select city_code , province_code , coordinate , count(*) from v30_md_customer where coordinate > 0"
					+ " and city_code like '%市%' group by city_code ";
		} else {
			sql = "select city_code , province_code , coordinate , count(*) from v30_md_customer where coordinate > 0"
					+ " and createon >= " + yestoday + " and city_code like '%市%' group by city_code ";
		}

		Cursor c = dbOperator.query(sql);

		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				values.putNull("id");
				values.put("clientCityId", c.getString(c.getColumnIndex("coordinate")));
				values.put("cityName", c.getString(c.getColumnIndex("city_code")));
				// No alias is given in the query, so the count is read back by the literal column
				// name "count(*)".
				values.put("num", c.getString(c.getColumnIndex("count(*)")));
				values.put("provinceName", c.getString(c.getColumnIndex("province_code")));
				dbOperator.insertSql("city_customer_number", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			DbOperator.removeDbInstance(Config.getDbName(ctx));
		}
	}

	/**
	 * Reads back the rows written by getDataSaveToCustomerNum in table order. An empty table gives
	 * an empty list, not null.
	 */
	public static List<CityCustomeNumber> getListFromCityNumber(Context ctx){
		List<CityCustomeNumber> list = new ArrayList<CityCustomeNumber>();
		DbOperator dbOperator = DbOperator.getInstance(ctx);
		String sql = "select * from city_customer_number";
		Cursor c = dbOperator.query(sql);
		try {
			while (c.moveToNext()) {
				CityCustomeNumber cityNum = new CityCustomeNumber();
				String clientCityId = c.getString(c.getColumnIndex("clientCityId"));
				String cityName = c.getString(c.getColumnIndex("cityName"));
				String provinceName = c.getString(c.getColumnIndex("provinceName"));
				String num = c.getString(c.getColumnIndex("num"));
				cityNum.setClientCityId(clientCityId);
				cityNum.setCityName(cityName);
				cityNum.setProvince_code(provinceName);
				cityNum.setNum(num);
				// clientCityId holds the customer coordinate copied in getDataSaveToCustomerNum,
				// so it also serves as the latlon point.
				cityNum.setLatlonPoint(clientCityId);

				list.add(cityNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			DbOperator.removeDbInstance(Config.getDbName(ctx));
		}
		return list;
	}

	/**
	 * Returns crm_cus_manage_attr for the customer code. With duplicate codes the last row read
	 * wins, and null is returned when no row matches.
	 */
	public static String getManageAttrContext(Context ctx, String code){
		DbOperator dbOperator = DbOperator.getInstance(ctx);
		Cursor c = dbOperator.query("v30_md_customer", null, "code=?",
				new String[] { code }, null, null, null);
		String manageAttr = null;
		try {
			while (c.moveToNext()) {
				manageAttr = c.getString(c.getColumnIndex("crm_cus_manage_attr"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			DbOperator.removeDbInstance(Config.getDbName(ctx));
		}
		return manageAttr;
	}
}
