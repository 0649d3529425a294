/*
 * Runs one Baidu LocationClient per start. It asks for GCJ-02 fixes every second in high-accuracy
 * mode until a GPS, network or cached fix arrives or MAX_FAILED_REPORTS reports fail, then stops
 * the client and calls the listener once. A good fix is converted to WGS-84 by UtilConverter and
 * stored in a static cache shared by every manager and guarded by the class lock. getLocation
 * serves that fix while it is younger than this manager's interval.
 */
package com.ixnofen.soslocation;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.log.HLog;

/**
 * 定位管理器：通过百度定位取一次位置（GCJ-02 转为 WGS-84），并缓存最近一次定位结果。
 */
public class SOSLocationManager {

    private static final String TAG = "SOSLocationManager";

    /**
     * Reports without a usable fix, one a second, before a start gives up with null.
     */
    static final int MAX_FAILED_REPORTS = 10;

    /**
     * The latest fix of any manager, and when it was taken (elapsed realtime, ms).
     */
    private static SosLocation sLastLocation;
    private static long sLastElapsed;

    private final Context context;
    private final SOSLocationConfigEntity entity;
    private LocationClient client;

    SOSLocationManager(Context context, SOSLocationConfigEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    /**
     * The latest fix if it is younger than the configured interval, else null.
     */
    public Location getLocation() {
        // The cache is static and written from the listener, so reads and writes share the class
        // lock to keep fix and timestamp consistent.
        synchronized (SOSLocationManager.class) {
            if (sLastLocation != null
                    && SystemClock.elapsedRealtime() - sLastElapsed <= entity.getInterval() * 1000L) {
                return sLastLocation;
            }
            return null;
        }
    }

    /**
     * Locates once; the listener gets the fix, or null after MAX_FAILED_REPORTS reports without
     * one. A start while locating is ignored.
     */
    public void start(final SOSLocationManagerListener listener) {
        // A second start while reports are still arriving would otherwise create a second client
        // and a second callback.
        if (client != null && client.isStarted()) {
            return;
        }
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // The fix is requested in GCJ-02 and converted to WGS-84 only in toSosLocation.
        option.setCoorType("gcj02");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        // Reports repeat every 1000 ms until stop, which bounds a failing start to about
        // MAX_FAILED_REPORTS seconds.
        option.setScanSpan(1000);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            // A new listener is registered per start, so the failure count begins at zero for each
            // start.
            private int failed;

            @Override
            public void onReceiveLocation(BDLocation location) {
                int type = location.getLocType();
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                        || type == BDLocation.TypeCacheLocation) {
                    // Stopping before the callback keeps further reports from reaching the
                    // listener a second time.
                    stop();
                    SosLocation fix = toSosLocation(location);
                    synchronized (SOSLocationManager.class) {
                        sLastLocation = fix;
                        sLastElapsed = SystemClock.elapsedRealtime();
                    }
                    HLog.d(TAG, "location: " + fix.getLatitude() + "," + fix.getLongitude());
                    listener.onLocationChanged(fix);
                } else if (++failed >= MAX_FAILED_REPORTS) {
                    stop();
                    HLog.d(TAG, "no location, last type " + type);
                    listener.onLocationChanged(null);
                }
            }
        });
        client.start();
    }

    public void stop() {
        if (client != null && client.isStarted()) {
            client.stop();
        }
    }

    private static SosLocation toSosLocation(BDLocation location) {
        double[] wgs = UtilConverter.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
        // GPS fixes get provider "gps"; network and cached fixes both get "network".
        SosLocation fix = new SosLocation(location.getLocType() == BDLocation.TypeGpsLocation
                ? "gps" : "network", location.getAddrStr());
        fix.setLatitude(wgs[0]);
        fix.setLongitude(wgs[1]);
        fix.setAccuracy(location.getRadius());
        // The time is the wall clock at conversion, not a time reported by the locator.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
