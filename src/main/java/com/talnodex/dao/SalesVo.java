/*
 * Mutable holder for one promotion application row; every field is a String, including the
 * promotion count and the creation time.
 */
package com.talnodex.dao;

/**
 * 促销活动申请：ixnofen_promotions_tb 的一行。
 */
public class SalesVo {
	private String code;
	private String customerName;
	private String state;
	/**
	 * Kept as text, so no numeric range or format is enforced.
	 */
	private String promotionNum;
	private String createTime;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPromotionNum() {
		return promotionNum;
	}

	public void setPromotionNum(String promotionNum) {
		this.promotionNum = promotionNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
