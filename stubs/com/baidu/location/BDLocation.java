/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which Maven Central does not serve.
 * One fix as LocationClient reports it. Called members only.
 */
package com.baidu.location;

public class BDLocation {
	/** GPS fix. */
	public static final int TypeGpsLocation = 61;
	/** Fix taken from the cache. */
	public static final int TypeCacheLocation = 65;
	/** Network fix. */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be had (here: no position set, see LocationClient). */
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, float radius, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** The address, or null when none is known. */
	public String getAddrStr() {
		return addrStr;
	}
}
