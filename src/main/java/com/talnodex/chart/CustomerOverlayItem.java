package com.talnodex.chart;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.Vector2D;

/**
 * Map annotation that carries the CustomerBean it was built from, so the customer can be read back
 * from the annotation. The constructor arguments go straight to CustomAnnotation.
 */
public class CustomerOverlayItem extends CustomAnnotation {

	/**
	 * 记录客户的信息
	 */
	private CustomerBean mCustomerBean;

	/**
	 * 构造函数
	 * @param type Annotation类型
	 * @param pos Annotation的位置坐标定位 
	 * @param pivot 分别表示pivot_x,pivot_y
	 * @param bitmap Annotation的图片
	 */
	public CustomerOverlayItem(int type, Point pos, int angle, Vector2D pivot,
                               Bitmap bitmap) {
		super(type, pos, angle, pivot, bitmap);
	}

	/**
	 * 获得该覆盖物的customer
	 * @return The customer
	 */
	public CustomerBean getCustomer() {
		return mCustomerBean;
	}
	/**
	 * 设置覆盖物的customer
	 * @param famerBean 覆盖物对应的客户
	 */
	public void setCustomer(CustomerBean famerBean) {
		mCustomerBean = famerBean;
	}
}
