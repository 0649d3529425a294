package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 配送轨迹点
 * Filled from the track's "point" array by JSONUtil. gpsTime is "yyyy-MM-dd HH:mm:ss", so text
 * order is time order; the newest point sorts first and the oldest (the start) last.
 */
public class DeliveryPoint implements Serializable, Comparable<DeliveryPoint> {
	private String latitude;
	private String longitude;
	private String gpsTime;
	private String locDesc;// 位置描述

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public String getLocDesc() {
		return locDesc;
	}

	@Override
	public int compareTo(DeliveryPoint another) {
		String t1 = gpsTime == null ? "" : gpsTime;
		String t2 = another.gpsTime == null ? "" : another.gpsTime;
		return t2.compareTo(t1);
	}
}
