/*
 * Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.Marker), which Maven Central does
 * not serve: a point overlay holding its position, icon and anchor. Called members only.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	final LatLng position;
	final BitmapDescriptor icon;
	final float anchorX;
	final float anchorY;

	Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY) {
		this.position = position;
		this.icon = icon;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public LatLng getPosition() {
		return position;
	}
}
