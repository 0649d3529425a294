/*
 * Base for data-access classes: each instance takes its DbUtils handle from DBUtilHelper when
 * constructed.
 */
package com.norrero.orderlistlib.dao;

import android.content.Context;

import com.lidroid.xutils2.DbUtils;
import com.norrero.orderlistlib.util.DBUtilHelper;

/**
 *数据库操作Dao的基类
 */
public class IDao {
    protected DbUtils db = null;

    protected IDao(Context context) {
        if (db == null)
            db = DBUtilHelper.getInstance(context);
    }
}
