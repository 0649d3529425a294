/*
 * Draws customers as clickable map annotations and fits the map around them. setCusrtomerPoint
 * stores the list and calls refresh. refresh removes the annotations it added last time, then adds
 * one per customer with nonzero latitude, choosing icon, label colour and popup text by type. It
 * tracks a bounding box in scaled integer coordinates, fits the map to it and posts message 291 to
 * the handler.
 */
package com.talnodex.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.mapevent.MyMapView;
import com.mapbar.map.Vector2D;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户图层，主要负责经销商和养殖户点的添加、刷新、删除
 *
 */
public class CustomerOverlay {
    private MyMapView mMapView;

    /**
     * Annotations this overlay currently has on the map, kept so the next refresh can remove them.
     */
    private List<CustomerOverlayItem> itemList = new ArrayList<>();

    private List<CustomerBean> mCustomerPoint;

    private Handler mHandler;

    private Bitmap mFarmersDrawable;
    private Bitmap mDealersDrawable;

    public CustomerOverlay(MyMapView mapView, Context context, Handler handler) {
        mHandler = handler;
        mMapView = mapView;
        mFarmersDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.farmers_loaction);
        mDealersDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.agency_location);
    }

    public void setCusrtomerPoint(List<CustomerBean> cusrtomerPoint) {
        mCustomerPoint = cusrtomerPoint;
        refresh();
    }

    /**
     * Does nothing until a customer list has been set.
     */
    public void refresh() {
        if (mCustomerPoint == null) {
            return;
        }
        if (itemList != null) {
            for (CustomerOverlayItem customerItem : itemList) {
                mMapView.getMapRenderer().removeAnnotation(customerItem);
            }
            itemList.clear();
        }

        //定义适应的范围
        int minLat = 0;
        // A minimum of 0 means not yet set, and maxima start at 0, so the box assumes positive
        // coordinates.
        int minLon = 0;
        int maxLat = 0;
        int maxLon = 0;

        int len = mCustomerPoint.size();
        // One anchor vector and one label offset are shared by every annotation.
        Vector2D pivot = new Vector2D(0.5f, 0.82f);
        Vector2D textvec = new Vector2D(0.5f, 1.2f);
        for (int i = 0; i < len; i++) {
            CustomerBean customerBean = mCustomerPoint.get(i);
            // Customers at latitude 0 are skipped; i still counts them, so it stays the position
            // in the input list.
            if (customerBean.getLatitude() == 0) continue;
            // Degrees are scaled by 100000 and truncated to int; latitude 26.5 becomes 2650000.
            Point point = new Point((int) ((customerBean.getLongitude()) * 100000),
                    (int) ((customerBean.getLatitude()) * 100000));

            CustomerOverlayItem overlayItem = null;
            // Dealers get a red label, a title with fund ability and exclusivity text, and a
            // subtitle with the farmer count and summed pig counts.
            if (customerBean.getType().equals(CustomerManager.TYPE_DEALERS)) {
                overlayItem = new CustomerOverlayItem(2, point, i, pivot, mDealersDrawable);
                overlayItem.setIconText(customerBean.getName(), Color.RED, textvec);

                overlayItem.setTitle("经销商:" + customerBean.getName() + "  资金:" + customerBean.getAbility() + "  " + customerBean.getIsUnique());
                overlayItem.setSubtitle("养殖户:" + customerBean.getFamersNum() + "  母猪:" + customerBean.getSowNum() + "  育肥猪:" + customerBean.getPigNum());
            } else if (customerBean.getType().equals(CustomerManager.TYPE_FAMER)) {
                // Farmer status codes map to display labels; an unrecognised code leaves the label
                // empty.
                String cooperation = "";
                if (customerBean.getLevle().equals(CustomerManager.FAMERS_COOPERATION_ING)) {
                    cooperation = "使用中";
                } else if (customerBean.getLevle().equals(CustomerManager.FAMERS_COOPERATION_POTENTAIL)) {
                    cooperation = "潜在";
                } else if (customerBean.getLevle().equals(CustomerManager.FAMERS_COOPERATION_STOP)) {
                    cooperation = "已停用";
                }
                overlayItem = new CustomerOverlayItem(2, point, i, pivot, mFarmersDrawable);
                overlayItem.setIconText(customerBean.getName(), Color.GREEN, textvec);
                overlayItem.setTitle("养殖户:" + customerBean.getName() + "  客户状态:" + cooperation);
                overlayItem.setSubtitle("母    猪:" + customerBean.getSowNum() + "  育肥猪:" + customerBean.getPigNum());
            }
            overlayItem.setClickable(true);
            overlayItem.setSelected(true);
            // Each annotation carries its bean so click handling can reach the customer.
            overlayItem.setCustomer(customerBean);
            mMapView.getMapRenderer().addAnnotation(overlayItem);
            itemList.add(overlayItem);

            // The bounding box is built from the annotation's stored position rather than the
            // computed point.
            Point gp = overlayItem.getPosition();
            if (minLat == 0) minLat = gp.y;
            else minLat = Math.min(minLat, gp.y);
            if (minLon == 0) minLon = gp.x;
            else minLon = Math.min(minLon, gp.x);

            maxLat = Math.max(maxLat, gp.y);
            maxLon = Math.max(maxLon, gp.x);
        }
        // Fits the map only when at least one annotation was added.
        animateTo(minLat, maxLat, minLon, maxLon, itemList.size());
        // Message 291 is posted after every refresh that had a list, even when nothing was drawn.
        mHandler.sendEmptyMessage(291);
    }

    /**
     * 将地图调整到包含所有客户点的范围
     */
    private void animateTo(int minLat, int maxLat, int minLon, int maxLon, int len) {
        // With no annotations the map view is left unchanged.
        if (len == 0) return;
        Rect rect = new Rect();
        rect.left = minLon;
        rect.right = maxLon;
        // top takes the largest latitude and bottom the smallest, so the rect's y values grow
        // upward.
        rect.top = maxLat;
        rect.bottom = minLat;
        mMapView.getMapRenderer().fitWorldArea(rect);
    }

    public void removePopView() {
    }


}
