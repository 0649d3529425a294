/*
 * Extends the vendor map view so that map and touch events become Android Handler messages and the
 * zoom steps, route overlays and city lookups are wrapped for the hosting screen. Construction
 * runs init, which builds the gesture detector and the four route-overlay slots. The renderer is
 * fetched only once the GL surface first exists, and that sets mInited and sends
 * MAPVIEW_INIT_FINISHED. Methods that use mRenderer without a null check should be called only
 * after that point. Every notification goes through the static mHandler, so all instances post to
 * whichever handler was set last, and each send is skipped while it is null.
 */
package com.talnodex.mapevent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talnodex.log.HLog;
import com.mapbar.map.Annotation;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.MapView;
import com.mapbar.map.Overlay;
import com.mapbar.map.RouteOverlay;
import com.mapbar.map.Vector2D;
import com.mapbar.mapdal.WmrObject;
import com.mapbar.mapdal.WorldManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyMapView extends MapView {
	/** 普通的地图时的类型 */
	public int annotation_type = 0;

	public static final String TAG = "MyMapView";

	public MyMapView(Context context) {

		super(context);
		init(context);

	}

	public MyMapView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);

	}

	public static Point mClickPoint = null;
	private boolean mInited = false;
	private Context mContext;

	// 支持手势滑动
	private boolean isTouch = true;


	/**
	 * When false, onTouch passes nothing to the gesture detector or to the base map and still
	 * returns true, so the event counts as consumed and the map stays still.
	 */
	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}



	/** 线路的颜色 */
	private static final int[] mRouteOverlayColors = { 0xffaa0000, 0xff00aa00, 0xff0000aa, 0xff4578fc };

	public boolean isInited() {

		return mInited;

	}

	/**
	 * The route slot count of 4 matches the length of mRouteOverlayColors, which setRouteTmc
	 * indexes with the same slot numbers.
	 */
	private void init(Context context) {
		mContext = context;
		mRouteCollectionOverlays = new RouteOverlay[4];
		mGestureListener = new GestureDetector(context, new MyGestureListener());
		MapbarEvent.MapBarAuthorization(context.getApplicationContext());
	}

	/* 支持手势查询~~~~~~~~~ */
	private GestureDetector mGestureListener;
	/* 手势监听事件~~~~~~~~~~~~~~ */

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final String TAG = "MyGestureListener";

		/**
		 * 和 {@link #onSingleTapConfirmed} 不同 如果双击，则 {@link #onSingleTapConfirmed} 不会被调用
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// Empty branch; each single tap-up, including the first tap of a double tap, posts
			// MAPVIEW_NO_ANNOTATION_SELECT, and returning false lets onTouch forward the event to
			// the base map.
			if (showannot != null) {

			}

			if (mHandler != null) {
				mHandler.sendEmptyMessage(MAPVIEW_NO_ANNOTATION_SELECT);
			}

			return false;

		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		/** 在这我们用作 地图缩小 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// A double tap delivers the second tap's down, move and up here; acting only on
			// ACTION_UP makes one double tap change the level exactly once.
			if (e.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			if (mRenderer != null) {
				float zoomLevel = mRenderer.getZoomLevel();
				// The range is read from the renderer once and cached; getX is used as the lower
				// bound and getY as the upper bound everywhere in this class.
				if (mZoomLevelRange == null) {
					mZoomLevelRange = mRenderer.getZoomLevelRange();
				}
				zoomLevel -= ZOOM_STEP;
				// Example: level 3.2 minus the 0.5 step gives 2.7; with a lower bound of 3 it is
				// raised to 3.
				if (zoomLevel <= mZoomLevelRange.getX()) {
					zoomLevel = mZoomLevelRange.getX();
				}
				zoomToLevel(zoomLevel);
			}
			return false;
		}

		/**
		 * 和 {@link #onSingleTapUp} 不同 如果双击，则 {@link #onSingleTapConfirmed} 不会被调用
		 */

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			HLog.i(TAG, "SINGLE CONF " + e.getAction());
			return false;
		}

		/**
		 * 始终返回false，让其他手势检测器继续检测
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}

	}

	private RouteOverlay[] mRouteCollectionOverlays = null;
	private int mRouteOverlayNumber = 0;
	public Bitmap mBitmap = null;
	private MapRenderer mRenderer = null;
	public static Handler mHandler;
	private Vector2D mZoomLevelRange = null;
	private static final float ZOOM_STEP = 0.5F;
	public static final int MAPVIEW_INIT_FINISHED = 100;
	public static final int MAPVIEW_MIDDLEBUTTON = 101;
	public static final int MAPVIEW_RIGHTBUTTON = 102;
	public static final int MAPVIEW_ZOOMCHANGE = 103;
	public static final int MAPVIEW_ANNOTATION_SELECT = 104;
	public static final int MAPVIEW_NO_ANNOTATION_SELECT = 105;
	public static final int MAPVIEW_LEFTBUTTON = 106;
	public static final int MAPVIEW_SLIPPING = 107;
	public static final int MAPVIEW_ANIMATION_END = 108;
	public static final int MAPVIEW_CHANGE = 109;
	public static final int MAPVIEW_OVERLAY_CLICKED = 110;// mapview 上的overlay 被点击了
	public static final int MAPVIEW_DRAG_END = 111;// mapview 拖曳结束
	public static final int MAPVIEW_ZOOM_END = 112;// mapview 缩放结束

	public static final int ANNOTATION_EMPLOYEE = 0;
	/**
	 * Written only by showAnnotation; the tap and POI callbacks test it but their branches are
	 * empty.
	 */
	private Annotation showannot = null;// 当前显示的annotation

	public void setZoomHandler(Handler handler) {
		mHandler = handler;

	};

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// The guard makes the renderer lookup, the initial world centre and the init message
		// happen once even if the GL surface is created again.
		if (!mInited) {
			mRenderer = super.getMapRenderer();
			if (mRenderer != null) {
				mRenderer.setWorldCenter(new Point(11639524, 3999300));
				mInited = true;
				if (mHandler != null) {
					System.out.println("MAPVIEW_INIT_FINISHED~~~~~~~~~~~~~~");
					mHandler.sendEmptyMessage(MAPVIEW_INIT_FINISHED);
				}

			}
		}
	}

	/**
	 * description: 获取当前屏幕存在城市的id
	 */
	public List<String> getCurrentScreenCityIdList() {
		List<String> ret = new ArrayList<String>();
		// Uses mRenderer without a null check, so this must run after onSurfaceCreated has set it.
		Rect currentScreen = mRenderer.getWorldRect();
		int[] ids = WorldManager.getInstance().queryAvfObjectIds(currentScreen,
				1000);

		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				WmrObject wmrObject = new WmrObject(ids[i]);
				if (wmrObject.getId() != 0) {
					// 直辖市、特别行政区
					if (wmrObject.specialAdmin) {
						ret.add(String.valueOf(wmrObject.getId()));
					} else {
						int childId = wmrObject.getFirstChildId();
						// Walks the child list through getFirstChildId and then getNextSiblingId
						// until -1, keeping only level-2 children whose area meets the screen
						// rectangle.
						do {
							WmrObject childWmrObject = new WmrObject(childId);
							// 判断是否在屏幕内
							if (childWmrObject.area
									.intersect(currentScreen)) {
								// 地级市
								if (childWmrObject.level == 2) {
									ret.add(String.valueOf(childWmrObject.getId()));
								}
							}
							childId = childWmrObject.getNextSiblingId();
						} while (childId != -1);
					}
				}
			}

			// Only logs each collected id with its Chinese name; the returned list is not changed.
			for (String str : ret) {
				WmrObject worldAdmin = new WmrObject(Integer.valueOf(str));
				StringBuilder strb = new StringBuilder();
				strb.append("城市id:").append(str).append("城市名")
						.append(worldAdmin.chsName);
				HLog.i(TAG, "当前屏幕城市:id" + strb.toString());
			}
		}
		return ret;
	}



	/**
	 * description: 线路tmc
	 */
	public void setRouteTmc(boolean isenableTmc) {
		// Only the overlay in slot 0 is affected; turning TMC off also restores the first palette
		// colour.
		if (mRouteCollectionOverlays[0] != null)
			if (isenableTmc) {
				mRouteCollectionOverlays[0].enableTmcColors(isenableTmc);
			} else {
				mRouteCollectionOverlays[0].enableTmcColors(isenableTmc);
				mRouteCollectionOverlays[0].setColor(mRouteOverlayColors[0]);
			}
	}

	/**
	 * description: 显示指定的线路overlay
	 * 
	 * 
	 * @param index
	 *            线路overlay的下标
	 */

	public void drawRouteToMap(int index) {
		if (mRouteCollectionOverlays == null) {
			return;
		}
		// The index is checked only against mRouteOverlayNumber, so it must also name a slot that
		// holds an overlay.
		if (index < mRouteOverlayNumber)
			mRouteCollectionOverlays[index].setHidden(false);

	}

	/* 地图点击事件 */
	@Override
	public void onAnnotationClicked(Annotation annot, int area) {
		super.onAnnotationClicked(annot, area);

		// The callout is shown before the area is examined, so it appears even for areas that send
		// no message.
		annot.showCallout(true);
		Message msg = new Message();
		// Area 3 maps to the middle-button message, 2 to the left and 4 to the right, each
		// carrying the annotation tag in arg1 and the annotation in obj; any other area sends
		// nothing.
		switch (area) {
		case 3: {
			msg.what = MAPVIEW_MIDDLEBUTTON;
			msg.arg1 = annot.getTag();
			msg.obj = annot;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

			break;
		}
		case 2: {
			HLog.e(TAG, "_______Annotation.Area.leftButton");
			msg.what = MAPVIEW_LEFTBUTTON;
			msg.arg1 = annot.getTag();
			msg.obj = annot;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			break;
		}
		case 4: {

			HLog.e(TAG, "_______Annotation.Area.rightButton");
			msg.what = MAPVIEW_RIGHTBUTTON;
			msg.arg1 = annot.getTag();
			msg.obj = annot;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

			break;
		}

		}

	}

	/* 地图annotation点击事件 */
	@Override
	public void onAnnotationSelected(Annotation annot) {

		super.onAnnotationSelected(annot);
		Message msg = new Message();

		msg.what = MAPVIEW_ANNOTATION_SELECT;
		msg.arg1 = annot.getTag();
		// arg2 is always 1 for a selection; arg1 and obj match the click messages so one handler
		// can read both.
		msg.arg2 = 1;
		msg.obj = annot;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}

		switch (annotation_type) {
		case ANNOTATION_EMPLOYEE:
			break;
		default:
			break;
		}

	}

	/* 地图annotation取消选中事件 */
	@Override
	public void onAnnotationDeselected(Annotation annot) {
		switch (annotation_type) {
		case ANNOTATION_EMPLOYEE:
			break;

		default:
			break;
		}

		super.onAnnotationDeselected(annot);

	}

	/* 地图overlay点击事件 */
	@Override
	public void onOverlayClicked(Overlay overlay, int area) {
		super.onOverlayClicked(overlay, area);
		HLog.i(TAG, "onOverlayClicked:" + "area=" + area);

		Message msg = new Message();
		msg.what = MAPVIEW_OVERLAY_CLICKED;
		msg.obj = overlay;

		if (mHandler != null) {

			mHandler.sendMessage(msg);

		}

	}

	/**
	 * Shows the callout and remembers the annotation, or forgets the current one when passed null.
	 */
	private void showAnnotation(Annotation annot) {
		if (annot != null) {
			annot.showCallout(true);
			showannot = annot;
		} else {
			showannot = null;
		}

	}

	/* 点击地图普通图标兴趣点响应 */
	@Override
	public void onPoiSelected(String arg0, Point cursor) {

		super.onPoiSelected(arg0, cursor);
		if (showannot != null) {

		}

	}

	/* 取消点击地图普通图标兴趣点响应 */
	@Override
	public void onPoiDeselected(String arg0, Point cursor) {
		super.onPoiDeselected(arg0, cursor);

	}

	public void showPoiAnnotation(Point point, String name) {
	}

	/** 删除当前的collect overlay */

	public void removeRouteOverlay(int i) {

		// Uses mRenderer without a null check, so call this only after initialisation, with i from
		// 0 to 3.
		if (mRouteCollectionOverlays[i] != null) {
			mRenderer.removeOverlay(mRouteCollectionOverlays[i]);
			mRouteCollectionOverlays[i] = null;
		}

	}

	/* 地图放大 */
	public void mapZoomIn(ImageView zoomIn,ImageView zoomOut) {
		// Lowers the renderer's zoom level by ZOOM_STEP and clamps it at the lower bound; reaching
		// the bound disables the zoomIn view, while the zoomOut view is always re-enabled.
		float zoomLevel = mRenderer.getZoomLevel();
		HLog.i("zoomLevel", zoomLevel + "");
		if (mZoomLevelRange == null) {
			mZoomLevelRange = mRenderer.getZoomLevelRange();
		}
		zoomLevel -= ZOOM_STEP;
		if(zoomLevel <= mZoomLevelRange.getX()){
			zoomLevel = mZoomLevelRange.getX();
			zoomIn.setEnabled(false);
		}
		zoomOut.setEnabled(true);
		zoomToLevel(zoomLevel);
	}

	private void zoomToLevel(float zoomLevel) {
		HLog.i(TAG, "zoomToLevel");
		// Setting the level between beginAnimations and commitAnimations makes the renderer
		// animate it over 300 ms rather than jump.
		mRenderer.beginAnimations();
		mRenderer.setZoomLevel(zoomLevel);
		mRenderer.commitAnimations(300, 0);
		animating = true;
	}

	/* 地图缩小 */
	public void mapZoomOut(ImageView zoomIn,ImageView zoomOut) {
		if (mRenderer != null) {
			float zoomLevel = mRenderer.getZoomLevel();
			HLog.i("zoomLevel", zoomLevel + "");
			if (mZoomLevelRange == null) {
				mZoomLevelRange = mRenderer.getZoomLevelRange();
			}
			// Mirror of mapZoomIn: raises the level by 0.5, clamps at the upper bound and disables
			// zoomOut there.
			zoomLevel += ZOOM_STEP;
			if(zoomLevel >= mZoomLevelRange.getY()){
				zoomLevel = mZoomLevelRange.getY();
				zoomOut.setEnabled(false);
			}
			zoomIn.setEnabled(true);
			zoomToLevel(zoomLevel);
		}
	}

	public void setZoom(float zoomLevel) {
		if (mRenderer != null) {
			float currentZoomLevel = mRenderer.getZoomLevel();
			// An equal level starts no animation, so no end-of-animation messages follow.
			if (currentZoomLevel != zoomLevel) {
				zoomToLevel(zoomLevel);
			}
		}
	}

	public int getCityIdByPoint(Point point) {
		int cityId = WorldManager.getInstance().getIdByPosition(point);
		WmrObject wmrObject = new WmrObject(cityId);
		// If the parent of the object under the point is a special administrative unit, the
		// parent's id is returned; otherwise the object's own id.
		int parentId = wmrObject.getParentId();
		WmrObject parentObject = new WmrObject(parentId);
		WmrObject ret = null;
		if (parentObject.specialAdmin) {
			ret = parentObject;
		} else {
			ret = wmrObject;
		}

		return ret.getId();
	}

	/**
	 * description: 以动画方式将地图移动到指定中心点和缩放级别
	 * 
	 * @param szoom
	 *            缩放级别
	 * @param centerPoint
	 *            中心点
	 */
	public void animateMapTo(float szoom, Point centerPoint) {
		HLog.i(TAG, "animateMapTo");
		// Centre and zoom are set inside one animation block so they move together over 500 ms.
		getMapRenderer().beginAnimations();
		getMapRenderer().setWorldCenter(centerPoint);
		getMapRenderer().setZoomLevel(szoom);
		getMapRenderer().commitAnimations(500, 0);
		animating = true;

	}

	public boolean isOpenNet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself available.
		if (info != null) {
			if (info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	private boolean animating = false;

	@Override
	public void onCameraAnimationEnded() {

		animating = false;

		super.onCameraAnimationEnded();
		HLog.i(TAG, "onCameraAnimationEnded");
		if (mRenderer != null) {
			if (mHandler != null) {
				// MAPVIEW_ANIMATION_END is sent first, then a zoom-change message built the same
				// way as in zoomChange.
				mHandler.sendEmptyMessage(MAPVIEW_ANIMATION_END);
			}
			float zoomLevel = mRenderer.getZoomLevel();
			Message msg = new Message();
			msg.what = MAPVIEW_ZOOMCHANGE;
			Bundle b = msg.getData();
			b.putBoolean("zoomIn", true);
			b.putBoolean("zoomOut", true);
			if (mZoomLevelRange == null) {
				mZoomLevelRange = mRenderer.getZoomLevelRange();
			}
			if (zoomLevel <= mZoomLevelRange.getX()) {
				b.putBoolean("zoomIn", false);
			}
			if (zoomLevel >= mZoomLevelRange.getY()) {
				b.putBoolean("zoomOut", false);
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onCameraChanged(int changeType) {
		super.onCameraChanged(changeType);
		HLog.i(TAG, "onCameraChanged changeType:" + changeType);
		MapRenderer render = getMapRenderer();
		if (render != null) {
			// Camera changes before initialisation are not reported.
			if (mInited && mHandler != null)
				mHandler.sendEmptyMessage(MAPVIEW_CHANGE);
			if (changeType == 130) {// 地图缩放改变
				HLog.i(TAG, "zoomed");
				zoomChange();

			} else if (changeType == 4
					|| changeType == 8) {// 将朝向和俯仰角复位
				mRenderer.setHeading(0);
				mRenderer.setElevation(90);
			}
		}
	}

	@Override
	public void onTileLoadingFinished() {
		super.onTileLoadingFinished();
	}

	private double spacing(MotionEvent event) {
		// Distance between the first two pointers; points (0,0) and (6,8) give 10, which does not
		// pass the strict "> 10" tests below.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	enum TouchState {
		INIT, ONE_TOUCH_BEGIN, MULTI_TOUCH_BEGIN, DRAG_BEGIN, DRAG_END, ZOOM_BEGIN, ZOOM_END,
	}

	/**
	 * State of the drag and pinch tracking, reset to INIT on each pointer or final up.
	 */
	private TouchState mTouchState = TouchState.INIT;
	private PointF touchStart = new PointF();

	private void mapMoveAndZoomState(MotionEvent event, int action) {
		double distance;
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 单点
			HLog.d(TAG, "ONE_TOUCH_BEGIN");
			mTouchState = TouchState.ONE_TOUCH_BEGIN;
			touchStart.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 多点
			distance = spacing(event);
			if (distance > 10) {
				HLog.d(TAG, "MULTI_TOUCH_BEGIN");
				mTouchState = TouchState.MULTI_TOUCH_BEGIN;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TouchState.ONE_TOUCH_BEGIN) {
				float x = event.getX() - touchStart.x;
				float y = event.getY() - touchStart.y;
				double distanceDiff = Math.sqrt(x * x + y * y);
				// Example: a move of (3,4) from the down point gives 5, over the 4-pixel
				// threshold, so DRAG_BEGIN starts.
				if (distanceDiff > 4) {
					HLog.d(TAG, "DRAG_BEGIN");
					mTouchState = TouchState.DRAG_BEGIN;
				}
			} else if (mTouchState == TouchState.MULTI_TOUCH_BEGIN) {
				distance = spacing(event);
				if (distance - 10 > 0) {
					HLog.d(TAG, "ZOOM_BEGIN");
					mTouchState = TouchState.ZOOM_BEGIN;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:

			// Only a drag or pinch that actually began reports an end message; a plain tap goes
			// straight back to INIT.
			if (mTouchState == TouchState.DRAG_BEGIN) {
				mTouchState = TouchState.DRAG_END;
				if (mHandler != null) {
					HLog.d(TAG, "DRAG_END");
					mHandler.sendEmptyMessage(MAPVIEW_DRAG_END);

				}

			} else if (mTouchState == TouchState.ZOOM_BEGIN) {
				mTouchState = TouchState.ZOOM_END;
				if (mHandler != null) {
					HLog.d(TAG, "ZOOM_END");
					mHandler.sendEmptyMessage(MAPVIEW_ZOOM_END);

				}

			}
			mTouchState = TouchState.INIT;
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean processed = true;
		// If the gesture detector returns true, processed stays true and neither the state
		// tracking nor the base map's handling runs for this event.
		if (isTouch)
			if (mGestureListener.onTouchEvent(event)) {

			} else {
				int action = event.getAction();
				// Masking drops the pointer index bits, so a second finger's 0x0105 becomes 5,
				// ACTION_POINTER_DOWN.
				final int EVENT_TYPE = action & MotionEvent.ACTION_MASK;
				// 区分拖曳和缩放的开始与结束
				mapMoveAndZoomState(event, EVENT_TYPE);
				switch (EVENT_TYPE) {
				case MotionEvent.ACTION_MOVE:
					// Each move re-sends the zoom-button state, so a pinch updates the buttons
					// while it is still in progress.
					zoomChange();
					break;
				}
				processed = super.onTouch(v, event);
			}

		return processed;
	}

	public void zoomChange() {// 地图缩放
		if (mRenderer != null) {
			float zoomLevel = mRenderer.getZoomLevel();
			Message msg = new Message();
			msg.what = MAPVIEW_ZOOMCHANGE;
			// Both buttons start enabled; zoomIn is turned off at or below the lower bound and
			// zoomOut at or above the upper bound, and the handler reads them from the message
			// data.
			Bundle b = msg.getData();
			b.putBoolean("zoomIn", true);
			b.putBoolean("zoomOut", true);
			if (mZoomLevelRange == null) {
				mZoomLevelRange = mRenderer.getZoomLevelRange();
			}
			if (zoomLevel <= mZoomLevelRange.getX()) {
				b.putBoolean("zoomIn", false);
			}
			if (zoomLevel >= mZoomLevelRange.getY()) {
				b.putBoolean("zoomOut", false);
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}



	@Override
	public void onGestureAnimationEvent(boolean isStart) {
		super.onGestureAnimationEvent(isStart);

		Message msg = new Message();
		// isStart is boxed into obj, so the handler reads a Boolean marking the start or end of
		// the gesture animation.
		msg.obj = isStart;
		msg.what = MAPVIEW_SLIPPING;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

}
