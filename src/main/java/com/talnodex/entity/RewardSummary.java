/*
 * Maps one row of the reward_summary table through xUtils annotations: usage-day counts, current
 * points, points still needed to rise, the rank level, and a remark and update time as text. The
 * nested DAO opens a DbUtils handle on the database named by Config.getDbNameIm. It offers an
 * insert-or-update of a summary plus reads of the first row or of all rows. Each DAO method
 * catches DbException itself, logs it through HLog and reports failure as false or null instead of
 * throwing, so callers must check the returned value.
 */
package com.talnodex.entity;

import android.content.Context;
import android.util.Log;

import com.talnodex.config.Config;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DaoConfigFactory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.List;

/**
 * 积分奖励统计管理对象
 * 
 */
@Table(name = "reward_summary")
public class RewardSummary implements Serializable
{
    private static final long serialVersionUID = -1518262571876433406L;
    
    //主键id
    @Id
    @Column(column="id")    
    @NotNull
    private int id;
    
    // 累计使用天数
    @Column(column="accumulative_use")
    @NoAutoIncrement
    @NotNull
    private int accumulativeUse;
    
    // 连续使用天数
    @Column(column = "continuous_use")
    @NoAutoIncrement
    @NotNull
    private int continuousUse;
    
    // 目前已有积分
    @Column(column = "integral_count")
    @NoAutoIncrement
    @NotNull
    private int integralCount = 0;
    
    //升级还需要积分
    @Column(column = "next_level_need")
    @NoAutoIncrement
    @NotNull
    private int nextLevelNeedIntegralCount = 0;
    
    // 军衔等级 默认从1开始
    @Column(column = "level")
    @NoAutoIncrement
    @NotNull
    private int level = 1;
    
    //备注
    @Column(column = "remark")
    private String remark;
    
    //更新时间
    @Column(column = "update_date")
    private String updateDate;

    public int getAccumulativeUse()
    {
        return accumulativeUse;
    }

    public void setAccumulativeUse(int accumulativeUse)
    {
        this.accumulativeUse = accumulativeUse;
    }

    public int getContinuousUse()
    {
        return continuousUse;
    }

    public void setContinuousUse(int continuousUse)
    {
        this.continuousUse = continuousUse;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getIntegralCount()
    {
        return integralCount;
    }

    public void setIntegralCount(int integralCount)
    {
        this.integralCount = integralCount;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
    
    

    /**
     * @return the nextLevelNeedIntegralCount
     */
    public int getNextLevelNeedIntegralCount()
    {
        return nextLevelNeedIntegralCount;
    }

    /**
     * @param nextLevelNeedIntegralCount the nextLevelNeedIntegralCount to set
     */
    public void setNextLevelNeedIntegralCount(int nextLevelNeedIntegralCount)
    {
        this.nextLevelNeedIntegralCount = nextLevelNeedIntegralCount;
    }
    
    

    /**
     * @return the updateDate
     */
    public String getUpdateDate()
    {
        return updateDate;
    }

    /**
     * @param updateDate the updateDate to set
     */
    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }

    //操作此表的数据库对象
    public static class RewardSummaryDao
    {
        private static final String TAG = "RewardSummaryDao";
        private Context mContext;
        private DbUtils mDbUtils;
        
        public RewardSummaryDao(Context context)
        {
            // Keeping only the application context means the DAO does not hold on to an Activity
            // or other short-lived context passed in by the caller.
            mContext = context.getApplicationContext();
            DbUtils.DaoConfig config = DaoConfigFactory.createDaoConfigByName(mContext, Config.getDbNameIm(context));
            // Each DAO instance creates its own DbUtils from this config, and every read and write
            // below goes through this handle.
            mDbUtils = DbUtils.create(config);
        }
        
        public boolean saveRewardSummary(RewardSummary rewardSummary)
        {
            // Starts as true and only the catch block clears it, so the result reports whether
            // saveOrUpdate threw, not whether a row actually changed.
            boolean result = true;
            try
            {
                mDbUtils.saveOrUpdate(rewardSummary);
            }
            catch (DbException e)
            {
                result = false;
                HLog.i(TAG, "save rewardSummary exception: " + Log.getStackTraceString(e));
            }
            return result;
        }
        
        public RewardSummary getFirstRewardSummary()
        {
            RewardSummary rs = null;
            try
            {
                // No ordering or filter is given, so when the table holds several rows the
                // database decides which one comes back; rs stays null if the query throws.
                rs = mDbUtils.findFirst(RewardSummary.class);
            }
            catch (DbException e)
            {
                HLog.e("RewardSummary", "getFirstRewardSummary: " + Log.getStackTraceString(e));
            }
            return rs;
        }
        
        public List<RewardSummary> getAllRewardSummarys()
        {
            // On DbException the method returns null rather than an empty list, so callers need a
            // null check before iterating.
            List<RewardSummary> list = null;
            try
            {
                list = mDbUtils.findAll(RewardSummary.class);
            }
            catch (DbException e)
            {
                HLog.i("RewardSummary", "getAllRewardSummary: " + Log.getStackTraceString(e));
            }
            return list;
        }
    }
}
