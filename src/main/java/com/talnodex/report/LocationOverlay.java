/*
 * Shows a list of LocationInfo points as clickable annotations on a MyMapView, then moves the view
 * so they are visible. setPoints stores the list and calls refreshByType. That method first
 * removes the annotations it added last time, which are tracked in list. It decodes three marker
 * bitmaps once, converts each coordinate string to integer map units, and picks the bitmap and
 * text colour by status. It builds callout text from the organization hierarchy, the grey-point
 * rate and the location time. Finally it centres on a single point or fits the bounding rectangle
 * of all points.
 */
package com.talnodex.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.manager.OrganizationManager;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.report.model.LocationOverlayItem;
import com.talnodex.userdefined.warings.GreyPoint;
import com.talnodex.userdefined.warings.GreyRateDataManager;
import com.mapbar.map.CalloutStyle;
import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.Vector2D;

import java.util.ArrayList;
import java.util.List;

public class LocationOverlay {
	private MyMapView mMapView;
	private Context context;
	/**
	 * Every annotation added to the renderer is kept here, so that clear() can remove exactly
	 * those.
	 */
	private List<CustomAnnotation> list = new ArrayList<CustomAnnotation>();
	/**
	 * The list last passed to setPoints. refreshByType reads it each time it runs.
	 */
	private ArrayList<LocationInfo> points;
	/**
	 * Decoded on the first refresh and reused on later ones.
	 */
	private Bitmap bitmap_red;
	private Bitmap bitmap_blue;
	private Bitmap bitmap_grey;
	
	public LocationOverlay(Context mContext, MyMapView mMapView) {
		this.mMapView = mMapView;
		this.context = mContext;
	}

	/**
	 * Removes each tracked annotation from the renderer before emptying the list. Clearing only
	 * the list would leave the markers on the map with no way to remove them.
	 */
	public void clear() {
		int len = list.size();
		for (int i = 0; i < len; i++) {
			mMapView.getMapRenderer().removeAnnotation(list
					.get(i));
		}
		list.clear(); // 清除列表中的标签，重新加载

	}
	
	 /**
	  * One twentieth of the screen width in pixels; for example, 1080 gives 54.
	  */
	 private int getTextSize(){
	    	
	    	DisplayMetrics dm = new DisplayMetrics();   
	    	dm = context.getResources().getDisplayMetrics();   
	    	int screenWidth = dm.widthPixels; //宽度   
	    	return screenWidth/20;
	    }
	 
	/**
	 * Replaces the points and redraws at once, so a null or empty list removes all markers.
	 */
	public void setPoints(ArrayList<LocationInfo>  points) {
		this.points = points;
		// 刷新图钉
		refreshByType();

	}

	// 根据传入的位置数据刷新标注
	public void refreshByType() {
		// clear runs before the null and empty check below, so old markers disappear even when
		// nothing new is drawn.
		clear();
		
		if(bitmap_red == null){
			bitmap_red  = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_red_pop);
		}
		
