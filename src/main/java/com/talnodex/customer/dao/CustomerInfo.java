/*
 * Holds one customer as fields that are set one by one. code, poi_id and cust_levels are the only
 * ones that can be read back here.
 */
package com.talnodex.customer.dao;

/**
 * 客户(地图与报表用)：v30_md_customer 的一行。
 */
public class CustomerInfo {
	private String code;
	private String name;
	/**
	 * poi_id and createon start at 0, and the strings start at null, until their setters run.
	 */
	private int poi_id;
	private long createon;
	private String cust_levels;
	private String cust_type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPoi_id() {
		return poi_id;
	}

	public void setPoi_id(int poi_id) {
		this.poi_id = poi_id;
	}

	public void setCreateon(long createon) {
		this.createon = createon;
	}

	public String getCust_levels() {
		return cust_levels;
	}

	public void setCust_levels(String cust_levels) {
		this.cust_levels = cust_levels;
	}

	public void setCust_type(String cust_type) {
		this.cust_type = cust_type;
	}
}
