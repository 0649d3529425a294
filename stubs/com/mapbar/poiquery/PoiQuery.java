/*
 * Stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does not serve.
 * A nearby query answers from the small local table of places (see Places): the places of the
 * asked type within the search range of the point, nearest first, one page of them. The answer
 * goes to the callback on the main thread: event 4 (results ready) or event 2 (failed) with error
 * 2 (no result) or 3 (no local data: the map environment, NativeEnv, is not initialised).
 * Query parameters: 1 page size, 7 search range in metres (others are kept but change nothing).
 * Called members only.
 */
package com.mapbar.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiQuery {
	public interface EventHandler {
		void onPoiQuery(int event, int err, Object data);
	}

	static final int EVENT_FAILED = 2;
	static final int EVENT_RESULTS = 4;
	static final int ERROR_NO_RESULT = 2;
	static final int ERROR_NO_DATA = 3;

	static final int PARAM_PAGE_SIZE = 1;
	static final int PARAM_SEARCH_RANGE = 7;

	private static PoiQuery sInstance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private EventHandler callback;
	private int mode;
	private int pageSize = 10;
	private int searchRange = 1000;
	private volatile List<PoiFavoriteInfo> results = new ArrayList<PoiFavoriteInfo>();
	private Runnable pending;

	public static synchronized PoiQuery getInstance() {
		if (sInstance == null) {
			sInstance = new PoiQuery();
		}
		return sInstance;
	}

	public void init(PoiQueryInitParams params) {
		pageSize = params.pageSize;
		searchRange = params.searchRange;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void setQueryParams(int key, int value) {
		if (key == PARAM_PAGE_SIZE) {
			pageSize = value;
		} else if (key == PARAM_SEARCH_RANGE) {
			searchRange = value;
		}
	}

	/** Looks for places of the type around the point; the keyword, when given, must be in the name. */
	public synchronized void queryNearby(final Point point, int type, String keyword) {
		cancel();
		final List<PoiFavoriteInfo> found = new ArrayList<PoiFavoriteInfo>();
		List<Places.Place> all = Places.all();
		String typeName = type >= 0 && type < PoiTypeManager.types().size() ? PoiTypeManager.types().get(type) : null;
		if (all != null && typeName != null) {
			for (Places.Place p : all) {
				double d = Places.distance(point, p.pos);
				if (p.type.equals(typeName) && d <= searchRange && (keyword == null || p.name.contains(keyword))) {
					PoiFavoriteInfo info = new PoiFavoriteInfo();
					info.fav = new PoiFavorite();
					info.fav.name = p.name;
					info.fav.address = p.address;
					info.fav.pos = new Point(p.pos);
					info.distance = (int) Math.round(d);
					found.add(info);
				}
			}
		}
		Collections.sort(found, new Comparator<PoiFavoriteInfo>() {
			@Override
			public int compare(PoiFavoriteInfo a, PoiFavoriteInfo b) {
				return a.distance - b.distance;
			}
		});
		final int event = found.isEmpty() ? EVENT_FAILED : EVENT_RESULTS;
		final int err = all == null ? ERROR_NO_DATA : found.isEmpty() ? ERROR_NO_RESULT : 0;
		results = found;
		pending = new Runnable() {
			@Override
			public void run() {
				synchronized (PoiQuery.this) {
					if (pending != this) {
						return;
					}
					pending = null;
				}
				EventHandler cb = callback;
				if (cb != null) {
					cb.onPoiQuery(event, err, null);
				}
			}
		};
		handler.post(pending);
	}

	public int getResultNumber() {
		return results.size();
	}

	public int getCurrentPageFirstResultIndex() {
		return 0;
	}

	/** Index of the last result of the first page; -1 without results. */
	public int getCurrentPageLastResultIndex() {
		return Math.min(results.size(), Math.max(pageSize, 1)) - 1;
	}

	public PoiFavoriteInfo getResultAsPoiFavoriteInfo(int index) {
		List<PoiFavoriteInfo> r = results;
		return index >= 0 && index < r.size() ? r.get(index) : null;
	}

	public synchronized void cancel() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}

	public void cleanup() {
		cancel();
		callback = null;
		results = new ArrayList<PoiFavoriteInfo>();
		synchronized (PoiQuery.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
