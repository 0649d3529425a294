/*
 * Takes one fix from the system GPS provider through ProviderLocator.
 */
package com.talnodex.location.locators;

import android.location.LocationManager;

/**
 * GPS 定位器。
 */
class GpsLocator extends ProviderLocator
{
	public GpsLocator(int id)
	{
		super(id, LocationManager.GPS_PROVIDER);
	}
}
