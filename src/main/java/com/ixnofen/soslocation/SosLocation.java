package com.ixnofen.soslocation;

import android.location.Location;

/**
 * 一次定位结果：WGS-84 坐标，带地址。
 */
public class SosLocation extends Location {

    private String addrStr;

    public SosLocation(String provider, String addrStr) {
        super(provider);
        this.addrStr = addrStr;
    }

    /**
     * The address the locator gave with the fix, or null.
     */
    public String getAddrStr() {
        return addrStr;
    }
}
