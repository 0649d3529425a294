/*
 * Takes one fix from the system network provider through ProviderLocator.
 */
package com.talnodex.location.locators;

import android.location.LocationManager;

/**
 * 网络（基站、WLAN）定位器。
 */
class NetworkLocator extends ProviderLocator
{
	public NetworkLocator(int id)
	{
		super(id, LocationManager.NETWORK_PROVIDER);
	}
}
