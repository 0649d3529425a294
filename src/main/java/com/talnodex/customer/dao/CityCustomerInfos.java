/*
 * Caches brief customer records per client city, grouped in memory by level code, and mirrors them
 * in the city_customer_info table. Each city id carries a CityInfoStatus telling whether its data
 * came from the server or the database or was found empty; needLoadFromDb and needRequestCityInfo
 * read it to pick the next source. Server results arrive through addBriefCityCustomerList, which
 * replaces the city's records and rewrites its rows, while loadFromDb fills memory from stored
 * rows. Both paths key rows by the status given to setStatus, which has to be set before either
 * runs, and both raise dataChanged.
 */
package com.talnodex.customer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;

import com.talnodex.config.Config;
import com.talnodex.log.HLog;
import com.talnodex.util.Tools;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ClientCity的id至BriefCustomerInfo的映射关系
 */
public class CityCustomerInfos {
	
	private static final String TAG = "CityCustomerInfos";
	private static final  String tableName = "city_customer_info";
	/**
	 * Per-city load state; a city missing from the map has not been loaded from either source yet.
	 */
	private Map<String, CityInfoStatus> existCityInfoIdMap;
	/**
	 * Lists keyed by levelCode plus the "全部" key; each record of a city sits both in its level
	 * list and in "全部".
	 */
	private Map<String, List<BriefCustomerInfo>> levelCodeToCustomerInfoListMap;
	/**
	 * Set true on each in-memory change and cleared only through setDataChanged; volatile makes
	 * the flag visible across threads.
	 */
	private volatile boolean dataChanged = false;
	private DbOperator db;
	private Context context;
	private BriefCustomerInfo.CustomerStatus status;

	public enum CityInfoStatus{
		LOADED_FROM_SERVER,
		LOADED_FROM_DB,
		NOT_EXIST_IN_SERVER,
		NOT_EXIST_IN_DB,
	}

