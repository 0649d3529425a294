/*
 * Serializable holder for a copy recipient's name, code and grey rate, all kept as strings with
 * plain getters and setters.
 */
package com.talnodex.userdefined.warings;

import java.io.Serializable;

/**
 * 抄送人名称name、灰度比率grayRate、编号code
 *
 */
public class CopySenderBean implements Serializable{
	private String name;// 名称
	private String grayRate;// 灰度比率
	private String code;// 人code
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGrayRate() {
		return grayRate;
	}
	public void setGrayRate(String grayRate) {
		this.grayRate = grayRate;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	
}
