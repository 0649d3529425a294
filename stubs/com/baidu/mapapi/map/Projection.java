/*
 * Stand-in for the Baidu map SDK's projection (com.baidu.mapapi.map.Projection), which Maven
 * Central does not serve. The stand-in map is a plain rectangle over the box it shows: longitude
 * runs linearly left to right and latitude bottom to top. Called members only.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final double north, south, east, west;
	private final int width, height;

	Projection(double north, double south, double east, double west, int width, int height) {
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		int x = (int) Math.round((latLng.longitude - west) / (east - west) * width);
		int y = (int) Math.round((north - latLng.latitude) / (north - south) * height);
		return new Point(x, y);
	}

	LatLng fromScreenLocation(Point point) {
		double lng = west + (east - west) * point.x / width;
		double lat = north - (north - south) * point.y / height;
		return new LatLng(lat, lng);
	}
}
