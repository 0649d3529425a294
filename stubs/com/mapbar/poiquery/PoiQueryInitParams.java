/*
 * Stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does not serve.
 * Called members only.
 */
package com.mapbar.poiquery;

public class PoiQueryInitParams {
	/** Results a page. */
	public int pageSize = 10;
	/** Radius of a nearby search, in metres. */
	public int searchRange = 1000;
}
