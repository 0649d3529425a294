/*
 * Maps one points-reward record of the today_task table through xUtils annotations: a reward type
 * code, the points awarded, a creation time and a remark. The createDate setter passes every value
 * through DeviceTools.format with the pattern yyyy-MM-dd HH:mm:ss before storing it. The nested
 * IntegralRewardDao opens a DbUtils handle on the database named by Config.getDbNameIm and inserts
 * records. It reads either all of them or those whose createDate falls on a given day, by
 * comparing the stored text against day-start and day-end bounds. Save and query failures are
 * logged and turned into false or null.
 */
package com.talnodex.entity;

import android.content.Context;
import android.util.Log;

import com.talnodex.config.Config;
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

import java.io.Serializable;
import java.util.List;

/**
 * 积分奖励对象
 * 
 */
@Table(name = "today_task")
public class TodayTask implements Serializable
{
    private static final long serialVersionUID = -1518262571876433406L;
    
    //主键id
    @Id
    @Column(column="id")    
    @NotNull
    private int id;
    
    // 类型
    @Column(column="type")
    @NoAutoIncrement
    @NotNull
    private int type;
    
    // 奖励积分
    @Column(column="integral_number")
    @NoAutoIncrement
    @NotNull
    private int integralNumber;
    
    // 日期
    @Column(column = "create_date")
    @NotNull
    private String createDate;
    
    //备注
    @Column(column = "remark")
    private String remark;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getIntegralNumber()
    {
        return integralNumber;
    }

    public void setIntegralNumber(int integralNumber)
    {
        this.integralNumber = integralNumber;
    }

    public String getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(String createDate)
    {
        // The parameter is replaced by the result of DeviceTools.format before storing, so the
        // stored text is whatever that call returns for this pattern; the day query in the DAO
        // depends on stored values sharing this layout.
        createDate = DeviceTools.format(createDate, "yyyy-MM-dd HH:mm:ss");
        this.createDate = createDate;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    //操作此表的数据库对象
    public static class IntegralRewardDao
    {
        private static final String TAG = "IntegralRewardDao";
        private Context mContext;
        private DbUtils mDbUtils;
        
        public IntegralRewardDao(Context context)
        {
            mContext = context.getApplicationContext();
            DbUtils.DaoConfig config = DaoConfigFactory.createDaoConfigByName(mContext, Config.getDbNameIm(context));
            mDbUtils = DbUtils.create(config);
        }
        
        /**
         * 保存一条积分奖励
         *  
         * @param integralReward
         * @return
         */
        public boolean saveIntegralReward(TodayTask integralReward)
        {
            boolean result = true;
            try
            {
                // Unlike saveRewardSummary, the boolean from saveBindingId is passed on, so result
                // can be false without any exception; a DbException also yields false.
                result = mDbUtils.saveBindingId(integralReward);
            }
            catch (DbException e)
            {
                result = false;
                HLog.i(TAG, "save integralReward exception: " + Log.getStackTraceString(e));
            }
            return result;
        }
        
        public List<TodayTask> getAllIntegralRewards()
        {
            // Null, not an empty list, comes back when findAll throws.
            List<TodayTask> irList = null;
            try
            {
                irList = mDbUtils.findAll(TodayTask.class);
            }
            catch (DbException e)
            {
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return irList;
        }
        
        /**
         * 获取指定日期的所有积分奖励
         * @param date
         * @return
         */
        public List<TodayTask> getAllTodayIntegralRewards(String date)
        {
            // create_date is a text column, so the bounds are compared as strings; with the
            // zero-padded yyyy-MM-dd HH:mm:ss layout that order matches time order, and every
            // record of the day sorts between the two bounds.
            List<TodayTask> irList = null;
            try
            {
                // Both bounds are made by appending a time to date, so date must be only the day
                // part, in the same form as the day part of stored createDate values. Both
                // bounds are included.
                irList = mDbUtils.findAll(Selector.from(TodayTask.class).where("create_date", ">=", date + " 00:00:00")
                        .and("create_date", "<=", date + " 23:59:59"));
            }
            catch (DbException e)
            {
                // A failed query is logged and the method returns null, the same as
                // getAllIntegralRewards.
                HLog.i("IntegralReward", "getAllIntegralReward: " + Log.getStackTraceString(e));
            }
            return irList;
        }
    }
}