	public CityCustomerInfos(Context context) {
		existCityInfoIdMap = new HashMap<String, CityCustomerInfos.CityInfoStatus>();
		levelCodeToCustomerInfoListMap = new HashMap<String, List<BriefCustomerInfo>>();
        this.context = context;
	}
	
	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}
	
	public boolean isDataChanged() {
		return dataChanged;
	}
	
	public void setStatus(BriefCustomerInfo.CustomerStatus status) {
		this.status = status;
	}

	
	public List<BriefCustomerInfo> getBriefCustomerInfo(String levelCode) {
		return levelCodeToCustomerInfoListMap.get(levelCode);
	}
	

	/**
	 * Demo mode never requests; an unknown id, or one loaded from or missing in the database,
	 * requests; LOADED_FROM_SERVER and NOT_EXIST_IN_SERVER do not, so a server answer, even an
	 * empty one, is final for that city.
	 */
	public boolean needRequestCityInfo(String id) {
		boolean ret = false;
		if (Config.isDemo()) {
			ret = false;
		} else {
			if (!existCityInfoIdMap.containsKey(id)) {
				ret = true;
			} else {
				CityInfoStatus infoStatus = existCityInfoIdMap.get(id);
				if (infoStatus == CityInfoStatus.LOADED_FROM_SERVER
						|| infoStatus == CityInfoStatus.NOT_EXIST_IN_SERVER) {
					ret = false;
				} else {
					ret = true;
				}
			}
			HLog.i(TAG, "needRequestCityInfo id:" + id + " " + ret);
		}
		return ret;
	}

	/**
	 * True only before any status is recorded for the city, so a city whose database read found
	 * nothing is not read again.
	 */
	public boolean needLoadFromDb(String cityId) {
		if (!existCityInfoIdMap.containsKey(cityId)) {
			return true;
		} 
		return false;
	}


	/**
	 * 返回需要从网络请求的id
	 */
	public List<String> getNeedRequestCityInfoIdList(List<String> idList) {
		List<String> ret = new ArrayList<String>();
		for (String id : idList) {
			if (needRequestCityInfo(id)) {
				ret.add(id);
			}
		}
		return ret;
	}

	/**
	 * An empty or null list still marks the city NOT_EXIST_IN_SERVER and clears its cached records
	 * and stored rows, so needRequestCityInfo stops asking for it.
	 */
	public void addBriefCityCustomerList(String id, List<BriefCustomerInfo> infoList) {
		HLog.i(TAG, "addBriefCityCustomerList id=" + id + " status=" + status);
		if(infoList == null || infoList.isEmpty()) {
			setCityInfoStatus(id, CityInfoStatus.NOT_EXIST_IN_SERVER);
		} else {
			setCityInfoStatus(id, CityInfoStatus.LOADED_FROM_SERVER);
		}
		setCityCustomerInfoList(id, infoList);
		saveToDataBase(id, status, infoList);
	}

	public void setCityInfoStatus(String id, CityInfoStatus status) {
		HLog.i(TAG, "setCityInfoStatus,id=" + id + "status:" + status);
		existCityInfoIdMap.put(id, status);
	}

	public void saveToDataBase(String clientCityId, BriefCustomerInfo.CustomerStatus status, List<BriefCustomerInfo> infoList) {
		createDbIfNesessary();

		HLog.i(TAG, "saveToDataBase:id" + clientCityId + ",status:" + status);
		// Rows are matched by the status ordinal, so the delete only touches rows of this city
		// stored under the current status.
		String statusString = String.valueOf(status.ordinal());
		db.deleteSql(tableName, "clientCityId=? and status=?", new String[]{clientCityId, statusString});
		if (infoList != null && !infoList.isEmpty()) {
			saveListToDatabase(infoList);
		}
	}

	private void saveListToDatabase(List<BriefCustomerInfo> infoList) {
		HashMap<String, ArrayList<ContentValues>> transation = new HashMap<String, ArrayList<ContentValues>>();
		Map<String, HashMap<String, ArrayList<ContentValues>>> actions = new HashMap<String, HashMap<String,ArrayList<ContentValues>>>();
		ArrayList<ContentValues> insertTransation = new ArrayList<ContentValues>();
		// "1" is the insert action key for the transaction
		transation.put("1", insertTransation);
		for (BriefCustomerInfo info : infoList) {
			ContentValues val = new ContentValues();
			val.putNull("id");
			val.put("name", info.name);
			val.put("code", info.code);
			val.put("poiId", info.poiId);
			val.put("latlon", info.latlon);
			val.put("levelCode", info.levelCode);
			val.put("typeCode", info.typeCode);
			val.put("clientCityId", info.clientCityId);
			// Each row stores the record's own status rather than the status field, and that value
			// must be non-null here.
			val.put("status", info.status.ordinal());
			insertTransation.add(val);
		}
		actions.put(tableName, transation);
		db.contentvaluesTransaction(actions);
	}

	public void loadFromDb(String clientCityId) {
		HLog.i(TAG, "loadFromDb:id" + clientCityId);
		ArrayList<BriefCustomerInfo> list = new ArrayList<BriefCustomerInfo>();
		createDbIfNesessary();
		// The status field selects which rows are read, and every loaded record is given that same
		// status.
		String statusString = String.valueOf(status.ordinal());
		Cursor cursor = db.query(tableName, null, "clientCityId=? and status=?", new String[]{clientCityId, statusString},
				null, null, null);
		
		// A null cursor records no status for the city, so needLoadFromDb stays true for it.
		if (cursor != null) {
			try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String code = cursor.getString(cursor
						.getColumnIndex("code"));
				String poiId = cursor.getString(cursor
						.getColumnIndex("poiId"));
				String latlonString = cursor.getString(cursor
						.getColumnIndex("latlon"));
				
				String levelCode = cursor.getString(cursor.getColumnIndex("levelCode"));
				if (Tools.isEmpty(levelCode)) {
					// Blank level codes are grouped under "未分级" so every record has a level key.
					levelCode = "未分级";
				}
				String typeCode = cursor.getString(cursor
						.getColumnIndex("typeCode"));
				BriefCustomerInfo info = new BriefCustomerInfo();
				info.clientCityId = clientCityId;
				info.code = code;
				// A null latlon column or malformed text leaves both latlonPoint and latlon
				// null.
				String[] latlon = latlonString == null ? null : latlonString.split(",");
				if (latlon != null && latlon.length == 2) {
					int lon = (int) Math.round(100000.0 * (Double.valueOf(latlon[0])
							.doubleValue()));
					int lat = (int) Math.round(100000.0 * (Double.valueOf(latlon[1])
							.doubleValue()));
					info.latlonPoint = new Point(lon, lat);
					info.latlon = latlonString;
				}
				info.levelCode = levelCode;
				info.name = name;
				info.poiId = poiId;
				info.status = status;
				info.typeCode = typeCode;
				
				list.add(info);
			}
			} finally {
				cursor.close();
			}
			// In demo mode even an empty result counts as a final server load; otherwise an empty
			// result marks NOT_EXIST_IN_DB and leaves any cached records in place.
			if (Config.isDemo()) {
				setCityCustomerInfoList(clientCityId, list);
				setCityInfoStatus(clientCityId, CityInfoStatus.LOADED_FROM_SERVER);
			} else if (list.size() > 0) {
				setCityCustomerInfoList(clientCityId, list);
				setCityInfoStatus(clientCityId, CityInfoStatus.LOADED_FROM_DB);
			} else {
				setCityInfoStatus(clientCityId, CityInfoStatus.NOT_EXIST_IN_DB);
			}
		}
		
	}
	private void setCityCustomerInfoList(String id,
			List<BriefCustomerInfo> infoList) {
		// Removing the city's old records first keeps a reload from duplicating them; level lists
		// emptied this way stay in the map.
		clearBriefCustomerInfoIfNesessary(id);
		dataChanged =true;
		if (infoList != null) {
			for (BriefCustomerInfo info : infoList) {
				// Records whose status differs from the current status are skipped and never enter
				// the maps.
				if (info.status != status) {
					continue;
				}
				String key = info.levelCode;
				List<BriefCustomerInfo> customerInfoList = levelCodeToCustomerInfoListMap
						.get(key);
				if (customerInfoList == null) {
					customerInfoList = new ArrayList<BriefCustomerInfo>();
					levelCodeToCustomerInfoListMap.put(key, customerInfoList);
				}
				customerInfoList.add(info);
				
				// every customer is also listed under the "all" key
				key = "全部";
				customerInfoList = levelCodeToCustomerInfoListMap
						.get(key);
				if (customerInfoList == null) {
					customerInfoList = new ArrayList<BriefCustomerInfo>();
					levelCodeToCustomerInfoListMap.put(key, customerInfoList);
				}
				customerInfoList.add(info);
			}
		}
	}
	

	private void createDbIfNesessary() {
		if (db == null) {
			db = DbOperator.getInstance(context);
		}
	}


	private void clearBriefCustomerInfoIfNesessary(String id) {
		Iterator<List<BriefCustomerInfo>> iter_list = levelCodeToCustomerInfoListMap.values().iterator();
		while (iter_list.hasNext()) {
			List<BriefCustomerInfo> infoList = iter_list.next();
			Iterator<BriefCustomerInfo> iter_info = infoList.iterator();
			while (iter_info.hasNext()) {
				BriefCustomerInfo info = iter_info.next();
				// Matches on clientCityId in every list, the "全部" list included.
				if (info.clientCityId.equals(id)) {
					iter_info.remove();
				}
			}
		}
	}


}
