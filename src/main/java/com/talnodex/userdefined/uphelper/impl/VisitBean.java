package com.talnodex.userdefined.uphelper.impl;

/**
 * 拜访上传数据。VisitUpHelper 将 type 设为 visit，data 为一次签到。
 */
public class VisitBean {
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
		private String poiId;
		private String code;
		private String deviceId;
		private String visit_code;
		private String signType;
		private String lng;
		private String lat;
		private String signTime;
		private String locationType;
		private String temp_visit_falg;
		public void setPoiId(String poiId) {
			this.poiId = poiId;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public void setVisit_code(String visit_code) {
			this.visit_code = visit_code;
		}
		public void setSignType(String signType) {
			this.signType = signType;
		}
		public void setLng(String lng) {
			this.lng = lng;
		}
		public void setLat(String lat) {
			this.lat = lat;
		}
		public void setSignTime(String signTime) {
			this.signTime = signTime;
		}
		public void setLocationType(String locationType) {
			this.locationType = locationType;
		}
		public void setTemp_visit_falg(String temp_visit_falg) {
			this.temp_visit_falg = temp_visit_falg;
		}
	}

}
