/*
 * Draws location records as clickable map annotations on a MyMapView and tracks one selected item.
 * setPoints stores the records and calls refreshByType. refreshByType clears earlier annotations,
 * loads the six marker bitmaps once, builds an item for each record whose status matches the
 * filter, adds it to the renderer and to list, fits the map to the items' bounds, then posts
 * REPORT_LOCATION_MAP_SUCESS to the handler. setSelected swaps icons between the previous and the
 * new selectedItem and centers the map on the new one.
 */
package com.talnodex.exreport.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.LocationOverlayItem;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.util.Constants;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MyMapView;
import com.mapbar.map.CalloutStyle;
import com.mapbar.map.Vector2D;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationOverlay {

	private static final String TAG = "LocationOverlay";
	/**
	 * Annotations now on the map, in the order they were added; clear() removes each from the
	 * renderer before emptying this list.
	 */
	private List<LocationOverlayItem> list = new ArrayList<LocationOverlayItem>();
	private Handler mHandler;
	private MyMapView mMapView;
	private Context context;

	private ArrayList<LocationInfo> points;
	public LocationOverlay(Context c, MyMapView v, Handler h) {
		mHandler = h;
		mMapView = v;
		context = c;
	}

	// 保存所有图标
	private Bitmap bitmap_red;
	private Bitmap bitmap_red_pop;
	private Bitmap bitmap_blue;
	private Bitmap bitmap_blue_pop;
	private Bitmap bitmap_grey;
	private Bitmap bitmap_grey_pop;

	private Organization o;

	public List<LocationOverlayItem> getList() {
		return list;
	}
	
	/**
	 * Also drops the selection, so after any refresh getSelectedItem returns null until
	 * setSelected runs again.
	 */
	public void clear() {
		int len = list.size();
		for (int i = 0; i < len; ++i) {
			mMapView.getMapRenderer().removeAnnotation(list.get(i));
		}
		list.clear();
		selectedItem = null;
	}


	/**
	 * Returns the list position of the first item whose record code equals code, or 0 when none
	 * matches; getLocationItemIndexByCode does the same scan but returns -1 then.
	 */
	public int getTrojectoryIndex(String code) {
		int index=0;
		if (list != null) {
			for (int j = 0; j < list.size(); j++) {
				LocationOverlayItem point = list.get(j);
				LocationInfo p = point.getLocationInfo();
				if(p.getCode().equals(code)){
					index=j;
					break;
				}
			}
		}
		return index;
	}

	public int getLocationItemIndexByCode(String code) {
		int index = -1;
		if (list != null) {
			for (int j = 0; j < list.size(); j++) {
				LocationOverlayItem point = list.get(j);
				LocationInfo p = point.getLocationInfo();
				if(p.getCode().equals(code)){
					index = j;
					break;
				}
			}
		}
		return index;
	}

	public void removePopView(){

	}

	


	public void setPoints(ArrayList<LocationInfo> ps, String type) {
		this.points = ps;
		refreshByType(type);
	}
	
	/**
	 * Indexes the unfiltered points, which lines up with positions in list only when type was "-1"
	 * or every record matched it.
	 */
	public LocationInfo getLocationInfo(int index){
		return this.points.get(index);
	}

	/**
	 * 根据状态刷新图标
	 * 
	 * @param type
	 */
	public void refreshByType(String type) {
		clear();
		createBitmaps();
		// The zero checks below seed the minimums from the first matching item. minX/maxX collect
		// each item's p.y and minY/maxY its p.x, and animateTo uses them in that swapped form.
		int maxX = 0, minX = 0, maxY = 0, minY = 0;
		int num = 0;
		List<LocationInfo> infos = new ArrayList<LocationInfo>();
		if(points==null || points.size() == 0){
		}else{
			// i walks every record and becomes the item index, while j counts only matches and
			// becomes the tag, so a tag equals the item's position in list.
			for (int i = 0, j = 0; i < points.size(); i++) {
				// type=-1表示全部
				if (("-1".equals(type) || type.equals(points.get(i).getStatus()))) {
					LocationInfo point = points.get(i);
					infos.add(point);
					Point p = new Point();
					LocationOverlayItem item = getLocationOverlayItem(i, point, p);
					item.setTag(j++);
					mMapView.getMapRenderer().addAnnotation(item);
					list.add(item);

					if (minX == 0)
						minX = p.y;
					if (minY == 0)
						minY = p.x;

					minX = Math.min(minX, p.y);
					maxX = Math.max(maxX, p.y);

					minY = Math.min(minY, p.x);
					maxY = Math.max(maxY, p.x);
					num++;
				}
			}
			// animateTo returns at once when num is 0, for example when no record matches type.
			animateTo(minX, maxX, minY, maxY, num);
		}
		// Sent on every refresh, including when points is null or empty.
		mHandler.sendEmptyMessage(Constants.REPORT_LOCATION_MAP_SUCESS);
	}

	public void refreshSelectedItemTitle(){
		if(selectedItem != null){
			LocationInfo info = selectedItem.getLocationInfo();
			if(info != null){
				selectedItem.setTitle(getMyTitle(info));
			}
		}
	}

	LocationOverlayItem selectedItem;
	/**
	 * Given to each newly selected item and then incremented, so the latest selection draws above
	 * earlier ones.
	 */
	int tempLevel = 1000;

	public LocationInfo getSelectedItemLocationInfo(){
		if(selectedItem != null){
			return selectedItem.getLocationInfo();
		}else{
			return null;
		}
	}

	/**
	 * index is a position in list and must be in range, or list.get throws before the new item is
	 * highlighted.
	 */
	public void setSelected(final int index){
		// 清除之前的选中
		LocationOverlayItem lastSelectedItem = selectedItem;
		// The previous item gets its normal icon back, and its callout and selected flag are cleared.
		setIcon(lastSelectedItem, false);
		if (lastSelectedItem != null) {
			lastSelectedItem.setSelected(false);
			lastSelectedItem.showCallout(false);
		}

		this.selectedItem = list.get(index);
		// 设置新的选中
		setIcon(selectedItem, true);
		selectedItem.setZLevel(tempLevel++);
		selectedItem.setSelected(true);
		selectedItem.showCallout(true);

		mMapView.getMapRenderer().beginAnimations();
		mMapView.getMapRenderer().setWorldCenter(selectedItem.getPosition());
		// Caps the zoom at 3 and keeps a lower level: current 5 becomes 3, current 2 stays 2.
		mMapView.getMapRenderer().setZoomLevel(Math.min(3, mMapView.getMapRenderer().getZoomLevel()));
		mMapView.getMapRenderer().commitAnimations(500, 0);
	}

	private void setIcon(LocationOverlayItem item, boolean selected) {
		if (item != null) {
			Bitmap mIcon = getIcon(item.getLocationInfo(), selected);
			Vector2D pivot = new Vector2D(0.5f, 0.6f);
			item.setCustomIcon(pivot, mIcon);
		}
	}

	/**
	 * Status "0" picks the red pair, "2" the grey pair, and any other value, including null, the
	 * blue pair. createBitmaps must have run first, or the chosen field is null.
	 */
	private Bitmap getIcon(LocationInfo point, boolean isSelected){
		Bitmap mIcon;
		// 设置图标
		if ("0".equals(point.getStatus())) {
			HLog.i(TAG, point.getName() + "红色图标");
			if (isSelected)
				mIcon = bitmap_red_pop;
			else
				mIcon = bitmap_red;

		} else if ("2".equals(point.getStatus())) {
			HLog.i(TAG, point.getName() + "灰色图标");
			if (isSelected)
				mIcon = bitmap_grey_pop;
			else
				mIcon = bitmap_grey;
		} else {
			HLog.i(TAG, point.getName() + "蓝色图标");
			if(isSelected){
				mIcon = bitmap_blue_pop;
			}else{
				mIcon = bitmap_blue;
			}
		}
		return mIcon;
	}

	public LocationOverlayItem getSelectedItem(){
		return selectedItem;
	}

	/**
	 * 创建pop点
	 * 
	 * @param index
	 * @param point
	 * @param p
	 * @return
	 */
	private LocationOverlayItem getLocationOverlayItem(int index, LocationInfo point, Point p) {
		Bitmap mIcon;
		
		Vector2D pivot = new Vector2D(0.5f, 0.6f);
		String gps = point.getCoordinate();
		// The second comma field goes to the converter first. Result [1] and result [0] are scaled
		// by 100000 and truncated into p.x and p.y: 116.397128 becomes 11639712. The caller reads
		// p for the bounds.
		String[] ggpoint = gps.split(",");
		double[] gcData = UtilConverter.wgs84ToGcj02(
				(Double.parseDouble(ggpoint[1])),
				(Double.parseDouble(ggpoint[0])));
		p.set((int) (gcData[1] * 100000), (int) (gcData[0] * 100000));

		mIcon=getIcon(point,false);
		LocationOverlayItem item = new LocationOverlayItem(
				2, p, index, pivot, mIcon);
		item.setClickable(true);
		item.setLocationInfo(point);
		item.setTitle(point.getName());
		CalloutStyle style = item.getCalloutStyle();
		style.anchor.set(0.5f, 0.0f);
		style.leftIcon = 0;
		style.rightIcon = 0;
		style.subtitleSize = 12; // 设置字体大小
		style.titleSize = 12;
		item.setCalloutStyle(style);
		
		String title = getMyTitle(point);
		String subTitle = getSubTitle(point);

		// 过长时截断
		if(title.length() > 30){
			title = title.substring(0, 27) + "...";
		}
		if(subTitle.length() > 30){
			subTitle = subTitle.substring(0, 27) + "...";
		}

		item.setTitle(title);
		item.setSubtitle(subTitle);

		return item;
	}


	/**
	 * Decodes each marker only while its field is null, so repeated refreshes reuse the same
	 * bitmaps.
	 */
	private void createBitmaps() {
		if (bitmap_red == null)
			bitmap_red = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_red);
		if (bitmap_red_pop == null)
			bitmap_red_pop = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_red_pop);
		if (bitmap_blue == null)
			bitmap_blue = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_blue);
		if (bitmap_blue_pop == null)
			bitmap_blue_pop = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_blue_pop);
		if (bitmap_grey == null)
			bitmap_grey = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_grey);
		if (bitmap_grey_pop == null)
			bitmap_grey_pop = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_grey_pop);
	}

	/**
	 * When the geocoded address is empty, the error code picks the text. 0 gives a still-fetching
	 * message, 2 no detailed address, 4 a prompt to connect to the network, and any other code a
	 * failure with a tap-to-retry hint.
	 */
	private String getMyTitle(LocationInfo info) {
		String title = "地址：";
		String geo = info.getGeo();
		if(TextUtils.isEmpty(geo)){
			int state = info.getReverseGeocoderErrorCode();
			switch (state) {
				case 0:
					title += "正在获取定位地址...";
					break;
				case 2:
					title += "没有详细地址信息";
					break;
				case 4:
					title += "请连接网络后，点击获取地址";
					break;
				default:
					title += "获取地址失败, 点击重试";
					break;
			}
		} else {
			title += geo;
		}

		// 过长时截断
		if(title.length() > 30){
			title = title.substring(0, 27) + "...";
		}
		return title;
	}

	private String getSubTitle(LocationInfo info){
		return "时间：" + info.getReceiveTime();
	}
	
	/**
	 * left/right take the smallest and largest p.x, top the largest p.y and bottom the smallest,
	 * so top holds the larger value.
	 */
	private void animateTo(int xMin, int xMax, int yMin, int yMax, int num) {
		if (num == 0)
			return;
		Rect area = new Rect();
		area.left = yMin;
		area.right = yMax;
		area.top = xMax;
		area.bottom = xMin;
		mMapView.getMapRenderer().fitWorldArea(area);
	}
}
