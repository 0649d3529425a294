/*
 * Holds one dealer for list display, with every field as a String. Counts such as amountFarmer,
 * sow and fatteningPig are therefore text. Anything that needs their numbers has to parse them and
 * handle blank or non-numeric input itself.
 */
package com.talnodex.dao;

/**
 * 经销商：列表展示用的经代信息。
 */
public class Agency {
	private String code;
	private String name;
	/**
	 * isUniqueSale, fundAbility and customerStatus are stored as given, and this class defines
	 * none of their values.
	 */
	private String isUniqueSale;
	/**
	 * visitHistory is a single String, not a list, so any structure inside it is up to whoever
	 * writes and reads it.
	 */
	private String visitHistory;
	private String amountFarmer;
	private String sow;
	private String fatteningPig;
	private String fundAbility;
	private String customerStatus;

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

	public String getIsUniqueSale() {
		return isUniqueSale;
	}

	public void setIsUniqueSale(String isUniqueSale) {
		this.isUniqueSale = isUniqueSale;
	}

	public String getVisitHistory() {
		return visitHistory;
	}

	public void setVisitHistory(String visitHistory) {
		this.visitHistory = visitHistory;
	}

	public String getAmountFarmer() {
		return amountFarmer;
	}

	public void setAmountFarmer(String amountFarmer) {
		this.amountFarmer = amountFarmer;
	}

	public void setSow(String sow) {
		this.sow = sow;
	}

	public void setFatteningPig(String fatteningPig) {
		this.fatteningPig = fatteningPig;
	}

	public String getFundAbility() {
		return fundAbility;
	}

	public void setFundAbility(String fundAbility) {
		this.fundAbility = fundAbility;
	}

	public String getCustomerStatus() {
		return customerStatus;
	}

	public void setCustomerStatus(String customerStatus) {
		this.customerStatus = customerStatus;
	}
}
