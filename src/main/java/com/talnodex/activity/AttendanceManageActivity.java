/*
 * Runs the attendance check-in and check-out screen: once the map view reports it is ready,
 * today's records and work hours are loaded and a Baidu location fix is requested. When the fix
 * arrives, the POI query, the reverse geocoder and a LocationHandler are built around it, and the
 * map is centred on it. The user opens a sliding panel of nearby POIs, may pick one and attach a
 * photo, then uploads through AttendanceHandler. Location, map, SDK and handler results are all
 * posted as Messages to `handler`, which does every UI update; `mapInitFinish` and a non-zero
 * `locPoint` coordinate map readiness with a fix that may arrive first.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.adapter.AttendanceAdapter;
import com.talnodex.adapter.PoiSelectAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.camera.CameraActivity;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.dao.Attendance;
import com.talnodex.dao.PointInfo;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.server.AttendanceHandler;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.LocationHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ImageOptionsFactory;
import com.mapbar.map.CircleOverlay;
import com.mapbar.map.CustomAnnotation;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.Vector2D;
import com.mapbar.poiquery.PoiQuery;
import com.mapbar.poiquery.PoiQueryInitParams;
import com.mapbar.poiquery.ReverseGeocoder;
import com.mapbar.poiquery.ReverseGeocoderDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for clicks, POI list taps, Mapbar POI and reverse-geocoder callbacks,
 * and the callbacks of LocationHandler and AttendanceHandler.
 */
