/*
 * Lists thirty rank levels, each pairing a level number with a rank title, and computes how points
 * map to levels. Moving from level n-1 to n costs (n-1)*140 points. getIntegralByLevel adds these
 * steps up to a level's total, and getLevelByIntegral walks the same steps upward until the
 * running total passes a score.
 */
package com.talnodex.enums;

public enum  IntegralLevelEnum
{
    LV1(1, "新兵"),
    LV2(2, "三等兵"),
    LV3(3, "二等兵"),
    LV4(4, "一等兵"),
    LV5(5, "军士长"),
    LV6(6, "下士"),
    LV7(7, "中士"),
    LV8(8, "上士"),
    LV9(9, "士官长"),
    LV10(10, "少尉"),
    LV11(11, "中尉"),
    LV12(12, "上尉"),
    LV13(13, "少校"),
    LV14(14, "中校"),
    LV15(15, "上校"),
    LV16(16, "大校"),
    LV17(17, "准将"),
    LV18(18, "少将一级"),
    LV19(19, "少将二级"),
    LV20(20, "少将三级"),
    LV21(21, "中将一级"),
    LV22(22, "中将二级"),
    LV23(23, "中将三级"),
    LV24(24, "上将一级"),
    LV25(25, "上将二级"),
    LV26(26, "上将三级"),
    LV27(27, "一星元帅"),
    LV28(28, "二星元帅"),
    LV29(29, "三星元帅"),
    LV30(30, "大统帅")
    ;
    
    
    /**
     * 获取当前等级所需要的积分
     * @param level
     * @return
     */
    public static int getNextLevelIntegral(int level)
    {
        // Levels at or below 0 cost nothing; level 1 also costs 0, level 2 costs 140 and level 3
        // costs 280.
        if(level > 0)
        {
            return (level - 1 ) * 140;
        }
        else
        {
            return 0;
        }
        
    }
    
    /**
     * 根据成就积分获取当前等级
     * @param score
     * @return
     */
    public static  int getLevelByIntegral(int score)
    {
        int level = 0;//当前等级
        int totalScore = 0;//累计积分
        
        // Adds step costs until the total exceeds score, then steps back one level, so the result
        // is the highest level whose total is at most score. For 841 the totals run 0, 0, 140,
        // 420, 840, 1400, stopping at level 5 and returning 4. A negative score skips the loop and
        // returns 0, and the result is not limited to 30.
        while(totalScore <= score)
        {
            level ++;
            totalScore += getNextLevelIntegral(level);
        }
        if(level > 0)
        {
            level --;
        }
        else
        {
            level = 0;
        }
        return level;
    }
    
    /**
     * 根据当前 等级获取  此等级对应需要的积分
     * @param level
     * @return
     */
    public static int getIntegralByLevel(int level)
    {
        int score = 0;
        // The total for level n works out to 70*n*(n-1); level 5 gives 0+140+280+420+560 = 1400.
        for(int i=1; i<=level; i++)
        {
            score += getNextLevelIntegral(i);
        }
        return score;
    }
        
    private int level;  //当前等级

    /**
     * 军衔名称
     */
    private String rank;

    
    IntegralLevelEnum(int level, String rank)
    {
        this.level = level;
        this.rank = rank;
    }

    public static IntegralLevelEnum getEnumByLevel(int level)
    {
        // Any level without a matching constant, such as 0 or 31, returns LV30.
        IntegralLevelEnum returnEnum = LV30;
        for(IntegralLevelEnum currentEnum : IntegralLevelEnum.values())
        {
            if(currentEnum.getLevel() == level)
            {
                returnEnum = currentEnum;
                break;
            }
        }
        return returnEnum;
    }
    
    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public String getRank()
    {
        return rank;
    }

    public void setRank(String rank)
    {
        this.rank = rank;
    }
    
    /**
     * Prints 4 and then 1400, as traced in getLevelByIntegral and getIntegralByLevel.
     */
    public static void main(String[] args)
    {
        System.out.println(getLevelByIntegral(841));
        System.out.println(getIntegralByLevel(5));
    }

}
