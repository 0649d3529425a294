/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no package registry serves: the query of its
 * small ORM (SELECT from an entity's table, with conditions, order and page).
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityTable;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit;
    private int offset;

    protected Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    /**
     * The text goes into ORDER BY as given, followed by DESC when desc is true.
     */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(desc ? columnName + " DESC" : columnName);
        return this;
    }

    /**
     * At most this many rows; 0 means no limit.
     */
    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Rows skipped before the first returned; applies together with a limit.
     */
    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * SELECT columns FROM the entity's table with this selector's clauses; values go to args.
     */
    public String toSql(String columns, List<Object> args) throws DbException {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ")
                .append(EntityTable.quote(EntityTable.get(entityType).name));
        if (whereBuilder != null) {
            whereBuilder.appendTo(sql, args);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limit > 0) {
            sql.append(" LIMIT ? OFFSET ?");
            args.add(limit);
            args.add(offset);
        }
        return sql.toString();
    }
}
