/*
 * Caches per-city customer counts for one customer status, grouped in memory by level code, with
 * an extra "全部" list of per-city totals, and mirrors them in the city_customer_number table. A
 * single dataStatus tracks the source: needLoadFromDb is true only before any load, and
 * needRequestFromServer stays true until the server has answered, outside demo mode. loadFromDb
 * fills the maps from rows of the constructor's status; addCityCustomerNumberList replaces them
 * with server data and rewrites the rows. Both raise dataChanged.
 */
package com.talnodex.customer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.config.Config;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.mapbar.mapdal.WmrObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存每个城市每个分级的客户个数
 */
public class CityCustomerNumbers {
	private static final String TAG = "CityCustomerNumbers";
	private static final  String tableName = "city_customer_number";
	private Map<String, List<CityCustomeNumber>> levelCodeToCityCustomeNumberListMap = new HashMap<String, List<CityCustomeNumber>>();
	private DbOperator db;
	private volatile boolean dataChanged = false;
	
	/**
	 * NOT_LOADED until the first database read or server answer; no method sets it back, so later
	 * database reads are skipped.
	 */
	private CityCustomerNumDataStatus dataStatus = CityCustomerNumDataStatus.NOT_LOADED;
	
	public enum CityCustomerNumDataStatus{
		NOT_LOADED,
		LOADED_FROM_SERVER,
		LOADED_FROM_DB,
		NOT_EXIST_IN_SERVER,
		NOT_EXIST_IN_DB,
	}
	private Context context;
	private BriefCustomerInfo.CustomerStatus status;
	
