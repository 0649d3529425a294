/*
 * Pairs a visit plan's code and date string with a checkState flag that a list can toggle; the
 * flag defaults to false.
 */
package com.talnodex.dao;

/**
 * 客户的拜访计划：计划编码与计划日期。checkState 为列表中的选中状态。
 */
public class VisitPlan {
	private String code;
	/**
	 * Date kept as text in whatever format the caller supplies.
	 */
	private String planData;
	private boolean checkState;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPlanData() {
		return planData;
	}

	public void setPlanData(String planData) {
		this.planData = planData;
	}

	public boolean isCheckState() {
		return checkState;
	}

	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}
}
