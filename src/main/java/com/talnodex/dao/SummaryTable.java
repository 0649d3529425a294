/*
 * Plain holder for one summary row. code, name and type start with non-null defaults ("" and "1")
 * and the counts start at 0, while department and parentCode stay null until set.
 */
package com.talnodex.dao;

public class SummaryTable {
	private String code = "";//编号
	private String name = "";//名称
	private String department;//所在部门
	private String parentCode;//父节点编号
	private int employeeCount = 0;//员工数量
	private int denominatorCount = 0;//分母数量
	/**
	 * Unset rows report type "1", not an empty string.
	 */
	private String type = "1";//类型

	/**
	 * The three point values are strings, empty by default, not numbers, so callers must parse
	 * them themselves if they need arithmetic.
	 */
	private String grayPoint = "";//灰点
	private String bluePoint = "";//蓝点
	private String redPoint = "";//红点

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getEmployeeCount() {
		return employeeCount;
	}

	public void setEmployeeCount(int employeeCount) {
		this.employeeCount = employeeCount;
	}

	public int getDenominatorCount() {
		return denominatorCount;
	}

	public void setDenominatorCount(int denominatorCount) {
		this.denominatorCount = denominatorCount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrayPoint() {
		return grayPoint;
	}

	public void setGrayPoint(String grayPoint) {
		this.grayPoint = grayPoint;
	}

	public String getBluePoint() {
		return bluePoint;
	}

	public void setBluePoint(String bluePoint) {
		this.bluePoint = bluePoint;
	}

	public String getRedPoint() {
		return redPoint;
	}

	public void setRedPoint(String readPoint) {
		this.redPoint = readPoint;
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
}
