/*
 * Base for locators that report positions through a LocationHandler, either directly on the
 * calling thread or by posting to a given Looper's thread. Subclasses start locating with
 * requestLocation and end it with stop.
 */
package com.talnodex.location.locators;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class Locator
{
	protected int id;

	protected Looper mLooper;

	protected LocationHandler mLocationHandler;

	public Locator(int id)
	{
		this.id = id;
	}

	public abstract void requestLocation(Context ctx, LocationHandler handler, Looper looper);

	public abstract void stop();

	/**
	 * 处理定位结果
	 * @param location
	 */
	protected void handleLocation(final HcLocation location)
	{
		if (mLooper != null)
		{
			Handler looperHandler = new Handler(mLooper);
			looperHandler.post(new Runnable()
			{
				@Override public void run()
				{
					mLocationHandler.handleLocation(location);
				}
			});
		}
		else
		{
			mLocationHandler.handleLocation(location);
		}
	}
}
