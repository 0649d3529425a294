/*
 * Holds one region as a code and a name. The name field is called province, but it holds whichever
 * province or city name the caller sets.
 */
package com.talnodex.dao;

/**
 * 省/市区域：编码与名称。
 */
public class Area {
	private String code;
	private String province;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
