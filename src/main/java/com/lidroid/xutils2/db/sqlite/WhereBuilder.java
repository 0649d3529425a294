/*
 * Gives the order module a WhereBuilder in its own package; b hands the column name, operator and
 * value unchanged to the parent constructor.
 */
package com.lidroid.xutils2.db.sqlite;

/**
 * The order module's WhereBuilder: the condition of com.lidroid.xutils.db.sqlite.WhereBuilder.
 */
public class WhereBuilder extends com.lidroid.xutils.db.sqlite.WhereBuilder {

    private WhereBuilder(String columnName, String op, Object value) {
        super(columnName, op, value);
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }
}
