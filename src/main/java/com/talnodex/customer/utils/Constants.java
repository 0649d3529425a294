/*
 * Groups the shared constants of the customer module: integer codes in the 561–581 range that tell
 * message kinds apart, and the string id used for the nationwide scope.
 */
package com.talnodex.customer.utils;

public class Constants {
    public static final int CUSTOMER_MSG = 561;
    public static final int LOCATION_MSG = 562;
    public static final int CLOUD_MSG = 563;
    public static final int VISIT_SUCCESS_MSG = 564;
    public static final int VISIT_ERR_MSG = 565;
    public static final int SYNC_CUST_SUCCESS_MSG = 566;
    public static final int SYNC_CUST_ERR_MSG = 567;
    public static final int QEQUEST_CLOUD = 568;
    public static final int LOCATION_ALL = 569;
    public static final int LOCATION_NEW = 576;
    
    /**
     * This value "0" is what CityCustomerRequest stores as its current city id after a nationwide
     * count request, while the request sent to the server itself carries "-1".
     */
    public static final String QUANGUO_ID = "0";
    /**
     * 正在请求城市客户
     */
    public static final int REQUESTING_CITY_CUSTOMER = 577;
    
    /**
     * 无网络，无法请求。。
     */
    public static final int REQUEST_CITY_CUSTOMER_NO_NETWORK = 578;
    /**
     * 请求城市客户完成
     */
    public static final int REQUESTING_CITY_CUSTOMER_FINISHED  = 579;
    /**
     * 请求城市客户停止
     */
    public static final int REQUESTING_CITY_CUSTOMER_ANIMATION_STOP  = 580;
    
    /**
     *城市客户数据从数据库一次性取出完成
     */
    public static final int CITY_CUSTOMER_LOAD_DB_DATA_FINISHED = 581;
    
    
}
