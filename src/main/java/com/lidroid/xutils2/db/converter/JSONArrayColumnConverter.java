/*
 * Stores a JSONArray as its toString text in a TEXT column and parses it back when read. A null
 * field becomes SQL NULL, and a NULL column or empty string reads as null.
 */
package com.lidroid.xutils2.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils2.db.sqlite.ColumnDbType;

import org.json.JSONArray;

public class JSONArrayColumnConverter implements ColumnConverter<JSONArray> {
    @Override
    public JSONArray getFieldValue(Cursor cursor, int index) {
        JSONArray result = null;
        try {
        	if (!cursor.isNull(index)) {
        		result = new JSONArray(cursor.getString(index));
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONArray getFieldValue(String fieldStringValue) {
        JSONArray result = null;
        try {
        	if (!TextUtils.isEmpty(fieldStringValue)) {
        		result = new JSONArray(fieldStringValue);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object fieldValue2ColumnValue(JSONArray fieldValue) {
        return fieldValue == null ? null : fieldValue.toString();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }
}
