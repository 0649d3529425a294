/*
 * Reads customer rows from a local table into CustomerInfo objects, either as a flat list or
 * grouped by the calendar day they were created and filtered by level. In demo mode the level
 * comes from the "levels" column, otherwise from "createby", and a blank level becomes "未分级". The
 * grouped view caches its day buckets in dateToCustomerListMap on its first call, so later calls
 * filter the same objects without querying again. The sync and update-time calls pass the table
 * name to shared sync helpers.
 */
package com.talnodex.customer.manager;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.config.Config;
import com.talnodex.customer.dao.CustomerInfo;
import com.talnodex.exreport.manager.BaseManager;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CustomerManager extends BaseManager {
	
	private static final String db_name = "v30_md_customer";
	private DbOperator db;
	private Context context;
	/**
	 * Filled only on the first grouped query and never cleared in this class, so rows synced later
	 * are not seen by getCreateDateUtcTimeToCustomerInfoMapOfLevel on the same instance.
	 */
	Map<Long, ArrayList<CustomerInfo>> dateToCustomerListMap;
	
	public CustomerManager(Context context){
		this.context = context;
		db = DbOperator.getInstance(context);
	}
	
	public ArrayList<CustomerInfo> getCustomers(){
		ArrayList<CustomerInfo> customerInfos = new ArrayList<CustomerInfo>();
		Cursor cursor = db.query(db_name, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			CustomerInfo customerInfo = new CustomerInfo();
			customerInfo.setCode(cursor.getString(cursor.getColumnIndex("code")));
			customerInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
			customerInfo.setPoi_id(cursor.getInt(cursor.getColumnIndex("poi_id")));
			customerInfo.setCreateon(cursor.getLong(cursor.getColumnIndex("createon")));
			
			String custLevels = null;
			if(Config.isDemo()){
				custLevels = cursor.getString(cursor.getColumnIndex("levels"));
			}else{
				custLevels = cursor.getString(cursor.getColumnIndex("createby"));
			}
			
			customerInfo.setCust_levels(custLevels);
			// A null or empty level is replaced by "未分级". That is the same label
			// DictManager.getCustLevels appends as its last entry, so these customers can be
			// picked with that filter.
			if(customerInfo.getCust_levels() == null || customerInfo.getCust_levels().length() == 0) {
				customerInfo.setCust_levels("未分级");
			}
			
			customerInfo.setCust_type(cursor.getString(cursor.getColumnIndex("cust_type")));
			customerInfos.add(customerInfo);
		}
		cursor.close();
		return customerInfos;
	}
	
	/**
	 * 
	 * @param level 客户级别，"全部" 表示不过滤
	 * @return 按创建日期(当天 0:0:0 的毫秒值)分组的客户
	 */
	public TreeMap<Long, ArrayList<CustomerInfo>> getCreateDateUtcTimeToCustomerInfoMapOfLevel(String level) {
		
		if (dateToCustomerListMap == null) {
			
			dateToCustomerListMap = new HashMap<Long, ArrayList<CustomerInfo>>();

			// query
			Cursor cursor = db.query(db_name, null, null, null, null, null, null);
			while(cursor.moveToNext()){
				
				long createon = cursor.getLong(cursor.getColumnIndex("createon"));
				
				CustomerInfo customerInfo = new CustomerInfo();
				
				String custLevels = null;
				if(Config.isDemo()){
					custLevels = cursor.getString(cursor.getColumnIndex("levels"));
				}else{
					custLevels = cursor.getString(cursor.getColumnIndex("createby"));
				}
				
				customerInfo.setCust_levels(custLevels);
				
				// Customers created at 09:00 and at 15:30 on the same local day get the same key,
				// that day's midnight, and so land in one bucket.
				Long dayUtc = getTruncDate(createon);
				
				ArrayList<CustomerInfo> list = dateToCustomerListMap.get(dayUtc);
				if (list == null) {
					list = new ArrayList<CustomerInfo>();
					dateToCustomerListMap.put(dayUtc, list);
				}
				list.add(customerInfo);
			}
			cursor.close();
			
		}

		// A fresh TreeMap is built on each call, so keys come out in ascending day order. Every
		// cached day gets an entry, even one whose filtered list is empty.
		TreeMap<Long, ArrayList<CustomerInfo>> ret = new TreeMap<Long, ArrayList<CustomerInfo>>();

		for (Map.Entry<Long, ArrayList<CustomerInfo>> entry : dateToCustomerListMap.entrySet()) {
			
			ArrayList<CustomerInfo> list = new ArrayList<CustomerInfo>();
			
			for (CustomerInfo info : entry.getValue()) {
				// Blank levels are filled in here rather than while caching, and the label is
				// written back into the cached objects.
				if(info.getCust_levels() == null || info.getCust_levels().length() == 0) {
					info.setCust_levels("未分级");
				}
				
				// level must not be null. A null level throws NullPointerException at level.equals
				// as soon as the first comparison is false.
				if (info.getCust_levels().equals(level)
						|| level.equals("全部")) {
					list.add(info);
				}
			}
			
			ret.put(entry.getKey(), list);
		}
		
		return ret;
	}

	/**
	 * 
	 * @param utcTime 毫秒
	 * @return  utcTime 当天 0:0:0 的毫秒值
	 */
	private Long getTruncDate(long utcTime) {
		// Calendar.getInstance uses the device's default time zone, so the result is local
		// midnight, not UTC midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(utcTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);// 小时
		cal.set(Calendar.MINUTE, 0);// 分
		cal.set(Calendar.SECOND, 0);// 秒
		cal.set(Calendar.MILLISECOND, 0);// 毫秒
		return cal.getTimeInMillis();
	}
	
	public String getUpdateTime() {
		return new SyncDbTools(context).queryUpdateTime(db_name);
	}

	
	public void syncReportTypeData(SynchronizedListener result) {
		syncWhole(db_name, result, context);
	}
}
