/*
 * Builds one xutils DaoConfig per database name and caches it, choosing the schema version and
 * upgrade listener by matching the name against the Config database names. createDaoConfig maps a
 * null name to the common database and returns the cached config on later calls. The nested
 * listeners decide what happens when the stored version differs: the default one drops the
 * database, and the IM one adds columns through a fall-through chain.
 */
package com.talnodex.util.db;

import android.content.Context;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.talnodex.config.Config;
import com.talnodex.log.HLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

public class DaoConfigFactory {
    private static final String TAG = "DaoConfigFactory";

    // 数据库版本号管理
    // 共用数据库
    private static final int CUR_DB_COMMON_VERSION = 4;
    // http request 库
    private static final int CUR_DB_HTTP_REQUEST_VERSION = 2;

    // 默认库
    private static final int CUR_DB_DEFAULT_VERSION = 2;
    // im库
    private static final int CUR_DB_IM_VERSION = 4;

    /**
     * Static and keyed by database name, so each name keeps the config built on its first request,
     * including that request's context.
     */
    private static Map<String, DbUtils.DaoConfig> daoConfigMap = new HashMap<String, DbUtils.DaoConfig>();

    /**
     * 根据库名字，生成 DaoConfig
     */
    public static DbUtils.DaoConfig createDaoConfigByName(Context context, String dbName) {
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
        // The names are compared in this order and the first match wins. Any name that matches
        // none of them gets the default version and listener.
        if (dbName.equals(Config.getDbHttpRequestName(context))) {
            daoConfig.setDbName(dbName);
            daoConfig.setDbVersion(CUR_DB_HTTP_REQUEST_VERSION);
            daoConfig.setDbUpgradeListener(new DefaultDbUpgradeListener());
         // 共用库
        } else if (dbName.equals(Config.getDbNameCommon(context)) || dbName.equals(Config.getOldDbNameCommon(context))){
            daoConfig.setDbName(dbName);
            daoConfig.setDbVersion(CUR_DB_COMMON_VERSION);
            daoConfig.setDbUpgradeListener(new CommonDbUpgradeListener());
        // IM库
        } else if (dbName.equals(Config.getDbNameIm(context))) {
            daoConfig.setDbName(dbName);
            daoConfig.setDbVersion(CUR_DB_IM_VERSION);
            daoConfig.setDbUpgradeListener(new IMDbUpgradeListener());
        } else {
            // default
            daoConfig.setDbName(dbName);
            daoConfig.setDbVersion(CUR_DB_DEFAULT_VERSION);
            daoConfig.setDbUpgradeListener(new DefaultDbUpgradeListener());
        }
        return daoConfig;
    }

    public static DbUtils.DaoConfig createDaoConfig(Context context, String dbName) {
        // A null name means the shared common database.
        if (dbName == null) {
            dbName = Config.getDbNameCommon(context);
        }
        DbUtils.DaoConfig daoConfig;
        if (daoConfigMap.containsKey(dbName)) {
            daoConfig = daoConfigMap.get(dbName);
        } else {
            daoConfig = createDaoConfigByName(context, dbName);
            daoConfigMap.put(dbName, daoConfig);
        }
        return daoConfig;
    }

    //-----------------------------------------------------------
    // DbUpgradeListener
    //-----------------------------------------------------------

    /**
     * 默认 upgrade 监听器，在 newVerson 与 oldVersion 不等的时候，简单的删除旧库
     */
    private static class DefaultDbUpgradeListener implements DbUtils.DbUpgradeListener  {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // 不等情况，删除库，重新来过
            if (oldVersion != newVersion) {
                try {
                    HLog.i(TAG, "to upgrad db: drop old db");
                    db.dropDb();
                } catch (DbException e) {
                    HLog.e(TAG, LOG.getStackString(e));
                }
            }
        }
    }

    /**
     * IM 相关 db 升级监听器
     */
    private static class IMDbUpgradeListener implements DbUtils.DbUpgradeListener {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            HLog.i(TAG, "DefaultDbUpgradeListener onUpgrade");
            // In demo mode the IM database keeps its old columns, because no migration runs.
            if (Config.isDemo()) {
                return;
            }
            // 从旧版本开始依次执行后续各版本的升级
            switch (oldVersion) {
                case 1:
                    try {
                        String sql = "alter table im_friend_info add user_code varchar(255) null";
                        db.execNonQuery(sql);
                    } catch (DbException e) {
                        HLog.i("db", "upgrade db1 fail: " + LOG.getStackString(e));
                    }
                case 2:
                    try {
                        String sql = "alter table com_talnodex_im_dao_GroupSettings add receive_work_state int";
                        String sql1 = "alter table com_talnodex_im_dao_GroupSettings add updateon int";
                        HLog.i("db", "exe sql: " + sql);
                        HLog.i("db", "exe sql: " + sql1);
                        // If the first statement fails, the second one is skipped, because both
                        // sit in the same try block.
                        db.execNonQuery(sql);
                        db.execNonQuery(sql1);
                    } catch (DbException e) {
                        HLog.i("db", "upgrade db2 fail: " + LOG.getStackString(e));
                    }
                case 3:
                    try {
                        String sql = "alter table com_talnodex_im_dao_GroupSettings add is_delete int";
                        HLog.i("db", "exe sql: " + sql);
                        db.execNonQuery(sql);
                    } catch (DbException e) {
                        HLog.i("db", "upgrade db2 fail: " + LOG.getStackString(e));
                    }
            }
        }
    }
}
