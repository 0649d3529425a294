/*
 * Holds three application-id style strings, named for the delivery, customer and salesman builds.
 */
package com.norrero.orderlistlib.util;

/**
 * 版本设置类
 *
 */
public class APPVersion {
	public static final String VERSION_DELIVERY = "cn.talnodex.fuda.delivery";
	public static final String Version_CUSTOMER = "cn.talnodex.fuda.salemapCustomer";
	public static final String Version_SALESMAN = "cn.talnodex.fuda.salemap";

}
