/*
 * Maps Boolean fields to INTEGER columns. Writing stores 1 for true, 0 for false and SQL NULL for
 * null. Reading turns NULL into null, 1 into true and any other integer into false.
 */
package com.lidroid.xutils2.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils2.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
	
	@Override
	public Boolean getFieldValue(Cursor cursor, int index) {
		boolean isNull = cursor.isNull(index);
		if (isNull) {
			return null;
		}
		int value = cursor.getInt(index);
		// Only exactly 1 reads as true, so a stored 2 reads back as false.
		return value == 1;
	}

	@Override
	public Boolean getFieldValue(String fieldStringValue) {
		if(TextUtils.isEmpty(fieldStringValue)) {
			return null;
		}
		// a single character is read as "1"/other, longer text is parsed as "true"/"false"
		return fieldStringValue.length() == 1 ? (("1".equals(fieldStringValue)) ? Boolean.valueOf(true) : Boolean.valueOf(false)) : Boolean.valueOf(fieldStringValue);
	}

	@Override
	public Object fieldValue2ColumnValue(Boolean fieldValue) {
		return fieldValue == null ? null : fieldValue ? 1 : 0;
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}
}
