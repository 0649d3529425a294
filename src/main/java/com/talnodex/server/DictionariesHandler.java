/*
 * Looks up display text for a dictionary code in the local v30_md_ent_dictionary table through the
 * inherited DbOperator.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * 字典表(v30_md_ent_dictionary)查询
 */
public class DictionariesHandler extends BaseHandler {

	public DictionariesHandler(Context context) {
		super(context);
	}

	/**
	 * 按字典编码取显示文本。编码为空或字典中没有时返回 ""，多条时取第一条。
	 */
	public String getDictValue(String code) {
		String value = "";
		if (!TextUtils.isEmpty(code)) {
			Cursor cursor = mDbOperator.query("v30_md_ent_dictionary", null, "code=?",
					new String[] { code }, null, null, null);
			// A null cursor leaves the result as "".
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Reads the text column of the first matching row.
					value = cursor.getString(cursor.getColumnIndex("text"));
				}
				// Closed on every path that opened a cursor.
				cursor.close();
			}
		}
		return value;
	}
}