		if(bitmap_blue == null){
			bitmap_blue  = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_blue_pop);
		}
		
		if(bitmap_grey == null){
			bitmap_grey  = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_grey_pop);
		}
		
		// The min values treat 0 as "not yet set", so the first point seeds them. The max values
		// start at 0 and grow.
		int minLatitude = 0;
		int minLongitude = 0;
		int maxLatitude = 0;
		int maxLongitude = 0;
		int num = 0;
		LocationOverlayItem item;
		Vector2D pivot = new Vector2D(0.5f, 0.82f);
		Vector2D textvec = new Vector2D(0.5f, 0.9f);
		if (points == null || points.size() == 0)
			return;
		for (int i = 0; i < points.size(); i++) {
			// The coordinate is "x,y" in decimal degrees, scaled by 100000 and truncated. For
			// example, "116.39748,39.90872" becomes Point(11639748, 3990872). A string without a
			// comma or with non-numeric parts throws.
			String[] loc = points.get(i).getCoordinate().split(",");
			Point point = new Point((int) (Double.parseDouble(loc[0]) * 100000),
					(int) (Double.parseDouble(loc[1]) * 100000));

			// Status "0" gets the red bitmap and "2" the grey one. Anything else, including null,
			// gets blue. Calling equals on the literal keeps a null status from throwing.
			if("0".equals(points.get(i).getStatus())){
				item = new LocationOverlayItem(2, point, i, pivot, bitmap_red);
			}else if("2".equals(points.get(i).getStatus())){
				item = new LocationOverlayItem(2, point, i, pivot, bitmap_grey);
			}else{
				item = new LocationOverlayItem(2, point, i, pivot, bitmap_blue);
			}
		
			
			item.setClickable(true);
			item.setSelected(true);
			// Both the tag and the index passed above equal the position in points, which ties a
			// clicked annotation back to its LocationInfo.
			item.setTag(i);
			item.setmPoint(points.get(i));
			item.setTitle(getTitle(points.get(i)));
			item.setSubtitle(getSubTitle(points.get(i)));
			
			// The callout style is read, changed and written back with setCalloutStyle.
			CalloutStyle calloutStyle = item.getCalloutStyle();
			calloutStyle.anchor.set(0.5f, 0.0f);
			calloutStyle.leftIcon = 0;
			calloutStyle.rightIcon = 'f';
			calloutStyle.subtitleSize = 12;
			calloutStyle.titleSize = 12;
			item.setCalloutStyle(calloutStyle);
			
			int color;
			// The icon text colour follows the same status split as the bitmap choice above.
			if("0".equals(points.get(i).getStatus())){
				color = -0x10000;
			}else if("2".equals(points.get(i).getStatus())){
				color = -7763575;
			}else{
				color = -13421773;
			}
			item.setIconText(points.get(i).getName(), color, textvec);
			mMapView.getMapRenderer().addAnnotation(item);
			list.add(item);

			// point.y serves as latitude and point.x as longitude for the bounding box.
			if (minLatitude == 0) {
				minLatitude = point.y;
			} else {
				minLatitude = Math.min(minLatitude, point.y);
			}

			if (minLongitude == 0) {
				minLongitude = point.x;
			} else {
				minLongitude = Math.min(minLongitude, point.x);
			}

			maxLatitude = Math.max(maxLatitude, point.y);
			maxLongitude = Math.max(maxLongitude, point.x);

			num++;
		}
		// One point gives a box with no area, so the map is just centred on it and redrawn.
		// Otherwise the box is fitted.
		if (points.size() == 1) {
			mMapView.getMapRenderer().setWorldCenter(
					new Point(minLongitude, minLatitude));
			mMapView.onNeedsDisplay();
		} else {
			animateTo(minLatitude, maxLatitude, minLongitude, maxLongitude, num);
		}

	}
	
	  
	/**
	 * Returns an empty string when the location's code matches no organization. Otherwise it walks
	 * parentCode upward from the organization's parent until a lookup returns null, then joins the
	 * names root-first with "/". For example, the chain Root ← Branch ← Org gives "Root/Branch".
	 * The grey-point rate comes first, with "%" appended only when the value is all digits. "---"
	 * is used when there is no record, and the path follows with no separator.
	 */
	private 	String getTitle(LocationInfo mLocationInfo){
		String title = "";
		OrganizationManager mOrganizationManager = new OrganizationManager(context);
		 Organization mOrganization =  mOrganizationManager.getOrganizationByCode(mLocationInfo.getCode());
		if(mOrganization != null){
			Organization mOrganizationTmp =  mOrganizationManager.getOrganizationByCode(mOrganization.getparentCode());
			ArrayList<String> names = new ArrayList<String>();
	        while (mOrganizationTmp != null) {
	        	names.add(mOrganizationTmp.getName());
				 mOrganizationTmp=mOrganizationManager.getOrganizationByCode(mOrganizationTmp.getparentCode());
	        }
	        
	        StringBuilder sb = new StringBuilder();
	        for (int i = names.size() - 1; i >= 0; i--) {
	        	if(i != (names.size()-1))
	        	  sb.append("/");
				 sb.append(names.get(i));
	        }
	        
			GreyPoint mGreyPoint = new GreyRateDataManager(context).getGreyPointByCode(mLocationInfo.getCode());
			if(mGreyPoint != null){
				title = "灰点率："+(TextUtils.isDigitsOnly(mGreyPoint.getGrayPoint()) ? mGreyPoint.getGrayPoint()+"%":mGreyPoint.getGrayPoint());
			}else{
				title = "灰点率："+"---";
			}
			
			
			title += "部门："+sb.toString();
		}
		return title;
	}
	
	/**
	 * The subtitle is only the location time, after a fixed label.
	 */
	private 	String getSubTitle(LocationInfo mLocationInfo){
		String title = "";
		title = "时间："+mLocationInfo.getLocationTime();
		return title;
	}
	

	/**
	 * Longitudes form left and right. The larger latitude is top and the smaller is bottom, so top
	 * lies north of bottom. Nothing happens when no points were counted.
	 */
	private void animateTo(int minLatitude, int maxLatitude,
			int minLongitude, int maxLongitude, int num) {

		if (num != 0) {
			Rect rect = new Rect();
			rect.left = minLongitude;
			rect.right = maxLongitude;
			rect.top = maxLatitude;
			rect.bottom = minLatitude;

			mMapView.getMapRenderer().fitWorldArea(rect);
		}
	}
}
