package com.ixnofen.soslocation;

import android.database.Cursor;

/**
 * Maps the cursor's current row to one object of type T.
 */
public interface RowParser<T> {
    /**
     * 解析 Cursor
     *
     * @param cursor Cursor
     * @return result
     */
    public T parse(Cursor cursor);
}
