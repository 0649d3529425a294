/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which Maven Central does not serve.
 * This machine has no GPS and no location server, so the client is a device that reports the
 * position a setting gives: the asset file "location.properties", read at every start():
 *
 *   latitude=39.91300        degrees, GCJ-02 (the coordinate type every caller asks for)
 *   longitude=116.41080
 *   radius=30                accuracy in metres (optional, default 30)
 *   type=gps                 gps or network (optional, default gps)
 *   address=...              the address text (optional; none if missing)
 *
 * Without the file or without latitude/longitude the device has no fix: each report carries
 * BDLocation.TypeServerError. Fixes go to the registered listeners on the main thread, once after
 * start() and then every scan span (when it is 1000 ms or more) until stop(). Called members only.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	static final String SETTING_FILE = "location.properties";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private Properties setting;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started) {
				if (option.scanSpan >= 1000) {
					handler.postDelayed(this, option.scanSpan);
				} else {
					started = false;
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		setting = readSetting();
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private Properties readSetting() {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(SETTING_FILE);
			p.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			// no setting: the device has no fix
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return p;
	}

	private BDLocation locate() {
		String lat = setting.getProperty("latitude");
		String lon = setting.getProperty("longitude");
		if (lat == null || lon == null) {
			return new BDLocation(BDLocation.TypeServerError, 0, 0, 0, null);
		}
		try {
			int type = "network".equalsIgnoreCase(setting.getProperty("type", "gps").trim())
					? BDLocation.TypeNetWorkLocation : BDLocation.TypeGpsLocation;
			float radius = Float.parseFloat(setting.getProperty("radius", "30").trim());
			String address = option.isNeedAddress ? setting.getProperty("address") : null;
			return new BDLocation(type, Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()),
					radius, address);
		} catch (NumberFormatException e) {
			return new BDLocation(BDLocation.TypeServerError, 0, 0, 0, null);
		}
	}
}
