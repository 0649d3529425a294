/*
 * Wraps the shared DbOperator for photo messages. It covers a header table holding customer name
 * and code per message, and a detail table whose rows point back through photo_msg_id and carry
 * each picture's path, name, category and description. A customer table is searched by keyword.
 * Single-value getters return an empty string when nothing matches, and list queries return an
 * empty list rather than null.
 */
package com.talnodex.userdefined.photomessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoDataManager {
    
    /**
     * Detail rows, several per message, linked to TABLE_MESG_NAME by photo_msg_id.
     */
    private static final String TABLE_MESG_DL_NAME = "ixnofen_photoMessage_tb_dl";
    
	private static final String TABLE_MESG_NAME = "ixnofen_photoMessage_tb";
	/**
	 * Customer master table; rows with status '0' are the only ones either search returns.
	 */
	private static final String TAB_CUSTOMER = "v30_md_customer";
	private DbOperator dataBaseHelper;
	private static final String TAG = "InfoDataManager";

	public InfoDataManager(Context context) {
		dataBaseHelper = DbOperator.getInstance(context);
	}

	public long insertData(ContentValues cv) {
		return dataBaseHelper.insertSql(TABLE_MESG_NAME, null, cv);
	}
	
	 public long insertDlData(ContentValues cv) {
         return dataBaseHelper.insertSql(TABLE_MESG_DL_NAME, null, cv);
     }

	/**
	 * Looks up picPath by _id; id is quoted into the SQL as text, and if several rows match, the
	 * last one wins.
	 */
	public String getPhotoFilePath(String id) {
	    String filename = "";
		String sql = "select picPath from "+TABLE_MESG_NAME+" where _id='" + id + "'";
		Cursor publicQuery = dataBaseHelper.query(sql);
		if (null != publicQuery && publicQuery.getCount() > 0) {
			while (publicQuery.moveToNext()) {
			    filename  = publicQuery.getString(publicQuery
						.getColumnIndex("picPath"));
			}
		}
		// Closes the cursor even when it had no rows.
		if(null != publicQuery){
			publicQuery.close();
		}
		HLog.d(TAG, "getPhotoFilePath() end");
		return filename;
	}

	/**
	 * 按名称或编码查询客户数据
	 * 
	 * @param name 查询关键字
	 * @return 客户列表
	 */
	public ArrayList<Map<String, Object>> queryCustomerForSearch(String name) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Matches the keyword anywhere in name or customer_code among status '0' rows, sorted by
		// name; e.g. "ab" becomes "%ab%", and a null keyword becomes "%null%".
		Cursor publicQuery = dataBaseHelper.query(
				TAB_CUSTOMER,
				new String[] { "name","code" },
				"(name like ? or customer_code like ?) and status='0'",
				new String[] { "%" + name + "%", "%" + name + "%" },
				null, null, "name");
		if (null != publicQuery && publicQuery.getCount() > 0) {
			while (publicQuery.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", publicQuery.getString(publicQuery.getColumnIndex("name")));
				map.put("code",  publicQuery.getString(publicQuery.getColumnIndex("code")));
				list.add(map);
			}
		}
		if(null != publicQuery){
			publicQuery.close();
		}
		return list;
	}
	
	/**
	 * 根据名字查询客户
	 * 
	 * @param name 查询关键字
	 * @return 客户列表
	 */
	public ArrayList<Map<String, Object>> queryCustemerByName(String name){
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		// Same status '0' filter as queryCustomerForSearch, but it also matches name_py and
		// applies no ordering.
		Cursor cursor = dataBaseHelper.query(
				TAB_CUSTOMER, 
				new String[] { "name","code" }, 
				"status='0' " + "AND (name like ? or name_py like ? or customer_code like ?)", 
				new String[] { "%" + name + "%", "%" + name + "%", "%" + name + "%" }, 
				null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", cursor.getString(cursor.getColumnIndex("name")));
				map.put("code", cursor.getString(cursor.getColumnIndex("code")));
				result.add(map);
			}
		}
		if(null != cursor){
			cursor.close();
		}
		return result;
	}
	
	public String getPhotoName(long id) {
		String name = "";
		// id is appended unquoted as a number; the loop keeps the last matching row.
		String sql = "select name from "+TABLE_MESG_NAME +" where _id =" + id;
		Cursor cursor = dataBaseHelper.query(sql);
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
		}
		if(null != cursor){
			cursor.close();
		}
		return name;
	}
	
	/**
	 * Same lookup as getPhotoName but for the code column; returns an empty string if no row
	 * matches.
	 */
	public String getPhotoCode(long id) {
		String code = "";
		String sql = "select code from "+TABLE_MESG_NAME+" where _id =" + id;
		Cursor cursor = dataBaseHelper.query(sql);
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex("code"));
			}
		}
		if(null != cursor){
			cursor.close();
		}
		return code;
	}
	
	/**
	 * Returns one map per detail row of the message, with keys description, picPath, picName,
	 * category and categoryName, in cursor order; ImageUploader.upload() reads all five.
	 */
	public ArrayList<Map<String,Object>> getMsgDl(long photo_msg_id){
		ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		String sql = "select * from "+TABLE_MESG_DL_NAME+" where photo_msg_id =" + photo_msg_id;
		Cursor publicQuery = dataBaseHelper.query(sql);
		if (null != publicQuery && publicQuery.getCount() > 0) {
			while (publicQuery.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("description", publicQuery.getString(publicQuery.getColumnIndex("description")));
				map.put("picPath", publicQuery.getString(publicQuery.getColumnIndex("picPath")));
				map.put("picName", publicQuery.getString(publicQuery.getColumnIndex("picName")));
				map.put("category", publicQuery.getString(publicQuery.getColumnIndex("category")));
				map.put("categoryName", publicQuery.getString(publicQuery.getColumnIndex("categoryName")));
				list.add(map);
			}
		}
		if(null != publicQuery){
			publicQuery.close();
		}
		return list;
	}
	
}
