/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * A shape held by the map (see MapView); colour and visibility kept as values. Called members only.
 */
package com.mapbar.map;

public class Overlay {
	private int color;
	private boolean hidden;
	boolean clickable;

	Overlay() {
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