	/**
	 * The status is fixed for the object's life and selects which rows are read and deleted.
	 */
	public CityCustomerNumbers(Context context,BriefCustomerInfo.CustomerStatus customerStatus) {
		this.context = context;
		this.status = customerStatus;
	}
	
	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	} 
	
	public boolean isDataChanged() {
		return dataChanged;
	}
	
	public List<CityCustomeNumber> getCityCustomeNumberList(
			String levelCode) {
		if (levelCodeToCityCustomeNumberListMap != null) {
			return levelCodeToCityCustomeNumberListMap.get(levelCode);
		}
		return null;
	}

	/**
	 * A server answer, even an empty one, stops further requests; NOT_LOADED and the database
	 * states still ask, and demo mode never does.
	 */
	public boolean needRequestFromServer() {
		boolean ret = false;
		if (!Config.isDemo()) {
			if (dataStatus != CityCustomerNumDataStatus.LOADED_FROM_SERVER
					&& dataStatus != CityCustomerNumDataStatus.NOT_EXIST_IN_SERVER) {
				ret = true;
			}
			HLog.i(TAG, "datatatus:" + dataStatus);
			HLog.i(TAG, "needRequestFromServer:" + ret);
		}
		return ret;
	}

	public boolean needLoadFromDb() {
		boolean ret = false;
		if (dataStatus == CityCustomerNumDataStatus.NOT_LOADED) {
			ret = true;
		}
		HLog.i(TAG, "datatatus:" + dataStatus);
		HLog.i(TAG, "needLoadFromDb:" + ret);
		return ret;
	}
	public void addCityCustomerNumberList(
			List<CityCustomeNumber> cityCustomerList) {
		HLog.i(TAG, "addCityCustomerNumberList");
		// An empty answer leaves the cached maps and stored rows as they were and only records
		// NOT_EXIST_IN_SERVER.
		if (cityCustomerList != null && cityCustomerList.size() > 0) {
			setCityCustomerNumberList(cityCustomerList);
			saveToDb(cityCustomerList);
			dataStatus = CityCustomerNumDataStatus.LOADED_FROM_SERVER;
		} else {
			dataStatus = CityCustomerNumDataStatus.NOT_EXIST_IN_SERVER;
		}
	}
	
	
	private void setCityCustomerNumberList(
			List<CityCustomeNumber> cityCustomerList) {
		HLog.i(TAG, "setCityCustomerNumberList");
		dataChanged = true;
		// The whole map is rebuilt on each call, so older levels and totals do not survive a new
		// list.
		levelCodeToCityCustomeNumberListMap.clear();
		if (cityCustomerList == null || cityCustomerList.isEmpty()) {
			return;
		}
		Map<String, CityCustomeNumber> cityIdToAllCustomeNumberMap = new HashMap<String, CityCustomeNumber>();
		for (CityCustomeNumber number : cityCustomerList) {
			String key = number.levelCode;
			List<CityCustomeNumber> list = levelCodeToCityCustomeNumberListMap.get(key);
			if (list == null) {
				list = new ArrayList<CityCustomeNumber>();
				levelCodeToCityCustomeNumberListMap.put(key, list);
			}
			list.add(number);
			
			// per-city total across all levels
			CityCustomeNumber allLevelNumber = cityIdToAllCustomeNumberMap.get(number.clientCityId);
			if (allLevelNumber == null) {
				// The total copies city name, id, status and position from the first row seen for
				// that city.
				allLevelNumber = new CityCustomeNumber();
				allLevelNumber.cityName = number.cityName;
				allLevelNumber.clientCityId = number.clientCityId;
				allLevelNumber.customerStatus = number.customerStatus;
				allLevelNumber.latlon = number.latlon;
				allLevelNumber.levelCode = "全部";
				allLevelNumber.num = "0";
				cityIdToAllCustomeNumberMap.put(number.clientCityId, allLevelNumber);
			}
			try {
				// Totals start at "0" and add each level's num per city: levels with "3" and "5"
				// for city 101 give a "全部" entry of "8". A non-numeric num throws before the
				// assignment, so it adds nothing.
				int num = Integer.valueOf(allLevelNumber.num);
				allLevelNumber.num = String.valueOf(num + Integer.valueOf(number.num));
			} catch(NumberFormatException e) {
				
			}
		}
		List<CityCustomeNumber> allLevelNumberList = new ArrayList<CityCustomeNumber>();
		allLevelNumberList.addAll(cityIdToAllCustomeNumberMap.values());
		levelCodeToCityCustomeNumberListMap.put("全部", allLevelNumberList);
	}

	/**
	 * Empties the maps without touching dataStatus or the table, so the load-state checks are
	 * unaffected.
	 */
	public void clear() {
		dataChanged = true;
		levelCodeToCityCustomeNumberListMap.clear();
	}

	public void saveToDb(List<CityCustomeNumber> cityCustomerList) {
		HLog.i(TAG, "saveToDb");
		createDbOperatorIfNesessary();
		// Deletes only the rows of the status given to the constructor.
		db.deleteSql(tableName, "status=?", new String[]{String.valueOf(status.ordinal())});
		if (cityCustomerList == null || cityCustomerList.isEmpty()) {
			return;
		}
		HashMap<String, ArrayList<ContentValues>> transation = new HashMap<String, ArrayList<ContentValues>>();
		Map<String, HashMap<String, ArrayList<ContentValues>>> actions = new HashMap<String, HashMap<String,ArrayList<ContentValues>>>();
		ArrayList<ContentValues> insertTransation = new ArrayList<ContentValues>();
		// "1" is the insert action key for the transaction
		transation.put("1", insertTransation);
		for (CityCustomeNumber number : cityCustomerList) {
			
			ContentValues val = new ContentValues();
			val.putNull("id");
			val.put("clientCityId", number.clientCityId);
			val.put("cityName", number.cityName);
			val.put("levelCode", number.levelCode);
			val.put("num", number.num);
			// Each row's status column takes the number's own customerStatus, which must be
			// non-null.
			val.put("status", number.customerStatus.ordinal());
			insertTransation.add(val);
			
		}
		actions.put(tableName, transation);
		db.contentvaluesTransaction(actions);
	}

	private void createDbOperatorIfNesessary() {
		if (db == null) {
			db = DbOperator.getInstance(context);
		}
	}

	public void loadFromDb() {
		HLog.i(TAG, "load city customer num FromDb");
		ArrayList<CityCustomeNumber> list = new ArrayList<CityCustomeNumber>();
		createDbOperatorIfNesessary();
		
		String statusString = String.valueOf(status.ordinal());
		Cursor cursor = db.query(tableName,null, "status=?",  new String[]{statusString}, 
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				
				String cityId = cursor.getString(cursor
						.getColumnIndex("clientCityId"));
				String cityName = cursor.getString(cursor
						.getColumnIndex("cityName"));
				String levelCode = cursor.getString(cursor
						.getColumnIndex("levelCode"));
				String num = cursor.getString(cursor
						.getColumnIndex("num"));
				String rowStatus = cursor.getString(cursor
						.getColumnIndex("status"));
				
				CityCustomeNumber number = new CityCustomeNumber();
				number.cityName = cityName;
				number.clientCityId = cityId;
				BriefCustomerInfo.CustomerStatus cs;
				// Status text "0" is ALL's ordinal; any other value maps to NEW.
				if (rowStatus.equals("0")) {
					cs = BriefCustomerInfo.CustomerStatus.ALL;
				} else {
					cs = BriefCustomerInfo.CustomerStatus.NEW;
				}
				number.customerStatus = cs;
				
				WmrObject city = null;
				try {
					// Rows whose city id is not an integer, or whose WmrObject has no pos, are
					// skipped, so every cached number has a position.
					city = new WmrObject(Integer.valueOf(cityId));
					if (city.pos != null) {
						number.latlon = city.pos;
					}else {
						HLog.i(TAG, "id为" + cityId + "的城市未获取到经纬度");
						continue;
					}
				} catch (NumberFormatException e) {
					continue;
				}
				
				number.levelCode = levelCode;
				number.num = num;
				list.add(number);
			}
			cursor.close();
			// Demo mode marks even an empty result as a server load; otherwise an empty result
			// gives NOT_EXIST_IN_DB without clearing the maps.
			if (Config.isDemo()) {
				dataStatus = CityCustomerNumDataStatus.LOADED_FROM_SERVER;
				setCityCustomerNumberList(list);
			} else if (list.size() > 0) {
				dataStatus = CityCustomerNumDataStatus.LOADED_FROM_DB;
				setCityCustomerNumberList(list);
			} else {
				dataStatus = CityCustomerNumDataStatus.NOT_EXIST_IN_DB;
			}
		}
	}

}
