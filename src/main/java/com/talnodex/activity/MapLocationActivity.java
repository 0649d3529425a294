/*
 * Shows one location, passed in through intent extras, as a marker with an address callout on a
 * map. The map view reports events back through the handler. When it reports that initialisation
 * is done, the handler stores the renderer, sets the zoom and data mode, and only then reads the
 * extras and places the marker. The zoom buttons act only after that point, and the map view's
 * events also toggle their enabled state. Lifecycle callbacks are forwarded to the map view, and
 * onDestroy clears its annotations and overlays first.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.mapevent.MyMapView;
import com.talnodex.userdefined.BaseActivity;
import com.mapbar.map.CalloutStyle;
import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.Vector2D;
import com.ixnofen.soslocation.UtilConverter;

/**
 * 位置信息
 */
public class MapLocationActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "CustomerPunctuationActivity";
	
	/************************** 正常使用活动相关变量*****************************/
	private TextView leftText;
	private TextView midText;
	private TextView rightText;
	
	private MyMapView mMapView; // 地图View
	private MapRenderer mRenderer; // 地图的渲染工具
	/**
	 * Created the first time a marker is placed and moved on later placements.
	 */
	private CustomAnnotation customAnnotation = null;
	/**
	 * Map position in integer units, 100000 per degree, with x as longitude and y as latitude.
	 */
	private Point point = new Point(0, 0);
	private ImageView mZoomInImageView,mZoomOutImageView; // 放大、缩小按钮
	Vector2D mPivot2 = new Vector2D(0.0f, 0.0f);
	/**
	 * Set when the map reports it is initialised; until then, zoom clicks are ignored.
	 */
	private boolean mapInitFinish = false;
	
	private double latitude;
	private double longitude;
	private String address;
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			/** 地图初始化完成 **/
			case MyMapView.MAPVIEW_INIT_FINISHED:
				// The renderer is only taken once the map reports it is ready; initData runs
				// afterwards because showLocationPoint uses mRenderer.
				mRenderer = mMapView.getMapRenderer();
				
				mRenderer.setZoomLevel(14.0f);
				mRenderer.setDataMode(0);
				
				mapInitFinish = true;
				initData();
				break;
			case MyMapView.MAPVIEW_ZOOMCHANGE:
				// Each button is enabled only when its flag in the bundle is true, and a missing
				// key reads as false, which disables the button.
				Bundle b = msg.getData();
				if (!b.getBoolean("zoomIn")) {
					mZoomInImageView.setEnabled(false);
				} else {
					mZoomInImageView.setEnabled(true);
				}
				if (!b.getBoolean("zoomOut")) {
					mZoomOutImageView.setEnabled(false);
				} else {
					mZoomOutImageView.setEnabled(true);
				}
				break;
			case MyMapView.MAPVIEW_NO_ANNOTATION_SELECT:
				if(customAnnotation!=null)
					customAnnotation.showCallout(true);
				break;
			default:
				break;
			}
		};
	};
	/************************** 正常使用活动相关变量END*****************************/
	
	
	@Override
	public void initData() {
		
		// Missing latitude or longitude extras read as 0, which makes showLocationPoint place
		// nothing.
		Intent intent = getIntent(); 
		 latitude = intent.getDoubleExtra("latitude", 0);
		 longitude = intent.getDoubleExtra("longitude", 0);
		 address = intent.getStringExtra("address");
		 
		 showLocationPoint();
	}
	
	/**
	 * 地图标点
	 */
	private void showLocationPoint(){
		// A zero value for either coordinate skips the marker entirely.
		if(latitude!=0 && longitude!=0){
			double[] loc=UtilConverter.wgs84ToGcj02(latitude, longitude);
			// Index 1 of the converted array becomes x and index 0 becomes y, each scaled by
			// 100000 and truncated. For example, a converted pair {39.90923, 116.39712} gives the
			// point (11639712, 3990923).
			point.set((int) (loc[1]*100000), (int) (loc[0]*100000));
			
			// Centers the map on the point and changes the zoom inside one animation block.
			mRenderer.beginAnimations();
			mRenderer.setWorldCenter(point);
			mRenderer.setZoomLevel(1.0f);
			mRenderer.commitAnimations(500, 0);
			
			// Reuses the existing annotation, so repeated calls move one marker rather than
			// creating a new one.
			if (customAnnotation == null) {
				customAnnotation = new CustomAnnotation(1, point, 1,mPivot2,
						BitmapFactory.decodeResource(getResources(), R.drawable.work_icon_location_red));
			} else {
				customAnnotation.setPosition(point);
			}
			customAnnotation.setCalloutStyle(initCalloutStyle(customAnnotation.getCalloutStyle()));
			customAnnotation.setTitle(address);
			customAnnotation.setSubtitle("");
			mRenderer.addAnnotation(customAnnotation);
			customAnnotation.showCallout(true);
			
		}
		
	}
	
	/**
	 * Adjusts the passed style in place: anchor (0.5, 0.0), no side icons, and title and subtitle
	 * sizes and colours. It returns the same object.
	 */
	public CalloutStyle initCalloutStyle(CalloutStyle calloutStyle) {
		calloutStyle.anchor.set(0.5f, 0.0f);
		calloutStyle.leftIcon = 0;
		calloutStyle.rightIcon = 0;
		calloutStyle.subtitleSize = 14;
		calloutStyle.subtitleColor = 0xFF898989;

		calloutStyle.titleSize = 17;
		calloutStyle.titleColor = 0xFF333333;
		
		return calloutStyle;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setOnClickListener(this);
		leftText.setText("\u8fd4\u56de");
		
		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("\u4f4d\u7f6e\u4fe1\u606f");
		
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setVisibility(View.INVISIBLE);
		
		mMapView = (MyMapView) findViewById(R.id.bmapView);
		//设置handler处理小地图缩放之后的缩放按钮放大，缩小按钮的状态
		mMapView.setZoomHandler(handler);
		
		/** 地图放大缩小 **/
		mZoomOutImageView = (ImageView) findViewById(R.id.btn_zoom_out);
		mZoomOutImageView.setOnClickListener(this);
		
		mZoomInImageView = (ImageView) findViewById(R.id.btn_zoom_in);
		mZoomInImageView.setOnClickListener(this);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_customer_punctuation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		case R.id.btn_zoom_in: // 地图放大按钮
			// Zooming is handed to the map view, which also updates both buttons' enabled state.
			if(mapInitFinish){
				mMapView.mapZoomIn(mZoomInImageView,mZoomOutImageView);
			}
			break;
		case R.id.btn_zoom_out: // 地图缩小按钮
			if(mapInitFinish){
				mMapView.mapZoomOut(mZoomInImageView,mZoomOutImageView);
			}
			break;
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The renderer's annotations and overlays are removed before the map view is destroyed.
		if (mMapView != null) {
			/** 释放渲染器内部一起画标注和overlay的图形资源 ， 以便重启地图的时候自动加载 **/
			if (mMapView.getMapRenderer() != null) {
				mMapView.getMapRenderer().removeAllAnnotations();
				mMapView.getMapRenderer().removeAllOverlays();
			}

			mMapView.onDestroy();
		}
		// With the field nulled, the guarded onPause and onResume calls no longer reach the map
		// view.
		mMapView = null;

	}

}
