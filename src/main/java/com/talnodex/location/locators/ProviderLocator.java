package com.talnodex.location.locators;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * 使用系统 LocationManager 的某一定位源取一次位置。
 */
abstract class ProviderLocator extends Locator
{
	private static final String TAG = "ProviderLocator";

	private final String provider;
	private LocationManager mLocationManager;

	private final LocationListener mListener = new LocationListener()
	{
		@Override public void onLocationChanged(Location location)
		{
			stop();
			handleLocation(new HcLocation(location));
		}

		@Override public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override public void onProviderEnabled(String provider)
		{
		}

		@Override public void onProviderDisabled(String provider)
		{
		}
	};

	ProviderLocator(int id, String provider)
	{
		super(id);
		this.provider = provider;
	}

	/**
	 * Asks the provider for one fix; it goes to the handler (on the looper, when one is given).
	 */
	@Override public void requestLocation(Context ctx, LocationHandler handler, Looper looper)
	{
		mLocationHandler = handler;
		mLooper = looper;
		mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			mLocationManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
		}
		catch (RuntimeException e)
		{
			// no such provider on this device, or no permission: no fix comes
			Log.w(TAG, "cannot locate with " + provider, e);
		}
	}

	@Override public void stop()
	{
		if (mLocationManager != null)
		{
			mLocationManager.removeUpdates(mListener);
		}
	}
}
