/*
 * Keeps a customer's location as the raw "longitude,latitude" text, together with the POI id and
 * name and the customer record, and turns the text into an integer map Point on request.
 */
package com.talnodex.customer.dao;

import android.graphics.Point;

/**
 * 客户位置：坐标("经度,纬度")、POI 与所属客户。
 */
public class LocationInfo {
	private String coordinate;
	private int poiId;
	private String poiName;
	private CustomerInfo customerInfo;

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	/**
	 * 坐标换算成地图点(经纬度 x 100000)
	 */
	public Point getmPoint() {
		// Part 0 becomes x and part 1 becomes y, each scaled by 100000 and cut toward zero, so
		// "116.5,39.25" gives Point(11650000, 3925000). Text without a comma throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] loc = coordinate.split(",");
		return new Point((int) (Double.parseDouble(loc[0]) * 100000), (int) (Double.parseDouble(loc[1]) * 100000));
	}
}
