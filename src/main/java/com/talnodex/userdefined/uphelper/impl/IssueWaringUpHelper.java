/*
 * Builds one upload JSON object per warning id. Each object reads the warning row by _id, fills
 * fixed and copied fields, then collects every reply row that shares its codeId into the data
 * array. getObj returns null, so the output comes from getJson and not from the base makeJson
 * path.
 */
package com.talnodex.userdefined.uphelper.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.userdefined.uphelper.UpHelper;
import com.talnodex.userdefined.upload.UploadDataManager;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IssueWaringUpHelper extends UpHelper {
	private static final String TAG = "WaringUpHelper";
	private String tableName;

	public IssueWaringUpHelper(String tableName) {
		this.tableName = tableName;
	}
	@Override
	protected Object getObj(UploadDataManager db, long _id) {
		return null;
	}

	public List<JSONObject> getJson(UploadDataManager db, long[] _ids) {

		List<JSONObject> res = new ArrayList<JSONObject>();

		// Each id adds exactly one object, in input order. An id with no row adds an empty object,
		// and a JSONException leaves a partly filled one in the list.
		for (long _id : _ids) {
			//外层
			JSONObject outjson = new JSONObject();
			String sql = "select * from " + this.tableName + " where _id=?";
			Cursor cursor = db.queryData(sql, new String[]{String.valueOf(_id)});
			if (cursor.moveToFirst()) {
				try {
					outjson.put("type", "warningSender");
					outjson.put("noticeType", 1);
					outjson.put("deviceId", cursor.getString(cursor.getColumnIndex("deviceId")));
					outjson.put("content", cursor.getString(cursor.getColumnIndex("content")));
					String titleType = cursor.getString(cursor.getColumnIndex("titleType"));
					// The checks run in order, so a titleType containing 定位 gives 0 even if it
					// also contains 拜访. A null titleType, or one with neither keyword, gives 2.
					if (titleType != null && titleType.contains("定位")) {
						outjson.put("warningType", 0);
					} else if (titleType != null && titleType.contains("拜访")) {
						outjson.put("warningType", 1);
					} else {
						outjson.put("warningType", 2);
					}
					outjson.put("responseType", cursor.getInt(cursor.getColumnIndex("responseType")));
					outjson.put("id", cursor.getString(cursor.getColumnIndex("codeId")));
					outjson.put("grayRange", cursor.getInt(cursor.getColumnIndex("rateRange")));
					outjson.put("pointType", cursor.getInt(cursor.getColumnIndex("pointType")));
					
					String sqlCode = "select * from ixnofen_issue_waring_reply_tb where codeId=?";
					// The reply lookup reads codeId as a long and passes its decimal text. The id
					// field above copies the same column as a string.
					Cursor cursor2 = db.queryData(sqlCode,new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("codeId")))});
					JSONArray array = new JSONArray();
					if (cursor2!=null) {
						while (cursor2.moveToNext()) {
							String code = cursor2.getString(cursor2.getColumnIndex("code"));
							String isReceiver = cursor2.getString(cursor2.getColumnIndex("isReceiver"));
							JSONObject inJson = new JSONObject();
							inJson.put("code", code);
							// An empty or null isReceiver becomes "0", so "" gives 0 and "1" gives
							// 1. A non-numeric value throws NumberFormatException, which the
							// JSONException handler does not catch.
							isReceiver = TextUtils.isEmpty(isReceiver)? "0" : isReceiver;
							inJson.put("isReceiver", Integer.parseInt(isReceiver));
							array.put(inJson);
						}
						cursor2.close();
					}
					outjson.put("data", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			res.add(outjson);
			cursor.close();
		}
		return res;
	}
}
