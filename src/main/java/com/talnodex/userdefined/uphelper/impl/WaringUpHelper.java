/*
 * Builds one upload JSON object per reply id from the offline reply table, marked with noticeType
 * 2. Each object takes its content from replyContent and its warningType from the parent warning
 * that shares the codeId. Its data array holds only this row's code.
 */
package com.talnodex.userdefined.uphelper.impl;

import android.database.Cursor;

import com.talnodex.userdefined.uphelper.UpHelper;
import com.talnodex.userdefined.upload.UploadDataManager;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WaringUpHelper extends UpHelper {
	private static final String TAG = "WaringUpHelper";
	private String tableName;

	public WaringUpHelper(String tableName) {
		this.tableName = tableName;
	}
	@Override
	protected Object getObj(UploadDataManager db, long _id) {
		return null;
	}

	public List<JSONObject> getJson(UploadDataManager db, long[] _ids) {

		List<JSONObject> res = new ArrayList<JSONObject>();

		// The list keeps input order with one entry per id, and a missing row gives an empty
		// object.
		for (long _id : _ids) {
			//外层
			JSONObject outjson = new JSONObject();
			String sql = "select * from " + this.tableName + " where _id=?";
			Cursor cursor = db.queryData(sql, new String[]{String.valueOf(_id)});
			if (cursor.moveToFirst()) {
				try {
					outjson.put("type", "warningSender");
					outjson.put("noticeType", 2);
					outjson.put("deviceId", cursor.getString(cursor.getColumnIndex("deviceId")));
					outjson.put("content", cursor.getString(cursor.getColumnIndex("replyContent")));
					// warningType comes from the parent warning in ixnofen_issue_waring_tb that has
					// the same codeId.
					outjson.put("warningType", getTitltType(db, cursor.getString(cursor.getColumnIndex("codeId"))));
					outjson.put("id", cursor.getString(cursor.getColumnIndex("codeId")));
					JSONArray array = new JSONArray();
					String code = cursor.getString(cursor.getColumnIndex("code"));
					JSONObject inJson = new JSONObject();
					inJson.put("code", code);
					array.put(inJson);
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

	/**
	 * Returns 0 when the parent's titleType is exactly 定位警告 or when no parent row is found, and 1
	 * for any other titleType, null included. Unlike the substring checks in IssueWaringUpHelper,
	 * this is an exact match with only two outcomes.
	 */
	private int getTitltType(UploadDataManager db, String codeId){
		int type = 0;
		String sql = "select * from ixnofen_issue_waring_tb where codeId=?";
		Cursor cursor = db.queryData(sql, new String[]{codeId});
		if (cursor!=null && cursor.moveToFirst()) {
			String titleType = cursor.getString(cursor.getColumnIndex("titleType"));
			type = "定位警告".equals(titleType)?0:1;
			cursor.close();
		} else {
			cursor.close();
		}
		return type;
	}
}
