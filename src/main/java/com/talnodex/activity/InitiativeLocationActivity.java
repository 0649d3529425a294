/*
 * Lets the user fix their current position on a map and pick a nearby place, then returns the
 * choice to the caller as a PointInfo extra with RESULT_OK. When the map view reports it is ready,
 * Baidu location starts; the first usable fix stops location, draws a marker and accuracy circle,
 * and hands the point to LocationHandler for reverse geocoding and a nearby-place search. SDK
 * callbacks, the location listener and LocationHandler all report back as Messages to one Handler,
 * so view and field updates run in handleMessage. locPoint and poiSelPoint hold the shared
 * position, and confirmLoc reads poiSelPoint and converts it from GCJ-02 to WGS-84 before
 * returning.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.adapter.PoiSelectAdapter;
import com.talnodex.dao.PointInfo;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.LocationHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.mapbar.map.CircleOverlay;
import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.Vector2D;
import com.mapbar.poiquery.PoiQuery;
import com.mapbar.poiquery.PoiQueryInitParams;
import com.mapbar.poiquery.ReverseGeocoder;
import com.mapbar.poiquery.ReverseGeocoderDetail;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;

public class InitiativeLocationActivity extends BaseActivity implements View.OnClickListener, PoiQuery.EventHandler,
		ReverseGeocoder.EventHandler, AdapterView.OnItemClickListener,BaseHandler.IHandlerListener{


	public static final String TAG = "InitiativeLocationActivity";


	private TextView leftImgText;
	private TextView topRightText;
	private ImageView mZoomOutImageView;
	private ImageView mZoomInImageView;
	private ImageView mLocImg;
	private ImageView mLocIngImg;
	private ImageView centerImg;
	private FrameLayout mLocBgFrameLayout;
	private ListView mListView;
	private LinearLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private TextView mPoiTips;
	private ImageView mPoiReflash;
	private LinearLayout bottomLayout;
	
	private PoiSelectAdapter mPoiSelectAdapter;
	
	private String titleName;
	private Intent mIntent;
	private ArrayList<PointInfo> mItems = new ArrayList<PointInfo>();
	
	private TranslateAnimation mAnimation;//地图图标动画
	private MyMapView mMapView;//地图view
	private MapRenderer mRenderer;//地图渲染器
	private MyLocationListener bdLocationLisener;//百度定位监听
	private LocationClient mbdLocationClient;//百度定位客户端
	private PoiQuery mPoiQuery;//周边位置检索
	private ReverseGeocoder mReverseGeocoder;//反向地址解析

	
	private double mLatitude;//定位实际纬度
	private double mLongitude;//定位实际经度
	private String address;//定位地址
	private String poiName;//选中的地址名称
	private String locationType;//定位方式
	private float distance;//定位精确距离
	
	private boolean mapInitFinish = false;//地图初始化处理完毕
	private boolean isPoiSel = false;//是否选中了地址
	private boolean isSelectPoi = false;//是否 已选择
	private boolean locIng = true;//是否正在定位
	
	/**
	 * Map points store degrees times 100000 as ints, with x as longitude and y as latitude; (0,0)
	 * means no fix yet.
	 */
	private Point locPoint = new Point(0,0);//定位到的位置
	/**
	 * Starts equal to the fix and is moved by list selections; finishHandler returns this point,
	 * not locPoint.
	 */
	private Point poiSelPoint = new Point(0,0);//选择的位置
	
	private CustomAnnotation mLocAnnotation = null;//定位 图标
	private CircleOverlay mLocCircleOverlay = null;//定位圆
	private CustomAnnotation mSelCustomAnnotation = null;//选中 图标
	/**
	 * Both pivots anchor the annotation bitmap at its centre.
	 */
	Vector2D mPivot1 = new Vector2D(0.5f, 0.5f);
	Vector2D mPivot2 = new Vector2D(0.5f, 0.5f);
	
	private LocationHandler mLocationHandler;//周边位置服务处理
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyMapView.MAPVIEW_INIT_FINISHED://地图初始化完成
				// initData is called here, so location only starts once the map is ready.
				initData();
				// 启动定位
				mRenderer = mMapView.getMapRenderer();
				mRenderer.setZoomLevel(14.0f);
				mRenderer.setDataMode(0);
				mapInitFinish = true;//初始化地图成功
				// Handles a fix that arrived before the map finished loading: LOCATION_SUCCESS
				// then skipped drawing, so the marker is drawn and the address requested here.
				// Without a fix, the waiting animation runs instead.
				if(locPoint != null && (locPoint.x != 0 || locPoint.y != 0) && mLocationHandler != null){
					//显示定位点
					showLocationPoint();
					//反向地址解析
					mLocationHandler.startReverseGeocoder(locPoint);
				}else{
					showLocationIng();
				}
				break;
			case MyMapView.MAPVIEW_MIDDLEBUTTON://地图触摸事件
			case MyMapView.MAPVIEW_RIGHTBUTTON:
			case MyMapView.MAPVIEW_LEFTBUTTON:
				// A map tap drops the selected-place marker and pans back to the fix; poiSelPoint
				// keeps the last selection.
				if(mSelCustomAnnotation != null){
					mRenderer.removeAnnotation(mSelCustomAnnotation);
					mSelCustomAnnotation = null;//清除选中标注
				}
				if(locPoint != null && locPoint.x != 0 && locPoint.y != 0){
					animateTo(locPoint);//回到定位点
				}
				break;
			case MyMapView.MAPVIEW_ZOOMCHANGE://缩放状态变化
				// MyMapView sends whether further zoom in or out is possible, and each button is
				// enabled to match.
				Bundle bundle = msg.getData();
				boolean isCanZoomIn = bundle.getBoolean("zoomIn");
				boolean isCanZoomOut = bundle.getBoolean("zoomOut");
				if(!isCanZoomIn){
					mZoomInImageView.setEnabled(false);
				}else{
					mZoomInImageView.setEnabled(true);
				}
				if(isCanZoomOut){
					mZoomOutImageView.setEnabled(true);
				}else{
					mZoomOutImageView.setEnabled(false);
				}
				break;
				
			case MyMapView.MAPVIEW_NO_ANNOTATION_SELECT://动画结束
				// Reopens the callout of the selected-place marker if there is one, otherwise that
				// of the location marker.
				if(!isPoiSel){
					if(mSelCustomAnnotation != null){
						mSelCustomAnnotation.showCallout(true);
					}else if(mLocAnnotation != null){
						mLocAnnotation.showCallout(true);//显示定位气泡框
					}
				}
				break;
				
				
			case LocationHandler.POI_SELECT_SUCCESS://选中周边位置
				PointInfo mPointInfo = (PointInfo) msg.obj;
				if(mPointInfo != null){
					// Converts degrees to the map's integer units, e.g. longitude 116.40739
					// becomes 11640739.
					poiSelPoint.set((int)(mPointInfo.getLongitude() * 100000),
							(int)(mPointInfo.getLatitude() * 100000));
					//动画回地图中心
					animateTo(poiSelPoint);
					Message msgs = new Message();
					msgs.obj = mPointInfo;
					msgs.what = LocationHandler.POI_SELECT_FINFISH;
					// Drops any marker message still pending so only the latest selection is
					// drawn; the 1000 ms delay lets the 500 ms pan in animateTo finish first.
					if(handler.hasMessages(LocationHandler.POI_SELECT_FINFISH)){
						handler.removeMessages(LocationHandler.POI_SELECT_FINFISH);
					}
					handler.sendMessageDelayed(msgs, 1000);
				}
				break;
			case LocationHandler.POI_SELECT_FINFISH://显示选中位置标注
				showPoiLocationPoint((PointInfo)msg.obj);
				break;

			case LocationHandler.LOCATION_SUCCESS://定位成功
				// Runs on every fix and rebuilds the query objects and mLocationHandler, so the
				// search radius follows the new accuracy.
				initPoiQuery();
				if(mapInitFinish){
					showLocationPoint();
					//反向地址解析
					mLocationHandler.startReverseGeocoder(locPoint);
					// 启动poi 检索
					queryPoi(locPoint);
				}
				break;
			case LocationHandler.REVERSE_GEOCODER_SUCCESS://反向地址解析结果
				ReverseGeocoderDetail gDetail = (ReverseGeocoderDetail) msg.obj;//地址对象
				mLocAnnotation.setTitle(gDetail.poiName);
				// When the geocoder gives no place address, the address is built from city, area,
				// road name and road direction.
				if(TextUtils.isEmpty(gDetail.poiAddress.trim())){
					address = gDetail.city + gDetail.area + gDetail.roadName
							+ gDetail.roadDirection;
					mLocAnnotation.setSubtitle(address);
				} else {
					address = gDetail.poiAddress;
					mLocAnnotation.setSubtitle(gDetail.poiAddress);
				}
				poiName = gDetail.poiName;
				
				// The fix itself, with distance 0, is handed to LocationHandler as the location's
				// own entry.
				PointInfo info = new PointInfo();
				info.setLongitude(mLongitude); // 经度
				info.setLatitude(mLatitude); // 纬度
				info.setDistance(0);
				info.setAddress(address); // 地址
				info.setPoiName(poiName); // 店铺
				mLocationHandler.setLocInfo(info);
				break;
			case LocationHandler.REVERSE_GEOCODER_ERROR://反向地址解析失败
				mLocAnnotation.setTitle("解析地址失败");
				break;

			case LocationHandler.SHOW_LISTVIEW_DATA://展示周边位置列表
				// The message's list replaces mItems, so onItemClick indexes the list the adapter
				// shows; the first row is marked selected.
				mItems = (ArrayList<PointInfo>) msg.obj;
				if (mItems.size() > 0) {
					mProgressLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					if (mPoiSelectAdapter == null) {
						mPoiSelectAdapter = new PoiSelectAdapter(context, mItems);
						mListView.setAdapter(mPoiSelectAdapter);
					} else {
						mPoiSelectAdapter.setItems(mItems);
					}
					mPoiSelectAdapter.setSelectIndex(0);
					mPoiSelectAdapter.notifyDataSetChanged();
				}else{
					contrlerPoiQueryLayout(View.VISIBLE,View.GONE,
							View.GONE,"没有找到位置",View.GONE,false);
				}
				break;
			case LocationHandler.POI_QUERY_FAILD://周边位置检索
				// LocationHandler steps through POI_QUERY_VALUES; while entries remain, the next
				// query is sent, and only after all have failed does the panel show a clickable
				// retry tip.
				if(mLocationHandler.getPoiTypeNum() >= LocationHandler.POI_QUERY_VALUES.length){//请求无果
					if(msg.obj != null){
						contrlerPoiQueryLayout(View.VISIBLE,View.GONE,
								View.GONE,(String) msg.obj + ",点击重试",View.GONE,true);
					}else{
						contrlerPoiQueryLayout(View.VISIBLE,View.GONE,
								View.GONE,"点击重试",View.GONE,true);
					}
				}else{
					mLocationHandler.queryPoi(locPoint);
				}
				break;

			case LocationHandler.POI_QUERY_RESET://重置周边位置检索
				// Resets the type counter and cancels any running search before showing the
				// loading state.
				if(mLocationHandler != null){
					//重置请求码
					mLocationHandler.resetPoiTypeNum();
				}

				if(mPoiQuery != null){
					//取消poi 请求
					mPoiQuery.cancel();
				}
				//展示加载界面
				contrlerPoiQueryLayout(View.VISIBLE,View.GONE,
						View.VISIBLE,"周边位置加载中…",View.GONE,false);
				break;
			default:
				break;
			}
		}
	};



	/**
	 * Sets the loading panel, list, spinner, tip text and retry icon in one call; the panel is
	 * clickable only in retry states, where onClick restarts the search.
	 */
	private void contrlerPoiQueryLayout(int poiLayout,int listView,int progressBar,
										String poiTips,int refreshIco,boolean isClickable){
		mProgressLayout.setVisibility(poiLayout);//加载进度布局展示
		mListView.setVisibility(listView);//隐藏列表
		mProgressBar.setVisibility(progressBar);//显示进度条
		mPoiTips.setText(poiTips);//提示文字
		mPoiReflash.setVisibility(refreshIco);
		mProgressLayout.setClickable(isClickable);
	}

	private void animateTo(Point point){
		if(mMapView != null){
			// Any pan still running is cancelled first, so the newest target wins, and the move
			// animates over 500 ms.
			mRenderer.cancelAnimations();
			mRenderer.beginAnimations();
			mRenderer.setWorldCenter(point);
			mRenderer.commitAnimations(500, 0);
		}
	}

	public void queryPoi(Point point){
		// Clears the old list and attaches a fresh adapter so previous results disappear before
		// LocationHandler sends SHOW_LISTVIEW_DATA.
		mItems.clear();
		mPoiSelectAdapter = new PoiSelectAdapter(this,mItems);
		mListView.setAdapter(mPoiSelectAdapter);
		mLocationHandler.queryPoi(point);
	}


	/**
	 * 定位中图标动画
	 */
	private void showLocationIng(){
		// mAnimation is built in initLocAnimation, which must run first.
		mLocIngImg.startAnimation(mAnimation);
	}

	private void hideLocationIng(){
		// The animation is set to null after cancelling, so it cannot be restarted without calling
		// initLocAnimation again.
		if(mAnimation != null){
			mAnimation.cancel();
			mAnimation = null;
		}
		mLocBgFrameLayout.setVisibility(View.GONE);
	}

	private void showLocationPoint(){
		hideLocationIng();
		// Centre, zoom and circle changes are grouped into one 500 ms animation; the zoom reset
		// keeps the circle's drawn size in step with the accuracy radius.
		mRenderer.beginAnimations();
		mRenderer.setWorldCenter(locPoint);
		mRenderer.setZoomLevel(1);//重置圆圈的大小
		showLocationCircle();
		mRenderer.commitAnimations(500,0);

		// The marker is created once and moved on later fixes; its title stays a placeholder until
		// REVERSE_GEOCODER_SUCCESS or REVERSE_GEOCODER_ERROR replaces it.
		if(mLocAnnotation == null){
			mLocAnnotation = new CustomAnnotation(1, locPoint, 1,
					mPivot2,BitmapFactory.decodeResource(getResources(), R.drawable.location_poi_loc));
		}else{
			mLocAnnotation.setPosition(locPoint);
		}
		mLocAnnotation.setCalloutStyle(mLocationHandler.initCalloutStyle(mLocAnnotation.getCalloutStyle()));
		mLocAnnotation.setTitle("正在解析地址…");
		mRenderer.addAnnotation(mLocAnnotation);
		mLocAnnotation.showCallout(true);//显示定位气泡框
	}

	private void showLocationCircle(){
		// The circle's radius is the fix accuracy in metres taken from BDLocation.getRadius.
		mLocCircleOverlay = new CircleOverlay(locPoint, distance);
		mLocCircleOverlay.setColor(Color.argb(0x90, 0xbc, 0xe4, 0xff));
		mLocCircleOverlay.setBorderWidth(1.0f);
		mRenderer.addOverlay(mLocCircleOverlay);
	}

	private void showPoiLocationPoint(PointInfo mPointInfo){
		// Copies the picked place's name and address into the fields confirmLoc returns.
		poiName = mPointInfo.getPoiName();
		address = mPointInfo.getAddress();
		showPoiLocationPoint();
	}

	private void showPoiLocationPoint(){
		// Centres without animation; POI_SELECT_SUCCESS has already animated to this point.
		mRenderer.setWorldCenter(poiSelPoint);
		if(mSelCustomAnnotation == null){
			mSelCustomAnnotation = new CustomAnnotation(2, poiSelPoint, 2,
					mPivot1,BitmapFactory.decodeResource(getResources(), R.drawable.map_loc_ing));
		}else{
			mSelCustomAnnotation.setPosition(poiSelPoint);
		}
		mSelCustomAnnotation.setCalloutStyle(mLocationHandler.initCalloutStyle(mSelCustomAnnotation.getCalloutStyle()));
		mSelCustomAnnotation.setTitle(poiName);
		mSelCustomAnnotation.setSubtitle(address);
		mRenderer.addAnnotation(mSelCustomAnnotation);
		mSelCustomAnnotation.showCallout(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			// Restores the caller's Intent before super.onCreate, where initView reads mIntent, so
			// a recreated activity still answers its original request.
			mIntent = (Intent) savedInstanceState.getParcelable("intent");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("intent", mIntent);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initData() {
		initBdLoc();//初始化定位
		initLocAnimation();//初始化动画
		startLocation();
	}
	
	private void startLocation(){
		HLog.i(TAG,"startLocation");
		// Start is skipped if the client is already running, and stop if it is not, so repeated
		// calls are harmless.
		if(mbdLocationClient != null && !mbdLocationClient.isStarted()){
			mbdLocationClient.start();
		}
	}
	private void stopLocation(){
		if(mbdLocationClient != null && mbdLocationClient.isStarted()){
			mbdLocationClient.stop();
		}
	}

	private void initLocAnimation(){
		// Moves the waiting icon 30 px up and back every 500 ms, repeating until hideLocationIng
		// cancels it.
		mAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
				0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-30);
		mAnimation.setDuration(500);
		mAnimation.setRepeatCount(Integer.MAX_VALUE);
		mAnimation.setRepeatMode(Animation.REVERSE);
	}

	private void initPoiQuery(){
		mPoiQuery = PoiQuery.getInstance();//获取 周边位置检索 实例
		PoiQueryInitParams initParams = new PoiQueryInitParams();
		initParams.pageSize = 20;
		// The search radius is the accuracy plus 150 m, rounded; e.g. a radius of 35.6 m gives 186
		// m.
		initParams.searchRange = Math.round(distance + 150);
		try {
			mPoiQuery.init(initParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPoiQuery.setMode(0);
		mPoiQuery.setCallback(this);
		mPoiQuery.setQueryParams(7, Math.round(distance + 150));//定位精度加150的范围内
		mPoiQuery.setQueryParams(18, 1);//距离优先
		mPoiQuery.setQueryParams(1, 20);//每页20个
		//反向地址解析
		mReverseGeocoder = new ReverseGeocoder(this);
		mReverseGeocoder.setMode(0);

		// mLocationHandler exists only after this runs, which is why the map-ready branch checks
		// it for null.
		mLocationHandler = new LocationHandler(mPoiQuery, mReverseGeocoder);
		mLocationHandler.setmHandlerListener(this);
		mLocationHandler.setmDistance(150);
	}

	/**
	 * 初始化百度定位
	 */

	public void initBdLoc() {
		mbdLocationClient = new LocationClient(context);
		bdLocationLisener = new MyLocationListener();
		//设置定位监听
		mbdLocationClient.registerLocationListener(bdLocationLisener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//是否打开gps进行定位
		option.setCoorType("gcj02");//返回的定位结果是国测局经纬度
		option.setProdName("com.talnodex.sales.4.0");

		/*
		 * Device_Sensors：仅用设备
		 * Battery_Saving：仅用网络
		 * Hight_Accuracy：使用设备+网络
		 */
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);//必须设置 需要地址信息
		// Requests a fix every 1000 ms; the listener stops the client after the first usable fix.
		option.setScanSpan(1000);
		mbdLocationClient.setLocOption(option);
	}

	@Override
	public void initView() {
		// Keeps an Intent restored in onCreate and falls back to getIntent only when none was
		// saved.
		if(mIntent == null){
			mIntent = getIntent();
		}
		titleName = mIntent.getStringExtra("titleName");
		leftImgText = (TextView) findViewById(R.id.top_left_text);
		leftImgText.setText("返回");
		leftImgText.setOnClickListener(this);

		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText(titleName);//设置标题
		
		topRightText = (TextView) findViewById(R.id.top_right_text);
		topRightText.setText("确定");//设置公用控件 确定
		topRightText.setOnClickListener(this);

		mMapView = (MyMapView) findViewById(R.id.bmapView);
		mMapView.setZoomHandler(handler);
		
		mLocBgFrameLayout = (FrameLayout) findViewById(R.id.map_loc_bg);
		mLocIngImg = (ImageView) findViewById(R.id.map_loc_ing);
		mLocImg = (ImageView) findViewById(R.id.map_location);
		mLocImg.setOnClickListener(this);
		
		mZoomOutImageView = (ImageView) findViewById(R.id.btn_zoom_out);
		mZoomOutImageView.setOnClickListener(this);
		mZoomInImageView = (ImageView) findViewById(R.id.btn_zoom_in);
		mZoomInImageView.setOnClickListener(this);

		
		centerImg = (ImageView) findViewById(R.id.map_center);//中心位置 图标
		//进度条信息
		mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		mProgressLayout.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.poi_progress);//显示进度条
		mPoiTips = (TextView) findViewById(R.id.poi_list_tip);//加载提示
		mPoiReflash = (ImageView) findViewById(R.id.poi_retry_img);//poi刷新

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);

	}

	@Override
	public int getLayout() {
		return R.layout.activity_initiative_loc_layout;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the delayed marker message so it cannot reach the renderer after the map is
		// destroyed.
		handler.removeMessages(LocationHandler.POI_SELECT_FINFISH);

		if(mReverseGeocoder != null){
			mReverseGeocoder.cancel();
		}
		mReverseGeocoder = null;
		if(mPoiQuery != null){
			mPoiQuery.cleanup();
		}
		mPoiQuery = null;
		stopLocation();
		mbdLocationClient = null;

		// Annotations and overlays are removed from the renderer before the map view itself is
		// destroyed.
		if(mMapView != null)
		{
			if (mMapView.getMapRenderer() != null) {
				mMapView.getMapRenderer().removeAllAnnotations();
				mMapView.getMapRenderer().removeAllOverlays();
			}
			mMapView.onDestroy();
		}
		mMapView = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_left_text://返回
			// Back is ignored until the map is ready and no animation runs, which also keeps
			// mRenderer non-null when it is read.
			if(mapInitFinish && !mRenderer.isInAnimation()){
				finish();
			}
			break;
		case R.id.top_right_text:
			confirmLoc();
			break;
		case R.id.btn_zoom_in:
			mMapView.mapZoomIn(mZoomInImageView,mZoomOutImageView);
			break;
		case R.id.btn_zoom_out:
			mMapView.mapZoomOut(mZoomInImageView,mZoomOutImageView);
			break;
		case R.id.map_location:
			// Returns to the fix only when both coordinates are non-zero.
			if(locPoint != null && locPoint.x != 0 && locPoint.y != 0){
				animateTo(locPoint);
			}
			break;
		case R.id.progress_layout:
			//展示加载界面
			mProgressLayout.setVisibility(View.VISIBLE);//加载进度布局展示
			mListView.setVisibility(View.GONE);//隐藏列表
			mProgressBar.setVisibility(View.VISIBLE);//显示进度条
			mPoiTips.setText("周边位置加载中…");//提示文字
			mPoiReflash.setVisibility(View.GONE);
			mProgressLayout.setClickable(false);
			mLocationHandler.resetPoiTypeNum();
			queryPoi(locPoint);
			break;
		default:
			break;
		}
	}

	public void goBack(){
		confirmLoc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mapInitFinish && !mRenderer.isInAnimation()){
				finish();
			}
		}
		// Returns false for every key, after finishing on back only when the map is ready and not
		// animating.
		return false;
	}

	private void confirmLoc(){
		if(mapInitFinish && !mRenderer.isInAnimation()){
			// While no fix exists and location is still running, a dialog asks the user to wait:
			// the confirm button does nothing and the cancel button closes without a result.
			// Otherwise the selected point is returned.
			if(locPoint != null && (locPoint.x == 0 || locPoint.y == 0)
					 && locIng){
				AlertDialogWidget.getInstance
						(getParent() == null ? this : getParent()).
						createAlertDialog("温馨提示", "正在定位中，选择确定等待定位", getString(R.string.friendly_ok),
								new AlertDialogWidget.PopupDialogClick() {
									@Override
									public void onDialogBottonButtonClick() {

									}
								},
								getString(R.string.friendly_cancle),
								new AlertDialogWidget.PopupDialogClick() {
									@Override
									public void onDialogBottonButtonClick() {
										finish();
									}
								}
						);
			}else{
				finishHandler();
			}
		}
	}

	private void finishHandler(){
		// Points are stored in GCJ-02 because the client requests gcj02; they are converted to
		// WGS-84, taking y as latitude and x as longitude after dividing by 100000.
		double[] loc = UtilConverter.gcj02ToWgs84(poiSelPoint.y / 100000f, poiSelPoint.x / 100000f);
		PointInfo pointInfo = new PointInfo();
		pointInfo.setLatitude(loc[0]);// 纬度
		pointInfo.setLongitude(loc[1]);// 经度
		// Null name, address and type become empty strings so the caller always gets non-null
		// text.
		pointInfo.setPoiName(poiName == null ? "" : poiName);
		pointInfo.setAddress(address == null ? "" : address);
		pointInfo.setDistance(distance);// 精确到米
		pointInfo.setLocationType(locationType == null ? "" : locationType);
		mIntent.putExtra("pointInfo", pointInfo);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * 百度定位监听
	 *
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			int type = location.getLocType();
			boolean isLocSuc = false;
			//61:GPS定位 65:缓存定位 161:网络定位
			if(type == BDLocation.TypeCacheLocation || type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation){
				isLocSuc = true;
			}else{
				isLocSuc = false;
			}
			//定位失败且网络不可用时 弹框询问
			if (!isLocSuc) {
				// With network available a failed result is ignored and the running client keeps
				// trying; without network, location stops and a dialog offers cancel, which
				// closes, or retry, which restarts location and sets locIng again.
				if(!DeviceTools.isNetworkAvailable(context)){
					stopLocation();
					AlertDialogWidget.getInstance(InitiativeLocationActivity.this).
							createAlertDialogLandspace("定位失败", "当前网络不可用.请检查网络", "取消",
									new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
											finish();
										}
									},
									"重试",
									new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
											startLocation();
											locIng = true;
										}
									});
					locIng = false;
				}
			} else {
				locIng = false;
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				locationType = type == BDLocation.TypeGpsLocation ? "gps" : "network";
				// Both the fix and the selection start at the same point, so confirming before any
				// selection returns the fix.
				locPoint.set((int)(mLongitude * 100000), (int)(mLatitude * 100000));
				poiSelPoint.set((int)(mLongitude * 100000), (int)(mLatitude * 100000));
				distance = location.getRadius();
				address = location.getAddrStr();
				// A null or "null" address falls back to a failure text.
				if("null".equals(address) || address == null){//百度sdk 会出现"null" 字符串
					address = "地址获取失败";
				}
				HLog.i(TAG,"定位 location is not null,mLongitude = "+location.getLongitude()+" and mLatitude = "+location.getLatitude());
				// Stopping here means only the first usable fix is shown; a new fix needs
				// startLocation again.
				stopLocation();//停止定位
				handler.sendEmptyMessage(LocationHandler.LOCATION_SUCCESS);
			}
		}
	}

	@Override
	public void onReverseGeoRequest(ReverseGeocoder geocoder, int event,
									int err, Object result) {
		String msg = "";
		try {

			// Failure events map the error code to a tip, and success reads the result; both go to
			// the handler as messages.
			switch (event) {
				case 0://请求失败
				case 3:
					switch (err) {
						case 0:
							msg = "无错误";
							break;
						case 1:
							msg = "取消搜索操作";
							break;
						case 2:
							msg = "无搜索结果";
							break;
						case 3:
							msg = "没有本地离线数据";// 本地查询且本地数据库无此条数据
							break;
						case 4:
							msg = "请连接网络";
							break;
						case 5:
							msg = "无搜索权限";
							break;
					}
					Message message = new Message();
					message.obj = msg;
					message.what = LocationHandler.REVERSE_GEOCODER_ERROR;
					handler.sendMessage(message);
					break;
				case 2://解析成功
					reverseResult();
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reverseResult(){
		Message msg = new Message();
		// The result object is read here, on the callback, and handed over in the message for the
		// handler to display.
		msg.obj = mReverseGeocoder.getResult();
		msg.what = LocationHandler.REVERSE_GEOCODER_SUCCESS;
		handler.sendMessage(msg);
	}

	@Override
	public void onPoiQuery(int event, final int err, final Object arg2) {
		String msg = null;
		try {
			switch (event) {
				case 2://请求失败
				case 5:
					switch (err) {
						case 0:
							msg = "无错误";
							break;
						case 1:
							msg = "取消搜索操作";
							break;
						case 2:
							msg = "无搜索结果";
							break;
						case 3:
							msg = "没有本地离线数据";// 本地查询且本地数据库无此条数据
							break;
						case 4:
							msg = "不支持的功能操作";
							break;
						case 5:
							msg = "请连接网络";
							break;
					}
					System.out.println("poi query msg ============"+msg);
					// The failure goes to LocationHandler, which is expected to answer with
					// POI_QUERY_FAILD through onHandlerListener.
					mLocationHandler.queryPoiFaild(msg);
					break;
				case 4:
					poiQueryResult();//获取在线Poi数据结果
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void poiQueryResult(){
		// LocationHandler builds the place list and is expected to deliver it as
		// SHOW_LISTVIEW_DATA.
		mLocationHandler.assemblePoiList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		// Clicks before the map is ready are ignored; the row is highlighted and its item sent as
		// POI_SELECT_SUCCESS.
		if(mapInitFinish){
			if(mPoiSelectAdapter != null){
				mPoiSelectAdapter.setSelectIndex(position);
				mPoiSelectAdapter.notifyDataSetChanged();
			}
			Message msg = new Message();
			msg.what = LocationHandler.POI_SELECT_SUCCESS;
			msg.obj = mItems.get(position);
			handler.sendMessage(msg);
			isSelectPoi = true;
		}
	}

	@Override
	public <T> void onHandlerListener(T t) {
		// LocationHandler passes Messages through this listener so their handling runs in
		// handleMessage like every other event.
		handler.sendMessage((Message) t);
	}
}
