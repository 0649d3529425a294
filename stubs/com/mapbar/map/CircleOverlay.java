/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * A circle of a radius in metres around a world position. Called members only.
 */
package com.mapbar.map;

import android.graphics.Point;

public class CircleOverlay extends Overlay {
	private Point center;
	private float radius;
	private float borderWidth;

	public CircleOverlay(Point center, float radius) {
		this.center = new Point(center);
		this.radius = radius;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}
}
