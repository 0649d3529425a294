/*
 * Holds one upload attempt for the operation log as text fields, and formats its creation time for
 * display. getTimeFormat works only when createtime holds millisecond text.
 */
package com.talnodex.dao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 操作记录：一次上传操作(类别、内容、请求数据、状态、失败原因)。
 * createtime 为毫秒时间的文本。
 */
public class MyOperatorRecord {
	private String id;
	private String type;
	private String content;
	private String createtime;
	/**
	 * status and reason are plain Strings, and this class defines no status values.
	 */
	private String status;
	private String recordsId;
	private String requestData;
	private String reason;
	private String functionType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRecordsId() {
		return recordsId;
	}

	public void setRecordsId(String recordsId) {
		this.recordsId = recordsId;
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getFunctionType() {
		return functionType;
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}

	/**
	 * 按 pattern 格式化创建时间，如 "MM-dd"、"HH:mm:ss"
	 */
	public String getTimeFormat(String pattern) {
		// Each call makes a new formatter with the default locale and time zone. For example,
		// createtime "0" with "HH:mm:ss" gives 08:00:00 on a device set to UTC+8. A null or
		// non-numeric createtime throws NumberFormatException, and an invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(createtime)));
	}
}
