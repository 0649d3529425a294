package com.talnodex.userdefined.uphelper.impl;

/**
 * 考勤上传数据。AttendanceUpHelper 将 type 设为 chockingIn，data 为一条考勤。
 */
public class AttendanceBean {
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
		private String lng;
		private String lat;
		private String flag;
		private String deviceId;
		private String sign_in_place_acq;
		private String sign_out_place_acq;
		private String renderTime;
		public void setLng(String lng) {
			this.lng = lng;
		}
		public void setLat(String lat) {
			this.lat = lat;
		}
		public void setFlag(String flag) {
			this.flag = flag;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public void setSign_in_place_acq(String sign_in_place_acq) {
			this.sign_in_place_acq = sign_in_place_acq;
		}
		public void setSign_out_place_acq(String sign_out_place_acq) {
			this.sign_out_place_acq = sign_out_place_acq;
		}
		public void setRenderTime(String renderTime) {
			this.renderTime = renderTime;
		}
	}

}
