/*
 * Map annotation that carries a LocationInfo beside its marker; the constructor hands every
 * placement and icon argument straight to CustomAnnotation, and the record is attached afterwards
 * with setLocationInfo.
 */
package com.talnodex.exreport.dao;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.Vector2D;

public class LocationOverlayItem extends CustomAnnotation{

	private LocationInfo mPoint;
	
	public LocationOverlayItem(int type, Point center, int priority,
			Vector2D offset, Bitmap icon){
		super(type,center,priority,offset,icon);
		
	}
	
	public LocationInfo getLocationInfo(){
		return mPoint;
	}

	public void setLocationInfo(LocationInfo mPoint){
		this.mPoint = mPoint;
	}
}
