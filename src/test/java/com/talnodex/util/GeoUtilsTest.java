/*
 * Checks GeoUtils.distanceOfTwoPoints on WGS84: a known long line rounds to whole metres, and a
 * point measured to itself gives 0.
 */
package com.talnodex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoUtilsTest {

	/** Vincenty's own example (Flinders Peak to Buninyong, 54972.271 m), longitude first, whole metres. */
	@Test
	public void measuresOnTheEllipsoidInWholeMetres() {
		// Degrees, minutes and seconds become decimal degrees; south is negative.
		double lat1 = -(37 + 57 / 60.0 + 3.72030 / 3600), lon1 = 144 + 25 / 60.0 + 29.52440 / 3600;
		double lat2 = -(37 + 39 / 60.0 + 10.15610 / 3600), lon2 = 143 + 55 / 60.0 + 35.38390 / 3600;
		assertEquals(54972, GeoUtils.distanceOfTwoPoints(lon1, lat1, lon2, lat2, GeoUtils.GaussSphere.WGS84));
		assertEquals(0, GeoUtils.distanceOfTwoPoints(lon1, lat1, lon1, lat1, GeoUtils.GaussSphere.WGS84));
	}
}
