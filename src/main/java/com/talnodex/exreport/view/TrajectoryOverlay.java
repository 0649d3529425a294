/*
 * Draws a recorded trajectory on the map view. setmPoints turns the trajectory string into
 * converted world points and drops bad or out-of-range entries. It then places start, end and
 * intermediate markers, adds a rotated arrow at the midpoint of each segment and draws an opaque
 * polyline through the points. Finally it fits the map to their bounding box and notifies the
 * supplied Handler. Markers and arrows are kept in two lists and the line in a field, so clear()
 * can take them off the renderer; setmPoints calls clear() first, so repeated calls replace the
 * drawing rather than stack it.
 */
package com.talnodex.exreport.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.exreport.util.Constants;
import com.talnodex.mapevent.MyMapView;
import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.PolylineOverlay;
import com.mapbar.map.Vector2D;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;
import java.util.List;

public class TrajectoryOverlay {

	/**
	 * Marker annotations for accepted points (start, end and intermediate), removed from the
	 * renderer by clear().
	 */
	private List<CustomAnnotation> alist = new ArrayList<CustomAnnotation>();
	/**
	 * Rotated arrow annotations added by adDirectPoint and setData; clear() removes these as well.
	 */
	private List<CustomAnnotation> directlist = new ArrayList<CustomAnnotation>();
	private MyMapView mMapView;
	private Context context;
	
	/**
	 * Receives REPORT_TRAJECTORY_MAP_SUCESS when setmPoints finishes, including when no point
	 * survives parsing.
	 */
	private Handler mHandler;
	
	private Bitmap bubble_start; // 起始点
	private Bitmap bubble_end; // 终点
	private Bitmap mDrawable_direct; // 方向箭头的图片
	private Bitmap mDrawable_track; // 中间点的图片

	private TrajectoryInfo mTrajectoryInfo;

	public TrajectoryInfo getmTrajectoryInfo() {
		return mTrajectoryInfo;
	}

	public void setmTrajectoryInfo(TrajectoryInfo mTrajectoryInfo) {
		this.mTrajectoryInfo = mTrajectoryInfo;
	}

