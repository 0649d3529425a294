/*
 * A mapbar map annotation that also carries a Customer and a LocationInfo. Two items count as
 * equal when both have a LocationInfo whose inner point has the same x and y.
 */
package com.talnodex.customer.dao;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.talnodex.dao.Customer;
import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.Vector2D;

public class LocationOverlayItem extends CustomAnnotation {
	private LocationInfo mPoint;
    private Customer info;
	
	/**
	 * Passes every argument straight to CustomAnnotation; info and mPoint stay null until their
	 * setters run.
	 */
	public LocationOverlayItem(int zIndex, Point point, int level, Vector2D vector2d, Bitmap bitmap) {
		super(zIndex, point, level, vector2d, bitmap);
	}

    public Customer getInfo() {
        return info;
    }

    public void setInfo(Customer info) {
        this.info = info;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
        	return true;
        }
        // Items without a LocationInfo (PoiOverlay never sets one) are equal only to themselves.
        if(o != null && o instanceof LocationOverlayItem) {
        	LocationOverlayItem item = (LocationOverlayItem)o;
        	// Only the coordinates of the nested point are compared; the Customer and the
        	// annotation's own state play no part.
        	if(item.getmPoint() != null && this.getmPoint() != null &&
        			item.getmPoint().getmPoint().x == this.getmPoint().getmPoint().x &&
        			item.getmPoint().getmPoint().y == this.getmPoint().getmPoint().y) {
        		return true;
        	}
        	
        }
        return false;
    }

	public LocationInfo getmPoint() {
		return mPoint;
	}

	public void setmPoint(LocationInfo mPoint) {
		this.mPoint = mPoint;
	}
}
