/*
 * Starts a Baidu LocationClient that asks for GCJ-02 fixes every second. On the first fix of GPS,
 * network or cache type, it stops the client, converts the coordinates with UtilConverter and
 * passes one HcLocation to handleLocation.
 */
package com.talnodex.location.locators;

import android.content.Context;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixnofen.soslocation.UtilConverter;

/**
 * 百度定位器：取一次 GCJ-02 位置，转为 WGS-84 交出。
 */
class BaiduLocator extends Locator
{
	private LocationClient mClient;

	public BaiduLocator(int id)
	{
		super(id);
	}

	@Override public void requestLocation(Context ctx, LocationHandler handler, Looper looper)
	{
		mLocationHandler = handler;
		mLooper = looper;
		// Stops any client left from an earlier request before mClient is replaced; otherwise the
		// old client would keep its listener and could hand on a second fix.
		stop();
		mClient = new LocationClient(ctx);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setScanSpan(1000);
		mClient.setLocOption(option);
		mClient.registerLocationListener(new BDLocationListener()
		{
			@Override public void onReceiveLocation(BDLocation location)
			{
				int type = location.getLocType();
				// other types carry no fix; the client keeps trying until stop()
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
						|| type == BDLocation.TypeCacheLocation)
				{
					// Stopping comes before the fix is handed on, so later callbacks deliver no
					// second result.
					stop();
					double[] wgs = UtilConverter.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
					// Only a GPS fix is labelled gps; network and cache fixes are both labelled
					// network.
					HcLocation hc = new HcLocation(type == BDLocation.TypeGpsLocation ? "gps" : "network");
					hc.setLatitude(wgs[0]);
					hc.setLongitude(wgs[1]);
					hc.setAccuracy(location.getRadius());
					// The time is when this callback ran, not the fix's own time, so a cached fix
					// carries its delivery time.
					hc.setTime(System.currentTimeMillis());
					handleLocation(hc);
				}
			}
		});
		mClient.start();
	}

	@Override public void stop()
	{
		// The isStarted check makes stop() do nothing before the first request and on a repeated
		// call.
		if (mClient != null && mClient.isStarted())
		{
			mClient.stop();
		}
	}
}