	/**
	 * The four bitmaps are decoded once here; each arrow later drawn is a new rotated copy of
	 * mDrawable_direct, so the source bitmap itself is not altered.
	 */
	public TrajectoryOverlay(Context context, MyMapView mapView,
			Handler handler) {
		mHandler = handler;
		this.mMapView = mapView;
		this.context = context;
		// 起始点
		bubble_start = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bubble_start);
		bubble_end = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bubble_end);
		
		mDrawable_direct = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.direction_point);
		mDrawable_track = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.trajectory_track);
	}

	/**
	 * Scales with screen width: a display 1080 pixels wide gives 1080 / 30 = 36.
	 */
	private int getTextSize() {
		DisplayMetrics dm = new DisplayMetrics();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		return width / 30;
	}

	/**
	 * Empties both lists and nulls pl1 after removing them, so a second clear() in a row removes
	 * nothing twice and a following setmPoints starts from a bare map.
	 */
	public void clear() {
		MapRenderer render = mMapView.getMapRenderer();
		int len = alist.size();
		for (int i = 0; i < len; i++) {
			render.removeAnnotation(alist.get(i));
		}
		 len = directlist.size();
		for (int i = 0; i < len; i++) {
			render.removeAnnotation(directlist.get(i));
		}
		if (pl1 != null) {
			render.removeOverlay(pl1);
		}
		pl1 = null;
		directlist.clear();
		alist.clear();

	}

	/**
	 * The polyline currently on the map, or null when none is drawn.
	 */
	PolylineOverlay pl1 = null;

	/**
	 * Starts transparent and is set to the opaque 0xFF4891E5 by setmPoints; used for both the line
	 * and the start marker's name text.
	 */
	private int linecolor = Color.TRANSPARENT;

	public void setmPoints(TrajectoryInfo trajectoryInfo) {
		setmTrajectoryInfo(trajectoryInfo);
		clear();
		// Entries are separated by '-', each holding two comma-separated numbers; getPoint turns
		// one entry into a point or returns null.
		String locationInfo = mTrajectoryInfo.getTrajectory();
		String[] locs = locationInfo.split("-");
		ArrayList<Point> pointList = new ArrayList<Point>();
		// 0 marks a minimum as not yet set; the maxima start at 0 and are raised by the first
		// positive coordinate.
		int minLat = 0, minLon = 0, maxLat = 0, maxLon = 0;
		linecolor = 0xFF4891E5;

		Point point = null;
		Vector2D pivot = new Vector2D(0.5f, 0.82f);
		Vector2D pivot1 = new Vector2D(0.5f, 0.5f);
		Matrix matrix = new Matrix();

		int len = locs.length;
		for (int i = 0; i < len; i++) {
			
			// Rejected entries leave no gap in pointList, so the indices below count accepted
			// points only.
			point = getPoint(i, locs);
			if (point == null) {
				continue;
			}
			pointList.add(point);

			// Each point is annotated one step late, once its successor exists: when the third
			// accepted point arrives, index 1 gets a track marker and the arrow for segment 0–1.
			// Here n − 2 is at least 1 and at most locs.length − 2, so the call always takes the
			// intermediate branch; the first and last points are handled after the loop.
			int n = pointList.size();
			if (n > 2) {
				addCustomAnnotation(n - 2, pointList, pivot, pivot1, matrix,len);
			}
			if (minLat == 0) {
				minLat = point.y;
			} else {
				minLat = Math.min(minLat, point.y);
			}
			if (minLon == 0) {
				minLon = point.x;
			} else {
				minLon = Math.min(minLon, point.x);
			}
			maxLat = Math.max(maxLat, point.y);
			maxLon = Math.max(maxLon, point.x);

		}

		len = pointList.size();
		// With no valid point nothing is drawn or fitted, but the handler is still told the map is
		// done.
		if (len == 0) {
			mHandler.sendEmptyMessage(Constants.REPORT_TRAJECTORY_MAP_SUCESS);
			return;
		}
		// len is now the accepted count, so index len − 1 hits the end branch and adds the arrow
		// for the final segment; with exactly two points this is the only arrow.
		addCustomAnnotation(0, pointList, pivot, pivot1, matrix,len);
		addCustomAnnotation(len-1, pointList, pivot, pivot1, matrix,len);
		Point[] points = new Point[pointList.size()];
		pointList.toArray(points);

		pl1 = new PolylineOverlay(points, false);
		pl1.setColor(linecolor);
		pl1.setStrokeStyle(0);
		pl1.setWidth(13f);
		mMapView.getMapRenderer().addOverlay(pl1);

		animateTo(minLat, maxLat, minLon, maxLon);
		mHandler.sendEmptyMessage(Constants.REPORT_TRAJECTORY_MAP_SUCESS);
	}

	private Point getPoint(int i, String[] locs) {

		Point point = null;
		// An entry with fewer than two parts, an empty part, a first value below 73 or a second
		// below 4 yields null; a part that is not a number makes parseDouble throw out of
		// setmPoints.
		String[] loc = locs[i].split(",");
		if (loc.length < 2 || loc[0].equals("") || loc[1].equals("")
				|| Double.parseDouble(loc[0]) < 73
				|| Double.parseDouble(loc[1]) < 4)
			return point;
		// The converter gets the second value first; its result is stored crosswise, with x from
		// xy[1] and y from xy[0], each scaled by 100000 and truncated, so 116.123456 becomes
		// 11612345.
		double[] xy = UtilConverter.wgs84ToGcj02(Double.parseDouble(loc[1]),
				Double.parseDouble(loc[0]));
		point = new Point();
		point.x = (int) (xy[1] * 100000);
		point.y = (int) (xy[0] * 100000);
		return point;
	}

	/**
	 * Picks the marker by index: 0 gets the start bubble labelled with the trajectory name, len −
	 * 1 the end bubble, anything else the track dot. The latter two also add the arrow for the
	 * segment ending at this point and read index i − 1, so they need i of at least 1.
	 */
	private void addCustomAnnotation(int i, List<Point> pointList,
			Vector2D pivot, Vector2D pivot1, Matrix matrix,int len) {
		CustomAnnotation ret;
		Point point = pointList.get(i);
		if (i == 0) {
			ret = new CustomAnnotation(2, point, i, pivot, bubble_start);
			ret.setIconText(mTrajectoryInfo.getName(), linecolor, new Vector2D(
					0.5f, 0.9f));
			
		} else if (i == len-1) { 
			ret = new CustomAnnotation(2, point, i, pivot, bubble_end);
			Point prePoint = pointList.get(i - 1);
			adDirectPoint(prePoint, point, len, i, matrix);
			
		} else {
			ret = new CustomAnnotation(2, point, i, pivot1, mDrawable_track);
			Point prePoint = pointList.get(i - 1);
			adDirectPoint(prePoint, point, len, i, matrix);
		}
		ret.setClickable(false);
		ret.setSelected(false);
		mMapView.getMapRenderer().addAnnotation(ret);
		alist.add(ret);

	}

	/**
	 * top receives the largest y and bottom the smallest, the reverse of the usual screen Rect
	 * order; fitWorldArea receives the trajectory's bounding box in world units.
	 */
	private void animateTo(int minLat, int maxLat, int minLon, int maxLon) {
		Rect rect = new Rect();
		rect.left = minLon;
		rect.right = maxLon;
		rect.top = maxLat;
		rect.bottom = minLat;
		mMapView.getMapRenderer().fitWorldArea(rect);
	}

	/**
	 * Adds an arrow at the midpoint of each consecutive pair without clearing first; a list of
	 * zero or one point adds nothing. The arrows go into directlist, so clear() removes them.
	 */
	public void setData(ArrayList<Point> points) {
		Matrix matrix = new Matrix();
		Vector2D pivot1 = new Vector2D(0.5f, 0.5f);

		int len = points.size();
		for (int i = 0; i < len - 1; i++) {
			Point point_0 = points.get(i);
			Point point_1 = points.get(i + 1);

			Point centerNode = new Point((point_0.x + point_1.x) / 2,
					(point_0.y + point_1.y) / 2);

			matrix.reset();
			PointF pF0 = new PointF();
			PointF pF1 = new PointF();
			// The angle comes from the renderer's current world-to-screen projection, so arrows
			// match the map as displayed at this moment.
			pF0 = mMapView.getMapRenderer().world2screen(point_0);
			pF1 = mMapView.getMapRenderer().world2screen(point_1);
			matrix.setRotate(getRotate(pF0, pF1));
			Bitmap mBitmapRotate = Bitmap.createBitmap(mDrawable_direct, 0, 0, mDrawable_direct.getWidth(),
					mDrawable_direct.getHeight(), matrix, true);
			

			CustomAnnotation ret = new CustomAnnotation(2, centerNode, len + i,
					pivot1, mBitmapRotate);
			mMapView.getMapRenderer().addAnnotation(ret);
			directlist.add(ret);
		}
	}
	/**
	 * centerNode is the integer midpoint of the segment, and each call builds a fresh filtered,
	 * rotated copy of mDrawable_direct for its arrow.
	 */
	private void adDirectPoint(Point point_0, Point point_1,int len,int i,Matrix matrix) {
		Vector2D pivot1 = new Vector2D(0.5f, 0.5f);
		
		Point centerNode = new Point((point_0.x + point_1.x) / 2,
				(point_0.y + point_1.y) / 2);
		
		matrix.reset();
		PointF pF0 = new PointF();
		PointF pF1 = new PointF();
		pF0 = mMapView.getMapRenderer().world2screen(point_0);
		pF1 = mMapView.getMapRenderer().world2screen(point_1);
		matrix.setRotate(getRotate(pF0, pF1));
		Bitmap mBitmaprotate = Bitmap.createBitmap(mDrawable_direct, 0, 0, mDrawable_direct.getWidth(),
				mDrawable_direct.getHeight(), matrix, true);
		
		
		CustomAnnotation ret = new CustomAnnotation(2, centerNode, len + i,
				pivot1, mBitmaprotate);
		ret.setClickable(false);
		ret.setSelected(false);
		mMapView.getMapRenderer().addAnnotation(ret);
		directlist.add(ret);
	}

	/**
	 * Returns the on-screen heading from point_0 to point_1 in whole degrees clockwise: 0 up, 90
	 * right, 180 down, 270 left. For dx = 10, dy = 10, atan(1) = 45 plus 90 gives 135; for dx =
	 * −10, dy = 10, −45 plus 270 gives 225. With dx = 0 the result is 180 when moving down and 0
	 * otherwise, including identical points.
	 */
	private int getRotate(PointF point_0, PointF point_1) {
		int rotate = 0;
		if (point_1.x - point_0.x != 0) {
			rotate = (int) (Math.atan((point_1.y - point_0.y)
					/ (point_1.x - point_0.x))
					* 180 / Math.PI);
		} else {
			if (point_1.y - point_0.y > 0f)
				rotate = 180;
		}

		if (point_1.y - point_0.y > 0f) {
			if (point_1.x - point_0.x > 0f) {
				rotate += 90;
			} else if (point_1.x - point_0.x < 0f) {
				rotate += 270;
			}
		} else {
			if (point_1.x - point_0.x > 0f) {
				rotate += 90;
			} else if (point_1.x - point_0.x < 0f) {
				rotate += 270;
			}
		}
		return rotate;
	}


}
