/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no package registry serves: the table model
 * of its small ORM (its Table, Column, Id and ColumnConverterFactory in one). It reads the
 * annotations of com.lidroid.xutils.db.annotation and those of the project's own copy,
 * com.lidroid.xutils2.db.annotation, and maps field types through the converters of that copy
 * (com.lidroid.xutils2.db.converter) where it has one.
 */
package com.lidroid.xutils.db.table;

import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils2.db.converter.BooleanColumnConverter;
import com.lidroid.xutils2.db.converter.CharColumnConverter;
import com.lidroid.xutils2.db.converter.ColumnConverter;
import com.lidroid.xutils2.db.converter.JSONArrayColumnConverter;
import com.lidroid.xutils2.db.sqlite.ColumnDbType;

import org.json.JSONArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The table of one entity class: its name, its key and its other columns. Every field of the class
 * and its superclasses is a column unless it is static, @Transient or of a type that no converter
 * handles.
 */
public final class EntityTable {

    private static final Map<Class<?>, EntityTable> TABLES = new ConcurrentHashMap<Class<?>, EntityTable>();

    public final String name;
    public final Col id;
    /** The key is INTEGER PRIMARY KEY AUTOINCREMENT: an int or long key without @NoAutoIncrement. */
    public final boolean autoIncrement;
    /** The columns other than the key, in field order. */
    public final List<Col> columns = new ArrayList<Col>();
    private final Class<?> entityType;

