/*
 * Stand-in for the Mapbar map SDK (com.mapbar.mapdal), which Maven Central does not serve.
 * This machine has no map data: the region tree is the small table in assets/regions.txt
 * (country, provinces and directly governed cities, cities), read by init() once NativeEnv is
 * initialised. World coordinates are degrees times 100000 (x longitude, y latitude).
 * Called members only.
 */
package com.mapbar.mapdal;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorldManager {
	static final String DATA_FILE = "regions.txt";

	private static final WorldManager INSTANCE = new WorldManager();

	/** Regions by id, in file order. */
	final Map<Integer, WmrObject> regions = new LinkedHashMap<Integer, WmrObject>();
	private int root = -1;

	public static WorldManager getInstance() {
		return INSTANCE;
	}

	public synchronized void init() {
		if (!regions.isEmpty()) {
			return;
		}
		for (String[] f : NativeEnv.readAssetTable(DATA_FILE)) {
			if (f.length < 11) {
				continue;
			}
			try {
				WmrObject o = new WmrObject(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
						Integer.parseInt(f[2].trim()), "1".equals(f[3].trim()), f[4].trim(),
						new Point(world(f[5]), world(f[6])),
						new Rect(world(f[7]), world(f[8]), world(f[9]), world(f[10])));
				regions.put(o.getId(), o);
				if (root == -1 && o.getParentId() == 0) {
					root = o.getId();
				}
			} catch (NumberFormatException e) {
				// a malformed line is left out
			}
		}
	}

	private static int world(String degrees) {
		return (int) Math.round(Double.parseDouble(degrees.trim()) * 100000);
	}

	/** The country's id, or -1 without data. */
	public synchronized int getRoot() {
		init();
		return root;
	}

	/** The most detailed region holding the point, or -1 when none does. */
	public synchronized int getIdByPosition(Point point) {
		init();
		WmrObject best = null;
		for (WmrObject o : regions.values()) {
			if (o.area.contains(point.x, point.y) && (best == null || o.level > best.level)) {
				best = o;
			}
		}
		return best == null ? -1 : best.getId();
	}

	/** Ids of the provinces and directly governed cities whose area meets the rectangle, at most max. */
	public synchronized int[] queryAvfObjectIds(Rect rect, int max) {
		init();
		Rect r = new Rect(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom),
				Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));
		List<Integer> ids = new ArrayList<Integer>();
		for (WmrObject o : regions.values()) {
			if (ids.size() >= max) {
				break;
			}
			if (o.level == 1 && Rect.intersects(o.area, r)) {
				ids.add(o.getId());
			}
		}
		int[] ret = new int[ids.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = ids.get(i);
		}
		return ret;
	}

	synchronized WmrObject find(int id) {
		init();
		return regions.get(id);
	}

	/** The id of the region listed after the given one under the same parent, or -1. */
	synchronized int nextSibling(WmrObject o) {
		boolean seen = false;
		for (WmrObject r : regions.values()) {
			if (r.getParentId() != o.getParentId()) {
				continue;
			}
			if (seen) {
				return r.getId();
			}
			seen = r.getId() == o.getId();
		}
		return -1;
	}

	/** The id of the first region under the given one, or -1. */
	synchronized int firstChild(int id) {
		for (WmrObject r : regions.values()) {
			if (r.getParentId() == id) {
				return r.getId();
			}
		}
		return -1;
	}
}
