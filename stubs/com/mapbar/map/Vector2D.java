/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * A pair of floats (anchors and pivots as fractions of an icon, the zoom level range).
 * Called members only.
 */
package com.mapbar.map;

public class Vector2D {
	private float x;
	private float y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
