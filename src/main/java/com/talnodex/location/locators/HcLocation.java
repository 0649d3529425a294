/*
 * A Location subtype the locators hand out, either copied from a system fix or built field by
 * field.
 */
package com.talnodex.location.locators;

import android.location.Location;

/**
 * 定位结果：WGS-84 坐标，由各定位器（GPS、网络、百度）给出。
 */
public class HcLocation extends Location
{
	public HcLocation(Location location)
	{
		super(location);
	}

	public HcLocation(String provider)
	{
		super(provider);
	}
}