public class AttendanceManageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PoiQuery.EventHandler,
		ReverseGeocoder.EventHandler,BaseHandler.IHandlerListener {
	public static final String TAG = "AttendanceManageActivity";
	private TextView leftText; // 左textview 顶部
	private TextView midText; // 中间textview 顶部
	private TextView rightText; // 顶部右边Text
	private MyMapView mMapView; // 地图控件
	private FrameLayout mLocBgFrameLayout;
	private ImageView mLocIngImg;
	private ImageView mPhotoImg; // 拍照
	
	private LinearLayout ll_progress; //poi 进度条 加载数据表示
	private ProgressBar poi_progress; //poi 进度条 加载数据表示
	private TextView poi_list_tip; //poi 进度条 加载数据表示
	private Button btnOut,btnIn;//签到和签退
	private EditText mark_et;//备注
	TextView tv_Data;//日期
	TextView tv_worktime;//规定工作时长
	TextView tv_tips;//提示信息
	
	/**
	 * Annotation for the raw location fix; it is created once and then only moved.
	 */
	private CustomAnnotation mLocAnnotation = null;
	/**
	 * Annotation for the POI the user picked, kept apart from the fix annotation so both can be
	 * shown.
	 */
	private CustomAnnotation mPoiLocAnnotation = null;
	private CircleOverlay mLocCircleOverlay = null;
	private PoiQuery mPoiQuery; // 查询poi对象
	private ReverseGeocoder mReverseGeocoder; // 逆地址查询
	private LocationHandler mLocationHandler;
	private MapRenderer mRenderer;
	private TranslateAnimation mAnimation;// 平移动画
	private PoiSelectAdapter mPoiSelectAdapter;
	private LocationClient mbdLocationClient;// 百度定位
	private MyLocationListener bdLocationLisener;
	private double mLongitude;// 经度
	private double mLatitude;// 纬度
	/**
	 * Set only in the MAPVIEW_INIT_FINISHED case; LOCATION_SUCCESS draws on the map only when this
	 * is true.
	 */
	private boolean mapInitFinish = false;
	
	/**
	 * Filled from the fix, the reverse geocoder or a picked POI, whichever came last;
	 * uploadAttendance sends whatever they hold.
	 */
	private String poiName, address;
	/**
	 * Backs the POI list; onItemClick reads from it by position, so it must be the same list the
	 * adapter shows.
	 */
	private ArrayList<PointInfo> mItems = new ArrayList<PointInfo>();
	/**
	 * Map coordinates are degrees times 1E5 as ints; (0,0) means no fix has been received yet.
	 */
	private Point locPoint = new Point(0, 0);
	private Point poiSelPoint = new Point(0, 0);
	/**
	 * Accuracy radius from the last fix, used to size the POI search range.
	 */
	private float distance;
	private ListView mXListView;
	private RelativeLayout rl_poi_layout,rl_attendance;
	private View shadeView;
	
	/**
	 * Both pivots are (0.5, 0.5); mPivot2 is the one given to both annotations.
	 */
	Vector2D mPivot1 = new Vector2D(0.5f, 0.5f);
	Vector2D mPivot2 = new Vector2D(0.5f, 0.5f);
	/**
	 * "gps" for a GPS fix, "network" for a cache or network fix; sent with the upload.
	 */
	private String locationType;//gps/network
	private TextView tv_attendance_null;//没有签到
	private TextView workTime;
	private Button mAttendanceBtn;
	private AttendanceHandler mAttendanceHandler;
	private ListView mAttListView;
	private AttendanceAdapter mAttendanceAdapter;
	private ImageLoader imageLoader;
	/**
	 * Holds AttendanceHandler.SIGN_IN or SIGN_OUT, set by whichever button opened the panel;
	 * attendance_btn reads it to choose the upload path.
	 */
	private int attendanceType;//设置签到类型
	/**
	 * Cancelling running animations first keeps an earlier pan from competing with the new centre.
	 */
	private void animateTo(Point point) {
		if (mMapView != null) {
			mRenderer.cancelAnimations();
			mRenderer.beginAnimations();
			mRenderer.setWorldCenter(point);
			mRenderer.commitAnimations(500, 0);
		}
	}
	
	/**
	 * The int arguments are View visibility constants; `enable` makes the tip text clickable,
	 * which turns it into the retry control handled in onClick.
	 */
	private void contrlerPoiQueryLayout(int progressLayout,int listviewLayout,int progress,String tips,int tipTextView,boolean enable){
		ll_progress.setVisibility(progressLayout);
		mXListView.setVisibility(listviewLayout);
		poi_progress.setVisibility(progress);
		poi_list_tip.setText(tips);
		poi_list_tip.setVisibility(tipTextView);
		poi_list_tip.setClickable(enable);
	}

	/**
	 * Needs mAnimation from initLocAnimation; hideLocationIng cancels it and sets it to null.
	 */
	private void showLocationIng() {
		mLocIngImg.startAnimation(mAnimation);
	}

	private void initPoiQuery() {
		// 初始化sdk查询对象
		mPoiQuery = PoiQuery.getInstance();
		PoiQueryInitParams initParams = new PoiQueryInitParams();
		initParams.pageSize = 20;
		// The search range grows with fix accuracy: a radius of 35.4 gives Math.round(185.4) =
		// 185.
		initParams.searchRange = Math.round(distance + 150); // 查询范围
		// An init failure is only printed; the query object is configured and used regardless.
		try {
			mPoiQuery.init(initParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPoiQuery.setMode(0);
		mPoiQuery.setCallback(this);
		// 设置搜索范围
		mPoiQuery.setQueryParams(7,
				Math.round(distance + 150));
		// 设置模糊偏移范围
		mPoiQuery.setQueryParams(18, 1);
		// 设置每页显示数目
		mPoiQuery.setQueryParams(1, 20);
		// Runs on every LOCATION_SUCCESS, so each new fix gets a fresh reverse geocoder and
		// LocationHandler bound to the current query object.
		mReverseGeocoder = new ReverseGeocoder(this);
		mReverseGeocoder.setMode(0);
		mLocationHandler = new LocationHandler(mPoiQuery, mReverseGeocoder);
		mLocationHandler.setmHandlerListener(this);
		mLocationHandler.setmDistance(150);
	}

	/**
	 * Starts the POI search for the fix, stops the bobbing indicator, centres the map at zoom
	 * level 1 and places or moves the fix annotation.
	 */
	private void showLocationPoint() {
		queryPoi(locPoint);
		hideLocationIng();
		mRenderer.beginAnimations();
		mRenderer.setWorldCenter(locPoint);
		mRenderer.setZoomLevel(1);
		mRenderer.commitAnimations(500, 0);
		if (mLocAnnotation == null) {
			mLocAnnotation = new CustomAnnotation(1, locPoint, 1, mPivot2,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.map_location_xhdpi));
		} else {
			mLocAnnotation.setPosition(locPoint);
		}
		mRenderer.addAnnotation(mLocAnnotation);
		mLocAnnotation.setClickable(false);
		mLocAnnotation.showCallout(false);
	}

	/**
	 * Same pattern as showLocationPoint, but for the picked POI and with its own annotation id and
	 * marker image.
	 */
	private void showLocationSelPoint() {
		mRenderer.beginAnimations();
		mRenderer.setWorldCenter(poiSelPoint);
		mRenderer.setZoomLevel(1);
		mRenderer.commitAnimations(500, 0);
		if (mPoiLocAnnotation == null) {
			mPoiLocAnnotation = new CustomAnnotation(2, poiSelPoint, 2,
					mPivot2, BitmapFactory.decodeResource(getResources(),
							R.drawable.map_loc_ing));
		} else {
			mPoiLocAnnotation.setPosition(poiSelPoint);
		}
		mRenderer.addAnnotation(mPoiLocAnnotation);
		mPoiLocAnnotation.setClickable(false);
		mPoiLocAnnotation.showCallout(false);
	}

	/**
	 * Empties the list and binds a new adapter to it, so old POIs vanish while the new search
	 * runs; the results arrive later as a SHOW_LISTVIEW_DATA message.
	 */
	public void queryPoi(Point point) {
		mItems.clear();
		mPoiSelectAdapter = new PoiSelectAdapter(this, mItems);
		mXListView.setAdapter(mPoiSelectAdapter);
		mLocationHandler.queryPoi(point);
	}

	/**
	 * Cancels the endless bobbing animation and hides its overlay once a fix is shown.
	 */
	private void hideLocationIng() {
		if (mAnimation != null) {
			mAnimation.cancel();
			mAnimation = null;
		}
		mLocBgFrameLayout.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		initAttendance();
		initBdLoc();
		initLocAnimation();
		startLocation();
	}

	
	/**
	 * Creates the handler and adapter only once, so initAttendance can run again after each upload
	 * without rebuilding them.
	 */
	private void initVar(){
		if(mAttendanceHandler==null){
			mAttendanceHandler = new AttendanceHandler(context);
			mAttendanceHandler.setmHandlerListener(this);
		}
		if(null == mAttendanceAdapter){
			mAttendanceAdapter = new AttendanceAdapter(context);
		}
		mAttListView.setAdapter(mAttendanceAdapter);
		imageLoader = SOSApplication.getInstance().getImageLoader();
	}
	/**
	 * Reloads today's records into the list, shows the empty-state text when there are none, and
	 * fills the work-time and hint rows.
	 */
	private void initAttendance(){
		initVar();
		List<Attendance> list = mAttendanceHandler.getTodayAttendance();
		if(list.size()>0){
			tv_attendance_null.setVisibility(View.GONE);
		}else{
			tv_attendance_null.setVisibility(View.VISIBLE);
		}
		mAttendanceAdapter.setList(list);
		mAttendanceAdapter.notifyDataSetChanged();
		
		if(mAttendanceHandler.isWorkDay(new Date())){
			String Time = mAttendanceHandler.getWorkTime();
			// "00:00-23:59" is treated as a whole-day schedule, so the work-time row is cleared
			// and its label hidden.
			if("00:00-23:59".equals(Time)){
				tv_worktime.setText(null);
				workTime.setVisibility(View.GONE);
			}else{
				tv_worktime.setText(mAttendanceHandler.getWorkTime());
			}
			tv_tips.setText(mAttendanceHandler.getCheckDesc());
		}else{
			tv_worktime.setText("休息");
			tv_tips.setText("今天休息，不需要签到哦");
		}
	}

	private void initLocAnimation() {
		// Moves the marker 30 px up and back; REVERSE with Integer.MAX_VALUE repeats keeps it
		// bobbing until hideLocationIng cancels it.
		mAnimation = new TranslateAnimation(0, 0, 0, -30); // 上下浮动色块动画
		mAnimation.setDuration(500);
		mAnimation.setRepeatCount(Integer.MAX_VALUE);
		mAnimation.setRepeatMode(Animation.REVERSE);
	}

	@Override
	public void initView() {
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setOnClickListener(this);
		leftText.setText("工作");
		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("考勤");
		rightText = (TextView) findViewById(R.id.top_right_text);
		shadeView = findViewById(R.id.view_bg);
		shadeView.setOnClickListener(this);
		rightText.setText("");
		rightText.setOnClickListener(this);
		mMapView = (MyMapView) findViewById(R.id.bmapView);
		// The map view is given `handler`, whose MAPVIEW_INIT_FINISHED case starts all data
		// loading.
		mMapView.setZoomHandler(handler);
		mLocBgFrameLayout = (FrameLayout) findViewById(R.id.map_loc_bg);
		mLocIngImg = (ImageView) findViewById(R.id.map_loc_ing);
		//顶部
		tv_Data = (TextView) findViewById(R.id.tv_attend_data);
		// Shows today's date as month-day, for example "03-07".
		tv_Data.setText(DeviceTools.format(new Date().getTime(),"MM-dd"));
		tv_worktime = (TextView) findViewById(R.id.tv_attend_dur_time);
		tv_tips = (TextView) findViewById(R.id.tv_attend_tips);
		rl_attendance = (RelativeLayout) findViewById(R.id.rl_attend_layout);
		tv_attendance_null = (TextView) findViewById(R.id.tv_attendance_null);
		
		mAttListView= (ListView) findViewById(R.id.att_listview);
		rl_poi_layout = (RelativeLayout) findViewById(R.id.rl_poi_layout);
		mPhotoImg = (ImageView) findViewById(R.id.iv_photo);
		mPhotoImg.setOnClickListener(this);
		mAttendanceBtn = (Button) findViewById(R.id.attendance_btn);
		mAttendanceBtn.setOnClickListener(this);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		poi_progress = (ProgressBar) findViewById(R.id.poi_progress);
		poi_list_tip = (TextView) findViewById(R.id.poi_list_tip);
		poi_list_tip.setOnClickListener(this);
		mXListView = (ListView) findViewById(R.id.listview);
		mXListView.setOnItemClickListener(this);
		btnIn = (Button) findViewById(R.id.btn_check_in);
		btnIn.setOnClickListener(this);
		btnOut = (Button) findViewById(R.id.btn_check_out);
		btnOut.setOnClickListener(this);
		mark_et = (EditText) findViewById(R.id.mark_et);
		workTime = (TextView) findViewById(R.id.workTime);
	}

	/**
	 * The isStarted check makes repeated calls, such as the retry button, harmless while a request
	 * is running.
	 */
	private void startLocation(){
		HLog.i(TAG, "startLocation");
		if (mbdLocationClient != null && !mbdLocationClient.isStarted()) {
			mbdLocationClient.start();
		}
	}
	
	private void stopLocation() {
		if (mbdLocationClient != null && mbdLocationClient.isStarted()) {
			mbdLocationClient.stop();
		}
	}
	
	/**
	 * Requests high-accuracy GCJ-02 fixes with an address every 1000 ms; the listener stops the
	 * client after the first usable fix, so each start yields one fix.
	 */
	public void initBdLoc() {
		mbdLocationClient = new LocationClient(context); // 声明LocationClient类
		bdLocationLisener = new MyLocationListener();
		mbdLocationClient.registerLocationListener(bdLocationLisener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("gcj02"); // 使用国测局坐标系
		option.setProdName("com.talnodex.sales.4.0");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);//是否需要地址信息
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		mbdLocationClient.setLocOption(option);
	}

	/**
	 * Only cache, GPS and network fixes count as received; anything else with no network stops
	 * location and offers a retry.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			int locType = location.getLocType();
			boolean mHasReceivedLocation = locType == BDLocation.TypeCacheLocation
					|| locType == BDLocation.TypeGpsLocation
					|| locType == BDLocation.TypeNetWorkLocation;
			
			// If the fix failed but the network is up, nothing is done and the client keeps trying
			// every 1000 ms.
			if (!mHasReceivedLocation) {
				if (!DeviceTools.isNetworkAvailable(context)) {
					stopLocation();
					AlertDialogWidget.getInstance(
							AttendanceManageActivity.this)
							.createAlertDialogLandspace(
									"定位失败",
									"当前网络不可用.请检查网络",
									"取消",
									new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
										}
									}, "重试", new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
											startLocation();
										}
									});
				}
			} else {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				locationType= locType == BDLocation.TypeGpsLocation ? "gps":"network";
				// Converts degrees to map units, for example longitude 116.39748 and latitude
				// 39.90923 become (11639748, 3990923).
				locPoint.set((int) (mLongitude * 1E5), (int) (mLatitude * 1E5));
				distance = (float) location.getRadius();
				address=location.getAddrStr();
				// The SDK address may be null or the text "null"; both are replaced with a fixed
				// failure text so the upload always has an address.
				if("null".equals(address)||address==null){
					address="地址获取失败";
				}
				HLog.i(TAG, "定位 location is not null,mLongitude = "
						+ location.getLongitude() + " and mLatitude = "
						+ location.getLatitude());
				// Location is stopped before posting, so later fixes cannot overwrite coordinates
				// the user has already seen.
				stopLocation();
				handler.sendEmptyMessage(LocationHandler.LOCATION_SUCCESS);
			}
		}

	}

	
	@Override
	public int getLayout() {
		return R.layout.activity_attendance_layout;
	}

	/**
	 * Both check buttons reset the remark, the photo tag and the placeholder image before opening
	 * the panel, so each attempt starts without old input.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		case R.id.top_right_text:
			Intent intent = new Intent();
			intent.setClass(this, RemindAttendanceActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_check_in://签到
			mark_et.setText(null);
			mPhotoImg.setTag("");
			mPhotoImg.setImageResource(R.drawable.attendance_photo);
			mAttendanceBtn.setText("立即签到");
			mAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_red_bg_new));
			attendanceType  =AttendanceHandler.SIGN_IN;
			// Sign-in is allowed only when no sign-in record exists for today.
			if (null == mAttendanceHandler.getAttendancesByMillis(DeviceTools.getTodayMills(), AttendanceHandler.SIGN_IN)) {
				showPoiList();
			} else {
				Toast.makeText(context, "已经签到了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_check_out://签退
			mark_et.setText(null);
			mPhotoImg.setTag("");
			mPhotoImg.setImageResource(R.drawable.attendance_photo);
			mAttendanceBtn.setText("立即签退");
			mAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blue_bg_new));
			attendanceType  =AttendanceHandler.SIGN_OUT;
			Attendance outA = mAttendanceHandler.getAttendancesByMillis(DeviceTools.getTodayMills(), AttendanceHandler.SIGN_OUT);
			// Sign-out opens the panel when there is no sign-out record, or when the stored check
			// time, parsed as epoch millis, is not after now.
			if (null == outA || Long.parseLong(outA.getCheck_time()) <= new Date().getTime()) {
				showPoiList();
			} else {
				Toast.makeText(context, "已经签退了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_photo:
			// The image view's tag holds the local photo path; empty means no photo yet, so a tap
			// opens the camera, otherwise the preview.
			String imagePath = (String) mPhotoImg.getTag();
			if (TextUtils.isEmpty(imagePath)) {
				skip2Camera();
			} else {
				imageBrower(0, new String[] { "file:///" + imagePath });
			}
			break;
		case R.id.attendance_btn://签到按钮
			if (attendanceType  == AttendanceHandler.SIGN_IN) {
				createProgress("温馨提示", "正在签到");
				uploadAttendance();
			} else{//签退逻辑
				//上班日 并且未签退，并且签退时间还未到时，提示
				if(null==mAttendanceHandler.getAttendancesByMillis(DeviceTools.getTodayMills(), AttendanceHandler.SIGN_OUT)&&mAttendanceHandler.isWorkDay(new Date())&&mAttendanceHandler.calcDifferentMinute(new Date().getTime(),AttendanceHandler.SIGN_OUT)<0){
					AlertDialogWidget
							.getInstance(AttendanceManageActivity.this).createAlertDialog(
									null,
									"还未到签退时间，确定签退？",
									"确定", new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
											createProgress(
													"温馨提示",
													"正在签退");
											uploadAttendance();
										}
									},
									"取消", new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
										}
									});
					// Returning here keeps the direct upload below from running while the dialog
					// is still open; the upload happens only on confirm.
					return;
				}
				
				// A sign-out that already exists needs confirmation before another upload.
				Attendance out = mAttendanceHandler.getAttendancesByMillis(DeviceTools.getTodayMills(), AttendanceHandler.SIGN_OUT);
				if (null != out) {
					AlertDialogWidget
							.getInstance(AttendanceManageActivity.this).createAlertDialog(
									null,
									"已经签退了，是否覆盖？",
									"确定", new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
											createProgress(
													"温馨提示",
													"正在签退");
											uploadAttendance();
										}
									},
									"取消", new AlertDialogWidget.PopupDialogClick() {
										@Override
										public void onDialogBottonButtonClick() {
										}
									});
					return;
				}
				createProgress("温馨提示", "正在签退");
				uploadAttendance();
			}
			break;
		case R.id.poi_list_tip:
			poi_progress.setVisibility(View.VISIBLE);
			poi_list_tip.setVisibility(View.GONE);
			// Retry: the POI type counter is reset so the search starts over from the first type.
			mLocationHandler.resetPoiTypeNum();
			queryPoi(locPoint);
			break;
		case R.id.view_bg:
			hidePoiList();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends whatever location fields were set last and the photo path from the tag; the progress
	 * dialog is dismissed on UPLOAD_SUCESS.
	 */
	private void uploadAttendance() {
		String mark = mark_et.getText().toString().trim();
		mAttendanceHandler.upload(locationType,mLatitude, mLongitude, attendanceType,
				 address, poiName,(String) mPhotoImg.getTag(),mark);
		hidePoiList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		// While the POI panel is showing, back closes it instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& rl_poi_layout.getVisibility() == View.VISIBLE) {
			hidePoiList();
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	public void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		// Request code 2 routes the preview result to the deletion branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	private void skip2Camera() {
		Intent camera = new Intent();
		camera.setClass(this, CameraActivity.class);
		// Request code 1 routes the camera result to the branch that shows and stores the photo.
		startActivityForResult(camera, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// resultCode is not checked; a non-null result Intent is enough to accept the returned
		// path.
		case 1:
			if (data != null) {
				Bundle extras = data.getExtras();
				String imagePath = extras.getString("imgfilepath");
				HLog.d(TAG, "onCameraResult add imgfilepath = " + imagePath);
				DisplayImageOptions option = ImageOptionsFactory
						.getPicBitmapOption(0);
				imageLoader.displayImage("file:///" + imagePath, mPhotoImg,
						option);
				mPhotoImg.setTag(imagePath);
			}
			break;
		case 2:
			if (data != null) {
				Bundle extras = data.getExtras();
				int[] indexarr = extras.getIntArray("index");
				String[] pathar = extras.getStringArray("path");
				HLog.d(TAG, "onCameraResult delete imgfilepath = " + pathar);
				// A non-empty index array means the preview removed the photo, so the tag and
				// placeholder are reset.
				if (indexarr != null && indexarr.length > 0) {
					mPhotoImg.setTag("");
					mPhotoImg.setImageResource(R.drawable.attendance_photo);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * True while a panel slide runs; show and hide are ignored during it so two slides cannot
	 * overlap.
	 */
	private boolean isAnimation = false;
	private void showPoiList(){
		if(!isAnimation){
			// Slides up from one panel height below; a panel that has never been laid out reports
			// height 0 and appears without sliding.
			TranslateAnimation mShowAction = new TranslateAnimation(0, 0, rl_poi_layout.getHeight(), 0);
			mShowAction.setDuration(300);
			rl_poi_layout.startAnimation(mShowAction);
			rl_poi_layout.setVisibility(View.VISIBLE);
			shadeView.setVisibility(View.VISIBLE);
			mShowAction.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimation = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The attendance summary is hidden only after the slide ends, so it stays
					// visible behind the moving panel.
					rl_attendance.setVisibility(View.GONE);
					isAnimation = false;
				}
			});
		}
	}
	
	private void hidePoiList(){
		if(!isAnimation){
			// View animations leave the layout unchanged, so the panel is set GONE when the slide
			// ends; otherwise it would jump back into view.
			TranslateAnimation mShowAction = new TranslateAnimation(0, 0,0, rl_poi_layout.getHeight());
			mShowAction.setDuration(300);
			rl_poi_layout.startAnimation(mShowAction);
			shadeView.setVisibility(View.GONE);
			mShowAction.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimation = true;
					rl_attendance.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					rl_poi_layout.setVisibility(View.GONE);
					isAnimation = false;
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Highlights the tapped row, then posts the chosen PointInfo so the map and upload fields
		// are updated on `handler`.
		if (mPoiSelectAdapter != null) {
			mPoiSelectAdapter.setSelectIndex(position);
			mPoiSelectAdapter.notifyDataSetChanged();
		}

		Message msg = new Message();
		msg.what = LocationHandler.POI_SELECT_SUCCESS;
		msg.obj = mItems.get(position);
		handler.sendMessage(msg);
	}

	@Override
	public void onReverseGeoRequest(ReverseGeocoder geocoder, int event,
			int err, Object data) {
		// Event 2 is treated as a result; events 0 and 3 post their error text; any other event is
		// ignored. Unknown err codes leave the text empty.
		try {
			String msg = "";
			switch (event) {
			case 2:
				reverseResult();
				break;
			case 0:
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
					msg = "没有本地离线数据";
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置逆地理编码回调结果
	 * */
	private void reverseResult() {
		Message msg = new Message();
		msg.obj = mReverseGeocoder.getResult();
		msg.what = LocationHandler.REVERSE_GEOCODER_SUCCESS;
		handler.sendMessage(msg);
	}

	@Override
	public void onPoiQuery(int event, int err, Object data) {
		String msg = null;
		try {
			switch (event) {
			case 4:
				poiQueryResult();
				break;
			case 2:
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
					msg = "没有本地离线数据";
					break;
				case 4:
					msg = "不支持的功能操作";
					break;
				case 5:
					msg = "请连接网络";
					break;
				}
				System.out.println("poi query msg ============" + msg);
				mLocationHandler.queryPoiFaild(msg);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void poiQueryResult() {
		mLocationHandler.assemblePoiList();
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
		if (mReverseGeocoder != null) {
			mReverseGeocoder.cancel();
		}
		mReverseGeocoder = null;
		if (mPoiQuery != null) {
			mPoiQuery.cleanup();
		}
		mPoiQuery = null;
		stopLocation();
		mbdLocationClient = null;
		if (mMapView != null) {
			if (mMapView.getMapRenderer() != null) {
				mMapView.getMapRenderer().removeAllAnnotations();
				mMapView.getMapRenderer().removeAllOverlays();
			}
			mMapView.onDestroy();
		}
		mMapView = null;
	}
	
	/**
	 * Created during construction on the main thread, so every message is handled there in order;
	 * the location listener, SDK callbacks and onHandlerListener all post here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyMapView.MAPVIEW_INIT_FINISHED:
				// initData must come first: it starts location and builds the animation that
				// showLocationIng needs.
				initData();
				mRenderer = mMapView.getMapRenderer();
				mRenderer.setZoomLevel(14);
				mRenderer.setDataMode(0);
				mapInitFinish = true;
				// A fix can arrive before the map is ready; in that case it is shown now, provided
				// LOCATION_SUCCESS has already created mLocationHandler.
				if (locPoint != null
						&& (locPoint.x != 0 || locPoint.y != 0)
						&& mLocationHandler != null) {
					showLocationPoint();
					mLocationHandler.startReverseGeocoder(locPoint);
				} else {
					showLocationIng();
				}
				break;
			case LocationHandler.POI_SELECT_SUCCESS:
				PointInfo mPointInfo = (PointInfo) msg.obj;
				if (null != mPointInfo) {
					// Converts the POI to map units the same way as the fix, for example latitude
					// 39.90923 becomes 3990923.
					poiSelPoint.set(
							(int) ((mPointInfo.getLongitude()) * 1E5),
							(int) ((mPointInfo.getLatitude()) * 1E5));
					animateTo(poiSelPoint);
					showLocationSelPoint();
					// Overwrites the fix values, so the upload uses the picked POI rather than the
					// raw location.
					mLongitude = mPointInfo.getLongitude();
					mLatitude = mPointInfo.getLatitude();
					address = mPointInfo.getAddress();
					poiName = mPointInfo.getPoiName();
				}
				break;
			case LocationHandler.LOCATION_SUCCESS:// 定位完成
				initPoiQuery();
				if (mapInitFinish) {
					showLocationPoint();
					mLocationHandler.startReverseGeocoder(locPoint);
				}
				break;
			case LocationHandler.REVERSE_GEOCODER_SUCCESS:// 逆地址查询完成
				ReverseGeocoderDetail detail = (ReverseGeocoderDetail) msg.obj;
				// When the POI address is blank, it is built from city, area, road name and
				// direction.
				if (TextUtils.isEmpty(detail.poiAddress.trim())) {
					address = detail.city + detail.area + detail.roadName
							+ detail.roadDirection;
				} else {
					address = detail.poiAddress;
				}
				poiName = detail.poiName;
				// Wraps the current position as a distance-0 entry and gives it to
				// LocationHandler.
				PointInfo info = new PointInfo();
				info.setLongitude(mLongitude);
				info.setLatitude(mLatitude);
				info.setDistance(0);
				info.setAddress(address);
				info.setPoiName(poiName);
				mLocationHandler.setLocInfo(info);
				break;
			case LocationHandler.SHOW_LISTVIEW_DATA:// 查询poi完成
				// Replaces the list reference; the adapter gets the same list through setItems, so
				// onItemClick positions still match it.
				mItems = (ArrayList<PointInfo>) msg.obj;
				if(mItems.size() > 0){
					contrlerPoiQueryLayout(View.GONE, View.VISIBLE, View.GONE, "", View.GONE, false);
					if (mPoiSelectAdapter == null) {
						mPoiSelectAdapter = new PoiSelectAdapter(context,mItems);
						mXListView.setAdapter(mPoiSelectAdapter);
					} else {
						mPoiSelectAdapter.setItems(mItems);
					}
					// Only highlights the first row; the location fields change only when a row is
					// tapped.
					mPoiSelectAdapter.setSelectIndex(0);
					mPoiSelectAdapter.notifyDataSetChanged();
				}else {
					contrlerPoiQueryLayout(View.VISIBLE, View.GONE, View.GONE, "没有找到位置", View.VISIBLE, false);
				}
				break;
			case LocationHandler.POI_QUERY_FAILD: // poi 查询失败
				// Keeps querying around the fix until the counter from getPoiTypeNum reaches the
				// number of POI_QUERY_VALUES, then shows a clickable retry tip.
				if (mLocationHandler.getPoiTypeNum() >= LocationHandler.POI_QUERY_VALUES.length) {
					if(msg.obj != null){
						contrlerPoiQueryLayout(View.VISIBLE, View.GONE, View.GONE, (String)msg.obj+",点击重试", View.VISIBLE, true);
					}else {
						contrlerPoiQueryLayout(View.VISIBLE, View.GONE, View.GONE, "点击重试", View.VISIBLE, true);
					}
				} else {
					mLocationHandler.queryPoi(locPoint);
				}
				break;
			case LocationHandler.POI_QUERY_RESET: // 重置
				// Resets the type counter and cancels any running query, leaving only the spinner
				// visible.
				if(mLocationHandler != null){
					mLocationHandler.resetPoiTypeNum();
				}
				if(mPoiQuery != null){
					mPoiQuery.cancel();
				}
				contrlerPoiQueryLayout(View.VISIBLE, View.GONE, View.VISIBLE, "", View.GONE, false);
				break;
			case AttendanceHandler.UPLOAD_SUCESS:
				dissmissProgress();
				// Reloads today's records so the new entry shows up in the list.
				initAttendance();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both LocationHandler and AttendanceHandler call this; the argument is treated as a Message
	 * and queued on `handler` so its work runs on the main thread.
	 */
	@Override
	public <T> void onHandlerListener(T t) {
		handler.sendMessage((Message)t);
	}
}
