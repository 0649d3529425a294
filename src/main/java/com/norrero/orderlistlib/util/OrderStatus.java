/*
 * Holds the text labels for the five order states, from new through completed.
 */
package com.norrero.orderlistlib.util;

/**
 * 订单状态
 */
public class OrderStatus {
    public static  String NEW ="新建";
    public static  String SUBMITTED ="已提交";
    public static  String REFUSED ="已拒绝";
    public static  String CANCELED ="已取消";
    public static  String COMPLETED ="已完成";
}
