/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView), which Maven Central
 * does not serve. A map renderer is not rebuilt: this is a plain view that holds its BaiduMap and
 * the overlays given to it, draws no tiles, and passes taps to the map. Called members only.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// loaded once laid out in its window, as the SDK reports after the first frame
		post(new Runnable() {
			@Override
			public void run() {
				map.onAttached();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.onTap((int) event.getX(), (int) event.getY(), getResources().getDisplayMetrics().density);
		}
		return true;
	}
}
