/*
 * Runs a nearby-POI search around one point across the five category names in POI_QUERY_VALUES,
 * one category per query, and collects the hits in the shared mItems list. Callers start a round
 * with resetPoiTypeNum and queryPoi, then report each query's outcome through assemblePoiList or
 * queryPoiFaild. Each of these either queries the next category at the stored mPoint or, once
 * poiTypeNum reaches the array length, merges locInfo, sorts, filters by mDistance and hands the
 * list or a failure message to mHandlerListener. Reverse geocoding and callout styling are
 * separate helpers.
 */
package com.talnodex.server;

import android.graphics.Point;
import android.os.Message;

import com.talnodex.dao.PointInfo;
import com.mapbar.map.CalloutStyle;
import com.mapbar.poiquery.PoiFavoriteInfo;
import com.mapbar.poiquery.PoiQuery;
import com.mapbar.poiquery.PoiTypeManager;
import com.mapbar.poiquery.ReverseGeocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocationHandler {
	
	public static final int REVERSE_GEOCODER_SUCCESS = 10003;		// 逆地理编码 成功
	public static final int LOCATION_SUCCESS = 10002;				// 设备定位成功
	public static final int POI_SELECT_SUCCESS = 10001;
	public static final int POI_SELECT_RESULT = 10004;
	public static final int POI_SELECT_FINFISH = 10005;
	public static final int POI_SELECT_SHOW = 10006;
	public static final int POI_SELECT_NOT = 10007;
	public static final int RETRY_LOCATION = 10008;
	public static final int SHOW_LISTVIEW_DATA = 10009;
	public static final int POI_QUERY_FAILD = 10010;				// poi查询失败
	public static final int POI_QUERY_RESET = 10011;
	public static final int REVERSE_GEOCODER_ERROR = 10012;

	public static final int DISTANCE_RANGE_OFFSET = 150;				//距离偏移量

	public BaseHandler.IHandlerListener mHandlerListener;
	
	private PoiQuery mPoiQuery;										//查询当前位置的Poi
	private ReverseGeocoder mReverseGeocoder;						//当前位置的逆地理编码
	/**
	 * Advanced by queryPoi, so it counts categories already requested; it reaches 5 after the
	 * fifth query, which marks the round as finished.
	 */
	private int poiTypeNum = 0;										//下一个要查询的POI类型序号
	
	public final static String INTENT_KEY_POINTINFO = "pointInfo";
	public final static String INTENT_KEY_CUS_CODE = "customerCode";
	public final static String INTENT_KEY_TITLENAME = "titleName";

	/*超出此距离的结果会被过滤掉*/

	private float mDistance;

	/*
	 * 0--"大厦、商务楼"
	1--"黄金地标"
	2--"全部公共设施、服务"
	3--"家居店、建材市场"
	4--"交叉路口"
	 * */
	public static final String[] POI_QUERY_VALUES = {

		"大厦、商务楼","黄金地标","全部公共设施、服务","家居店、建材市场","交叉路口"

	};
	
	/**
	 * Collects results across all POI types; resetPoiTypeNum starts a new list.
	 */
	private ArrayList<PointInfo> mItems = new ArrayList<PointInfo>();
	
	/**
	 * Saved by queryPoi so that later categories reuse the same centre point.
	 */
	private Point mPoint = null;

	/**
	 * Entry merged into the results by sortPointInfo whenever it is non-null.
	 */
	private PointInfo locInfo = null;

	public LocationHandler(PoiQuery mPoiQuery, ReverseGeocoder mReverseGeocoder) {
		this.mPoiQuery = mPoiQuery;
		this.mReverseGeocoder = mReverseGeocoder;
	}

	public void setLocInfo(PointInfo locInfo) {
		this.locInfo = locInfo;
	}

	/**
	 * Orders items by ascending distance. The difference is truncated to int, so 3.4 versus 3.9
	 * gives (int) -0.5 = 0, and the two compare as equal.
	 */
	class SortByDistance implements Comparator<PointInfo> {
		@Override
		public int compare(PointInfo pointInfo, PointInfo pointInfo2) {
			if(pointInfo.getDistance() != pointInfo2.getDistance()) {
				return (int) (pointInfo.getDistance() - pointInfo2.getDistance());
			}else {
				return 0;
			}
		}
	}

	public void setmHandlerListener(BaseHandler.IHandlerListener hl){
		this.mHandlerListener = hl;
	}

	/**
	 * 复位POI类型查询序号，重新查询时从第一个类型开始
	 */
	public void resetPoiTypeNum(){
		poiTypeNum = 0;
		mItems = new ArrayList<PointInfo>();
	}
	
	public int getPoiTypeNum() {
		return poiTypeNum;
	}

	public void setmDistance(float mDistance) {
		this.mDistance = mDistance;
	}

	public void queryPoi(Point point){
		mPoint = point;
		// With five names, indexes 0 to 4 are queried. Once poiTypeNum is 5, the call does
		// nothing.
		if(poiTypeNum+1 <= POI_QUERY_VALUES.length){
			String key = POI_QUERY_VALUES[poiTypeNum++];
			int type = PoiTypeManager.getInstance().getIndexByName(key);
			mPoiQuery.queryNearby(point, type, null);
		}
	}
	
	public void startReverseGeocoder(Point point){
		mReverseGeocoder.start(point);
	}
	
	public void queryPoiFaild(String message){
		// A failed category is skipped by moving on to the next one. Only a failure on the last
		// category ends the round.
		if(poiTypeNum >= POI_QUERY_VALUES.length){
			//poi 查询失败
			sortPointInfo();
			// sortPointInfo has already added locInfo and applied the distance filter, so this
			// branch means nothing survived.
			if(mItems.size() == 0){
				Message msg = new Message();
				msg.obj = message;
				msg.what = POI_QUERY_FAILD;
				if(mHandlerListener != null){
					mHandlerListener.onHandlerListener(msg);
				}
			}else {
				Message msg = new Message();
				msg.obj =  mItems;
				msg.what = SHOW_LISTVIEW_DATA;
				if(mHandlerListener != null){
					mHandlerListener.onHandlerListener(msg);
				}
			}
		}else{
			queryPoi(mPoint);
		}
	}
	
	/**
	 * Mutates the given style and returns the same instance. The later leftIcon assignment wins.
	 */
	public CalloutStyle initCalloutStyle(CalloutStyle calloutStyle){
		calloutStyle.anchor.set(0.5f,0.0f);
		calloutStyle.leftIcon = 0;
		calloutStyle.rightIcon = 106;
		calloutStyle.leftIcon = 107;
		calloutStyle.subtitleSize = 14;
		calloutStyle.subtitleColor = 0xff898989;
		calloutStyle.titleSize = 17;
		calloutStyle.titleColor = 0xff333333;
		return calloutStyle;
	}

	public void assemblePoiList(){

		// The thread calls the listener and mutates mItems and poiTypeNum off the caller's thread.
		new Thread(){
			@Override
			public void run() {
				if (mPoiQuery.getResultNumber() != 0) {
					int first = mPoiQuery.getCurrentPageFirstResultIndex();
					int last = mPoiQuery.getCurrentPageLastResultIndex();
					// Both page indexes are inclusive, and only the current result page is read.
					for (int i = first; i <= last; i++) {
						PoiFavoriteInfo info = mPoiQuery
								.getResultAsPoiFavoriteInfo(i);
						if (info != null) {
							PointInfo pointInfo = new PointInfo();
							pointInfo.setPoiName(info.fav.name);
							pointInfo.setAddress(info.fav.address);
							pointInfo.setDistance(info.distance);
							// Positions are integers scaled by 100000. For example, x = 11639750
							// becomes 116.3975.
							pointInfo.setLongitude(info.fav.pos.x / 100000.0f);
							pointInfo.setLatitude(info.fav.pos.y / 100000.0f);
							mItems.add(pointInfo);
						}
					}
				}
				if (poiTypeNum >= POI_QUERY_VALUES.length) {
					sortPointInfo();
					// poi查询完毕.
					Message msg = new Message();
					msg.obj = mItems;
					msg.what = SHOW_LISTVIEW_DATA;
					if (mHandlerListener != null) {
						mHandlerListener.onHandlerListener(msg);
					}
				} else {
					queryPoi(mPoint);
				}
			}
		}.start();

	}

	/**
	 * The backward scan removes at most one entry with the same address and name as locInfo, and
	 * locInfo is then appended. This avoids a duplicate, but it requires locInfo's address and
	 * name to be non-null.
	 */
	private void sortPointInfo() {
		if(locInfo != null){
			for(int i=mItems.size()-1;i>=0;i--){
				if(locInfo.getAddress().equals(mItems.get(i).getAddress()) &&
						locInfo.getPoiName().equals(mItems.get(i).getPoiName())){
					mItems.remove(i);
					break;
				}
			}
			mItems.add(locInfo);
		}
		Collections.sort(mItems,new SortByDistance());

		// Backward iteration keeps indexes valid while removing. With mDistance 500, an item at
		// 650 is dropped. If setmDistance was never called, the limit is 0.
		for(int i=mItems.size()-1;i>=0;i--){
			if(mItems.get(i).getDistance() > mDistance){
				mItems.remove(i);
			}
		}
	}
}
