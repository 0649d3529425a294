/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * A route line; traffic colouring kept as a value. Called members only.
 */
package com.mapbar.map;

public class RouteOverlay extends Overlay {
	private boolean tmcColors;

	public void enableTmcColors(boolean enable) {
		this.tmcColors = enable;
	}
}
