package com.lidroid.xutils2.db.sqlite;

/**
 * The SQLite storage type of a column, as a converter declares it; the name is the type's keyword
 * in CREATE TABLE.
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
