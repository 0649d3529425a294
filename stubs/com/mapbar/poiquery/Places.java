/*
 * Part of the stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does
 * not serve. This machine has no map data: the places come from the small table in
 * assets/places.txt (type, name, address, longitude, latitude, city, area, road; degrees, GCJ-02),
 * read through NativeEnv once it is initialised.
 */
package com.mapbar.poiquery;

import android.graphics.Point;

import com.mapbar.mapdal.NativeEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Places {
	static final String DATA_FILE = "places.txt";

	static final class Place {
		String type;
		String name;
		String address;
		Point pos;
		String city;
		String area;
		String road;
	}

	private static List<Place> places;

	private Places() {
	}

	/** The places, or null when the map environment is not initialised (no data to read). */
	static synchronized List<Place> all() {
		if (places == null) {
			if (!NativeEnv.isInited()) {
				return null;
			}
			List<Place> list = new ArrayList<Place>();
			for (String[] f : NativeEnv.readAssetTable(DATA_FILE)) {
				if (f.length < 8) {
					continue;
				}
				try {
					Place p = new Place();
					p.type = f[0].trim();
					p.name = f[1].trim();
					p.address = f[2].trim();
					p.pos = new Point((int) Math.round(Double.parseDouble(f[3].trim()) * 100000),
							(int) Math.round(Double.parseDouble(f[4].trim()) * 100000));
					p.city = f[5].trim();
					p.area = f[6].trim();
					p.road = f[7].trim();
					list.add(p);
				} catch (NumberFormatException e) {
					// a malformed line is left out
				}
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** Great-circle distance in metres between two world points (degrees times 100000). */
	static double distance(Point a, Point b) {
		double lat1 = Math.toRadians(a.y / 100000.0), lat2 = Math.toRadians(b.y / 100000.0);
		double dLat = lat2 - lat1, dLon = Math.toRadians((b.x - a.x) / 100000.0);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
