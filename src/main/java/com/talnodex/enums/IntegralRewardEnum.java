/*
 * Names the seven kinds of points reward by numeric code and Chinese description, and looks up a
 * description or constant from a code.
 */
package com.talnodex.enums;

public enum IntegralRewardEnum
{
    CONTINUOUS_USE(1, "连续使用"),
    VISITING_CUSTOMER(2, "拜访客户"),
    COMPLETE_TODAY_PLAN(3, "完成今日计划"),
    PUBLISH_PERSONAL_DYNAMIC(4, "发布个人动态"),
    ATTENDANCE(5, "考勤"),
    ACHIEVEMENT(6, "成就奖励"),
    OTHER(7,"其他")
    ;
    
    public static String getDesc(int code)
    {
        // This default equals OTHER's description, so an unknown code reads the same as code 7
        // here and in getEnumByCode, which falls back to OTHER.
        String desc = "其他";
        for(IntegralRewardEnum e : IntegralRewardEnum.values())
        {
            if(e.getCode() == code)
            {
                desc = e.getDesc();
                break;
            }
        }
        return desc;
    }
    
    public static IntegralRewardEnum getEnumByCode(int code)
    {
        IntegralRewardEnum retEnum = OTHER;
        for(IntegralRewardEnum currentEnum : IntegralRewardEnum.values())
        {
            if(currentEnum.getCode() == code)
            {
                retEnum = currentEnum;
                break;
            }
        }
        return retEnum;
    }
    
    /** 自助服务的标示 */
    public static final String enumCode = "IntegralRewardEnum";
    public static final String enumName = "自助服务的标示";
    
    private int code;
    
    private String desc;

    IntegralRewardEnum(int code, String desc)
    {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }
}
