/*
 * Stores a Character as its integer char code in an INTEGER column, so 'A' is saved as 65 and read
 * back as 'A'. Null maps to SQL NULL both ways.
 */
package com.lidroid.xutils2.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils2.db.sqlite.ColumnDbType;

public class CharColumnConverter implements ColumnConverter<Character> {
	
	@Override
	public Character getFieldValue(Cursor cursor, int index) {
		boolean isNull = cursor.isNull(index);
		if (isNull) {
			return null;
		}
		int value = cursor.getInt(index);
		return Character.valueOf((char) value);
	}

	@Override
	public Character getFieldValue(String fieldStringValue) {
		if(TextUtils.isEmpty(fieldStringValue)) {
			return null;
		}
		// Only the first character is used, so "ab" gives 'a'.
		return fieldStringValue.charAt(0);
	}

	@Override
	public Object fieldValue2ColumnValue(Character fieldValue) {
		return fieldValue == null ? null : Integer.valueOf((int) fieldValue);
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}
}
