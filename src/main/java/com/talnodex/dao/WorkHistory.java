/*
 * Mutable record of one visit or marketing activity: a long id, the customer it concerns, timing
 * fields, counts, a deposit and an XML detail string. Every value but id is text, so no time,
 * count or amount is parsed or checked here.
 */
package com.talnodex.dao;

/**
 * 工作历史：一次拜访或市场活动的记录。
 */
public class WorkHistory {
	/**
	 * Primitive long, so it reads 0 until set; code is a separate string identifier.
	 */
	private long id;
	private String code;
	private String customerCode;
	private String date;
	private String duration;
	private String type;
	private String typeName;
	private String farmerOrAgencyName;
	/**
	 * Counts are kept as strings, so empty or non-numeric values are accepted as is.
	 */
	private String farmerNum;
	private String agencyNum;
	private String desc;
	/**
	 * Start and end times are independent strings; nothing checks that end follows start or that
	 * duration agrees with them.
	 */
	private String startTime;
	private String endTime;
	private String address;
	/**
	 * Amount kept as text; no currency or precision is applied.
	 */
	private String deposit;
	private String subjectName;
	/**
	 * Holds raw XML text, stored as given and not parsed by this class.
	 */
	private String detailXml;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getFarmerOrAgencyName() {
		return farmerOrAgencyName;
	}

	public void setFarmerOrAgencyName(String farmerOrAgencyName) {
		this.farmerOrAgencyName = farmerOrAgencyName;
	}

	public String getFarmerNum() {
		return farmerNum;
	}

	public void setFarmerNum(String farmerNum) {
		this.farmerNum = farmerNum;
	}

	public String getAgencyNum() {
		return agencyNum;
	}

	public void setAgencyNum(String agencyNum) {
		this.agencyNum = agencyNum;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getDetailXml() {
		return detailXml;
	}

	public void setDetailXml(String detailXml) {
		this.detailXml = detailXml;
	}
}
