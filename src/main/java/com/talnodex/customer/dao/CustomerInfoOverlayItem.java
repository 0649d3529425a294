/*
 * A map annotation that also carries the BriefCustomerInfo it marks, so the marker can be traced
 * back to its customer record.
 */
package com.talnodex.customer.dao;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.Vector2D;

public class CustomerInfoOverlayItem extends CustomAnnotation {

	public CustomerInfoOverlayItem(int id, Point p, int level, Vector2D pivot,
			Bitmap icon) {
		super(id, p, level, pivot, icon);
	}

	private BriefCustomerInfo info;
	
	public BriefCustomerInfo getInfo() {
		return info;
	}
	
	public void setInfo(BriefCustomerInfo info) {
		this.info = info;
	}
}
