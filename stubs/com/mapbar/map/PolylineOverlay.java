/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * A line through world positions (closed into a polygon when asked). Called members only.
 */
package com.mapbar.map;

import android.graphics.Point;

public class PolylineOverlay extends Overlay {
	private Point[] points;
	private boolean closed;
	private float width;
	private int strokeStyle;

	public PolylineOverlay(Point[] points, boolean closed) {
		this.points = points.clone();
		this.closed = closed;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setStrokeStyle(int strokeStyle) {
		this.strokeStyle = strokeStyle;
	}
}
