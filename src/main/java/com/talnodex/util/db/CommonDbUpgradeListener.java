/*
 * Migrates the shared common database one version step at a time, from the stored version up to
 * the target version. Steps 0 and 1 drop the whole database and return at once, so no later step
 * runs. Steps 2 and 3 rebuild user_info through rename, create, copy and drop, which keeps the
 * existing rows and adds new columns. Failures are only logged, and the loop then moves on to the
 * next step.
 */
package com.talnodex.util.db;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.talnodex.log.HLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 共用数据库（saas common db, as:DbCommon）
 *   使用 com.lidroid.xutils.DbUtils.DaoConfig 类的 void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener)
 *   进行指定
 */
public class CommonDbUpgradeListener implements DbUtils.DbUpgradeListener {
    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        // Each pass handles the step from version to version+1. For example, old 2 and new 4 runs
        // case 2 and then case 3. With the factory's target of 4, version 3 is the last step
        // taken.
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
                case 0:
                    HLog.d("db", "to drop old db");
                    try {
                        db.dropDb();
                    } catch (DbException e) {
                        HLog.e("db", "upgrade db fail: " + LOG.getStackString(e));
                    }
                    // Returning here ends the whole loop, so after a drop none of the column
                    // migrations for later versions run.
                    return;
                case 1:
                    HLog.d("db", "to drop old db");
                    try {
                        db.dropDb();
                    } catch (DbException e) {
                        HLog.e("db", "upgrade db from 1 fail: " + LOG.getStackString(e));
                    }
                    return;
                case 2:
                    HLog.d("db", "to onUpgrade common db from 2");
                    // The old table is renamed first so that the new definition can take the name
                    // user_info. Its rows are then copied across and the temporary table is
                    // dropped.
                    String renameSql = "ALTER TABLE user_info RENAME TO temp_user_info";
                    String createSql = "CREATE TABLE IF NOT EXISTS user_info (id INTEGER PRIMARY KEY AUTOINCREMENT,account NOT NULL,password,headerUrl,entCode,entName,empCode,empName,dptName,email,entPicPath,loginTime,confData)";
                    // The new confData column is filled with empty strings for every copied row.
                    // The id column is left out, so AUTOINCREMENT assigns fresh ids.
                    String copySql = "INSERT INTO user_info (account,password,headerUrl,entCode,entName,empCode,empName,dptName,email,entPicPath,loginTime,confData) SELECT account,password,headerUrl,entCode,entName,empCode,empName,dptName,email,entPicPath,loginTime,'' from temp_user_info";
                    String dropSql = "DROP TABLE temp_user_info";
                    try {
                        db.execNonQuery(renameSql);
                        db.execNonQuery(createSql);
                        db.execNonQuery(copySql);
                        db.execNonQuery(dropSql);
                        HLog.d("db", "upgrade from 2 success");
                    } catch (DbException e) {
                        HLog.e("db", "upgrade db from 2 fail: " + LOG.getStackString(e));
                    }
                // This break leaves only the switch, so the for loop still continues with the next
                // version.
                break;
                case 3:
                    HLog.d("db", "to onUpgrade common db from 3");
                    renameSql = "ALTER TABLE user_info RENAME TO temp_user_info";
                    // This step adds duty and telphone to the table created by step 2.
                    createSql = "CREATE TABLE IF NOT EXISTS user_info (id INTEGER PRIMARY KEY AUTOINCREMENT,account NOT NULL,password,headerUrl,entCode,entName,empCode,empName,dptName,email,entPicPath,loginTime,confData, duty, telphone)";
                    // confData now exists in the old table and is copied over as it is. The two
                    // new columns start as empty strings.
                    copySql = "INSERT INTO user_info (account,password,headerUrl,entCode,entName,empCode,empName,dptName,email,entPicPath,loginTime,confData,duty,telphone) SELECT account,password,headerUrl,entCode,entName,empCode,empName,dptName,email,entPicPath,loginTime,confData,'','' from temp_user_info";
                    dropSql = "DROP TABLE temp_user_info";
                    try {
                        db.execNonQuery(renameSql);
                        db.execNonQuery(createSql);
                        db.execNonQuery(copySql);
                        db.execNonQuery(dropSql);
                        HLog.d("db", "upgrade from 3 success");
                    } catch (DbException e) {
                        HLog.e("db", "upgrade db from 3 fail: " + LOG.getStackString(e));
                    }
                break;
            }
        }
    }
}
