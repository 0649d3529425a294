/*
 * Holds text labels naming an order's source: customer or salesman.
 */
package com.norrero.orderlistlib.util;

public class OrderSource {
    //订单来源
    public static String SOURCE_CUSTOMER = "云销管家客户"; //客户
    public static String SOURCE_SALESMAN = "云销管家业务员";  //业务员

}
