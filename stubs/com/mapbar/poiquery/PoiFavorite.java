/*
 * Stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does not serve.
 * A place: name, address and world position (degrees times 100000). Called members only.
 */
package com.mapbar.poiquery;

import android.graphics.Point;

public class PoiFavorite {
	public String name;
	public String address;
	public Point pos;
}
