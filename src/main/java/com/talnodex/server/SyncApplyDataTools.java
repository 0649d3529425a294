/*
 * Applies an approval sync response to the local database. dealWithJsonData takes the "examine"
 * and "examineFlow" sections and turns each entry of their "data" arrays into ContentValues, with
 * column names from ReflexField's per-table mapping. It then upserts those rows, keyed by the
 * "code" column, into v40_apply_info and v40_apply_process_info. The lastUpdateTime of the examine
 * section is stored through SyncDbTools as the sync marker.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.talnodex.sync.SyncDbTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.ReflexField;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncApplyDataTools {
	private Context mContext;

	public SyncApplyDataTools(Context context) {
		mContext = context;
	}

	public void dealWithJsonData(JSONObject json) {
		Log.i("Test", "apply返回的数据:" + json.toString());
		String lastUpdateTime = null;
		if (json.has("examine")) {
			try {
				JSONObject jsonObject = json.getJSONObject("examine");
				// The whole list is built before any write, so a malformed entry throws here and
				// no row of this section is saved.
				List<ContentValues> listCV = prepareContentValues(jsonObject,
						"v40_apply_info");
				caveCVData(listCV, "v40_apply_info");

				// Only the examine section supplies the time; if it is missing or null,
				// lastUpdateTime stays null and no time is saved.
				if (!jsonObject.isNull("lastUpdateTime")) {
					lastUpdateTime = jsonObject.getString(
							"lastUpdateTime").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (json.has("examineFlow")) {
			try {
				JSONObject jsonItem = json.getJSONObject("examineFlow");
				List<ContentValues> listCVItem = prepareContentValues(jsonItem,
						"v40_apply_process_info");
				caveCVData(listCVItem, "v40_apply_process_info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastUpdateTime = null;
			}
		}
		// The sync time is saved only after both sections were parsed and written, so a section
		// dropped by a JSON error is fetched again on the next sync.
		if (lastUpdateTime != null) {
			new SyncDbTools(mContext).saveUpdateTime(lastUpdateTime,
					"syncApprovalInfo");
		}
	}

	/**
	 * Upserts rows one at a time by code, updating with code=? when a match exists and inserting
	 * otherwise. Two rows sharing a code in one list therefore end as a single row holding the
	 * later values.
	 */
	private void caveCVData(List<ContentValues> list, String tableName) {
		DbOperator operator = DbOperator.getInstance(mContext);
		for (int i = 0; i < list.size(); i++) {
			ContentValues cv = list.get(i);
			String code = cv.getAsString("code");
			if (isExisted(operator, code, tableName)) {
				int updatedRows = operator.updateSql(tableName, cv, "code=?",
						new String[] { code });
				Log.i("Test", "审批表跟新数据:" + updatedRows);
			} else {
				long rowId = operator.insertSql(tableName, null,
						list.get(i));
				Log.i("Test", "审批表插入数据:" + rowId);
			}
		}
	}

	private boolean isExisted(DbOperator operator, String code, String tableName) {
		boolean flag = true;
		// escape single quotes so the code value stays inside the SQL literal
		String safeCode = code == null ? null : code.replace("'", "''");
		String sql = "select count(*) from " + tableName + " where code='"
				+ safeCode + "'";
		int counts = operator.getCounts(sql);
		if (counts == 0) {
			flag = false;
		}
		Log.i("Test", "sql:" + sql + "  flag:" + flag);
		return flag;
	}

	private List<ContentValues> prepareContentValues(JSONObject jsonObject,
			String tableName) throws JSONException {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// A missing or null data field yields an empty list, so nothing is written for that
		// section.
		if (!jsonObject.isNull("data")) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				list.add(assembleContentValues(
						tableName, object));
			}
		}
		return list;
	}

	private ContentValues assembleContentValues(String tablename,
			JSONObject json) {
		ContentValues cv = new ContentValues();
		Iterator keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			try {
				String colnum = ReflexField.getInstance().getField(tablename,
						key);
				// Keys with no column mapped for this table are dropped, and kept values are
				// stored as strings, so a number 3 becomes "3".
				if (colnum != null && !"".equals(colnum)) {
					cv.put(colnum, json.get(key).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cv;
	}
}
