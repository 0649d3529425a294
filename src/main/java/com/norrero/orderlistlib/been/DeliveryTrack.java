/*
 * Carries delivery details in memory with no database annotations: driver, ship date, plate and
 * phone as Strings plus a JSON array of points, all set and read through plain accessors.
 */
package com.norrero.orderlistlib.been;

import java.io.Serializable;

import org.json.JSONArray;

public class DeliveryTrack implements Serializable{
	
	private String driverName;
	private String shipDate;
	private String vehiclePlate;
	private String driverTel;
	/**
	 * The array is kept by reference, so changes made to it after setPoint show through getPoint.
	 */
	private JSONArray point;
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getShipDate() {
		return shipDate;
	}
	public void setShipDate(String shipDate) {
		this.shipDate = shipDate;
	}
	public String getVehiclePlate() {
		return vehiclePlate;
	}
	public void setVehiclePlate(String vehiclePlate) {
		this.vehiclePlate = vehiclePlate;
	}
	public String getDriverTel() {
		return driverTel;
	}
	public void setDriverTel(String driverTel) {
		this.driverTel = driverTel;
	}
	public JSONArray getPoint() {
		return point;
	}
	public void setPoint(JSONArray point) {
		this.point = point;
	}

}
