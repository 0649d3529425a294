/*
 * Holds one entry of a cascading list. parentCode links an entry to the entry one level up whose
 * code it equals, but it can be set and not read back through this class.
 */
package com.talnodex.dao;

/**
 * 级联列表的一项：编码、名称、上级编码。
 */
public class CasListItem {
	private String code;
	private String name;
	private String parentCode;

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

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
