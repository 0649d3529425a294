/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * No map is rendered: the renderer holds the annotations and overlays it is given, the centre
 * (world coordinates: degrees times 100000, x longitude, y latitude) and the zoom level as values,
 * and projects between world and screen on a plain equirectangular scale of 0.5 m per pixel times
 * 2^zoom (zoom 0 to 14, 0 the closest). Camera changes are reported to the MapView's callbacks on
 * the main thread: onCameraChanged at once, onCameraAnimationEnded when an animation's duration
 * has passed. Called members only, plus the two lists of what the map holds.
 */
package com.mapbar.map;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapRenderer {
	static final int CHANGE_CENTER = 1;
	static final int CHANGE_ZOOM = 2 | 128;
	static final int CHANGE_HEADING = 4;
	static final int CHANGE_ELEVATION = 8;

	private static final float MIN_ZOOM = 0f;
	private static final float MAX_ZOOM = 14f;
	/** Metres of one world unit (1e-5 degree) of latitude. */
	private static final double METRES_PER_UNIT = 1.1119492664455873;
	/** Used for the screen size while the view has not been laid out. */
	private static final int DEFAULT_WIDTH = 480, DEFAULT_HEIGHT = 800;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Annotation> annotations = new ArrayList<Annotation>();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private Point center = new Point(11639524, 3999300);
	private float zoomLevel = 10f;
	private float heading = 0f;
	private float elevation = 90f;
	private int dataMode;

	private boolean collecting;
	private int pendingChange;
	private boolean animating;
	private final Runnable animationEnd = new Runnable() {
		@Override
		public void run() {
			animating = false;
			view.onCameraAnimationEnded();
		}
	};

	MapRenderer(MapView view) {
		this.view = view;
	}

	public void addAnnotation(Annotation annotation) {
		if (annotation != null && !annotations.contains(annotation)) {
			annotations.add(annotation);
			view.onNeedsDisplay();
		}
	}

	public void removeAnnotation(Annotation annotation) {
		if (annotations.remove(annotation)) {
			view.onNeedsDisplay();
		}
	}

	public void removeAllAnnotations() {
		annotations.clear();
		view.onNeedsDisplay();
	}

	/** The annotations the map holds, in the order they were added. */
	public List<Annotation> getAnnotations() {
		return Collections.unmodifiableList(new ArrayList<Annotation>(annotations));
	}

	public void addOverlay(Overlay overlay) {
		if (overlay != null && !overlays.contains(overlay)) {
			overlays.add(overlay);
			view.onNeedsDisplay();
		}
	}

	public void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			view.onNeedsDisplay();
		}
	}

	public void removeAllOverlays() {
		overlays.clear();
		view.onNeedsDisplay();
	}

	/** The overlays the map holds, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	public Point getWorldCenter() {
		return new Point(center);
	}

	public void setWorldCenter(Point point) {
		if (point != null && !point.equals(center.x, center.y)) {
			center = new Point(point);
			changed(CHANGE_CENTER);
		}
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(float level) {
		float z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		if (z != zoomLevel) {
			zoomLevel = z;
			changed(CHANGE_ZOOM);
		}
	}

	/** x the lowest level (closest), y the highest. */
	public Vector2D getZoomLevelRange() {
		return new Vector2D(MIN_ZOOM, MAX_ZOOM);
	}

	public void setHeading(float heading) {
		if (heading != this.heading) {
			this.heading = heading;
			changed(CHANGE_HEADING);
		}
	}

	public void setElevation(float elevation) {
		if (elevation != this.elevation) {
			this.elevation = elevation;
			changed(CHANGE_ELEVATION);
		}
	}

	public void setDataMode(int mode) {
		this.dataMode = mode;
	}

	public void beginAnimations() {
		collecting = true;
	}

	/** Applies the changes made since beginAnimations; the animation ends after duration ms. */
	public void commitAnimations(int duration, int curve) {
		collecting = false;
		int change = pendingChange;
		pendingChange = 0;
		if (change != 0) {
			post(change);
		}
		handler.removeCallbacks(animationEnd);
		animating = true;
		handler.postDelayed(animationEnd, Math.max(0, duration));
	}

	public void cancelAnimations() {
		collecting = false;
		if (animating) {
			handler.removeCallbacks(animationEnd);
			animating = false;
		}
	}

	public boolean isInAnimation() {
		return animating;
	}

	private void changed(int type) {
		if (collecting) {
			pendingChange |= type;
		} else {
			post(type);
		}
	}

	private void post(final int type) {
		view.onNeedsDisplay();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ((type & CHANGE_ZOOM) != 0) {
					view.onCameraChanged(CHANGE_ZOOM);
				}
				if ((type & CHANGE_CENTER) != 0) {
					view.onCameraChanged(CHANGE_CENTER);
				}
				if ((type & CHANGE_HEADING) != 0) {
					view.onCameraChanged(CHANGE_HEADING);
				}
				if ((type & CHANGE_ELEVATION) != 0) {
					view.onCameraChanged(CHANGE_ELEVATION);
				}
			}
		});
	}

	private double metresPerPixel() {
		return 0.5 * Math.pow(2, zoomLevel);
	}

	/** Metres of one world unit of longitude at the centre's latitude. */
	private double metresPerUnitX() {
		return METRES_PER_UNIT * Math.cos(Math.toRadians(center.y / 100000.0));
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
	}

	public PointF world2screen(Point point) {
		double mpp = metresPerPixel();
		float x = (float) (width() / 2.0 + (point.x - center.x) * metresPerUnitX() / mpp);
		float y = (float) (height() / 2.0 - (point.y - center.y) * METRES_PER_UNIT / mpp);
		return new PointF(x, y);
	}

	Point screen2world(float x, float y) {
		double mpp = metresPerPixel();
		int wx = (int) Math.round(center.x + (x - width() / 2.0) * mpp / metresPerUnitX());
		int wy = (int) Math.round(center.y - (y - height() / 2.0) * mpp / METRES_PER_UNIT);
		return new Point(wx, wy);
	}

	/** The world area on screen; top is the smaller latitude. */
	public Rect getWorldRect() {
		Point a = screen2world(0, height());
		Point b = screen2world(width(), 0);
		return new Rect(a.x, a.y, b.x, b.y);
	}

	/** Centres the map on the area and picks the closest zoom level that shows all of it. */
	public void fitWorldArea(Rect area) {
		int minX = Math.min(area.left, area.right), maxX = Math.max(area.left, area.right);
		int minY = Math.min(area.top, area.bottom), maxY = Math.max(area.top, area.bottom);
		setWorldCenter(new Point((minX + maxX) / 2, (minY + maxY) / 2));
		double mppX = (maxX - minX) * metresPerUnitX() / width();
		double mppY = (maxY - minY) * METRES_PER_UNIT / height();
		double mpp = Math.max(mppX, mppY);
		float level = mpp <= 0.5 ? MIN_ZOOM : (float) (Math.log(mpp / 0.5) / Math.log(2));
		setZoomLevel(level);
	}
}
