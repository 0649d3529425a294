/*
 * Shows employees' latest map positions and one chosen employee's daily trajectory, and switches
 * between the two modes. Synchronizers and the map post results to a weakly referenced handler.
 * The handler redraws the overlays, rebuilds the swipeable gallery, recounts the status buttons
 * and updates the last-update label. currentStatus 0 is the real-time location mode and 1 is the
 * trajectory mode; it decides what the title, the right-hand button, refresh and back do. The
 * first setup waits for message 100, which starts the organization sync. Picking a gallery item
 * starts a reverse geocode, whose result comes back as message 10003 or 10012 to refresh the
 * selected item's title.
 */
package com.talnodex.exreport.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.activity.IMFriendSelectActivity;
import com.talnodex.activity.ContactInfoActivity;
import com.talnodex.activity.GPSCollectChartActivity;
import com.talnodex.activity.GrayChatActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.LocationOverlayItem;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.dao.OrganizationInfo;
import com.talnodex.exreport.dao.OrganizationUtil;
import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.exreport.manager.LocationManager;
import com.talnodex.exreport.manager.OrganizationManager;
import com.talnodex.exreport.thread.LocationSynchronizer;
import com.talnodex.exreport.thread.OrganizationSynchronizer;
import com.talnodex.exreport.thread.TrajectorySynchronizer;
import com.talnodex.exreport.util.Constants;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.exreport.widget.CalendarView;
import com.talnodex.exreport.widget.CenteredRadioImageButton;
import com.talnodex.exreport.widget.SegmentedRadioGroup;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.report.util.Utils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.mapbar.poiquery.PoiQuery;
import com.mapbar.poiquery.PoiQueryInitParams;
import com.mapbar.poiquery.ReverseGeocoder;
import com.mapbar.poiquery.ReverseGeocoderDetail;
import com.ixnofen.soslocation.UtilConverter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives organization picks, status filter changes, clicks and gallery item actions. All screen
 * state lives in fields that the handler changes on the thread that created it in onCreate.
 */
