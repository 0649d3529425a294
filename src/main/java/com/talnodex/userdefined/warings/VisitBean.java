package com.talnodex.userdefined.warings;

/**
 * 员工的拜访数。
 */
public class VisitBean {
	private int id;
	private String code;
	private String type;
	private int allVisit;

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getAllVisit() {
		return allVisit;
	}

	public void setAllVisit(int allVisit) {
		this.allVisit = allVisit;
	}
}
