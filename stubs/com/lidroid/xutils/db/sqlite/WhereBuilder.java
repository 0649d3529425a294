/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no package registry serves: the WHERE clause
 * of its small ORM. Column names and operators go into the SQL as given; values are bound as
 * parameters.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityTable;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    protected WhereBuilder(String columnName, String op, Object value) {
        append(columnName, op, value);
    }

    /**
     * e.g. b("loginId", "=", id): loginId = ?; a null value with "=" gives loginId IS NULL.
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    WhereBuilder and(String columnName, String op, Object value) {
        where.append(" AND ");
        append(columnName, op, value);
        return this;
    }

    private void append(String columnName, String op, Object value) {
        where.append(columnName).append(' ');
        if (value == null && "=".equals(op)) {
            where.append("IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            where.append("IS NOT NULL");
        } else {
            where.append(op).append(" ?");
            args.add(EntityTable.toColumnValue(value));
        }
    }

    /**
     * Appends " WHERE " and the conditions to sql, and their values to args.
     */
    public void appendTo(StringBuilder sql, List<Object> sqlArgs) {
        sql.append(" WHERE ").append(where);
        sqlArgs.addAll(args);
    }
}
