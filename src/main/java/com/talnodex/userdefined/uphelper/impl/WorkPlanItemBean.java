package com.talnodex.userdefined.uphelper.impl;

/**
 * 工作计划任务上传数据。WorkPlanItemUpHelper 将 type 设为 workplan，data 为一条任务的起止。
 */
public class WorkPlanItemBean {
	private String type;
	private CurrentData data;
	public void setType(String type) {
		this.type = type;
	}
	public void setData(CurrentData data) {
		this.data = data;
	}
	/**
	 * 随 type 上传的数据，以 Gson 按字段名生成 JSON；经由已有的 bean 以 data.new CurrentData() 创建。
	 */
	public class CurrentData{
		private String deviceId;
		private String workPlanItemCode;
		private String startTime;
		private String startLocationType;
		private String startLongitude;
		private String startLatitude;
		private String endTime;
		private String endLocationType;
		private String endLongitude;
		private String endLatitude;
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public void setWorkPlanItemCode(String workPlanItemCode) {
			this.workPlanItemCode = workPlanItemCode;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public void setStartLocationType(String startLocationType) {
			this.startLocationType = startLocationType;
		}
		public void setStartLongitude(String startLongitude) {
			this.startLongitude = startLongitude;
		}
		public void setStartLatitude(String startLatitude) {
			this.startLatitude = startLatitude;
		}
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
		public void setEndLocationType(String endLocationType) {
			this.endLocationType = endLocationType;
		}
		public void setEndLongitude(String endLongitude) {
			this.endLongitude = endLongitude;
		}
		public void setEndLatitude(String endLatitude) {
			this.endLatitude = endLatitude;
		}
	}

}
