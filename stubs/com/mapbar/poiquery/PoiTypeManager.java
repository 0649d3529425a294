/*
 * Stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does not serve.
 * The POI types are the type names of assets/places.txt, numbered in the order they first appear.
 * Called members only.
 */
package com.mapbar.poiquery;

import java.util.ArrayList;
import java.util.List;

public class PoiTypeManager {
	private static final PoiTypeManager INSTANCE = new PoiTypeManager();

	public static PoiTypeManager getInstance() {
		return INSTANCE;
	}

	/** The type's number, or -1 for a name no place has. */
	public int getIndexByName(String name) {
		return types().indexOf(name);
	}

	static List<String> types() {
		List<String> types = new ArrayList<String>();
		List<Places.Place> all = Places.all();
		if (all != null) {
			for (Places.Place p : all) {
				if (!types.contains(p.type)) {
					types.add(p.type);
				}
			}
		}
		return types;
	}
}
