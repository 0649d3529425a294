/*
 * Shared constants for the attendance report screens: report modes, map text sizes, person-status
 * codes, Handler message codes, sync results, request and result codes, and map marker colors.
 */
package com.talnodex.exreport.util;

/**
 * 类/接口 说明 ：考勤常量类
 */
public class Constants {

    /**考勤第一级：位置考勤 0 ,轨迹考勤 1 **/
    public static final int REPORT_STATUS_LOCATION= 0;
    public static final int REPORT_STATUS_TRAJECTORY = 1;
    
    
    /**地图Id**/
    public static  final  String  MAP_KEY = "YOUR_MAP_KEY";
    
    /** 百度地图字体大小 **/
    public static final int MAPVIEW_TITLESIZE = 12;
    public static final int MAPVIEW_SUBTITLESIZE = 12;
    
    /** 人员类别 **/
    public static final String REPORT_LOCATION_ALL = "-1";//全部
    public static final String REPORT_LOCATION_RED = "0";// 未签到
    public static final String REPORT_LOCATION_BLUE = "1";// 已签到
    /**
     * These status codes are strings, so they are compared against the data's string values and
     * not as ints.
     */
    public static final String REPORT_LOCATION_GREY = "2";// 非考勤
    
    
    /*Handler Message 消息code*/
    public static final int REQ_ORGANIZATION_CODE = 1;  //组织机构
    /**
     * These values overlap the REPORT_* and RES_* codes, so each set only has meaning within its
     * own channel.
     */
    public static final int REQ_EMPLOYEE_CODE = 2;      //员工
    
    /*Handler Message 消息 所返回的消息  code*/
    public static final int REPORT_ORGANIZATION_MSG = 0x1;//组织机构,未同步,本地会数据
    /**
     * The *_SYNC_MSG types carry a SYNCHRONIZED_* value in arg1; the plain types come from local
     * reads only.
     */
    public static final int REPORT_ORGANIZATION_SYNC_MSG = 0x2;//组织机构,同步数据
    public static final int REPORT_ORGANIZATION_ERR_MSG = 0x3;
    public static final int REPORT_LOCATION_MSG = 0x4;
    public static final int REPORT_LOCATION_SYNC_MSG = 0x5;
    public static final int REPORT_TRAJECTORY_MSG = 0x6;
    public static final int REPORT_TRAJECTORY_SYNC_MSG = 0x7;
    public static final int REPORT_CALENDAR_MSG = 0x8;
    public static final int REPORT_LOCATION_MAP_SUCESS = 0x9;
    /**
     * This continues the sequence after 0x9 in decimal.
     */
    public static final int REPORT_TRAJECTORY_MAP_SUCESS = 10;
    
    /** 同步结果 **/
    public static final int SYNCHRONIZED_SUCCESS = 0;//同步成功
    /**
     * SUCCESS is 0, the default arg1 of an obtained Message, so a success message can leave arg1
     * unset.
     */
    public static final int SYNCHRONIZED_ERROR = 1 ;//同步失败
    
    /** 组织机构返回的消息code 】 **/
    public static final int RES_ORGANIZATION_MLOCATION_CODE = 1;//跳转至地图
    public static final int RES_ORGANIZATION_LOCATION_CODE = 2;//跳转至地点
    public static final int RES_ORGANIZATION_TRAJECTORY_CODE = 3;//跳转至轨迹
    
    /*考勤构图气泡*/
    public static final int COLOR_RED = 0xffff0000;//红色
    /**
     * The colors are ARGB with full alpha in the top byte.
     */
    public static final int COLOR_GREE = 0xff00ff00;//绿色
    public static final int COLOR_GRAY = 0xff898989;//灰色
    public static final int COLOR_BLACK = 0xff333333;//黑色
}
