/*
 * Holds one accompanying person: the person's own code and name, their organization's code and
 * name, and a pinyin spelling with its sort letter. letter and namePy are set separately and are
 * never derived from name here.
 */
package com.talnodex.dao;

/**
 * 同行(陪访)人员：v40_accompany_org 的一行，带拼音与首字母供排序。
 */
public class AccompanyOrg {
	private String code;
	private String name;
	private String orgCode;
	private String orgName;
	private String letter;
	private String namePy;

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

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setNamePy(String namePy) {
		this.namePy = namePy;
	}
}
