/*
 * Draws one trajectory on the map renderer: a polyline through its points, a start bubble with the
 * name, an end bubble, track markers in between, and a rotated arrow at the midpoint of each drawn
 * segment. setmPoints first clears what the previous call added. It then parses the trajectory
 * string, adds annotations as it goes, and finally fits the view to their bounding box. Every
 * added annotation and the polyline are held in alist, directlist and pl1, so clear can remove
 * them from the renderer. setData adds arrows for a given point list without drawing the rest.
 */
package com.talnodex.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.mapevent.MyMapView;
import com.talnodex.exreport.dao.TrajectoryInfo;
import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.PolylineOverlay;
import com.mapbar.map.Vector2D;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;
import java.util.List;

public class TrajectoryOverlay
{
    private MyMapView mMapView;
    private Context context;
    /**
     * Point annotations (start, track, end) in drawing order; the last one is the previous point
     * for the next arrow.
     */
    private List<CustomAnnotation> alist = new ArrayList<CustomAnnotation>();
    private List<CustomAnnotation> directlist = new ArrayList<CustomAnnotation>();
    PolylineOverlay pl1 = null;
    /**
     * Set for each trajectory from its status and used both for the polyline and for the start
     * label text.
     */
    private int linecolor = 0;
    
    private Bitmap bubble_start;
    private Bitmap bubble_end;
    
    private TrajectoryInfo mTrajectoryInfo;
    private Bitmap mDrawable_direct;
    private Bitmap mDrawable_track;
    
    
    public TrajectoryInfo getmTrajectoryInfo() {
		return mTrajectoryInfo;
	}

	public void setmTrajectoryInfo(TrajectoryInfo mTrajectoryInfo) {
		this.mTrajectoryInfo = mTrajectoryInfo;
	}

