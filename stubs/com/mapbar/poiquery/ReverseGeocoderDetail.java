/*
 * Stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does not serve.
 * The answer of ReverseGeocoder; every field is a string, empty when unknown. Called members only.
 */
package com.mapbar.poiquery;

public class ReverseGeocoderDetail {
	public String poiName = "";
	public String poiAddress = "";
	public String city = "";
	public String area = "";
	public String roadName = "";
	/** Where the point lies from the nearest place, e.g. "东北45米". */
	public String roadDirection = "";
}
