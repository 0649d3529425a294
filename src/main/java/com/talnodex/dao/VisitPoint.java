/*
 * Mutable holder for one employee row in a visit-rate view: code, name, superior's code,
 * department and the rate itself.
 */
package com.talnodex.dao;

/**
 * 员工拜访率：员工编码、姓名、上级编码、所在部门。
 */
public class VisitPoint {
	private String code;
	private String name;
	private String parentCode;
	private String department;
	/**
	 * The rate is stored as text, so nothing here parses it or bounds it.
	 */
	private String visitPoint;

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

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getVisitPoint() {
		return visitPoint;
	}

	public void setVisitPoint(String visitPoint) {
		this.visitPoint = visitPoint;
	}
}
