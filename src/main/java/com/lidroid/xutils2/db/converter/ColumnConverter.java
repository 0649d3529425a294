/*
 * The contract each column converter meets: read a field from a cursor column or from text, turn a
 * field into a column value, and name the SQL column type.
 */
package com.lidroid.xutils2.db.converter;

import android.database.Cursor;

import com.lidroid.xutils2.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {
    public T getFieldValue(Cursor cursor, int index);

    public T getFieldValue(String fieldStringValue);

    public Object fieldValue2ColumnValue(T fieldValue);

    public ColumnDbType getColumnDbType();
}
