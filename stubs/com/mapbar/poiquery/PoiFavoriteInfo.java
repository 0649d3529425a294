/*
 * Stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does not serve.
 * One result of a query: the place and its distance in metres from the query point.
 * Called members only.
 */
package com.mapbar.poiquery;

public class PoiFavoriteInfo {
	public PoiFavorite fav;
	public int distance;
}
