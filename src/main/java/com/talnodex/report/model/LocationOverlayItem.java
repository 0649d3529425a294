/*
 * A map annotation that also carries the LocationInfo record it marks, so code holding the
 * annotation can get that record back through getmPoint.
 */
package com.talnodex.report.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.Vector2D;
import com.talnodex.exreport.dao.LocationInfo;

/**
 * 员工轨迹模块最新位置
 *
 */
public class LocationOverlayItem extends CustomAnnotation {
	
	private LocationInfo mPoint;
	
	public LocationOverlayItem(int anchor, Point leftBottom, int id,
			Vector2D size, Bitmap bitmap) {
		super(anchor, leftBottom, id, size, bitmap);
	}
	
	public LocationInfo getmPoint() {
		return mPoint;
	}
	
	public void setmPoint(LocationInfo mPoint) {
		this.mPoint = mPoint;
	}
	
}
