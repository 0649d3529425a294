/*
 * Holds a short customer record (name, code, POI id, coordinates, level, type, city and status)
 * that the city caches group by level and store in SQLite. The coordinate text is turned into a
 * scaled Point by setLatlonPoint. Equality and hashing look only at code, latlonPoint, levelCode,
 * name, poiId and typeCode. Records that differ only in latlon text, display texts, clientCityId
 * or status therefore count as equal in sets and maps.
 */
package com.talnodex.customer.dao;

import android.graphics.Point;

/**
 * 客户的概要信息，不是完整信息
 */
public class BriefCustomerInfo {
	
	@Override
	public String toString() {
		return "BriefCustomerInfo [name=" + name + ", code=" + code + ", poiId="
				+ poiId + ", latlon=" + latlon + ", latlonPoint=" + latlonPoint
				+ ", levelCode=" + levelCode + ", levelText=" + levelText
				+ ", typeCode=" + typeCode + ", typeText=" + typeText
				+ ", clientCityId=" + clientCityId + ", status=" + status + "]";
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals in a fixed order, so equal records always give equal
		// hashes; a null field adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result
				+ ((latlonPoint == null) ? 0 : latlonPoint.hashCode());
		result = prime * result
				+ ((levelCode == null) ? 0 : levelCode.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((poiId == null) ? 0 : poiId.hashCode());
		result = prime * result
				+ ((typeCode == null) ? 0 : typeCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Each field pair matches when both are null or when equals holds, and the first mismatch
		// returns false.
		BriefCustomerInfo other = (BriefCustomerInfo) obj;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (latlonPoint == null) {
			if (other.latlonPoint != null)
				return false;
		} else if (!latlonPoint.equals(other.latlonPoint))
			return false;
		if (levelCode == null) {
			if (other.levelCode != null)
				return false;
		} else if (!levelCode.equals(other.levelCode))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (poiId == null) {
			if (other.poiId != null)
				return false;
		} else if (!poiId.equals(other.poiId))
			return false;
		if (typeCode == null) {
			if (other.typeCode != null)
				return false;
		} else if (!typeCode.equals(other.typeCode))
			return false;
		return true;
	}

	public String name;
	public String code;
	public String poiId;
	/**
	 * Raw coordinate text; this string, not latlonPoint, is what the database row stores.
	 */
	public String latlon;
	public Point latlonPoint;
	public String levelCode;
	public String levelText;
	public String typeCode;
	public String typeText;
	public String clientCityId;
	public CustomerStatus status;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPoiId() {
		return poiId;
	}
	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}
	public String getLatlon() {
		return latlon;
	}
	public void setLatlon(String latlon) {
		this.latlon = latlon;
	}
	public Point getLatlonPoint() {
		return latlonPoint;
	}
	
	/**
	 * Parses "lon,lat" as doubles, scales by 100000 and rounds. For example, "120.5,30.25" gives
	 * Point(12050000, 3025000). Input without exactly two parts leaves latlonPoint as it was, and
	 * the latlon string is never updated here.
	 */
	public void setLatlonPoint(String latlonString) {
		String[] latlon = latlonString.split(",");
		if (latlon != null && latlon.length == 2) {
			// Double.valueOf throws NumberFormatException on a part that is not a number, so two
			// malformed parts make the call throw instead of being ignored.
			int lon=(int)Math.round(100000.0*(Double.valueOf(latlon[0]).doubleValue()));
			int lat=(int)Math.round(100000.0*(Double.valueOf(latlon[1]).doubleValue()));
			latlonPoint = new Point(lon, lat);
		}
	}

		
	/**
	 * The ordinal is what the status columns of both cache tables store, ALL as 0 and NEW as 1, so
	 * reordering the constants changes how existing rows are read.
	 */
	public enum CustomerStatus{
		ALL,
		NEW,
	}
}
