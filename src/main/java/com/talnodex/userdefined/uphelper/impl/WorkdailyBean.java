/*
 * Holds one daily-report upload: a type string and one CurrentData carrying content, render time
 * and device id.
 */
package com.talnodex.userdefined.uphelper.impl;

public class WorkdailyBean {
	private String type;
	private CurrentData data;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public CurrentData getData() {
		return data;
	}
	public void setData(CurrentData data) {
		this.data = data;
	}
	/**
	 * An inner, non-static class, so each instance is created through an existing bean, as
	 * data.new CurrentData() does in WorkdailyUpHelper, and refers to that bean.
	 */
	public class CurrentData{
		private String content;
		private String renderTime;
		private String deviceId;
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getRenderTime() {
			return renderTime;
		}
		public void setRenderTime(String renderTime) {
			this.renderTime = renderTime;
		}
		public String getDeviceId() {
			return deviceId;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		
	}

}
