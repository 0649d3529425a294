/*
 * Holds one employee's entry for the gray point rate. parentCode holds the superior's code, so a
 * list of these can be arranged as a tree by matching it against code.
 */
package com.talnodex.dao;

/**
 * 员工灰点率：员工编码、姓名、上级编码、所在部门。
 */
public class GrayPoint {
	private String code;
	private String name;
	private String parentCode;
	private String department;
	/**
	 * The rate is kept as a String and is not parsed or range-checked here.
	 */
	private String grayPoint;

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

	public String getGrayPoint() {
		return grayPoint;
	}

	public void setGrayPoint(String grayPoint) {
		this.grayPoint = grayPoint;
	}
}
