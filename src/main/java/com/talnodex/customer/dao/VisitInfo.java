/*
 * Holds one customer visit entirely as text: customer code and name, service time and visit time.
 * The two times are Strings in whatever format the caller wrote, and nothing here parses, compares
 * or validates them.
 */
package com.talnodex.customer.dao;

/**
 * 客户拜访信息：客户编码、名称、服务时间与拜访时间。
 */
public class VisitInfo {
	private String code;
	private String name;
	private String serviceTime;
	private String time;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