    /**
     * One table model is cached per entity class and shared by every database in this stub, unlike
     * xUtils, whose Table.get also takes the DbUtils and caches a model per database name and
     * class.
     */
    public static EntityTable get(Class<?> entityType) throws DbException {
        EntityTable table = TABLES.get(entityType);
        if (table == null) {
            table = new EntityTable(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private EntityTable(Class<?> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        com.lidroid.xutils2.db.annotation.Table table2 = entityType.getAnnotation(com.lidroid.xutils2.db.annotation.Table.class);
        if (table != null && !TextUtils.isEmpty(table.name())) {
            name = table.name();
        } else if (table2 != null && !TextUtils.isEmpty(table2.name())) {
            name = table2.name();
        } else {
            name = entityType.getName().replace('.', '_');
        }

        List<Col> all = new ArrayList<Col>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || field.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                ColumnConverter<Object> converter = converterFor(field.getType());
                if (converter != null) {
                    all.add(new Col(field, converter));
                }
            }
        }
        Col key = null;
        for (Col col : all) {
            if (col.field.isAnnotationPresent(Id.class)
                    || col.field.isAnnotationPresent(com.lidroid.xutils2.db.annotation.Id.class)) {
                key = col;
                break;
            }
        }
        for (int i = 0; key == null && i < all.size(); i++) {
            if (all.get(i).field.getName().equals("id")) {
                key = all.get(i);
            }
        }
        for (int i = 0; key == null && i < all.size(); i++) {
            if (all.get(i).field.getName().equals("_id")) {
                key = all.get(i);
            }
        }
        if (key == null) {
            throw new DbException(entityType.getName() + " has no id field");
        }
        id = key;
        Class<?> keyType = key.field.getType();
        autoIncrement = (keyType == int.class || keyType == Integer.class || keyType == long.class || keyType == Long.class)
                && !key.field.isAnnotationPresent(NoAutoIncrement.class)
                && !key.field.isAnnotationPresent(com.lidroid.xutils2.db.annotation.NoAutoIncrement.class);
        // a subclass field hides a superclass field of the same column name
        Set<String> names = new HashSet<String>();
        names.add(key.name.toLowerCase());
        for (Col col : all) {
            if (names.add(col.name.toLowerCase())) {
                columns.add(col);
            }
        }
        this.entityType = entityType;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(quote(id.name));
        if (autoIncrement) {
            sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append(' ').append(id.converter.getColumnDbType()).append(" PRIMARY KEY");
        }
        for (Col col : columns) {
            sql.append(", ").append(quote(col.name)).append(' ').append(col.converter.getColumnDbType());
            // Only @NotNull adds a constraint in this stub; xUtils also writes UNIQUE for @Unique
            // and a CHECK clause for @Check, which are not read here.
            if (col.notNull) {
                sql.append(" NOT NULL");
            }
        }
        return sql.append(')').toString();
    }

    /**
     * The key value of the entity, or null while it has none (an auto-increment key of 0 has none).
     */
    public Object idValue(Object entity) throws DbException {
        Object value = id.value(entity);
        if (autoIncrement && value != null && ((Number) value).longValue() == 0) {
            return null;
        }
        return value;
    }

    public void setId(Object entity, long rowId) throws DbException {
        Class<?> type = id.field.getType();
        try {
            if (type == int.class || type == Integer.class) {
                id.field.set(entity, (int) rowId);
            } else {
                id.field.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * The field's column for each column of the cursor (null where the class has none).
     */
    public Col[] columnsOf(Cursor cursor) {
        Col[] result = new Col[cursor.getColumnCount()];
        for (int i = 0; i < result.length; i++) {
            String columnName = cursor.getColumnName(i);
            if (id.name.equalsIgnoreCase(columnName)) {
                result[i] = id;
            }
            for (int j = 0; result[i] == null && j < columns.size(); j++) {
                if (columns.get(j).name.equalsIgnoreCase(columnName)) {
                    result[i] = columns.get(j);
                }
            }
        }
        return result;
    }

    /**
     * A new entity filled from the cursor's current row.
     */
    public Object newEntity(Cursor cursor, Col[] cols) throws DbException {
        Object entity;
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
        for (int i = 0; i < cols.length; i++) {
            if (cols[i] != null) {
                cols[i].set(entity, cursor, i);
            }
        }
        return entity;
    }

    public static String quote(String name) {
        return '"' + name + '"';
    }

    /**
     * A value as stored: through the converter of its type, or as it is where none applies.
     */
    public static Object toColumnValue(Object value) {
        if (value == null) {
            return null;
        }
        ColumnConverter<Object> converter = converterFor(value.getClass());
        return converter == null ? value : converter.fieldValue2ColumnValue(value);
    }

    /**
     * Only boolean, char, int, long, float, double (and their boxed types), String,
     * java.util.Date, byte[] and JSONArray get a converter here. Fields of type byte, short or
     * java.sql.Date therefore get no column in this stub, although xUtils has converters for them
     * and stores them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ColumnConverter<Object> converterFor(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return (ColumnConverter) new BooleanColumnConverter();
        }
        if (type == char.class || type == Character.class) {
            return (ColumnConverter) new CharColumnConverter();
        }
        if (type == JSONArray.class) {
            return (ColumnConverter) new JSONArrayColumnConverter();
        }
        Class<?> boxed = type == int.class ? Integer.class : type == long.class ? Long.class
                : type == float.class ? Float.class : type == double.class ? Double.class : type;
        if (boxed == String.class || boxed == Integer.class || boxed == Long.class || boxed == Float.class
                || boxed == Double.class || boxed == Date.class || boxed == byte[].class) {
            return new PlainColumnConverter(boxed);
        }
        return null;
    }

    /**
     * One column: the field, its column name and its converter.
     */
    public static final class Col {
        public final String name;
        final Field field;
        final ColumnConverter<Object> converter;
        final boolean notNull;

        Col(Field field, ColumnConverter<Object> converter) {
            this.field = field;
            this.converter = converter;
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            com.lidroid.xutils2.db.annotation.Column column2 = field.getAnnotation(com.lidroid.xutils2.db.annotation.Column.class);
            if (column != null && !TextUtils.isEmpty(column.column())) {
                name = column.column();
            } else if (column2 != null && !TextUtils.isEmpty(column2.column())) {
                name = column2.column();
            } else {
                name = field.getName();
            }
            notNull = field.isAnnotationPresent(NotNull.class);
        }

        /**
         * The field's value as stored; a null field is stored as NULL.
         */
        public Object value(Object entity) throws DbException {
            try {
                // Reads the field directly in this stub. xUtils calls the field's getter when the
                // class declares one, and writes back through a setter the same way.
                Object fieldValue = field.get(entity);
                return fieldValue == null ? null : converter.fieldValue2ColumnValue(fieldValue);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void set(Object entity, Cursor cursor, int index) throws DbException {
            Object fieldValue = converter.getFieldValue(cursor, index);
            // a NULL column leaves a primitive field at its default
            if (fieldValue == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                field.set(entity, fieldValue);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    /**
     * Strings, numbers, dates (stored as milliseconds) and byte arrays, stored as they are.
     */
    private static final class PlainColumnConverter implements ColumnConverter<Object> {
        private final Class<?> type;

        PlainColumnConverter(Class<?> type) {
            this.type = type;
        }

        @Override
        public Object getFieldValue(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            if (type == Integer.class) {
                return cursor.getInt(index);
            } else if (type == Long.class) {
                return cursor.getLong(index);
            } else if (type == Float.class) {
                return cursor.getFloat(index);
            } else if (type == Double.class) {
                return cursor.getDouble(index);
            } else if (type == Date.class) {
                return new Date(cursor.getLong(index));
            } else if (type == byte[].class) {
                return cursor.getBlob(index);
            }
            return cursor.getString(index);
        }

        @Override
        public Object getFieldValue(String fieldStringValue) {
            if (TextUtils.isEmpty(fieldStringValue)) {
                return null;
            }
            if (type == Integer.class) {
                return Integer.valueOf(fieldStringValue);
            } else if (type == Long.class) {
                return Long.valueOf(fieldStringValue);
            } else if (type == Float.class) {
                return Float.valueOf(fieldStringValue);
            } else if (type == Double.class) {
                return Double.valueOf(fieldStringValue);
            } else if (type == Date.class) {
                return new Date(Long.parseLong(fieldStringValue));
            } else if (type == byte[].class) {
                return fieldStringValue.getBytes();
            }
            return fieldStringValue;
        }

        @Override
        public Object fieldValue2ColumnValue(Object fieldValue) {
            return fieldValue instanceof Date ? Long.valueOf(((Date) fieldValue).getTime()) : fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            if (type == String.class) {
                return ColumnDbType.TEXT;
            } else if (type == Float.class || type == Double.class) {
                return ColumnDbType.REAL;
            } else if (type == byte[].class) {
                return ColumnDbType.BLOB;
            }
            return ColumnDbType.INTEGER;
        }
    }
}
