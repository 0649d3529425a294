package com.ixnofen.soslocation;

import android.location.Location;

/**
 * 定位结果回调。
 */
public interface SOSLocationManagerListener {

    /**
     * Called once per start, on the main thread: the fix (a SosLocation, WGS-84), or null when no
     * fix could be had.
     */
    void onLocationChanged(Location location);
}
