/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * The map renderer is not rebuilt: this is a plain View that holds a MapRenderer (annotations,
 * overlays, centre and zoom as values; nothing is drawn). When the view is attached to a window
 * it calls onSurfaceCreated once, as the SDK does when its surface is ready; the renderer exists
 * from then on. A tap on a clickable annotation (within 24 dp of its position) selects it
 * (onAnnotationSelected, after onAnnotationDeselected for the one selected before), a tap on the
 * selected one with its callout shown reports onAnnotationClicked with area 3 (the callout's
 * middle), and a tap elsewhere deselects; a tap on a clickable icon overlay reports
 * onOverlayClicked. Called members only.
 */
package com.mapbar.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapView extends View implements View.OnTouchListener {
	static final int AREA_MIDDLE = 3;

	private MapRenderer renderer;
	private boolean surfaceCreated;
	private Annotation selected;
	private float downX, downY;

	public MapView(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!surfaceCreated) {
			surfaceCreated = true;
			post(new Runnable() {
				@Override
				public void run() {
					onSurfaceCreated(null, null);
				}
			});
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (renderer == null) {
			renderer = new MapRenderer(this);
		}
	}

	/** Null until the surface has been created. */
	public MapRenderer getMapRenderer() {
		return renderer;
	}

	public void onNeedsDisplay() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		if (renderer != null) {
			renderer.cancelAnimations();
		}
		selected = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float slop = 8 * getResources().getDisplayMetrics().density;
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				tap(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		if (renderer == null) {
			return;
		}
		float reach = 24 * getResources().getDisplayMetrics().density;
		Annotation hit = null;
		List<Annotation> annotations = renderer.getAnnotations();
		for (int i = annotations.size() - 1; i >= 0; i--) {
			Annotation a = annotations.get(i);
			PointF p = renderer.world2screen(a.getPosition());
			if (a.isClickable() && Math.abs(p.x - x) <= reach && Math.abs(p.y - y) <= reach
					&& (hit == null || a.getZLevel() > hit.getZLevel())) {
				hit = a;
			}
		}
		if (hit == null) {
			List<Overlay> overlays = renderer.getOverlays();
			for (int i = overlays.size() - 1; i >= 0; i--) {
				Overlay o = overlays.get(i);
				if (o instanceof IconOverlay && o.clickable) {
					PointF p = renderer.world2screen(((IconOverlay) o).getPosition());
					if (Math.abs(p.x - x) <= reach && Math.abs(p.y - y) <= reach) {
						onOverlayClicked(o, 0);
						return;
					}
				}
			}
		}
		if (hit != null && hit == selected && hit.isCalloutShown()) {
			onAnnotationClicked(hit, AREA_MIDDLE);
			return;
		}
		if (selected != null && selected != hit) {
			Annotation old = selected;
			selected = null;
			old.setSelected(false);
			old.showCallout(false);
			onAnnotationDeselected(old);
		}
		if (hit != null && hit != selected) {
			selected = hit;
			hit.setSelected(true);
			onAnnotationSelected(hit);
		}
	}

	public void onAnnotationSelected(Annotation annotation) {
	}

	public void onAnnotationDeselected(Annotation annotation) {
	}

	public void onAnnotationClicked(Annotation annotation, int area) {
	}

	public void onOverlayClicked(Overlay overlay, int area) {
	}

	public void onPoiSelected(String name, Point position) {
	}

	public void onPoiDeselected(String name, Point position) {
	}

	public void onCameraChanged(int changeType) {
	}

	public void onCameraAnimationEnded() {
	}

	public void onTileLoadingFinished() {
	}

	public void onGestureAnimationEvent(boolean isStart) {
	}
}