@SuppressLint("NewApi")
public class LocationActivityEx extends BaseActivity implements
		OrganizationView.OnRequestListener, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, MyGalleryAdapter.LocationGalleryItemListener {
	private static final String TAG = LocationActivityEx.class.getSimpleName();

	private MyMapView mMapView = null;
	private SegmentedRadioGroup locationRadioGroup;
	private LocationOverlay mLocationOverlay;
	private TrajectoryOverlay mTrajectoryOverlay;
	private Gallery mGallery;
	private MyGalleryAdapter mGalleryAdapter;
	private ImageView mZoomInImageView;
	private ImageView mZoomOutImageView;
	private TextView mTextView_title, mButton_refresh,
			mButtonLocationMenuOrCalendar;
	private TextView mImageView_back;
	private Button mImageView_organization_menu;
	private TextView tv_update_time;
	/**
	 * Passed to the map, both overlays, every synchronizer and the calendar dialog, so all of
	 * their results come back through WeakHandler.handleMessage.
	 */
	private WeakHandler handler;
	/**
	 * Each synchronizer is kept in a field only so cancelNetSync can stop it; synchronizers
	 * started as locals cannot be cancelled.
	 */
	private OrganizationSynchronizer organizationSynchronizer;
	private LocationSynchronizer locationSynchronizer;
	private TrajectorySynchronizer trajectorySynchronizer;
	private CalendarView mCalendarView;
	private OrganizationView mMyPopupWindow;

	/**
	 * Still 0 means message 100 has not done the first-time setup yet, and the calendar would be
	 * built with zero size.
	 */
	private int popViewHeight = 0;
	private int popViewWidth = 0;
	private int calendarHeight = 0;
	private int calendarWidth = 0;
	/**
	 * Formatted with format_request_trajectory and sent with every trajectory request;
	 * setUpdateTime drops its first five characters, so the format must be longer than five.
	 */
	private String trojecrory_request_date;
	private String trojectory_show_date;
	/**
	 * Set in initView; together with endTime it limits automatic organization retries to a 15000
	 * ms window.
	 */
	private long startTime;
	private long endTime;

	private OrganizationInfo mOrganizationInfo;
	private String myCode = null;
	/**
	 * The employees whose locations were last requested. countRedBlueGrey counts those without a
	 * returned record as grey, and back from trajectory mode re-requests them.
	 */
	private ArrayList<Organization> currentPersons;
	/**
	 * The employee whose trajectory was last requested. Refresh and calendar picks re-request it,
	 * and a new location list reselects this employee in the gallery.
	 */
	private Organization mTrojectory;
	private Map<String, IMFriend> userCodeToFriendMap;
	/**
	 * Passed negated to LocationSynchronizer; a synchronizer is kept for cancelling only while
	 * this is false. Only demo mode sets it true.
	 */
	private boolean isLocationSyncSuccessed = false;
	/**
	 * 0 means real-time locations and 1 means trajectory. The trajectory result handlers set it to
	 * 1; requestLocation sets it back to 0.
	 */
	private int currentStatus = 0;
	/**
	 * Cleared by the first REPORT_LOCATION_SYNC_MSG. Until then, cancelling the progress dialog
	 * stops every sync and leaves the screen, because nothing has been shown yet.
	 */
	private boolean isFirstTime = true;
	private int index = 0;
	/**
	 * Cancelling the progress dialog stops the running synchronizers. Before the first location
	 * sync has been answered, it also calls doBack.
	 */
	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {
		public void onCancel() {
			cancelNetSync();
			if (isFirstTime) {
				doBack();
			}
		}
	};
	private SimpleDateFormat format_show_trajectory;
	private SimpleDateFormat format_request_trajectory;
	/**
	 * Filter passed to the location overlay: "-1" all, "0" red, "1" blue, "2" grey, chosen in
	 * onCheckedChanged from the segmented buttons.
	 */
	private String locationStatus = "-1";

	private AnimationSet mAnimation;
	private ImageView mImageViewAnimation;
	private FrameLayout llContainer;
	/**
	 * Back in location mode reads this. While it is true, back retries finish after 1500 ms;
	 * startAnimation clears it when its timer fires.
	 */
	private boolean isAnimation = false;
	/**
	 * Employee code to employee, built from the first employee group only; showWindow and the
	 * picker result use it.
	 */
	private Map<String, Organization> mCodeToEmployeeMap;
	private PoiQuery mPoiQuery;

	/**
	 * Both modes parse updateTime as epoch milliseconds with Long.valueOf, so a non-numeric value
	 * throws. In location mode an empty value leaves the label as it was. In trajectory mode it
	 * shows the request date minus its first five characters, followed either by the update time
	 * or by a no-trajectory note.
	 */
	private void setUpdateTime(String updateTime) {
		if (currentStatus == 0) {
			if (!TextUtils.isEmpty(updateTime)) {
				trojectory_show_date = format_show_trajectory.format(Long
						.valueOf(updateTime));
				tv_update_time.setText("最近更新: " + trojectory_show_date);
			}
		} else {
			if (!TextUtils.isEmpty(updateTime)) {
				trojectory_show_date = format_show_trajectory.format(Long
						.valueOf(updateTime));
				tv_update_time.setText(trojecrory_request_date.substring(5)
						+ "轨迹" + "  最近更新: " + trojectory_show_date);
			} else {
				tv_update_time.setText(trojecrory_request_date.substring(5)
						+ " 无轨迹");
			}
		}
	}

	/**
	 * Status "1" counts blue, "2" grey, and anything else, null included, red. People without a
	 * record are then added to grey. For example, 10 current persons and 7 records of which 3 are
	 * grey give grey = 3 + (10 - 7) = 6. A null list leaves all three counts at 0.
	 */
	private void countRedBlueGrey(ArrayList<LocationInfo> mLocationInfos) {
		int red = 0;
		int blue = 0;
		int grey = 0;
		if (mLocationInfos != null) {
			for (int i = 0; i < mLocationInfos.size(); i++) {
				if ("1".equals(mLocationInfos.get(i).getStatus())) {
					blue++;
				} else if ("2".equals(mLocationInfos.get(i).getStatus())) {
					grey++;
				} else {
					red++;
				}
			}

			if (currentPersons != null) {
				int peopleNum = currentPersons.size();
				int hasLocationPeopleNum = mLocationInfos.size();
				HLog.i(TAG, "empNum=" + peopleNum);
				HLog.i(TAG, "hasLocationPeopleNum" + hasLocationPeopleNum);
				grey = grey + (peopleNum - hasLocationPeopleNum);
			}
		}

		if (locationRadioGroup != null) {
			for (int i = 0; i < locationRadioGroup.getChildCount(); i++) {
				// Each child of the radio group is cast to CenteredRadioImageButton, so a child of
				// another type would throw here.
				CenteredRadioImageButton v = (CenteredRadioImageButton) locationRadioGroup
						.getChildAt(i);
				if (v.getId() == R.id.button_red) {
					v.setText("" + red);
				} else if (v.getId() == R.id.button_blue) {
					v.setText("" + blue);
				} else if (v.getId() == R.id.button_grey) {
					v.setText("" + grey);
				}
			}
			locationRadioGroup.invalidate();
		}
	}

	// 控制右边那个按钮呈现“日历”还是“下拉列表”
	private void showRightButton(int tag) {
		int resId = R.drawable.btn_location_menu;
		if (tag == 0) {
			resId = R.drawable.btn_location_menu;
		} else {
			resId = R.drawable.btn_calendar;
		}
		Drawable drawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without this the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mButtonLocationMenuOrCalendar.setCompoundDrawables(drawable, null,
				null, null);
		mButtonLocationMenuOrCalendar.setTag(tag);
	}

	private void initReverseGeocoder() {
		// 初始化逆向地理编码
		mPoiQuery = PoiQuery.getInstance();
		PoiQueryInitParams initParams = new PoiQueryInitParams();
		// 设置每页数量
		initParams.pageSize = 20;
		// 搜索范围
		initParams.searchRange = 150;
		// A failed init is only printed, and the mode and query parameters below are still applied
		// to the same instance.
		try {
			mPoiQuery.init(initParams);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mPoiQuery.setMode(0);
		mPoiQuery.setQueryParams(7, 150);
		mPoiQuery.setQueryParams(18, 1);
		// 搜索分页
		mPoiQuery.setQueryParams(1, 20);
	}

	/**
	 * Each synchronizer is cancelled and its field set to null, so a second call does nothing and
	 * the next sync starts from a new object.
	 */
	private void cancelNetSync() {
		if (locationSynchronizer != null) {
			locationSynchronizer.cancelNetSync();
			locationSynchronizer = null;
		}
		if (organizationSynchronizer != null) {
			organizationSynchronizer.cancelNetSync();
			organizationSynchronizer = null;
		}
		if (trajectorySynchronizer != null) {
			trajectorySynchronizer.cancelNetSync();
			trajectorySynchronizer = null;
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive. Each
	 * message is dropped once the activity is gone or finishing.
	 */
	static class WeakHandler extends Handler {
		private WeakReference<LocationActivityEx> wr;

		public WeakHandler(LocationActivityEx activity) {
			wr = new WeakReference<LocationActivityEx>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			System.out.println("LocationActivityEx = " + msg);
			LocationActivityEx activity = wr.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			Bundle b;
			switch (msg.what) {
			// Stores the organization tree and refreshes the popup if it is open. If there is at
			// least one employee group, group 0 becomes currentPersons and a location sync starts
			// for it.
			case Constants.REPORT_ORGANIZATION_MSG:
				activity.mOrganizationInfo = (OrganizationInfo) msg.obj;

				if (activity.mMyPopupWindow != null
						&& activity.mMyPopupWindow.isShowing()) {
					activity.mMyPopupWindow
							.notifyDataSetChanged(activity.mOrganizationInfo);
				}

				if (activity.mOrganizationInfo.getmOrganization_e().size() != 0) {
					activity.currentPersons = activity.mOrganizationInfo
							.getmOrganization_e().get(0);

					LocationSynchronizer synchronizer = new LocationSynchronizer(
							activity, activity.handler,
							activity.mOrganizationInfo
									.getmOrganization_e().get(0),
							!activity.isLocationSyncSuccessed);
					synchronizer.synchronize();
					if (!activity.isLocationSyncSuccessed) {
						activity.locationSynchronizer = synchronizer;
					}
				}
				break;

			// A nonzero arg1 means the refresh failed: only a toast is shown, and the previous
			// organization and locations stay on screen.
			case Constants.REPORT_ORGANIZATION_SYNC_MSG:
				if (msg.arg1 != 0) {
					Toast.makeText(activity, "网络信号差，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					activity.mOrganizationInfo = (OrganizationInfo) msg.obj;
					if (activity.mMyPopupWindow != null
							&& activity.mMyPopupWindow.isShowing()) {
						activity.mMyPopupWindow
								.notifyDataSetChanged(activity.mOrganizationInfo);
					}
					if (activity.mOrganizationInfo.getmOrganization_e().size() != 0) {
						activity.currentPersons = activity.mOrganizationInfo
								.getmOrganization_e().get(0);
						LocationSynchronizer synchronizer = new LocationSynchronizer(
								activity, activity.handler,
								activity.currentPersons,
								!activity.isLocationSyncSuccessed);
						synchronizer.synchronize();
						if (!activity.isLocationSyncSuccessed) {
							activity.locationSynchronizer = synchronizer;
						}
					}
				}
				break;

			// Retries the organization sync until more than 15000 ms have passed since initView.
			// For example, an error 16000 ms after start shows the dialog and stops retrying. The
			// retry synchronizer is a local, not the field.
			case Constants.REPORT_ORGANIZATION_ERR_MSG:
				activity.endTime = System.currentTimeMillis();
				activity.dissmissProgress();
				if (activity.endTime - activity.startTime > 15000) {
					AlertDialogWidget.getInstance(activity)
							.createAlertDialog("提示",
									"尚未获得定位数据，请稍候重试。",
									"确定",
									new AlertDialogWidget.PopupDialogClick() {
										public void onDialogBottonButtonClick() {
										}
									});
					return;
				}
				OrganizationSynchronizer organizationSynchronizer = new OrganizationSynchronizer(
						activity, activity.handler, activity.myCode, false);
				organizationSynchronizer.synchronize();
				break;

			// With a non-empty list, the points are drawn with the current filter, the gallery
			// gets a new adapter over the overlay's list, and the counts are redone. With a null
			// or empty list, the overlays are cleared and the gallery hidden; an empty list with
			// currentPersons set counts everyone grey.
			case Constants.REPORT_LOCATION_MSG:
				activity.dissmissProgress();

				ArrayList<LocationInfo> mLocationInfos = (ArrayList<LocationInfo>) msg.obj;

				if (mLocationInfos == null || mLocationInfos.size() == 0) {
					activity.clearOverlays();
					activity.countRedBlueGrey(mLocationInfos);
					Toast.makeText(activity, "没有对应的定位信息,请刷新", Toast.LENGTH_SHORT).show();
				}
				if (mLocationInfos != null && mLocationInfos.size() != 0) {
					activity.clearOverlays();
					activity.mLocationOverlay.setPoints(mLocationInfos,
							activity.locationStatus);
					activity.mGalleryAdapter = new MyGalleryAdapter(activity,
							activity.getLayoutInflater(),
							activity.mLocationOverlay.getList());
					activity.mGalleryAdapter.setLocationGalleryItemListener(activity);
					activity.mGallery.setAdapter(activity.mGalleryAdapter);
					activity.mGallery.setVisibility(View.VISIBLE);
					// RadioGroup.check fires onCheckedChanged when the checked id changes, which
					// resets the filter to "-1" and repositions the gallery.
					activity.locationRadioGroup.check(R.id.button_all);
					// Keeps the focus on the employee whose trajectory was viewed, by looking up
					// their code in the new overlay list.
					if (activity.mTrojectory != null) {
						int index = activity.mLocationOverlay
								.getTrojectoryIndex(activity.mTrojectory
										.getCode());
						activity.mGallery.setSelection(index);
					} else {
						activity.mGallery.setSelection(0);
					}
					activity.countRedBlueGrey(mLocationInfos);
				} else {
					activity.mGallery.setVisibility(View.GONE);
				}
				// The label time comes from what LocationManager has stored, not from the message.
				String updateTime = new LocationManager(activity)
						.getUpdateTime();
				activity.setUpdateTime(updateTime);
				break;

			// Same drawing as REPORT_LOCATION_MSG, but a nonzero arg1 adds a network toast and the
			// received list is still drawn. This message also ends the first-load phase for the
			// cancel listener.
			case Constants.REPORT_LOCATION_SYNC_MSG:
				activity.isFirstTime = false;
				activity.dissmissProgress();
				if (msg.arg1 != 0) {
					Toast.makeText(activity, "网络信号差，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				ArrayList<LocationInfo> mLocationInfosSync = (ArrayList<LocationInfo>) msg.obj;

				if (mLocationInfosSync == null
						|| mLocationInfosSync.size() == 0) {
					activity.clearOverlays();
					activity.countRedBlueGrey(mLocationInfosSync);
					Toast.makeText(activity, "没有对应的定位信息,请刷新", Toast.LENGTH_SHORT).show();
				}

				if (mLocationInfosSync != null && mLocationInfosSync.size() != 0) {
					activity.clearOverlays();
					activity.mLocationOverlay.setPoints(mLocationInfosSync,
							activity.locationStatus);
					activity.mGalleryAdapter = new MyGalleryAdapter(activity,
							activity.getLayoutInflater(),
							activity.mLocationOverlay.getList());
					activity.mGalleryAdapter.setLocationGalleryItemListener(activity);
					activity.mGallery.setAdapter(activity.mGalleryAdapter);
					activity.locationRadioGroup.check(R.id.button_all);
					activity.mGallery.setVisibility(View.VISIBLE);
					if (activity.mTrojectory != null) {
						int index = activity.mLocationOverlay
								.getTrojectoryIndex(activity.mTrojectory
										.getCode());
						activity.mGallery.setSelection(index);
					} else {
						activity.mGallery.setSelection(0);
					}
					activity.countRedBlueGrey(mLocationInfosSync);
				} else {
					activity.mGallery.setVisibility(View.GONE);
				}
				String updateTime2 = new LocationManager(activity)
						.getUpdateTime();
				activity.setUpdateTime(updateTime2);
				break;

			// A null result leaves the mode unchanged and calls setUpdateTime(null), which changes
			// the label only in trajectory mode. Otherwise currentStatus is set to 1 before
			// setUpdateTime, so the label takes the trajectory form.
			case Constants.REPORT_TRAJECTORY_MSG:
				activity.dissmissProgress();

				TrajectoryInfo mTrajectoryInfo = (TrajectoryInfo) msg.obj;
				if (mTrajectoryInfo == null) {
					Toast.makeText(activity, "没有对应的轨迹信息,请刷新", Toast.LENGTH_SHORT).show();
					activity.mGallery.setVisibility(View.VISIBLE);
					activity.setUpdateTime(null);
				} else {
					activity.mMapView.setZoom(20f);
					activity.currentStatus = 1;
					activity.showRightButton(1);
					activity.locationRadioGroup.setVisibility(View.INVISIBLE);
					activity.mTextView_title.setText(activity.getResources()
							.getString(R.string.report_trajectory_quary));
					activity.clearOverlays();
					activity.mGallery.setVisibility(View.GONE);
					activity.mTrajectoryOverlay.setmPoints(mTrajectoryInfo);
					activity.setUpdateTime(mTrajectoryInfo.getUpdateTime());
				}
				break;
			// Unlike REPORT_TRAJECTORY_MSG, a nonzero arg1 only shows a toast and keeps the
			// current overlays and mode.
			case Constants.REPORT_TRAJECTORY_SYNC_MSG:
				activity.dissmissProgress();
				TrajectoryInfo mTrajectoryInfoSync = (TrajectoryInfo) msg.obj;
				if (msg.arg1 != 0) {
					Toast.makeText(activity, "网络信号差，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					if (mTrajectoryInfoSync == null) {
						Toast.makeText(activity, "没有对应的轨迹信息", Toast.LENGTH_SHORT).show();
						activity.setUpdateTime(null);
					} else {
						activity.clearOverlays();
						activity.mMapView.setZoom(20f);
						activity.currentStatus = 1;
						activity.showRightButton(1);
						activity.locationRadioGroup
								.setVisibility(View.INVISIBLE);
						activity.mGallery.setVisibility(View.GONE);

						activity.mTextView_title.setText(activity
								.getResources().getString(
										R.string.report_trajectory_quary));
						activity.mTrajectoryOverlay
								.setmPoints(mTrajectoryInfoSync);
						activity.setUpdateTime(mTrajectoryInfoSync
								.getUpdateTime());
					}
				}
				break;
			// 接收到日历消息
			case Constants.REPORT_CALENDAR_MSG:
				// Expects a comma-separated string with at least three parts: index 1 is epoch
				// milliseconds reformatted into the request date, and index 2 is kept as shown
				// text. Fewer parts throw.
				String day = (String) msg.obj;
				if (day != null && !"".equals(day)) {
					String[] str = day.split(",");
					activity.trojecrory_request_date = activity.format_request_trajectory
							.format(Long.valueOf(str[1]));
					activity.trojectory_show_date = str[2];
				}
				if (!Utils.isConnectingToInternet()) {
					activity.showTips(activity.getResources().getString(
							R.string.report_service_no_internetconnect));

				} else {
					// A new date is fetched only in trajectory mode and only for an already chosen
					// employee; otherwise just the date fields change.
					if (activity.currentStatus == 1) {
						if (activity.mTrojectory != null) {
							activity.trajectorySynchronizer = new TrajectorySynchronizer(
									activity, activity.handler,
									activity.mTrojectory.getCode(),
									activity.mTrojectory.getDeviceId(),
									activity.trojecrory_request_date, true);
							activity.trajectorySynchronizer.synchronize();
						}
					}
				}
				break;
			case Constants.REPORT_LOCATION_MAP_SUCESS:
				activity.dissmissProgress();
				break;
			case Constants.REPORT_TRAJECTORY_MAP_SUCESS:
				activity.dissmissProgress();
				break;

			// Runs the first-time setup once, guarded by popViewHeight still being 0. The calendar
			// is square at screen width minus 30; a 1080-pixel-wide screen gives 1050 by 1050. The
			// popup height is the screen height minus the status bar top offset.
			case 100:
				if (activity.popViewHeight == 0) {
					OrganizationSynchronizer synchronizer = new OrganizationSynchronizer(
							activity, activity.handler, activity.myCode, false);
					synchronizer.synchronize();
					activity.createIng();
					activity.mMapView.setZoom(20f);

					DisplayMetrics dm = activity.getResources()
							.getDisplayMetrics();
					Rect frame = new Rect();
					activity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					activity.popViewHeight = dm.heightPixels - statusBarHeight;
					activity.popViewWidth = dm.widthPixels;
					activity.calendarWidth = dm.widthPixels - 30;
					activity.calendarHeight = activity.calendarWidth;
				}
				break;
			// Starts a reverse geocode for the selected overlay item and redraws its title; the
			// address itself arrives later as 10003 or 10012.
			case 101:
				activity.requestItemAddress(activity.mLocationOverlay
						.getSelectedItemLocationInfo());
				activity.mLocationOverlay.refreshSelectedItemTitle();
				break;
			// arg1 indexes the overlay list directly, so it must be below the list size.
			case 102:
				if (activity.mLocationOverlay != null) {
					activity.index = msg.arg1;
					LocationInfo loc = activity.mLocationOverlay
							.getList().get(activity.index).getLocationInfo();
					activity.showTrojectory(loc);
				}
				break;

			// The bundle booleans "zoomIn" and "zoomOut" enable or disable the two zoom buttons.
			case 103:
				b = msg.getData();
				activity.mZoomInImageView.setEnabled(b.getBoolean("zoomIn"));
				activity.mZoomOutImageView.setEnabled(b.getBoolean("zoomOut"));
				break;
			// Requires mGalleryAdapter to exist. Example with 5 points: Integer.MAX_VALUE / 2 is
			// 1073741823, which is 3 mod 5, so the base is 1073741820. That base maps to item 0,
			// and arg1 2 selects item 2.
			case 104:
				if (msg.arg2 != 0) {
					activity.mGallery.setVisibility(View.VISIBLE);
					if (activity.mGalleryAdapter.getPoints().size() == 0) {
						activity.mGallery.setVisibility(View.GONE);
					} else {
						if (activity.mGalleryAdapter.getPoints().size() == 1) {
							activity.mGallery.setSelection(0);
						} else {
							// 从中间位置开始，实现左右循环滑动
							activity.mGallery
									.setSelection(Integer.MAX_VALUE / 2
											- (Integer.MAX_VALUE / 2)
											% activity.mGalleryAdapter
													.getPoints().size()
											+ msg.arg1);
						}
					}
				}

				break;
			case 107: {
				activity.mAnimation.cancel();
				activity.llContainer.setVisibility(View.GONE);
				break;
			}
			// Both codes come from RequestGeo after it has written the address or error into the
			// LocationInfo, so redrawing the selected title picks up the change.
			case 10003:
			case 10012:
				activity.mLocationOverlay.refreshSelectedItemTitle();
				break;

			}
		}
	}

	/**
	 * The handler is assigned before super.onCreate runs. The progress dialog opened here stays
	 * until the first location or error message dismisses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new WeakHandler(this);
		super.onCreate(savedInstanceState);
		this.createProgress("温馨提示", "正在刷新数据");
	}

	/**
	 * Shows the dialog through the shared AlertDialogWidget with the cancel listener and always
	 * returns null; callers close it with dissmissProgress.
	 */
	@Override
	public Dialog createProgress(String title, String message) {
		AlertDialogWidget.getInstance(this).createProgressDialog(title,
				message, onCancelListener);
		AlertDialogWidget.getInstance(this).setCancelable(true);
		return null;
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	/**
	 * Overlays are cleared before the map is destroyed. Removing every pending message keeps no
	 * handler work running after destroy.
	 */
	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			clearOverlays();
			mMapView.onDestroy();
		}
		mImageViewAnimation.clearAnimation();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 从组织结构数据中获取code--员工的映射
	 */
	private void createCodeToEmployeeMap() {
		if (mOrganizationInfo != null) {
			ArrayList<ArrayList<Organization>> organizationE = mOrganizationInfo
					.getmOrganization_e();
			if (organizationE != null) {
				List<Organization> employeeList = organizationE.get(0);
				if (employeeList != null) {
					if (mCodeToEmployeeMap == null) {
						mCodeToEmployeeMap = new HashMap<String, Organization>();
					} else {
						mCodeToEmployeeMap.clear();
					}

					for (Organization employee : employeeList) {
						if (mCodeToEmployeeMap.containsKey(employee.getCode())) {
							HLog.i(TAG, "code重复的员工:" + employee.toString());
						} else {
							mCodeToEmployeeMap.put(employee.getCode(), employee);
						}
					}
				}
			}

		}
	}

	/**
	 * 从单聊数据创建code--好友映射
	 */
	private void createUserCodeToFriendMap() {
		if (userCodeToFriendMap == null) {
			userCodeToFriendMap = new HashMap<String, IMFriend>();
			Collection<IMFriend> originFriends = SOSApplication.getInstance()
					.getFriendMap().values();
			if (originFriends != null) {
				for (IMFriend friend : originFriends) {
					String userCode = friend.getUser_code();
					if (userCode != null) {
						userCodeToFriendMap.put(userCode, friend);
					}
				}
			}
		}
	}

	/**
	 * Makes sure a request date exists and builds the employee map if needed. It then opens the
	 * single-select friend picker with request code 2 on the friends that OrganizationUtil matches
	 * to employees.
	 */
	private void showWindow() {
		if (trojecrory_request_date == null
				|| "".equals(trojecrory_request_date)) {
			trojecrory_request_date = format_request_trajectory
					.format(new Date());
		}
		if (mCodeToEmployeeMap == null) {
			createCodeToEmployeeMap();
		}
		if (mCodeToEmployeeMap != null) {
			Collection<IMFriend> originFriends = SOSApplication.getInstance()
					.getFriendMap().values();
			ArrayList<IMFriend> friendList = OrganizationUtil.getFriendList(
					originFriends, mCodeToEmployeeMap);
			Intent intent = new Intent(this, IMFriendSelectActivity.class);
			intent.putParcelableArrayListExtra("friend_list", friendList);
			intent.putExtra("multi_select_enabled", false);
			intent.putExtra("title", "选择人员");
			this.startActivityForResult(intent, 2);
		}
	}

	/**
	 * Any exception is printed and ignored. A failure in an early step skips the later steps, so
	 * the location overlay or map redraw can be left undone.
	 */
	private void clearOverlays() {
		try {
			mTrajectoryOverlay.clear();
			mLocationOverlay.clear();
			mLocationOverlay.removePopView();
			mMapView.onNeedsDisplay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTips(String message) {
		AlertDialogWidget.getInstance(this).createAlertDialogLandspace("提示",
				message, "确定", new AlertDialogWidget.PopupDialogClick() {
					public void onDialogBottonButtonClick() {
					}

				});
	}

	/**
	 * Switches back to location mode and asks for one employee's location, wrapped in a
	 * one-element list. This synchronizer is not stored, so cancelNetSync cannot stop it.
	 */
	@Override
	public void requestLocation(Organization o) {
		currentStatus = 0;
		mMapView.setZoom(20f);
		mTextView_title.setText(getResources().getString(
				R.string.report_real_location));
		showRightButton(0);
		locationRadioGroup.setVisibility(View.VISIBLE);
		ArrayList<Organization> os = new ArrayList<Organization>();
		os.add(o);
		currentPersons = os;
		this.createProgress("温馨提示", "正在刷新数据");
		new LocationSynchronizer(this, handler, os, false).synchronize();
	}

	/**
	 * Only remembers the employee and requests data for the current request date. The switch into
	 * trajectory mode happens when the result message arrives.
	 */
	@Override
	public void requestTrojectory(Organization o) {
		this.createProgress("温馨提示", "正在刷新数据");
		mTrojectory = o;
		trajectorySynchronizer = new TrajectorySynchronizer(this, handler,
				o.getCode(), o.getDeviceId(), trojecrory_request_date, true);
		trajectorySynchronizer.synchronize();
	}

	@Override
	public void requestLocation(ArrayList<Organization> os) {
		currentStatus = 0;
		mMapView.setZoom(20f);
		currentStatus = 0;
		mTextView_title.setText(getResources().getString(
				R.string.report_real_location));
		showRightButton(0);
		locationRadioGroup.setVisibility(View.VISIBLE);
		currentPersons = os;
		this.createProgress("温馨提示", "正在刷新数据");
		new LocationSynchronizer(this, handler, os, false).synchronize();
	}

	/**
	 * Filters the overlay by status and re-centres the gallery. With 3 points, 1073741823 mod 3 is
	 * 0, so the selection stays at 1073741823, which maps to item 0, and the overlay selects item
	 * 0 too. With one point, position 0 is used; with none, the gallery is hidden.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == this.locationRadioGroup) {
			mLocationOverlay.removePopView();
			mMapView.setZoom(20f);
			if (checkedId == R.id.button_all) {
				locationStatus = "-1";
			} else if (checkedId == R.id.button_red) {
				locationStatus = "0";
			} else if (checkedId == R.id.button_blue) {
				locationStatus = "1";
			} else if (checkedId == R.id.button_grey) {
				locationStatus = "2";
			}

			mLocationOverlay.refreshByType(locationStatus);

			if (mLocationOverlay.getList().size() != 0) {
				mGallery.setVisibility(View.VISIBLE);
				mGalleryAdapter.setPoints(mLocationOverlay.getList());
				if (mLocationOverlay.getList().size() == 1) {
					mGallery.setSelection(0);
					mLocationOverlay.setSelected(0);
				} else {
					mGallery.setSelection(Integer.MAX_VALUE / 2
							- (Integer.MAX_VALUE / 2)
							% mLocationOverlay.getList().size());
					mLocationOverlay.setSelected(0);
				}
			} else {
				mGallery.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * A focusable window with a background drawable and outside touch enabled closes on taps
	 * outside it. Each entry starts its screen and then closes the menu.
	 */
	private void showDropdownMenu(View parent) {
		View popupView = getLayoutInflater().inflate(R.layout.location_menu,
				null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);

		// 考勤汇总
		popupView.findViewById(R.id.location_summary_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent total = new Intent(LocationActivityEx.this, GPSCollectChartActivity.class);
						startActivity(total);
						popupWindow.dismiss();
					}
				});
		// 灰点统计
		popupView.findViewById(R.id.grey_point_rank_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent gray = new Intent(LocationActivityEx.this,
								GrayChatActivity.class);
						startActivity(gray);
						popupWindow.dismiss();
					}
				});

		popupWindow.showAsDropDown(parent);
	}

	@Override
	public void onClick(View v) {
		Date date;
		switch (v.getId()) {
		// In location mode, back closes the screen, waiting 1500 ms first if the animation flag is
		// set. In trajectory mode it resets the date and the calendar history to today and goes
		// back to location mode for currentPersons.
		case R.id.top_left_imgBtn:
			if (currentStatus == 0) {
				if (isAnimation) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isAnimation) {
								finish();
							}
						}
					}, 1500);
				} else {
					finish();
				}
			} else {
				date = new Date();
				trojecrory_request_date = format_request_trajectory.format(date);
				CalendarView.setCalHistory(Calendar.getInstance());
				requestLocation(currentPersons);
			}
			break;
		case R.id.btn_zoom_in:
			mMapView.mapZoomIn(this.mZoomInImageView, mZoomOutImageView);
			break;
		case R.id.btn_zoom_out:
			mMapView.mapZoomOut(this.mZoomInImageView, mZoomOutImageView);
			break;
		// Does nothing in demo mode. Otherwise, location mode refreshes the organization with a
		// cancellable synchronizer; its result starts the location sync. Trajectory mode
		// re-requests the remembered employee, but only if currentPersons is non-empty.
		case R.id.top_right_btn_refesh:
			if (Config.isDemo()) {
				break;
			}
			if (!Utils.isConnectingToInternet()) {
				showTips(getResources().getString(
						R.string.report_service_no_internetconnect));
			} else {
				this.createProgress("温馨提示", "正在刷新数据");
				if (currentStatus == 0) {
					mMapView.setZoom(20f);
					organizationSynchronizer = new OrganizationSynchronizer(
							this, handler, myCode, true);
					organizationSynchronizer.synchronize();
				}
				if (currentStatus == 1) {
					mGallery.setVisibility(View.GONE);
					if (currentPersons != null && currentPersons.size() > 0
							&& mTrojectory != null) {
						trajectorySynchronizer = new TrajectorySynchronizer(
								this, handler, mTrojectory.getCode(),
								mTrojectory.getDeviceId(),
								trojecrory_request_date, true);
						trajectorySynchronizer.synchronize();
					}
				}
			}
			break;
		case R.id.imageview_organization_menu:
			if (mOrganizationInfo != null) {
				showWindow();
			} else {
				showTips("没有获取到组织结构");
			}
			break;
		// The tag was set by showRightButton, so it is always an Integer here. The calendar uses
		// the sizes worked out in message 100, and the map is redrawn when the calendar closes.
		case R.id.btn_menu_or_calendar:
			Integer state = Integer.class.cast(v.getTag());
			if (state.equals(0)) {
				showDropdownMenu(v);
			} else {
				mCalendarView = new CalendarView(this, handler, calendarHeight,
						calendarWidth);
				mCalendarView
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								mMapView.onNeedsDisplay();

							}
						});
				mCalendarView.show();
			}

		default:
			break;
		}
	}

	/**
	 * Routes the back key through the back button's click so both follow the same mode-dependent
	 * logic.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mImageView_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Request 1 handles result codes 1 (a list of locations), 2 (one location) and 3 (one
	 * trajectory). Request 2 is the picker from showWindow and acts only when exactly one id is
	 * returned. That id is mapped to a friend and then to an employee code, which either selects
	 * the employee's location item or loads today's trajectory.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<Organization> os;
		Organization o_l, o_t;
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 1:
				os = data.getParcelableArrayListExtra("MLOCATION");
				requestLocation(os);
				break;
			case 2:
				o_l = (Organization) data.getParcelableExtra("LOCATION");
				requestLocation(o_l);
				break;
			case 3:
				o_t = (Organization) data.getParcelableExtra("TRAJECTORY");
				requestTrojectory(o_t);
				break;
			default:
				break;
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				ArrayList<String> idList = data
						.getStringArrayListExtra("idList");
				if (idList != null) {
					if (idList.size() == 1) {
						String loginId = idList.get(0);
						Map<String, IMFriend> idToFriendMap = SOSApplication
								.getInstance().getFriendMap();
						IMFriend friend = idToFriendMap.get(loginId);
						if (friend != null) {
							String empCode = friend.getUser_code();
							if (empCode != null) {
								if (currentStatus == 0) {
									locationRadioGroup
											.check(R.id.button_all);
									int index = mLocationOverlay
											.getLocationItemIndexByCode(empCode);
									// -1 means the employee has no location record in the current
									// list, so a toast is shown and nothing is selected.
									if (index ==-1) {
										Toast.makeText(this, "没有对应的定位信息,请刷新", Toast.LENGTH_SHORT).show();
										return;
									}
									mGallery.setSelection(index);
									mLocationOverlay.setSelected(index);
								} else {
									mTrojectory = mCodeToEmployeeMap
											.get(empCode);
									if (mTrojectory != null) {
										Date date = new Date();
										trojecrory_request_date = format_request_trajectory
												.format(date);
										CalendarView.setCalHistory(Calendar
												.getInstance());
										requestTrojectory(mTrojectory);
									}
								}
							}
						}

					}
				}
			}
			break;
		}
	}

	@Override
	public void initData() {

	}

	/**
	 * Moves from 10 to -20 pixels vertically in 250 ms and repeats 4 times in reverse, 5 runs or
	 * 1250 ms in all. startAnimation cancels it after 1000 ms.
	 */
	private void initLocAnimation() {
		mAnimation = new AnimationSet(true);
		TranslateAnimation trans = new TranslateAnimation(0f, 0f, 10f, -20f);
		trans.setDuration(250);
		trans.setRepeatCount(4);
		trans.setRepeatMode(Animation.REVERSE);

		mAnimation.addAnimation(trans);
	}

	/**
	 * The date formats must exist before the request date is set and before any gallery selection
	 * reaches setUpdateTime. The overlays need the map and handler, and startTime opens the 15000
	 * ms retry window.
	 */
	@Override
	public void initView() {
		mZoomOutImageView = (ImageView) findViewById(R.id.btn_zoom_out);
		mZoomOutImageView.setOnClickListener(this);
		mZoomInImageView = (ImageView) findViewById(R.id.btn_zoom_in);
		mZoomInImageView.setOnClickListener(this);

		ShowGuideDialogUtils showGuide = new ShowGuideDialogUtils();
		showGuide.ShowGuideDialog(this, "guide23", 23, 0);

		mImageViewAnimation = (ImageView) findViewById(R.id.imageview_animation);
		llContainer = (FrameLayout) findViewById(R.id.llcontainter);
		initLocAnimation();
		myCode = SharedPreferenceTools.getInstance(getApplicationContext())
				.getCache("employeeCode");
		// Demo mode uses a fixed employee code and treats the location sync as already done.
		if (Config.isDemo()) {
			myCode = "851141259";
			isLocationSyncSuccessed = true;
		}
		startTime = System.currentTimeMillis();
		mMapView = (MyMapView) findViewById(R.id.bmapView);
		mMapView.setZoomHandler(handler);
		mMapView.setZoom(20f);
		format_show_trajectory = new SimpleDateFormat(
				getString(R.string.report_location_update_date_format));
		format_request_trajectory = new SimpleDateFormat(
				getString(R.string.report_trajectory_request_date_format));

		mGallery = (Gallery) findViewById(R.id.view_pager);

		// Gallery positions go far beyond the point count, so each is taken modulo the size. With
		// 4 points, position 1073741826 maps to item 2. Outside demo mode, the address is looked
		// up for that item before the overlay selects it.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (mGalleryAdapter.getPoints().size() == 0) {
					mGallery.setVisibility(View.GONE);
				} else {
					if (!Config.isDemo()) {

						int currentPointIndex = position
								% mGalleryAdapter.getPoints().size();
						LocationOverlayItem currentOverlayItem = mGalleryAdapter
								.getPoints().get(currentPointIndex);
						LocationInfo currentPointLocationInfo = currentOverlayItem
								.getLocationInfo();
						if (currentPointLocationInfo != null) {
							requestItemAddress(currentPointLocationInfo);
						}

					}
					mLocationOverlay.setSelected(position
							% mGalleryAdapter.getPoints().size());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Date date = new Date();
		trojecrory_request_date = format_request_trajectory.format(date);

		mTextView_title = (TextView) findViewById(R.id.top_activity_name);
		mButton_refresh = (TextView) findViewById(R.id.top_right_btn_refesh);
		mButton_refresh.setOnClickListener(this);
		mButtonLocationMenuOrCalendar = (TextView) findViewById(R.id.btn_menu_or_calendar);
		mButtonLocationMenuOrCalendar.setOnClickListener(this);
		showRightButton(0);
		mImageView_back = (TextView) findViewById(R.id.top_left_imgBtn);
		mImageView_back.setOnClickListener(this);
		mImageView_organization_menu = (Button) findViewById(R.id.imageview_organization_menu);
		mImageView_organization_menu.setOnClickListener(this);
		mLocationOverlay = new LocationOverlay(this, mMapView, handler);
		mTrajectoryOverlay = new TrajectoryOverlay(this, mMapView, handler);
		mTextView_title.setText(getString(R.string.report_real_location));
		tv_update_time = (TextView) this.findViewById(R.id.tv_update_time);
		locationRadioGroup = (SegmentedRadioGroup) findViewById(R.id.segment_img);
		locationRadioGroup.setOnCheckedChangeListener(this);
		CalendarView.clearHistoryCalendar();
		initReverseGeocoder();
	}

	/**
	 * Shows the container and runs the animation, then stops it and clears isAnimation after 1000
	 * ms on a plain Handler, which onDestroy does not clear.
	 */
	public void startAnimation() {
		llContainer.setVisibility(View.VISIBLE);
		mImageViewAnimation.startAnimation(mAnimation);

		// 使用handler 延迟1s 释放
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mAnimation.cancel();
				llContainer.setVisibility(View.GONE);
				isAnimation = false;
			}
		}, 1000);

	}

	@Override
	public int getLayout() {
		return R.layout.activity_report_locationex;
	}

	@Override
	public void onTrojectoryClick(LocationInfo info) {
		showTrojectory(info);
	}

	/**
	 * Looks the employee up by the location's code through OrganizationManager; an unknown code
	 * does nothing.
	 */
	private void showTrojectory(LocationInfo loc) {
		Organization o = new OrganizationManager(context).getOrganizationByCode(loc.getCode());
		if (o != null) {
			requestTrojectory(o);
		}
	}

	/**
	 * Opens the contact screen only when the location's code maps to a friend with a login id;
	 * otherwise the tap does nothing.
	 */
	@Override
	public void onContactDetailClick(LocationInfo info) {
		createUserCodeToFriendMap();
		String userCode = info.getCode();
		if (userCode != null) {
			IMFriend friend = userCodeToFriendMap.get(userCode);
			String loginId = friend != null ? friend.getLoginId() : null;
			if (loginId != null) {
				Intent intentToContactInfo = new Intent(this,
						ContactInfoActivity.class);
				intentToContactInfo.putExtra("im_contact_id", loginId);
				HLog.i(TAG, "id:" + loginId);
				this.startActivity(intentToContactInfo);
			}
		}
	}

	/**
	 * Geocodes only when no address is stored yet, so each location is resolved once. run is
	 * called directly on the current thread and only starts the request.
	 */
	public void requestItemAddress(LocationInfo currentPointLocationInfo) {
		if (currentPointLocationInfo != null) {
			String geo = currentPointLocationInfo.getGeo();
			if (TextUtils.isEmpty(geo)) {
				// 对该坐标开始逆向地理编码
				currentPointLocationInfo.setReverseGeocoderCode(0);
				new RequestGeo(currentPointLocationInfo).run();
			}
		}

	}

	/**
	 * One instance per lookup: the result is written into the LocationInfo it holds, then 10003 or
	 * 10012 is posted so the handler redraws the selected title.
	 */
	private class RequestGeo implements ReverseGeocoder.EventHandler {
		private ReverseGeocoder mReverseGeocoder;
		private LocationInfo info;

		public RequestGeo(LocationInfo currentPointLocationInfo) {
			this.info = currentPointLocationInfo;
		}

		public void run() {

			// The coordinate string must have exactly two comma-separated numbers, read as
			// longitude then latitude; anything else leaves the lookup unstarted. The converted
			// values are scaled by 100000 and truncated, so 116.39735 becomes 11639735. The
			// point's x comes from the second element of the result and y from the first.
			String[] coordinates = info.getCoordinate().split(",");
			if (coordinates.length == 2) {
				double mLongitude = Double.valueOf(coordinates[0]);
				double mLatitude = Double.valueOf(coordinates[1]);
				double[] gcj02 = UtilConverter.wgs84ToGcj02(
						mLatitude, mLongitude);
				// GCJ02 传入是100000
				Point locPoint = new Point(0, 0);
				locPoint.set((int) (gcj02[1] * 100000),
						(int) (gcj02[0] * 100000));
				mReverseGeocoder = new ReverseGeocoder(this);
				mReverseGeocoder.setMode(0);
				mReverseGeocoder.start(locPoint);
			}

		}

		@Override
		public void onReverseGeoRequest(ReverseGeocoder result, int arg1,
				int arg2, Object arg3) {
			// Event 2 builds the address from city, area, road name, road direction and the
			// trimmed POI address, and event 3 passes arg2 on as the error code. Any exception
			// while reading the result is printed and leaves the LocationInfo unchanged.
			switch (arg1) {
			case 2:
				try {
					ReverseGeocoderDetail detail = result.getResult();
					String address = detail.city + detail.area
							+ detail.roadName + detail.roadDirection
							+ detail.poiAddress.trim();
					reverseSuccessResult(address);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					reverseFailResult(arg2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Setting geo back to empty lets a later selection try the lookup again, because
		 * requestItemAddress geocodes only when geo is empty.
		 */
		private void reverseFailResult(int errorCode) {
			if (info != null) {
				info.setGeo("");
				info.setReverseGeocoderCode(errorCode);
				if (handler != null) {
					handler.sendEmptyMessage(10012);
				}

			}

		}

		/**
		 * Storing the address means requestItemAddress skips this location on later selections.
		 */
		private void reverseSuccessResult(String address) {
			if (info != null) {
				info.setGeo(address);
				info.setReverseGeocoderCode(0);
				if (handler != null) {
					handler.sendEmptyMessage(10003);
				}
			}

		}
	}

}
