package com.lidroid.xutils2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The order module's DbUtils: the ORM of com.lidroid.xutils.DbUtils on a database opened by name.
 * That file is the app's own per-user database, whose version its SQLiteOpenHelper keeps, so this
 * one leaves the version as it finds it (no upgrade step, no drop).
 */
public class DbUtils extends com.lidroid.xutils.DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private DbUtils(DaoConfig config) {
        super(config);
    }

    /**
     * The database of this name in the app's database folder, opened once per name.
     */
    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils dao = INSTANCES.get(dbName);
        if (dao == null) {
            DaoConfig config = new DaoConfig(context);
            config.setDbName(dbName);
            dao = new DbUtils(config);
            INSTANCES.put(dbName, dao);
        }
        return dao;
    }
}
