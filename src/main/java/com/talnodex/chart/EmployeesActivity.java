/*
 * Shows field staff on a map, either as latest positions for a group or as one person's trajectory
 * for a chosen day. Background synchronizer objects post their results to one Handler, which
 * redraws the overlays, updates the status tallies and sets the last-update label. The first zoom
 * event from MyMapView starts the organization sync. Its result cascades into a location sync for
 * the first group. Tapping a marker, the organization popup or an activity result switches between
 * the two modes. The fields currentStatus, currentPersons and trojecrory_request_date tie the
 * mode, the selected people and the requested day together, and initView must create the map,
 * overlays and date formats before any message arrives.
 */
package com.talnodex.chart;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.GPSCollectChartActivity;
import com.talnodex.application.ActionLog;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.dao.OrganizationInfo;
import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.exreport.manager.LocationManager;
import com.talnodex.exreport.manager.OrganizationManager;
import com.talnodex.exreport.thread.LocationSynchronizer;
import com.talnodex.exreport.thread.OrganizationSynchronizer;
import com.talnodex.exreport.thread.TrajectorySynchronizer;
import com.talnodex.exreport.util.Constants;
import com.talnodex.exreport.view.LocationOverlay;
import com.talnodex.exreport.view.OrganizationView;
import com.talnodex.exreport.view.TrajectoryOverlay;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.exreport.widget.CalendarView;
import com.talnodex.exreport.widget.CenteredRadioImageButton;
import com.talnodex.exreport.widget.SegmentedRadioGroup;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.report.util.Utils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ShowGuideDialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class EmployeesActivity extends BaseActivity implements OrganizationView.OnRequestListener,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "LocationActivity";

    /**
     * Location markers and the trajectory line are both drawn on mMapView; initView creates them,
     * and the handler fills and clears them as results arrive.
     */
    private LocationOverlay mLocationOverlay;
    private TrajectoryOverlay mTrajectoryOverlay;

    /**
     * Replaces the layout placeholder in initView and is set back to null at the end of onDestroy,
     * so later callbacks must null-check it.
     */
    private MyMapView mMapView = null;
    private ImageView mImageView_back;
    private Button mImageView_organization_menu;
    private Button mButton_refresh;
    private Button mButton_calendar;

    private TextView mTextView_title;
    /**
     * Latest organization tree from an organization message; stays null until the first one
     * arrives, which is why the menu button shows a tip instead of the popup.
     */
    private OrganizationInfo mOrganizationInfo;
    private OrganizationView mMyPopupWindow;
    private CalendarView mCalendarView;
    private Button mButton_grey;
    private Button mButton_total;
    private SegmentedRadioGroup locationRadioGroup;
    /**
     * People whose data is on screen; in trajectory mode only element 0 is used, for its code and
     * device id.
     */
    private ArrayList<Organization> currentPersons;
    /**
     * startTime is set in initView and endTime on each organization error; within 15 s the sync is
     * retried, after that an alert is shown instead, e.g. an error at 9 s retries, one at 16 s
     * alerts.
     */
    private long startTime;
    private long endTime;

    private TextView tv_update_time;
    /**
     * The show date is for the update label; the request date is the day sent with trajectory
     * requests, taken from the calendar or defaulting to today.
     */
    private String trojectory_show_date;
    private String trojecrory_request_date;
    private SimpleDateFormat format_show_trajectory;
    private SimpleDateFormat format_request_trajectory;
    /**
     * Stay zero until the first zoom message measures the screen; popViewHeight == 0 doubles as
     * the "not yet measured" flag, and the popup and calendar are sized from these values.
     */
    private int popViewHeight = 0;
    private int popViewWidth = 0;
    private int calendarHeight = 0;
    private int calendarWidth = 0;
    /**
     * Employee code read from shared preferences in initView and passed to every organization
     * sync.
     */
    private String myCode = null;
    /**
     * The mode decides which synchronizer refresh and calendar picks use, what the back button
     * does and how setUpdateTime builds its label.
     */
    private int currentStatus = 0;// 0查看定位 1查看轨迹

    /**
     * Handler created on the activity's construction thread; synchronizers, overlays, the map's
     * zoom handler and the calendar all receive it, so every result below is handled there one
     * message at a time.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stores the tree, refreshes an open popup, then loads positions for the first
                // group of getmOrganization_e; with an empty list nothing further is requested.
                case Constants.REPORT_ORGANIZATION_MSG:// 获取组织信息
                    mOrganizationInfo = (OrganizationInfo) msg.obj;
                    if (mMyPopupWindow != null && mMyPopupWindow.isShowing()) {
                        mMyPopupWindow.notifyDataSetChanged(mOrganizationInfo);
                    }
                    if (mOrganizationInfo.getmOrganization_e().size() != 0) {
                        currentPersons = mOrganizationInfo.getmOrganization_e().get(0);
                        new LocationSynchronizer(EmployeesActivity.this, handler,
                                mOrganizationInfo.getmOrganization_e().get(0), true).synchronize();
                    }

                    break;
                case Constants.REPORT_ORGANIZATION_SYNC_MSG:// 同步组织信息
                    // A nonzero arg1 marks a failed sync; the old tree and map are then left
                    // untouched.
                    if (msg.arg1 != 0) {
                        Toast.makeText(EmployeesActivity.this, "网络信号差，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {

                        mOrganizationInfo = (OrganizationInfo) msg.obj;
                        if (mMyPopupWindow != null && mMyPopupWindow.isShowing()) {
                            mMyPopupWindow.notifyDataSetChanged(mOrganizationInfo);
                        }
                        if (mOrganizationInfo.getmOrganization_e().size() != 0) {
                            currentPersons = mOrganizationInfo.getmOrganization_e().get(0);
                            new LocationSynchronizer(EmployeesActivity.this, handler, currentPersons, true).synchronize();
                        }
                    }

                    break;
                // Organization fetch failed: retry until 15 s have passed since initView, then
                // give up with an alert.
                case Constants.REPORT_ORGANIZATION_ERR_MSG:
                    dissmissProgress();
                    endTime = System.currentTimeMillis();
                    if ((endTime - startTime) > 15 * 1000) {
                        AlertDialogWidget.getInstance(EmployeesActivity.this).createAlertDialog("提示",
                                "尚未获得定位数据，请稍候重试。", "确定", new AlertDialogWidget.PopupDialogClick() {
                                    public void onDialogBottonButtonClick() {
                                    }
                                });
                    } else {
                        new OrganizationSynchronizer(EmployeesActivity.this, handler, myCode, false).synchronize();
                    }
                    break;
                // Markers are cleared first so an empty or null result leaves the map blank; the
                // list is still handed to setPoints, filtered by the current radio choice in
                // locationStatus.
                case Constants.REPORT_LOCATION_MSG: {// 获取定位信息
                    dissmissProgress();
                    clearOverlays();
                    if (mLocationOverlay != null) {
                        mLocationOverlay.clear();
                    }
                    ArrayList<LocationInfo> mLocationInfos = (ArrayList<LocationInfo>) msg.obj;
                    if (mLocationInfos == null || mLocationInfos.size() == 0) {
                        Toast.makeText(EmployeesActivity.this, "没有对应的定位信息,请刷新", Toast.LENGTH_SHORT).show();
                    }
                    mLocationOverlay.setPoints(mLocationInfos, locationStatus);
                    LocationManager locationManager = new LocationManager(EmployeesActivity.this);
                    String updateTime = locationManager.getUpdateTime();
                    setUpdateTime(updateTime);
                    // Tallies always cover the whole list, not just the filtered status, so the
                    // radio labels show totals per status.
                    countRedBlueGrey(mLocationInfos);
                    break;
                }
                // Unlike the organization sync, a failed location sync still draws whatever list
                // msg.obj carries after the warning toast.
                case Constants.REPORT_LOCATION_SYNC_MSG: {
                    dissmissProgress();
                    if (msg.arg1 != 0) {
                        Toast.makeText(EmployeesActivity.this, "网络信号差，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    clearOverlays();
                    ArrayList<LocationInfo> mLocationInfosSync = (ArrayList<LocationInfo>) msg.obj;
                    if (mLocationInfosSync == null || mLocationInfosSync.size() == 0) {
                        Toast.makeText(EmployeesActivity.this, "没有对应的定位信息,请刷新", Toast.LENGTH_SHORT).show();
                    }
                    mLocationOverlay.setPoints(mLocationInfosSync, locationStatus);
                    LocationManager locationManager = new LocationManager(EmployeesActivity.this);
                    String updateTime = locationManager.getUpdateTime();
                    setUpdateTime(updateTime);
                    countRedBlueGrey(mLocationInfosSync);
                }
                break;
                // A null trajectory shows a toast and, in trajectory mode, the "no trajectory"
                // label via setUpdateTime(null); on success the progress is dismissed later by
                // REPORT_TRAJECTORY_MAP_SUCESS.
                case Constants.REPORT_TRAJECTORY_MSG: {// 获取轨迹信息
                    clearOverlays();
                    TrajectoryInfo mTrajectoryInfo = (TrajectoryInfo) msg.obj;
                    if (mTrajectoryInfo == null) {
                        dissmissProgress();
                        Toast.makeText(EmployeesActivity.this, "没有对应的轨迹信息,请刷新", Toast.LENGTH_SHORT).show();
                        setUpdateTime(null);
                        break;
                    }
                    mTrajectoryOverlay.setmPoints(mTrajectoryInfo);
                    setUpdateTime(mTrajectoryInfo.getUpdateTime());
                    break;
                }
                case Constants.REPORT_TRAJECTORY_SYNC_MSG: {// 同步轨迹信息
                    clearOverlays();
                    TrajectoryInfo mTrajectoryInfoSync = (TrajectoryInfo) msg.obj;
                    // On failure only the toast is shown; the location markers have already been
                    // cleared and the previous trajectory stays.
                    if (msg.arg1 != 0) {
                        Toast.makeText(EmployeesActivity.this, "网络信号差，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        if (mTrajectoryInfoSync == null) {
                            dissmissProgress();
                            Toast.makeText(EmployeesActivity.this, "没有对应的轨迹信息", Toast.LENGTH_SHORT).show();
                            setUpdateTime(null);
                            break;
                        } else {
                            mTrajectoryOverlay.setmPoints(mTrajectoryInfoSync);
                            setUpdateTime(mTrajectoryInfoSync.getUpdateTime());
                        }
                    }

                    break;
                }
                // msg.obj is a comma-separated string: field 1 is parsed as epoch milliseconds and
                // reformatted as the request day, and field 2 is kept as-is for display.
                case Constants.REPORT_CALENDAR_MSG:// 对历史日期轨迹操作
                    dissmissProgress();
                    String day = (String) msg.obj;
                    if (day != null && !"".equals(day)) {
                        String[] str = day.split(",");
                        // 用于同步历史轨迹数据请求
                        trojecrory_request_date = format_request_trajectory.format(Long.valueOf(str[1]));
                        // 用于显示更新时间
                        trojectory_show_date = str[2];
                    }
                    // 正在刷新时不重复请求
                    if (progressDialog != null && progressDialog.isShowing()) {
                        Toast.makeText(EmployeesActivity.this, "正在刷新,请稍候", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A new trajectory is fetched only in trajectory mode with a selected person;
                    // in location mode the picked day is just stored for the next trajectory
                    // request.
                    if (Utils.isConnectingToInternet()) {
                        if (currentStatus == 1 && (currentPersons != null && currentPersons.size() > 0)) {
                            new TrajectorySynchronizer(EmployeesActivity.this, handler,
                                    currentPersons.get(0).getCode(), currentPersons.get(0).getDeviceId(),
                                    trojecrory_request_date, true).synchronize();
                        }

                    } else {
                        showTips(getResources().getString(R.string.report_service_no_internetconnect));
                    }

                    break;
                // Location and trajectory overlays post these once drawing finishes, which ends
                // the progress shown by the request.
                case Constants.REPORT_LOCATION_MAP_SUCESS:
                    dissmissProgress();
                    break;
                case Constants.REPORT_TRAJECTORY_MAP_SUCESS:
                    dissmissProgress();
                    break;
                // Posted by MyMapView through setZoomHandler. Only the first one does work: it
                // starts the organization sync and measures the screen minus the status bar for
                // the popup and calendar sizes.
                case 100:// zoom事件
                    if (popViewHeight == 0) {
                        new OrganizationSynchronizer(EmployeesActivity.this, handler, myCode, false).synchronize();
                        mMapView.setZoom(20);
                        DisplayMetrics dm = new DisplayMetrics();
                        dm = getResources().getDisplayMetrics();
                        int calendar_Height = dm.heightPixels;
                        Rect frame = new Rect();
                        // 获取顶部状态栏的高度值
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        int statusBarHeight = frame.top;
                        // 屏幕高度减去状态栏高度
                        popViewHeight = dm.heightPixels - statusBarHeight;
                        popViewWidth = dm.widthPixels;
                        calendarHeight = calendar_Height - statusBarHeight;
                        // The calendar gets the full usable height but half the screen width.
                        calendarWidth = dm.widthPixels / 2;
                    }
                    break;

                // Marker tap: arg1 is the marker index in the location overlay. The person is
                // looked up locally by code, and the view switches to that person's trajectory; an
                // unknown code does nothing.
                case 102: {// 回调函数(点击地图图标或者点击实时定位)
                    if (mLocationOverlay != null) {
                        int index = msg.arg1;
                        LocationInfo loc = mLocationOverlay.getLocationInfo(index);
                        Organization o = new OrganizationManager(context).getOrganizationByCode(loc.getCode());
                        if (o != null) {
                            requestTrojectory(o);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Status filter for the location overlay: "-1" for all, otherwise the same "0"/"1"/"2" codes
     * that countRedBlueGrey reads.
     */
    private String locationStatus = "-1";
    private ProgressDialog progressDialog = null;

    /**
     * 设置更新日期
     */
    private void setUpdateTime(String updateTime) {

        if (currentStatus == 0) {
            if (!TextUtils.isEmpty(updateTime)) {
                trojectory_show_date = format_show_trajectory.format(Long.valueOf(updateTime));
                tv_update_time.setText("最近更新: " + trojectory_show_date);
            }

        } else {

            if (!TextUtils.isEmpty(updateTime)) {
                trojectory_show_date = format_show_trajectory.format(Long.valueOf(updateTime));
                tv_update_time
                        .setText(trojecrory_request_date.substring(5) + "轨迹" + "  " + "最近更新: " + trojectory_show_date);
            } else {
                tv_update_time.setText(trojecrory_request_date.substring(5) + " 无轨迹");
            }
        }
    }

    /**
     * Status "1" counts as blue and "2" as grey, and anything else, null included, counts as red.
     * For example, statuses 1, 2, 0 and null give red 2, blue 1, grey 1. Every child of the radio
     * group is cast to CenteredRadioImageButton, and the counts are written onto the buttons
     * matched by id.
     */
    private void countRedBlueGrey(ArrayList<LocationInfo> mLocationInfos) {
        int red = 0;
        int blue = 0;
        int grey = 0;
        for (int i = 0; mLocationInfos != null && i < mLocationInfos.size(); i++) {
            if ("1".equals(mLocationInfos.get(i).getStatus())) {
                blue++;
            } else if ("2".equals(mLocationInfos.get(i).getStatus())) {
                grey++;

            } else {
                red++;
            }
        }
        if (locationRadioGroup != null) {
            for (int i = 0; i < locationRadioGroup.getChildCount(); i++) {
                CenteredRadioImageButton v = (CenteredRadioImageButton) locationRadioGroup.getChildAt(i);
                if (v.getId() == R.id.button_red) {
                    v.setText(red + "");
                } else if (v.getId() == R.id.button_blue) {
                    v.setText(blue + "");
                } else if (v.getId() == R.id.button_grey) {
                    v.setText(grey + "");
                }
            }
            locationRadioGroup.invalidate();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature to be requested before any content view is set, so
        // this precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        createIng();
        createProgress("请稍后", "正在刷新数据");

    }

    /**
     * The map view gets the activity lifecycle forwarded to it, before the superclass call on
     * pause and resume alike.
     */
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
        ActionLog.onPause(this);
    }

    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
        ActionLog.onResume(this);
    }

    protected void onDestroy() {
        if (mMapView != null) {

            // Annotations and overlays are removed from the renderer before the map itself is
            // destroyed.
            if (mMapView.getMapRenderer() != null) {
                mMapView.getMapRenderer().removeAllAnnotations();
                mMapView.getMapRenderer().removeAllOverlays();
            }

            mMapView.onDestroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        mMapView = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Defaults the request day to today if it is empty, then opens the organization popup over the
     * parent view's bottom-right corner with this activity as its request listener.
     */
    private void showWindow() {

        if (trojecrory_request_date == null || "".equals(trojecrory_request_date)) {
            trojecrory_request_date = format_request_trajectory.format(new Date());
        }

        mMyPopupWindow = new OrganizationView(this, popViewHeight, popViewWidth, mOrganizationInfo);
        mMyPopupWindow.setListener(this);
        mMyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {

            }
        });
        mMyPopupWindow.showAtLocation((View) findViewById(R.id.parentview), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Exceptions are swallowed so that a failed clear cannot abort the handler branch that called
     * it.
     */
    private void clearOverlays() {
        try {
            mLocationOverlay.clear();
            mLocationOverlay.removePopView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTips(String tip) {
        AlertDialogWidget.getInstance(this).createAlertDialogLandspace("提示", tip, "确定",
                new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }

    @Override
    public void requestLocation(Organization o) {
        mMapView.setZoom(20);
        currentStatus = 0;
        mTextView_title.setText(getResources().getString(R.string.report_real_location));
        mButton_calendar.setVisibility(View.INVISIBLE);
        locationRadioGroup.setVisibility(View.VISIBLE);
        mButton_grey.setVisibility(View.VISIBLE);
        mButton_total.setVisibility(View.VISIBLE);
        ArrayList<Organization> os = new ArrayList<Organization>();
        os.add(o);
        currentPersons = os;
        createProgress("请稍后", "正在刷新数据");
        new LocationSynchronizer(EmployeesActivity.this, handler, os, false).synchronize();
    }

    @Override
    public void requestTrojectory(Organization o) {
        createProgress("请稍后", "正在刷新数据");
        mMapView.setZoom(20);
        currentStatus = 1;// 0查看定位 1查看轨迹
        mButton_calendar.setVisibility(View.VISIBLE);
        locationRadioGroup.setVisibility(View.INVISIBLE);
        mButton_grey.setVisibility(View.INVISIBLE);
        mButton_total.setVisibility(View.INVISIBLE);
        mTextView_title.setText(getResources().getString(R.string.report_trajectory_quary));
        ArrayList<Organization> os = new ArrayList<Organization>();
        os.add(o);
        currentPersons = os;
        new TrajectorySynchronizer(EmployeesActivity.this, handler, currentPersons.get(0).getCode(), currentPersons
                .get(0).getDeviceId(), trojecrory_request_date, true).synchronize();
    }

    @Override
    public void requestLocation(ArrayList<Organization> os) {
        createProgress("请稍后", "正在刷新数据");
        mMapView.setZoom(20);
        currentStatus = 0;// 0查看定位 1查看轨迹
        mTextView_title.setText(getResources().getString(R.string.report_real_location));
        mButton_calendar.setVisibility(View.INVISIBLE);
        locationRadioGroup.setVisibility(View.VISIBLE);
        mButton_grey.setVisibility(View.VISIBLE);
        mButton_total.setVisibility(View.VISIBLE);
        currentPersons = os;
        new LocationSynchronizer(EmployeesActivity.this, handler, os, false).synchronize();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to its status code, closes any open marker popup and re-filters the
        // existing markers without a new network request.
        if (group == locationRadioGroup) {
            mLocationOverlay.removePopView();
            mMapView.setZoom(20);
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

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_imgBtn:// 返回
                // In location mode back closes the activity; in trajectory mode it clears the line
                // and shows the latest position of the people in currentPersons, which is then
                // only the person whose trajectory was shown.
                if (currentStatus == 0) {
                    finish();
                } else {
                    if (mTrajectoryOverlay != null) {
                        mTrajectoryOverlay.clear();
                    }

                    requestLocation(currentPersons);
                }
                break;

            case R.id.top_right_btn_refesh:// 刷新

                if (Utils.isConnectingToInternet()) {
                    createProgress("请稍后", "正在刷新数据");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        Toast.makeText(EmployeesActivity.this, "正在刷新...", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // In location mode a refresh re-syncs the organization, whose result in turn
                    // triggers the location sync for the first group.
                    if (currentStatus == 0) {
                        mMapView.setZoom(20);
                        new OrganizationSynchronizer(EmployeesActivity.this, handler, myCode, true).synchronize();
                    }
                    if (currentStatus == 1 && (currentPersons != null && currentPersons.size() > 0)) {
                        new TrajectorySynchronizer(EmployeesActivity.this, handler, currentPersons.get(0).getCode(),
                                currentPersons.get(0).getDeviceId(), trojecrory_request_date, true).synchronize();

                    }

                } else {
                    showTips(getResources().getString(R.string.report_service_no_internetconnect));
                }

                break;
            // A new calendar is built on each tap, sized from the values measured on the first
            // zoom event and wired to this handler.
            case R.id.top_right_btn_calendar:
                mCalendarView = new CalendarView(this, handler, calendarHeight, calendarWidth);
                mCalendarView.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                mCalendarView.show();

                break;
            case R.id.top_right_btn_grey:// 灰色GPS

                // The grey and total buttons each open another activity.
                Intent gray = new Intent(this, JobAnalysisActivity.class);
                startActivity(gray);
                break;
            case R.id.top_right_btn_total:// 总GPS
                Intent total = new Intent(this, GPSCollectChartActivity.class);
                startActivity(total);
                break;

            case R.id.imageview_organization_menu:
                if (mOrganizationInfo != null) {
                    showWindow();
                } else {
                    {
                        showTips("没有获取到组织结构");
                    }

                }

                break;
            default:
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the back button so the key and the on-screen button behave the
        // same way in both modes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mImageView_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled: result 1 carries a list of people for positions, 2 one
        // person for positions and 3 one person for a trajectory.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        ArrayList<Organization> os = data.getParcelableArrayListExtra("MLOCATION");
                        requestLocation(os);
                        break;
                    case 2:
                        Organization o_l = (Organization) data.getParcelableExtra("LOCATION");
                        requestLocation(o_l);
                        break;
                    case 3:
                        Organization o_t = (Organization) data.getParcelableExtra("TRAJECTORY");
                        requestTrojectory(o_t);
                        break;

                    default:
                        break;
                }
                break;

        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_report_employee;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        new ShowGuideDialogUtils().ShowGuideDialog(this, "guide23", 23, 0);
        // The employee code and start time must be set before any organization sync or error
        // message; the 15 s retry window counts from here.
        myCode = SharedPreferenceTools.getInstance(getApplicationContext()).getCache("employeeCode");
        startTime = System.currentTimeMillis();
        
        // 用自定义地图控件替换布局中的占位视图
        FrameLayout fl = (FrameLayout) findViewById(R.id.framelayout);
        View placeholder = findViewById(R.id.bmapView);
        int index = fl.indexOfChild(placeholder);
        mMapView = new MyMapView(this);
        mMapView.setZoomHandler(handler);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        fl.removeView(placeholder);
        ViewParent parent = placeholder.getParent();
        if (parent != null && parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(placeholder);
        }
        fl.addView(mMapView, index, params);

        // Both date patterns come from string resources; the request pattern sets what trajectory
        // syncs send and what the substring(5) in setUpdateTime cuts.
        format_show_trajectory = new SimpleDateFormat(getString(R.string.report_location_update_date_format));
        format_request_trajectory = new SimpleDateFormat(getString(R.string.report_trajectory_request_date_format));
        Date date = new Date();
        trojectory_show_date = format_show_trajectory.format(date);
        trojecrory_request_date = format_request_trajectory.format(date);

        mTextView_title = (TextView) findViewById(R.id.top_activity_name);
        mButton_grey = (Button) findViewById(R.id.top_right_btn_grey);
        mButton_total = (Button) findViewById(R.id.top_right_btn_total);
        mButton_grey.setOnClickListener(this);
        mButton_total.setOnClickListener(this);
        mButton_calendar = (Button) findViewById(R.id.top_right_btn_calendar);
        mButton_calendar.setOnClickListener(this);
        mButton_refresh = (Button) findViewById(R.id.top_right_btn_refesh);
        mButton_refresh.setOnClickListener(this);
        mImageView_back = (ImageView) findViewById(R.id.top_left_imgBtn);
        mImageView_back.setOnClickListener(this);
        mImageView_organization_menu = (Button) findViewById(R.id.imageview_organization_menu);
        mImageView_organization_menu.setOnClickListener(this);

        // Overlays are built only after the map exists, since they draw on mMapView and report
        // back through the handler.
        mLocationOverlay = new LocationOverlay(this, mMapView, handler);

        mTrajectoryOverlay = new TrajectoryOverlay(this, mMapView, handler);
        // Starts in location mode, so the calendar, which only applies to trajectories, is hidden.
        mButton_calendar.setVisibility(View.GONE);
        mTextView_title.setText(getString(R.string.report_real_location));
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        locationRadioGroup = (SegmentedRadioGroup) findViewById(R.id.segment_img);
        locationRadioGroup.setOnCheckedChangeListener(this);
        CalendarView.clearHistoryCalendar();
    }
}