	public TrajectoryOverlay(Context context, MyMapView mapView){
        this.mMapView = mapView;
        this.context = context;
        // Bitmaps are decoded once here and reused for every annotation.
        bubble_start = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_start); 
        bubble_end = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_end); 
        mDrawable_direct = BitmapFactory.decodeResource(context.getResources(), R.drawable.direction_point); 
        mDrawable_track = BitmapFactory.decodeResource(context.getResources(), R.drawable.trajectory_track); 
    }
    
    public void clear()
    {
    	final MapRenderer render = mMapView.getMapRenderer();
    	int len = alist.size();
    	for(int i = 0; i < len; i++){
    		render.removeAnnotation(alist.get(i));
    	}
    	
    	len = directlist.size();
    	for(int i = 0; i < len; i++){
    		render.removeAnnotation(directlist.get(i));
    	}
        if(pl1 != null)
        {
            render.removeOverlay(pl1);
        }
        pl1 = null;
        
        directlist.clear();
        alist.clear();
    }

    public void setmPoints(TrajectoryInfo mTrajectoryInfo)
    { 
    	// Removes the previous trajectory first, so repeated calls do not stack drawings.
    	clear();
    	String locationInfo = mTrajectoryInfo.getTrajectory();
    	// Entries are separated by "-", each written as "first,second".
    	String[] locs = locationInfo.split("-");
    	
    	
    	ArrayList<Point> pointList = new ArrayList<Point>();
    	int minlatitude = 0, minlongitude = 0, maxlatitude = 0, maxlongitude = 0;
    	// Status "0" gives red, "1" gives dark gray, and any other value gives light gray.
    	if(mTrajectoryInfo.getStatus().equals("0")){
    		this.linecolor = Color.RED;
    	}else if(mTrajectoryInfo.getStatus().equals("1")){
    		this.linecolor = 0xff333333;
    	}else{
    		this.linecolor = 0xff898989; 
    	}
    	
    	// pivot anchors the bubbles at 82% of their height; pivot1 centres the track markers and
    	// arrows.
    	Vector2D pivot = new Vector2D(0.5f, 0.82f);
    	Vector2D pivot1 = new Vector2D(0.5f, 0.5f);
    	CustomAnnotation annotation;
    	Matrix mMatrix=new Matrix();
    	
        int len = locs.length;
        int lastValid = len - 1;
        // Finds the last entry that passes the same checks as the loop, so the end bubble lands on
        // the last drawn point even when trailing entries are skipped. Index 0 is never tested
        // here.
        while (lastValid > 0 && !isValidEntry(locs[lastValid])) {
        	lastValid--;
        }
    	for (int i = 0; i < len; i++) {
    		Point point = new Point();
    		
    		String[] loc = locs[i].split(",");
    		// An entry is skipped and draws nothing if it has fewer than two parts, an empty part,
    		// a first value below 73 or a second value below 4.
    		if(loc.length<2||loc[0].equals("")||loc[1].equals("")){
    			continue;
    		}
    		
    		if(Double.parseDouble(loc[0]) < 73)
    		{
    			continue;
    		}
    		
    		if(Double.parseDouble(loc[1]) < 4)
    		{
    			continue;
    		}
    		
    		// The converter takes the second value first. Index 1 of its result becomes x and
    		// index 0 becomes y, both scaled by 100000 and truncated; for example, a result of
    		// {31.2, 121.5} gives x 12150000 and y 3120000.
    		double[] xy = UtilConverter.wgs84ToGcj02(Double.parseDouble(loc[1]), Double.parseDouble(loc[0]));
    		point.x = (int)(xy[1] * 100000);
			point.y = (int)(xy[0] * 100000);
    		pointList.add(point);
			// 跳过的无效点不占位置，方向箭头连接上一个已添加的点
			if(alist.isEmpty()){
				annotation=new CustomAnnotation(2, point, i, pivot, bubble_start);
	    		annotation.setIconText(mTrajectoryInfo.getName(), linecolor, new Vector2D(0.5f, 0.9f));
			} else if (i == lastValid) {
				annotation=new CustomAnnotation(2, point, i, pivot, bubble_end);
				// Arrow ids are len plus i, which is above every point id from 0 to len-1, so
				// arrow and point ids never clash.
				adDirectPoint(alist.get(alist.size()-1).getPosition(), point, len, i, mMatrix);
			} else {
				annotation=new CustomAnnotation(2, point, i, pivot1, mDrawable_track);
				adDirectPoint(alist.get(alist.size()-1).getPosition(), point, len, i, mMatrix);
			}
    		
    		annotation.setClickable(false);  
    		annotation.setSelected(false);
            mMapView.getMapRenderer().addAnnotation(annotation);
            alist.add(annotation);
			
			// Zero means "not set yet", so the first point seeds the bounds. The maxima start at 0
			// and grow through Math.max.
			if(minlongitude == 0){
				minlongitude = point.x;
				maxlongitude = point.x;
			}
			
			if(minlatitude == 0){
				minlatitude = point.y;
			}
			else{
				minlatitude = Math.min(minlatitude, point.y);
			}
			minlongitude = Math.min(minlongitude, point.x);
			
			maxlatitude = Math.max(maxlatitude, point.y);
			maxlongitude = Math.max(maxlongitude, point.x);
		}

    	Point mPoints[] = new Point[pointList.size()];
    	pointList.toArray(mPoints);
    	
    	// 画轨迹线路
    	pl1 = new PolylineOverlay(mPoints, false);
		pl1.setColor(linecolor);
		pl1.setStrokeStyle(0);
		pl1.setWidth(5);
		mMapView.getMapRenderer().addOverlay(pl1);
		
		// len counts the raw split entries, not the kept points.
		animateTo(minlatitude, maxlatitude, minlongitude, maxlongitude, len);
    }

    private boolean isValidEntry(String entry) {
    	String[] loc = entry.split(",");
    	if(loc.length<2||loc[0].equals("")||loc[1].equals("")){
    		return false;
    	}
    	return !(Double.parseDouble(loc[0]) < 73) && !(Double.parseDouble(loc[1]) < 4);
    }

    private void animateTo(int minlatitude, int maxlatitude, int minlongitude, int maxlongitude, int len){
    	if(len != 0){
    		Rect rect = new Rect();
        	rect.left = minlongitude;
        	rect.right = maxlongitude;
        	// top gets the larger y and bottom the smaller.
        	rect.top = maxlatitude;
        	rect.bottom = minlatitude;
        	
        	mMapView.getMapRenderer().fitWorldArea(rect);
    	}
    }
    
    /**
     * Adds one arrow at the midpoint of each pair of consecutive points in the given list, using
     * ids len plus i. Unlike adDirectPoint, it leaves clickable and selected unchanged. A list of
     * fewer than two points adds nothing.
     */
    public void setData(ArrayList<Point> pointList) 
    {
    	Matrix mMatrix=new Matrix();
    	Vector2D pivot1 = new Vector2D(0.5f, 0.5f);
    	CustomAnnotation annotation;
    	
    	int len = pointList.size();
    	for (int i = 0; i < len - 1; i++) 
    	{
    		Point point1 = pointList.get(i);
    		Point point2 = pointList.get(i+1);
    		Point pointAdd = new Point((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
    		mMatrix.reset();
    		PointF screenPoint1 = new PointF();
    		PointF screenPoint2 = new PointF();
    		// The angle is taken between screen projections, so it depends on the view's
    		// orientation and zoom at the time of the call.
    		screenPoint1 = mMapView.getMapRenderer().world2screen(point1);
    		screenPoint2 = mMapView.getMapRenderer().world2screen(point2);
    		
    		mMatrix.setRotate(getRotate(screenPoint1, screenPoint2));
    		// Rotates a copy of the arrow bitmap; passing true smooths the result.
    		Bitmap mBitmapRotate = Bitmap.createBitmap(mDrawable_direct, 0, 0,
    				mDrawable_direct.getWidth(), mDrawable_direct.getHeight(),
    				mMatrix, true);
    	    
           	annotation=new CustomAnnotation(2, pointAdd, len + i, pivot1, mBitmapRotate);
           	mMapView.getMapRenderer().addAnnotation(annotation);
    		directlist.add(annotation);
		}
    }
    
    /**
     * Receives the previous kept point and the new one. The shared Matrix is reset first so
     * rotations do not build up across calls.
     */
    private void adDirectPoint(Point point1, Point point2, int len, int i, Matrix mMatrix) 
    {
    	CustomAnnotation annotation;
    	Vector2D pivot1 = new Vector2D(0.5f, 0.5f);
    	Point pointAdd = new Point((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
    	mMatrix.reset();
		PointF screenPoint1 = new PointF();
		PointF screenPoint2 = new PointF();
		screenPoint1 = mMapView.getMapRenderer().world2screen(point1);
		screenPoint2 = mMapView.getMapRenderer().world2screen(point2);
		
		mMatrix.setRotate(getRotate(screenPoint1, screenPoint2));
		Bitmap mBitmapRotate = Bitmap.createBitmap(mDrawable_direct, 0, 0, 
				mDrawable_direct.getWidth(), mDrawable_direct.getHeight(),
				mMatrix, true);
	    
       	annotation=new CustomAnnotation(2, pointAdd, len + i, pivot1, mBitmapRotate);
       	annotation.setClickable(false);
       	annotation.setSelected(false);
       	mMapView.getMapRenderer().addAnnotation(annotation);
		directlist.add(annotation);
    }
    
    /**
     * Returns a clockwise angle in whole degrees from screen-up to the direction from the first
     * screen point to the second, and Matrix.setRotate applies it clockwise on screen. With y
     * growing downward: dx 10, dy 0 gives 0+90=90; dx 10, dy 10 gives 45+90=135; dx -10, dy -10
     * gives 45+270=315; dx 0, dy 5 gives 180; equal points give 0.
     */
    private int getRotate(PointF screenPoint1, PointF screenPoint2)
	{
		int rotate = 0;
	     
		if((screenPoint2.x - screenPoint1.x) != 0)  
		{
			rotate = (int)(180 * Math.atan((screenPoint2.y - screenPoint1.y)/(screenPoint2.x - screenPoint1.x)) / Math.PI);
		}
		else if((screenPoint2.y - screenPoint1.y) > 0) 
		{
			rotate = 180;
		}
		
		// Adding 90 for rightward moves and 270 for leftward moves maps the atan range of -90 to
		// 90 onto 0 to 360. Vertical moves keep 0 or 180.
		if ((screenPoint2.y - screenPoint1.y) >= 0)      
		{                    
			if ((screenPoint2.x - screenPoint1.x) > 0)  
			{
				rotate = rotate + 90;
			}else if ((screenPoint2.x - screenPoint1.x) < 0) 
			{ 
				rotate = rotate + 270;
			}
		} else if ((screenPoint2.y - screenPoint1.y) < 0)   
		{ 
			if ((screenPoint2.x - screenPoint1.x) > 0) 
			{
				rotate = rotate + 90;
			} else if ((screenPoint2.x - screenPoint1.x) < 0) 
			{ 
				rotate = rotate + 270;
			}
		}
		
		
		return rotate;
	}
}
