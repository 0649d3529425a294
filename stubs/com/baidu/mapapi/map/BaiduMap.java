/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap), which Maven
 * Central does not serve. A map renderer is not rebuilt: the map keeps the overlays, info window
 * and shown box it is given, reports itself loaded once its MapView is attached, and turns a tap
 * on its MapView into a marker click (within 20 dp of a marker's point) or a map click. Called
 * members only.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean loaded;
	private OnMapLoadedCallback onMapLoadedCallback;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	// 显示的范围（度）
	private double north = 0.5, south = -0.5, east = 0.5, west = -0.5;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * null until the map has loaded
	 */
	public Projection getProjection() {
		if (!loaded) {
			return null;
		}
		return new Projection(north, south, east, west, Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()));
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.bounds != null) {
			// a box of one point still gets a small extent
			double latPad = update.bounds.northeast.latitude == update.bounds.southwest.latitude ? 0.005 : 0;
			double lngPad = update.bounds.northeast.longitude == update.bounds.southwest.longitude ? 0.005 : 0;
			north = update.bounds.northeast.latitude + latPad;
			south = update.bounds.southwest.latitude - latPad;
			east = update.bounds.northeast.longitude + lngPad;
			west = update.bounds.southwest.longitude - lngPad;
		}
		mapView.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		mapView.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		mapView.invalidate();
	}

	void onAttached() {
		if (!loaded) {
			loaded = true;
			if (onMapLoadedCallback != null) {
				onMapLoadedCallback.onMapLoaded();
			}
		}
	}

	void onTap(int x, int y, float density) {
		Projection projection = getProjection();
		if (projection == null) {
			return;
		}
		float radius = 20 * density;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof Marker) {
				Marker marker = (Marker) overlays.get(i);
				Point p = projection.toScreenLocation(marker.position);
				if (Math.abs(p.x - x) <= radius && Math.abs(p.y - y) <= radius) {
					if (onMarkerClickListener != null) {
						onMarkerClickListener.onMarkerClick(marker);
					}
					return;
				}
			}
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
