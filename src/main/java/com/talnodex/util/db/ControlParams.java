/*
 * Runs lookups against the local database through a DbOperator and turns the cursors into plain
 * results: one string, a string array, insertion-ordered name-to-code maps, or CasListItem lists.
 * Table and column names are concatenated into the SQL as given. String values pass through
 * escapeSql first. Most methods swallow exceptions and return whatever default or partial result
 * they hold at that point. The area lookup temporarily switches m_dbOper to a separate database
 * file and then restores the default instance.
 */
package com.talnodex.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.dao.CasListItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @description: 提供本地常见查询操作工具类
 */
public class ControlParams {
    private Context mContext;
    /**
     * Holds the default database instance. getListResult replaces it while it reads area data and
     * puts it back afterwards.
     */
    private DbOperator m_dbOper = null;

    public ControlParams(Context context) {
        m_dbOper = DbOperator.getInstance(context);
        mContext = context;
    }

    public void finish() {
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each quote keeps a value inside its literal, so O'Brien becomes 'O''Brien'. A
        // null value concatenated into the SQL becomes the text null inside quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据code获取地区或字典名称
     *
     * @param table
     * @param col
     * @param code
     * @return 名称串
     */
    public String getValueByCode(String table, String col, String code) {
        // The result stays an empty string when the cursor is null, when no row matches, or when
        // any exception is thrown.
        String name = "";
        String sql = "select " + col + " from " + table + " where code='" + escapeSql(code) + "'";
        try {
            Cursor c = m_dbOper.query(sql);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Only the first matching row is read.
                    name = c.getString(c.getColumnIndex(col));
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return name;
    }

    /**
     * 根据code获取地区或字典名称数组
     *
     * @param table
     * @param col
     * @param code
     * @return 名称数组
     */
    public String[] getSelName(String table, String[] col, String code) {
        // Entries stay null when no row matches. For col {"name","py"}, the select list built
        // below is "name,py".
        String[] name = new String[col.length];
        String strCol = "";
        for (int i = 0; i < col.length; i++) {
            // The last column gets no trailing comma.
            if (i >= (col.length - 1)) {
                strCol += col[i];
            } else
                strCol += col[i] + ",";
        }
        String sql = "select " + strCol + " from " + table + " where code='" + escapeSql(code) + "'";
        try {
            Cursor c = m_dbOper.query(sql);
            if (c != null) {
                if (c.moveToFirst()) {
                    for (int i = 0; i < name.length; i++) {
                        name[i] = c.getString(c.getColumnIndex(col[i]));
                    }
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return name;
    }

    /**
     * 根据code获取指定字段值
     *
     * @param table
     * @param col
     * @param code
     * @return 指定字段的值
     */
    public String getSelName(String table, String col, String code) {
        String name = "";
        String sql = "select " + col + " from " + table + " where code='" + escapeSql(code) + "'";
        try {
            Cursor c = m_dbOper.query(sql);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Only one column is selected, so index 0 reads the same value that
                    // getValueByCode reads by name.
                    name = c.getString(0);
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return name;
    }

    /**
     * 获取字典值
     *
     * @param cls
     * @param value
     * @return 字典值
     */
    public String getDictResult(String cls, String value) {
        String rs = "";
        String sql = "select * from v30_md_ent_dictionary where parentCode='" + escapeSql(cls) + "' and code='" + escapeSql(value) + "' order by code desc";
        try {
            Cursor c = m_dbOper.query(sql);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The display name is read from the dictionary row's text column.
                    rs = c.getString(c.getColumnIndex("text"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return rs;
    }



    /**
     * 传入的资源表名，字段和查询值,指定数据源
     *
     * @param table
     * @param col
     * @param text
     * @param constraintCondition 额外的约束条件
     * @return Map
     */
    public LinkedHashMap<String, String> getSearchResult(String table, String col, String text, String constraintCondition) {
        LinkedHashMap<String, String> rs = new LinkedHashMap<String, String>();
        // An empty table or column returns an empty map without running a query. A null argument
        // throws a NullPointerException instead.
        if (table.equals("") || col.equals("")) {
            return rs;
        }
        // Column 0 is code and column 1 is the searched column. The map is keyed by the display
        // value, so a duplicate name overwrites the earlier code but keeps its original position.
        String sql = "select code," + col + " from " + table + " where (" + col + " like '%" + escapeSql(text) + "%')";
        if ("v30_md_product".equals(table)) {
            sql += " and is_product='1'";
        }
        if ("v30_md_customer".equals(table)) {
            sql += "and status='0'";
        }
        // constraintCondition is raw SQL appended after "and" without escaping. An empty string
        // adds nothing.
        if(!"".equals(constraintCondition)){
            sql += ("and "+constraintCondition);
        }
        try {
            Cursor c = m_dbOper.query(sql);
            // A null cursor throws here, and that exception is caught, so the method returns an
            // empty map.
            while (c.moveToNext()) {
                rs.put(c.getString(1), c.getString(0));
            }
            c.close();
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * 按名称或客户编码模糊搜索
     *
     * @param table
     * @param col
     * @param text
     * @param constraintCondition
     * @return LinkedHashMap
     */
    public LinkedHashMap<String, String> getAutoSearch(String table, String col, String text, String constraintCondition) {
        LinkedHashMap<String, String> rs = new LinkedHashMap<String, String>();
        if (table.equals("") || col.equals("")) {
            return rs;
        }
        // The text also matches customer_code. A table without that column makes the query fail,
        // and the method then returns an empty map.
        String sql = "select code," + col + " from " + table + " where (" + col + " like '%" + escapeSql(text) + "%' or "+
                "customer_code like '%"+escapeSql(text)+"%')";
        if ("v30_md_product".equals(table)) {
            sql += " and is_product='1'";
        }
        if ("v30_md_customer".equals(table)) {
            sql += "and status='0'";
        }
        if(!"".equals(constraintCondition)){
            sql += ("and "+constraintCondition);
        }
        try {
            Cursor c = m_dbOper.query(sql);
            while (c.moveToNext()) {
                rs.put(c.getString(1), c.getString(0));
            }
            c.close();
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * 获取地区名称代码列表
     *
     * @param table
     * @param col
     * @param row
     * @param rowValue
     * @return List
     */
    public List<CasListItem> getListResult(String table, String col, String row, String rowValue) {
        List<CasListItem> rs = new ArrayList<CasListItem>();
        // 地区数据使用单独的数据库
        if ("v30_md_area".equals(table)) {
            // Area rows live in their own database file, so the operator is switched to it for
            // this one query.
            m_dbOper = DbOperator.getInstance(mContext, "area4.2.3.db");
        }
        if (!table.equals("") && !col.equals("")) {
            String sql = "";
            // The filter column row is also read back into each item as its parent code.
            sql += "select * from " + table + " where " + row + "='" + escapeSql(rowValue) + "'";
            Cursor c = null;
            try {
                c = m_dbOper.query(sql);
                while (c.moveToNext()) {
                    CasListItem item = new CasListItem();
                    item.setName(c.getString(c.getColumnIndex(col)));
                    item.setCode(c.getString(c.getColumnIndex("code")));
                    item.setParentCode(c.getString(c.getColumnIndex(row)));
                    rs.add(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // The area instance is released and the default operator restored, even when the
        // empty-argument check above skipped the query.
        if ("v30_md_area".equals(table)) {
            DbOperator.removeDbInstance("area4.2.3.db");
            m_dbOper = DbOperator.getInstance(mContext);
        }
        return rs;
    }

    /**
     * 获取下拉列表控件的名称代码列表
     *
     * @param table
     * @param col
     * @param level
     * @param parentcode
     * @return Map
     */
    public LinkedHashMap<String, String> getListResult(String table, String col, int level, String parentcode) {
        LinkedHashMap<String, String> rs = new LinkedHashMap<String, String>();
        if (table.equals("") || col.equals("")) {
            return rs;
        }
        String sql = "select * from " + table + " where levels=" + level;
        // This check sits outside the try block, so a null parentcode throws a
        // NullPointerException to the caller. An empty parentcode drops the parent filter.
        if (!parentcode.equals("")) {
            sql += " and parentCode='" + escapeSql(parentcode) + "'";
        }
        try {
            Cursor c = m_dbOper.query(sql);
            while (c.moveToNext()) {
                rs.put(c.getString(c.getColumnIndex(col)), c.getString(c.getColumnIndex("code")));
            }
            c.close();
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * 获取下拉字典控件
     *
     * @param cls
     * @return Map
     */
    public LinkedHashMap<String, String> getDictResult(String cls) {
        LinkedHashMap<String, String> rs = new LinkedHashMap<String, String>();
        // Ordering by id ascending gives the insertion order that the LinkedHashMap keeps.
        String sql = "select * from v30_md_ent_dictionary where parentCode='" + escapeSql(cls) + "' order by id asc";
        try {
            Cursor c = m_dbOper.query(sql);
            while (c.moveToNext()) {
                rs.put(c.getString(c.getColumnIndex("text")), c.getString(c.getColumnIndex("code")));
            }
            c.close();
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * 更新表记录
     *
     * @param tablename
     * @param cv
     * @param whereClause
     * @param whereArgs
     */
    public void updateRecords(String tablename, ContentValues cv, String whereClause, String[] whereArgs) {
        // Nothing is caught here, so any exception from the update reaches the caller.
        m_dbOper.updateSql(tablename, cv, whereClause, whereArgs);
    }

    /**
     * 获取指定值对应的指定字段值
     *
     * @param tablename
     * @param selection
     * @param whereArgs
     * @param colnum
     * @return 字段值
     */
    public String getRecordsByCode(String tablename, String selection, String[] whereArgs, String colnum) {
        String colnumValue = "";
        // Unlike the other lookups, the values go in as bound whereArgs rather than through
        // escaping. All columns are selected.
        Cursor c = m_dbOper.query(tablename, null, selection, whereArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                colnumValue = c.getString(c.getColumnIndex(colnum));
            }
            c.close();
        }
        return colnumValue;
    }
}
