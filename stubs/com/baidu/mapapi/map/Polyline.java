/*
 * Stand-in for the Baidu map SDK's polyline (com.baidu.mapapi.map.Polyline), which Maven Central
 * does not serve: a line overlay holding its points, width and colour.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
	final List<LatLng> points;
	final int width;
	final int color;

	Polyline(List<LatLng> points, int width, int color) {
		this.points = points;
		this.width = width;
		this.color = color;
	}
}
