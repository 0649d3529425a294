package com.talnodex.userdefined.warings;

/**
 * 预警接收人：编码、名称与灰度范围。
 */
public class WaringReceiverBean {
	private String receiveCode;
	private String receiveName;
	private String grayRange;

	public String getReceiveCode() {
		return receiveCode;
	}

	public void setReceiveCode(String receiveCode) {
		this.receiveCode = receiveCode;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public void setGrayRange(String grayRange) {
		this.grayRange = grayRange;
	}
}
