package com.talnodex.userdefined.warings;

/**
 * 机构的灰度比率：灰点、蓝点、红点。
 */
public class GreyPoint {
	private int id;
	private String code;
	private String type;
	private String grayPoint;
	private String bluePoint;
	private String redPoint;

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGrayPoint() {
		return grayPoint;
	}

	public void setGrayPoint(String grayPoint) {
		this.grayPoint = grayPoint;
	}

	public void setBluePoint(String bluePoint) {
		this.bluePoint = bluePoint;
	}

	public void setRedPoint(String redPoint) {
		this.redPoint = redPoint;
	}
}
