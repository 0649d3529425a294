/*
 * Maps one row of the integral_reward table through xUtils annotations, and reads and writes those
 * rows in the nested IntegralRewardDao. The DAO opens a DbUtils instance on the database named by
 * Config.getDbNameIm when it is built. Every query method catches DbException and logs it through
 * HLog. It then returns null for list queries, 0 for the count and sum, and false for save. Dates
 * are stored as strings, and queries compare create_date with strings in yyyy-MM-dd form.
 */
package com.talnodex.entity;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talnodex.config.Config;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DaoConfigFactory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 积分实体类
 *
 */
@Table(name = "integral_reward")
public class IntegralReward implements Serializable {
    private static final long serialVersionUID = -1518262571876433406L;

    /*
        create_date_time : 2013-04-11 14:48:21
        id : 1
        desc : 开通系统
        type : 1
        integral_number : 1000
        create_date : 2013-04-11
     */

    @NotNull
    @Column(column = "create_date_time")
    private String createDateTime;

    /**
     * Primary key column of the table.
     */
    @Id
    @NotNull
    @Column(column = "id")
    private int id;

    @NotNull
    @NoAutoIncrement
    @Column(column = "desc")
    private String desc;

    @NotNull
    @NoAutoIncrement
    @Column(column = "type")
    private int type;

    @NotNull
    @NoAutoIncrement
    @Column(column = "integral_number")
    private int integralNumber;

    @NotNull
    @Column(column = "create_date")
    private String createDate;

    @Column(column = "remark")
    private  String remark;

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIntegralNumber() {
        return integralNumber;
    }

    public void setIntegralNumber(int integralNumber) {
        this.integralNumber = integralNumber;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public static class IntegralRewardDao {
        private static final String TAG = "IntegralRewardDao";
        private Context mContext;
        private DbUtils mDbUtils;

        /**
         * Keeps the application context rather than the caller's, so the DAO does not pin an
         * Activity.
         */
        public IntegralRewardDao(Context context) {
            this.mContext = context.getApplicationContext();
            DbUtils.DaoConfig daoConfig = DaoConfigFactory.createDaoConfigByName(mContext, Config.getDbNameIm(context));
            mDbUtils = DbUtils.create(daoConfig);
        }

        public boolean saveIntegralReward(IntegralReward integralReward) {
            boolean saveSuccess;
            try {
                // The boolean result and a caught exception both end up as one success flag; on
                // failure the stack trace is logged and false is returned.
                saveSuccess = mDbUtils.saveBindingId(integralReward);
            } catch (DbException e) {
                saveSuccess = false;
                HLog.i(TAG, "save integralReward exception: " + Log.getStackTraceString(e));
            }
            return saveSuccess;
        }

        public List<IntegralReward> getIntegralRewardsByPage(int start) {
            List<IntegralReward> integralRewardList = null;
            try {
                // start is a row offset and each call returns at most 10 rows, so start 0 gives
                // the first page and start 20 the third.
                integralRewardList = mDbUtils.findAll(Selector.from(IntegralReward.class).orderBy("create_date desc,create_date_time", true).offset(start).limit(10));
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return integralRewardList;
        }

        public List<IntegralReward> getAllIntegralRewards() {
            List<IntegralReward> integralRewardList = null;
            try {
                integralRewardList = mDbUtils.findAll(IntegralReward.class);
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return integralRewardList;
        }

        /**
         * 获取连续使用的最近一周的积分记录
         *
         * @return
         */
        public List<IntegralReward> getCountinueUsedDayIntegralRewards() {
            // Today is formatted yyyy-MM-dd so that the string comparison on create_date follows
            // calendar order. This works because the format is fixed-width with the year first.
            String dateNow = DeviceTools.format(new Date().getTime(), "yyyy-MM-dd");
            List<IntegralReward> integralRewardList = null;
            try {
                // Keeps only CONTINUOUS_USE rows not dated after today. orderBy with true sorts
                // create_date descending, and limit 7 keeps the most recent seven, so the list
                // runs newest first.
                Selector selector = Selector.from(IntegralReward.class).where("type", "=", IntegralRewardEnum.CONTINUOUS_USE.getCode());
                selector.and("create_date", "<=", dateNow);
                selector.orderBy("create_date", true);
                selector.limit(7);
                integralRewardList = mDbUtils.findAll(selector);
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return integralRewardList;
        }

        /**
         * 获取连续使用的总天数
         *
         * @return
         */
        public int getUsedDayCount() {
            int count = 0;
            try {
                // count returns a long that is narrowed to int. It counts every CONTINUOUS_USE
                // row, whatever gaps lie between their dates.
                count = (int) mDbUtils.count(Selector.from(IntegralReward.class).where("type", "=", IntegralRewardEnum.CONTINUOUS_USE.getCode()));
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return count;
        }

        public int getTotalIntegralReward() {
            //列表所有项积分加上
            int totalIntegralRewards = 0;
            try {
                // Returns one row whose summed integral_number is read through the alias sum_.
                Cursor cursor = mDbUtils.execQuery("SELECT sum(integral_number) as sum_ FROM integral_reward " );

                if (cursor != null) {
                    try {
                        // If the cursor has no row, the total stays 0.
                        if (cursor.moveToNext()) {
                            totalIntegralRewards = cursor.getInt(cursor
                                    .getColumnIndex("sum_"));
                        }
                    } catch (Throwable e) {
                        // Any failure while reading is rethrown as DbException so the outer catch
                        // logs it and returns 0. The finally block closes the cursor on both
                        // paths.
                        throw new DbException(e);
                    } finally {
                        IOUtils.closeQuietly(cursor);
                    }

                }
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return totalIntegralRewards;
        }

        public List<IntegralReward> getAllTodayIntegralRewards(String date) {
            List<IntegralReward> integralRewardList = null;
            try {
                // Exact string match on create_date, so the argument must use the stored
                // yyyy-MM-dd form.
                Selector selector = Selector.from(IntegralReward.class).where("create_date", "=", date);
                integralRewardList = mDbUtils.findAll(selector);
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return integralRewardList;
        }

        public List<IntegralReward> getAllTodayIntegralRewards(String date, int type) {
            List<IntegralReward> integralRewardList = null;
            try {
                // Same date match, narrowed further to one type code.
                Selector selector = Selector.from(IntegralReward.class).where("create_date", "=", date).and("type", "=", type);
                integralRewardList = mDbUtils.findAll(selector);
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return integralRewardList;
        }

        public List<IntegralReward> getAllTodayIntegralRewards(int type) {
            List<IntegralReward> integralRewardList = null;
            try {
                // Unlike the other overloads, this one filters by type alone, so it returns
                // matching rows from every date.
                Selector selector = Selector.from(IntegralReward.class).where("type", "=", type);
                integralRewardList = mDbUtils.findAll(selector);
            } catch (DbException e) {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return integralRewardList;
        }

    }
}
