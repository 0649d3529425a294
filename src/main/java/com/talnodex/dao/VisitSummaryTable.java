/*
 * Holds one row of a visit summary that can describe either a department or an employee, told
 * apart by the string type. Only employeeCount is numeric; the rate and the day count are text.
 */
package com.talnodex.dao;

/**
 * 拜访汇总：一个部门或员工的拜访率与全天数，type 区分部门与员工。
 */
public class VisitSummaryTable {
	private String code;
	private String name;
	private String type;
	/**
	 * Primitive int, so it reads 0 until set rather than null.
	 */
	private int employeeCount;
	/**
	 * Holds the code of the parent entry; nothing in this class resolves or checks it.
	 */
	private String parentCode;
	private String department;
	private String visitPoint;
	private String allDay;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getEmployeeCount() {
		return employeeCount;
	}

	public void setEmployeeCount(int employeeCount) {
		this.employeeCount = employeeCount;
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

	public String getAllDay() {
		return allDay;
	}

	public void setAllDay(String allDay) {
		this.allDay = allDay;
	}
}
