/*
 * Plain holder for one visit history entry. category takes one of the CATEGORY_ constants 0 to 4;
 * as an int it defaults to 0, which equals CATEGORY_VISIT when it is never set.
 */
package com.talnodex.dao;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 拜访签到的历史记录实体类
 * employeeName 历史记录提交人的姓名
 */
public class VisitHisRecords {
	private String id;
	private int category;//拜访的相关记录的类型
	private String customerCode;//客户的编号
	private String deviceId;
	private String ReqContent;//信息的内容
	/**
	 * The creation time is kept as a string, so no parsing or time-zone handling happens here.
	 */
	private String createon;//信息创建的时间
	private String employeeName;//提交人员名字
	private String preId;//上一条记录的ID 
	private String headUrl; //头像
	/**
	 * Image loader display options stored with this record; null until setiConOption is called.
	 */
	private DisplayImageOptions iConOption;
	
	/**
	 * The constants are consecutive from 0, so each can index a five-element array.
	 */
	public static final int CATEGORY_VISIT = 0;//签到
	public static final int CATEGORY_PHOTO = 1;//拍照
	public static final int CATEGORY_ORDER = 2;//订单
	public static final int CATEGORY_PROMOTION = 3;//活动
	public static final int CATEGORY_DYNAMIC = 4; // 动态
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public DisplayImageOptions getiConOption() {
		return iConOption;
	}
	public void setiConOption(DisplayImageOptions iConOption) {
		this.iConOption = iConOption;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getCustomerCode() {
		return customerCode;
	}
	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
	public String getReqContent() {
		return ReqContent;
	}
	/**
	 * Writes the capitalised ReqContent field, which is read back through getReqContent.
	 */
	public void setReqContent(String reqContent) {
		ReqContent = reqContent;
	}
	public String getCreateon() {
		return createon;
	}
	public void setCreateon(String createon) {
		this.createon = createon;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public String getPreId() {
		return preId;
	}
	public void setPreId(String preId) {
		this.preId = preId;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
