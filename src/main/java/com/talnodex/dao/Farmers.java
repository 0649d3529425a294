/*
 * Holds one farmer for list display. The herd figures and status are text, not numbers, and id can
 * only be written through this class.
 */
package com.talnodex.dao;

/**
 * 养殖户：列表展示用的信息。
 */
public class Farmers {
	private long id;
	private String code;
	private String name;
	/**
	 * benchMarking is the only real boolean here, and it starts false until set.
	 */
	private boolean benchMarking;
	private String fatteningPig;
	private String sow;
	private String visitHistory;
	private String customerStatus;

	public void setId(long id) {
		this.id = id;
	}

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

	public boolean isBenchMarking() {
		return benchMarking;
	}

	public void setBenchMarking(boolean benchMarking) {
		this.benchMarking = benchMarking;
	}

	public String getFatteningPig() {
		return fatteningPig;
	}

	public void setFatteningPig(String fatteningPig) {
		this.fatteningPig = fatteningPig;
	}

	public String getSow() {
		return sow;
	}

	public void setSow(String sow) {
		this.sow = sow;
	}

	public String getVisitHistory() {
		return visitHistory;
	}

	public void setVisitHistory(String visitHistory) {
		this.visitHistory = visitHistory;
	}

	public String getCustomerStatus() {
		return customerStatus;
	}

	public void setCustomerStatus(String customerStatus) {
		this.customerStatus = customerStatus;
	}
}
