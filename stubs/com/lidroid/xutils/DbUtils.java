/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no package registry serves: DbUtils, a small
 * ORM over android.database.sqlite. An entity class is a table (see db.table.EntityTable), created
 * when first saved; the members are those the project calls. Values go into the SQL as bound
 * parameters; the SQL strings given to execNonQuery / execQuery run as they are.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.EntityTable;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lidroid.xutils.db.table.EntityTable.quote;

public class DbUtils {

    private static final String TAG = "DbUtils";

    /** One instance per database name. */
    private static final Map<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean debug = false;
    private boolean allowTransaction = false;

    protected DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * The database of the config's name, opened once. When the file's version differs from the
     * config's, the config's upgrade listener runs (without one, every table is dropped) and the
     * file takes the config's version; a new file (version 0) just takes it.
     */
    public static synchronized DbUtils create(DaoConfig daoConfig) {
        DbUtils dao = DAO_MAP.get(daoConfig.dbName);
        if (dao == null) {
            dao = new DbUtils(daoConfig);
            DAO_MAP.put(daoConfig.dbName, dao);
        }
        int oldVersion = dao.database.getVersion();
        int newVersion = daoConfig.dbVersion;
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                if (daoConfig.dbUpgradeListener != null) {
                    daoConfig.dbUpgradeListener.onUpgrade(dao, oldVersion, newVersion);
                } else {
                    try {
                        dao.dropDb();
                    } catch (DbException e) {
                        Log.e(TAG, "drop db failed", e);
                    }
                }
            }
            dao.database.setVersion(newVersion);
        }
        return dao;
    }

    /**
     * When true, each save runs in a transaction of its own (saveAll: one for the whole list).
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /**
     * When true, each SQL statement is logged.
     */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execNonQuery(EntityTable.get(entityType).createTableSql());
    }

    // ----------------------------------------------------------------- save

    /**
     * Inserts the entity; an auto-increment key is written back into the entity.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        beginTransaction();
        try {
            boolean saved = insertBindingId(entity);
            setTransactionSuccessful();
            return saved;
        } finally {
            endTransaction();
        }
    }

    /**
     * With an auto-increment key: updates the row of the entity's key, or inserts the entity
     * (binding its new key) while it has none. Otherwise: inserts or replaces the row of its key.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        beginTransaction();
        try {
            EntityTable table = EntityTable.get(entity.getClass());
            if (!table.autoIncrement) {
                insert(entity, "REPLACE");
            } else if (table.idValue(entity) != null) {
                createTableIfNotExist(entity.getClass());
                updateById(table, entity, null);
            } else {
                insertBindingId(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Inserts every entity of the list (keys are not written back).
     */
    public void saveAll(List<?> entities) throws DbException {
        beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, "INSERT");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Returns the first row that the selector finds; when there is none, saves the entity (binding
     * its key) and returns null.
     */
    public <T> T saveIfNotExist(T entity, Selector selector) throws DbException {
        T found = findFirst(selector);
        if (found == null) {
            saveBindingId(entity);
        }
        return found;
    }

    private boolean insertBindingId(Object entity) throws DbException {
        EntityTable table = EntityTable.get(entity.getClass());
        long rowId = insert(entity, "INSERT");
        if (rowId == -1) {
            return false;
        }
        if (table.autoIncrement) {
            table.setId(entity, rowId);
        }
        return true;
    }

    /**
     * verb INTO the entity's table (created when missing) every column; the key too unless it is
     * auto-increment or unset. Returns the row id.
     */
    private long insert(Object entity, String verb) throws DbException {
        EntityTable table = EntityTable.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        List<String> names = new ArrayList<String>();
        List<Object> args = new ArrayList<Object>();
        Object idValue = table.idValue(entity);
        if (!table.autoIncrement && idValue != null) {
            names.add(quote(table.id.name));
            args.add(idValue);
        }
        for (EntityTable.Col col : table.columns) {
            names.add(quote(col.name));
            args.add(col.value(entity));
        }
        String sql = verb + " INTO " + quote(table.name) + " (" + join(names) + ") VALUES ("
                + join(Collections.nCopies(names.size(), "?")) + ")";
        return execute(sql, args, true);
    }

    // ----------------------------------------------------------------- update / delete

    /**
     * Writes the entity's row (found by its key): the named columns, or all when none is named.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        EntityTable table = EntityTable.get(entity.getClass());
        if (tableIsExist(table)) {
            updateById(table, entity, updateColumnNames);
        }
    }

    /**
     * Writes the named columns (all when none is named) of the entity into the rows that the
     * condition matches (every row when it is null).
     */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        EntityTable table = EntityTable.get(entity.getClass());
        if (!tableIsExist(table)) {
            return;
        }
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = updateSql(table, entity, updateColumnNames, args);
        if (sql != null) {
            if (whereBuilder != null) {
                whereBuilder.appendTo(sql, args);
            }
            execute(sql.toString(), args, false);
        }
    }

    private void updateById(EntityTable table, Object entity, String[] updateColumnNames) throws DbException {
        Object idValue = table.idValue(entity);
        if (idValue == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = updateSql(table, entity, updateColumnNames, args);
        if (sql != null) {
            sql.append(" WHERE ").append(quote(table.id.name)).append(" = ?");
            args.add(idValue);
            execute(sql.toString(), args, false);
        }
    }

    /**
     * UPDATE table SET col = ?, ... without its WHERE; null when no column is to be written.
     */
    private static StringBuilder updateSql(EntityTable table, Object entity, String[] updateColumnNames, List<Object> args)
            throws DbException {
        List<String> only = updateColumnNames == null || updateColumnNames.length == 0 ? null : Arrays.asList(updateColumnNames);
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        int count = 0;
        for (EntityTable.Col col : table.columns) {
            if (only == null || only.contains(col.name)) {
                sql.append(count++ == 0 ? "" : ", ").append(quote(col.name)).append(" = ?");
                args.add(col.value(entity));
            }
        }
        return count == 0 ? null : sql;
    }

    /**
     * Deletes the entity's row, found by its key.
     */
    public void delete(Object entity) throws DbException {
        EntityTable table = EntityTable.get(entity.getClass());
        if (!tableIsExist(table)) {
            return;
        }
        Object idValue = table.idValue(entity);
        if (idValue == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        List<Object> args = new ArrayList<Object>();
        args.add(idValue);
        execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.name) + " = ?", args, false);
    }

    /**
     * Deletes the rows that the condition matches; every row when it is null.
     */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        EntityTable table = EntityTable.get(entityType);
        if (!tableIsExist(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(table.name));
        List<Object> args = new ArrayList<Object>();
        if (whereBuilder != null) {
            whereBuilder.appendTo(sql, args);
        }
        execute(sql.toString(), args, false);
    }

    // ----------------------------------------------------------------- find

    /**
     * The entity of this key; null when there is none or its table does not exist yet.
     */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        EntityTable table = EntityTable.get(entityType);
        if (!tableIsExist(table)) {
            return null;
        }
        List<Object> args = new ArrayList<Object>();
        args.add(EntityTable.toColumnValue(idValue));
        List<T> list = read(table, query("SELECT * FROM " + quote(table.name) + " WHERE "
                + quote(table.id.name) + " = ? LIMIT 1", args));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The first row that the selector finds (the selector is limited to 1); null when there is
     * none or the table does not exist yet.
     */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /**
     * The rows that the selector finds; null (not an empty list) when the table does not exist yet.
     * The list is raw: callers assign it to a typed list or cast it.
     */
    @SuppressWarnings("rawtypes")
    public List findAll(Selector selector) throws DbException {
        EntityTable table = EntityTable.get(selector.getEntityType());
        if (!tableIsExist(table)) {
            return null;
        }
        List<Object> args = new ArrayList<Object>();
        String sql = selector.toSql("*", args);
        return DbUtils.<Object>read(table, query(sql, args));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * The number of rows that the selector finds; 0 when the table does not exist yet.
     */
    public long count(Selector selector) throws DbException {
        EntityTable table = EntityTable.get(selector.getEntityType());
        if (!tableIsExist(table)) {
            return 0;
        }
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql("COUNT(*)", args), args);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> read(EntityTable table, Cursor cursor) throws DbException {
        List<T> list = new ArrayList<T>();
        try {
            EntityTable.Col[] cols = table.columnsOf(cursor);
            while (cursor.moveToNext()) {
                list.add((T) table.newEntity(cursor, cols));
            }
        } catch (DbException e) {
            throw e;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private boolean tableIsExist(EntityTable table) throws DbException {
        List<Object> args = new ArrayList<Object>();
        args.add(table.name);
        Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", args);
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    // ----------------------------------------------------------------- plain SQL

    /**
     * Drops every table of the database.
     */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = execQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'");
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            execNonQuery("DROP TABLE " + quote(name));
        }
    }

    public void execNonQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /**
     * Runs an INSERT (returns the row id) or another statement (returns the rows changed).
     */
    private long execute(String sql, List<Object> args, boolean insert) throws DbException {
        debugSql(sql);
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            bind(statement, args.toArray());
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private Cursor query(String sql, List<Object> args) throws DbException {
        debugSql(sql);
        final Object[] values = args.toArray();
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, android.database.sqlite.SQLiteCursorDriver driver,
                                        String editTable, android.database.sqlite.SQLiteQuery query) {
                    bind(query, values);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteProgram program, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof byte[]) {
                program.bindBlob(i + 1, (byte[]) value);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(i + 1, ((Number) value).longValue());
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() == 0 ? "" : ", ").append(part);
        }
        return sb.toString();
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    // ----------------------------------------------------------------- config

    /**
     * Name, version and upgrade listener of a database (default: "xUtils.db", version 1).
     */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    /**
     * Called by create when the file's version differs from the config's.
     */
    public interface DbUpgradeListener {
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
