/*
 * Holds one map customer, dealer or farmer, as plain mutable fields behind getters and setters.
 * Nothing is checked or derived, so every value is exactly what the last setter stored.
 */
package com.talnodex.chart;

/**
 * 地图上的客户：经销商或养殖户的位置与经营信息。
 */
public class CustomerBean {
	private String code;
	private String name;
	private String type;
	private String address;
	/**
	 * The three counts are ints that start at 0, so a count that was never set cannot be told
	 * apart from a real zero.
	 */
	private int sowNum;
	private int pigNum;
	private int famersNum;
	/**
	 * isUnique, ability and levle are free text, and this class puts no rule on which values they
	 * take.
	 */
	private String isUnique;
	private String ability;
	private String levle;
	/**
	 * Coordinates are doubles here, while CustomerCoorVO carries the same kind of values as text
	 * that has to be parsed first.
	 */
	private double longitude;
	private double latitude;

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

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSowNum() {
		return sowNum;
	}

	public void setSowNum(int sowNum) {
		this.sowNum = sowNum;
	}

	public int getPigNum() {
		return pigNum;
	}

	public void setPigNum(int pigNum) {
		this.pigNum = pigNum;
	}

	public int getFamersNum() {
		return famersNum;
	}

	public void setFamersNum(int famersNum) {
		this.famersNum = famersNum;
	}

	public String getIsUnique() {
		return isUnique;
	}

	public void setIsUnique(String isUnique) {
		this.isUnique = isUnique;
	}

	public String getAbility() {
		return ability;
	}

	public void setAbility(String ability) {
		this.ability = ability;
	}

	public String getLevle() {
		return levle;
	}

	public void setLevle(String levle) {
		this.levle = levle;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
