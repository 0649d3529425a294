package com.talnodex.userdefined.warings.bean;

import java.io.Serializable;

/**
 * 收到的预警：发送人、内容、回复与灰度条件。
 */
public class ReceiverBean implements Serializable {
	private String codeId;
	private String name;
	private String replyContent;
	private String unReadBaseFlag;
	private String onlyCode;
	private String renderTime;
	private String content;
	private String senderCode;
	private String senderName;
	private String titleType;
	private String pointType;
	private String grayRange;
	private String responseType;

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getUnReadBaseFlag() {
		return unReadBaseFlag;
	}

	public void setUnReadBaseFlag(String unReadBaseFlag) {
		this.unReadBaseFlag = unReadBaseFlag;
	}

	public String getOnlyCode() {
		return onlyCode;
	}

	public void setOnlyCode(String onlyCode) {
		this.onlyCode = onlyCode;
	}

	public String getRenderTime() {
		return renderTime;
	}

	public void setRenderTime(String renderTime) {
		this.renderTime = renderTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSenderCode() {
		return senderCode;
	}

	public void setSenderCode(String senderCode) {
		this.senderCode = senderCode;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTitleType() {
		return titleType;
	}

	public void setTitleType(String titleType) {
		this.titleType = titleType;
	}

	public String getPointType() {
		return pointType;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public String getGrayRange() {
		return grayRange;
	}

	public void setGrayRange(String grayRange) {
		this.grayRange = grayRange;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}
}
