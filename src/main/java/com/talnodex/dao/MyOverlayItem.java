/*
 * Map annotation for a customer: it wraps the map library's custom annotation and carries the
 * customer's coordinate record, which is set after construction through setVo.
 */
package com.talnodex.dao;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.Vector2D;

/**
 *  客户覆盖物 
 */
public class MyOverlayItem extends CustomAnnotation {

	private CustomerCoorVO vo;

	public MyOverlayItem(int index, Point center, int direction, Vector2D bmpXY, Bitmap bitmap) {
		super(index, center, direction, bmpXY, bitmap);

	}

	public MyOverlayItem(Point center, Vector2D bmpXY, Bitmap bitmap, int index) {
		// Passes 2 as the first argument and this constructor's index in the direction position.
		this(2, center, index, bmpXY, bitmap);
	}

	public CustomerCoorVO getVo() {
		return vo;
	}

	public void setVo(CustomerCoorVO vo) {
		this.vo = vo;
	}

}
