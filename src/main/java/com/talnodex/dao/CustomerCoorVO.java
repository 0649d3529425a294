/*
 * Holds one map point for either kind of customer as text fields. type tells which group applies:
 * the a_ fields describe a dealer and the f_ fields a farmer. Longitude and latitude are Strings,
 * so a reader has to parse them before plotting and cope with text that is not a number.
 */
package com.talnodex.dao;

/**
 * 客户坐标：经销商(A_)或养殖户(F_)在地图上的点。经纬度为文本。
 */
public class CustomerCoorVO {
	private String type;
	private String longitude;
	private String latitude;
	private String a_code;
	private String a_name;
	private String a_isUniqueSale;
	/**
	 * The dealer amounts and fund ability are text as well, and none is parsed here.
	 */
	private String a_amountFarmer;
	private String a_amountStock;
	private String a_fundAbility;
	/**
	 * f_code has no setter here, so it stays null on objects filled only through this class's
	 * setters.
	 */
	private String f_code;
	private String f_name;
	private String f_amountStock;
	private String f_stageCode;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getA_code() {
		return a_code;
	}

	public void setA_code(String a_code) {
		this.a_code = a_code;
	}

	public String getA_name() {
		return a_name;
	}

	public void setA_name(String a_name) {
		this.a_name = a_name;
	}

	public void setA_isUniqueSale(String a_isUniqueSale) {
		this.a_isUniqueSale = a_isUniqueSale;
	}

	public void setA_amountFarmer(String a_amountFarmer) {
		this.a_amountFarmer = a_amountFarmer;
	}

	public String getA_amountStock() {
		return a_amountStock;
	}

	public void setA_amountStock(String a_amountStock) {
		this.a_amountStock = a_amountStock;
	}

	public void setA_fundAbility(String a_fundAbility) {
		this.a_fundAbility = a_fundAbility;
	}

	public String getF_code() {
		return f_code;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	public String getF_amountStock() {
		return f_amountStock;
	}

	public void setF_amountStock(String f_amountStock) {
		this.f_amountStock = f_amountStock;
	}

	public void setF_stageCode(String f_stageCode) {
		this.f_stageCode = f_stageCode;
	}
}
