/*
 * Stand-in for the Mapbar POI query SDK (com.mapbar.poiquery), which Maven Central does not serve.
 * Answers from the small local table of places (see Places): the nearest place gives the city,
 * area and road, and where the point lies from it (roadDirection, e.g. "东北45米"); when that place
 * is within 500 m its name and address are the POI name and address too. The answer goes to the
 * handler on the main thread: event 2 (getResult() holds it) or event 3 with error 2 (no place
 * known) or 3 (no local data: the map environment, NativeEnv, is not initialised).
 * Called members only.
 */
package com.mapbar.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class ReverseGeocoder {
	public interface EventHandler {
		void onReverseGeoRequest(ReverseGeocoder geocoder, int event, int err, Object data);
	}

	static final int EVENT_RESULT = 2;
	static final int EVENT_FAILED = 3;
	static final int ERROR_NO_RESULT = 2;
	static final int ERROR_NO_DATA = 3;
	/** Farthest place, in metres, whose name and address are taken as the point's. */
	static final double POI_REACH = 500;

	private static final String[] DIRECTIONS = {"东", "东北", "北", "西北", "西", "西南", "南", "东南"};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final EventHandler eventHandler;
	private int mode;
	private volatile ReverseGeocoderDetail result;
	private Runnable pending;

	public ReverseGeocoder(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public synchronized void start(Point point) {
		cancel();
		List<Places.Place> all = Places.all();
		Places.Place nearest = null;
		double best = Double.MAX_VALUE;
		if (all != null) {
			for (Places.Place p : all) {
				double d = Places.distance(point, p.pos);
				if (d < best) {
					best = d;
					nearest = p;
				}
			}
		}
		final int event;
		final int err;
		if (nearest == null) {
			result = null;
			event = EVENT_FAILED;
			err = all == null ? ERROR_NO_DATA : ERROR_NO_RESULT;
		} else {
			ReverseGeocoderDetail detail = new ReverseGeocoderDetail();
			detail.city = nearest.city;
			detail.area = nearest.area;
			detail.roadName = nearest.road;
			long metres = Math.round(best);
			detail.roadDirection = metres == 0 ? "" : direction(nearest.pos, point) + metres + "米";
			if (best <= POI_REACH) {
				detail.poiName = nearest.name;
				detail.poiAddress = nearest.address;
			}
			result = detail;
			event = EVENT_RESULT;
			err = 0;
		}
		pending = new Runnable() {
			@Override
			public void run() {
				synchronized (ReverseGeocoder.this) {
					if (pending != this) {
						return;
					}
					pending = null;
				}
				eventHandler.onReverseGeoRequest(ReverseGeocoder.this, event, err, null);
			}
		};
		handler.post(pending);
	}

	/** Compass direction of point "to" seen from "from". */
	private static String direction(Point from, Point to) {
		double dx = (to.x - from.x) * Math.cos(Math.toRadians(from.y / 100000.0));
		double dy = to.y - from.y;
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		int sector = (int) Math.round(((angle + 360) % 360) / 45.0) % 8;
		return DIRECTIONS[sector];
	}

	public ReverseGeocoderDetail getResult() {
		return result;
	}

	public synchronized void cancel() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
