/*
 * Runs a map screen that sends each query as a Request to a service started by intent, and redraws
 * the map from answers that come back through setBroadcastData. onCreate first asks for the
 * organization tree with code "-1", then resends the Request the screen was started with, whose
 * type picks location mode or trajectory mode. The search box, refresh button, calendar popup and
 * organization popup each build a further Request from currentCode, the adapter's search type and
 * the stored trajectory date. Each answer updates the status text and posts a message to
 * MyHandler, which fills one overlay. MyHandler also computes the popup sizes.
 */
package com.talnodex.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.report.calendar.CalendarView;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.report.model.Organization;
import com.talnodex.report.model.OrganizationInfo;
import com.talnodex.report.model.Request;
import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.report.util.Constants;
import com.talnodex.report.util.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Map screen that shows either live positions or a one-day trajectory for an organization code.
 * Every query goes out as a Request in the "REQUEST" extra of a start intent for
 * "com.ixnofen.report.ReportService". Every answer comes back through setBroadcastData. The search
 * adapter's type records the mode: 1 is a single location, 3 is a location list and 2 is a
 * trajectory.
 */
@SuppressLint("NewApi")
public class LocationActivity extends BaseActivity implements OrganizationView.OnCurrentStatusListener {
    private static final String TAG = "LocationActivity";
    /**
     * Map view shared by both overlays; onNeedsDisplay is called on it after any overlay or popup
     * change to force a redraw.
     */
    private MyMapView mMapView = null;
    private LocationOverlay mLocationOverlay = null;
    private TrajectoryOverlay mTrajectoryOverlay = null;
    /**
     * Organization popup, rebuilt on every menu tap by showWindow so it always starts from the
     * current lists and selection.
     */
    private OrganizationView mMyPopupWindow;
    private CalendarView mCalendarView;
    /**
     * All four sizes stay zero until MyHandler handles message 100, so a popup opened before that
     * is built with zero sizes.
     */
    private int popViewHeight = 0, popViewWidth = 0, calendarHeight = 0, calendarWidth = 0;
    private MyHandler mHandler = null;
    /**
     * Trajectory day in the request format; it is sent as the from date, and a calendar pick also
     * sends it as the to date.
     */
    private String trojecrory_request_date;
    /**
     * The same trajectory day in display form; the calendar message supplies it directly as text,
     * not through format_show_trajectory.
     */
    private String trojectory_show_date;
    private ImageView mImageView_back;
    private ImageView mImageView_organization_menu;
    private Button mButton_refresh, mButton_search, mButton_calendar;
    private TextView mTextView_updatetime, mTextView_title;
    private ProgressBar mProgressBar;
    private AutoCompleteTextView mEditText_search;
    private SearchAdapter adapter;
    /**
     * Organization code used by refreshes, calendar picks and OnGetCurrentSelect; set in onCreate
     * and again by each answer other than an organization answer.
     */
    private String currentCode;
    /**
     * Entries of the e list carry a parentCode that OnGetCurrentSelect matches against codes in
     * the d list; the e list also feeds the search adapter.
     */
    private ArrayList<Organization> mOrganizations_d, mOrganizations_e;
    /**
     * Formats the answer's updateTime, parsed as a millisecond count, for the status line.
     */
    private SimpleDateFormat format;
    private SimpleDateFormat format_show_trajectory, format_request_trajectory;
    /**
     * Stays zero until message 100 or getSpace2 reads the display width.
     */
    private int screenWidth;
    private Paint paintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and setContentView, or
        // Android throws when it is applied after the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SOSApplication application = (SOSApplication) getApplication();
        // 上下文设置成主窗体
        setContentView(R.layout.activity_report_location);
        // The organization tree is requested at once with code "-1", so the popup and the search
        // suggestions have data before the user opens them.
        Request request = new Request();
        request.setCode("-1");
        request.setType(Constants.REPORT_REQUEST_ORGANIZATION_DB);
        Intent sintent = new Intent("com.ixnofen.report.ReportService");
        sintent.putExtra("REQUEST", request);
        startService(sintent);
        Toast.makeText(this, getResources().getString(R.string.report_organization_popup_tip),
                Toast.LENGTH_SHORT).show();

        // The handler is created before the map view is wired, because setZoomHandler hands it to
        // the map view on the next line.
        mHandler = new MyHandler(this);
        mMapView = (MyMapView) findViewById(R.id.bmapView);
        mMapView.setZoomHandler(mHandler);
        format = new SimpleDateFormat(getResources().getString(R.string.report_visit_date_format));
        format_show_trajectory = new SimpleDateFormat(getResources().getString(
                R.string.report_trajectory_date_format));
        // 轨迹查询,默认时间为当前
        format_request_trajectory = new SimpleDateFormat(getResources().getString(
                R.string.report_trajectory_request_date_format));
        // One instant feeds both formats, so the display day and the request day start out as the
        // same day.
        Date date = new Date();
        trojectory_show_date = format_show_trajectory.format(date);
        trojecrory_request_date = format_request_trajectory.format(date);
        mTextView_title = (TextView) findViewById(R.id.top_activity_name);
        mProgressBar = (ProgressBar) findViewById(R.id.location_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        mEditText_search = (AutoCompleteTextView) findViewById(R.id.edittext_search);
        // The adapter holds both the suggestion list and the search type; every later branch
        // decides which Request to send from getSearchType.
        adapter = new SearchAdapter(this);
        mEditText_search.setAdapter(adapter);
        // A picked suggestion leaves search mode, clears the map and sends a Request for the
        // picked code; arg2 is the position used to look up the code.
        mEditText_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 输入法下沉
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS closes the keyboard only if it was not forced open explicitly.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // 清除地图元素
                clearOverlays();
                mProgressBar.setVisibility(View.VISIBLE);
                mEditText_search.setVisibility(View.GONE);
                mImageView_back.setImageResource(R.drawable.top_left_img);
                mButton_refresh.setVisibility(View.VISIBLE);
                // mButton_search and mButton_refresh are assigned further down in onCreate, which
                // has finished long before any click arrives.
                mButton_search.setVisibility(View.VISIBLE);
                /** 区分是真实位置还是轨迹查询 */
                if (adapter.getSearchType() == Constants.REPORT_SEARCH_LOCATION
                        || adapter.getSearchType() == Constants.REPORT_SEARCH_MLOCATION) {
                    // 真实位置
                    String code = adapter.getCode(arg2);
                    Request mRequest = new Request();
                    mRequest.setCode(code);
                    mRequest.setType(Constants.REPORT_REQUEST_LOCATION_SYNC);
                    Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
                    startServiceIntent.putExtra("REQUEST", mRequest);
                    startService(startServiceIntent);
                }

                // Trajectory picks read the stored trajectory day from the local store first
                // (TRAJECTION_DB), with no to date; the calendar path uses the sync type instead.
                if (adapter.getSearchType() == Constants.REPORT_SEARCH_TRAJECTORY) {
                    mButton_calendar.setVisibility(View.VISIBLE);
                    String code = adapter.getCode(arg2);
                    Request mRequest = new Request();
                    mRequest.setCode(code);
                    mRequest.setFromDate(trojecrory_request_date);
                    mRequest.setType(Constants.REPORT_REQUEST_TRAJECTION_DB);
                    Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
                    startServiceIntent.putExtra("REQUEST", mRequest);
                    startService(startServiceIntent);
                }
            }
        });
        mButton_search = (Button) findViewById(R.id.top_right_btn_search);
        // Search mode shows the text box, turns the back image into a close control and hides
        // refresh, calendar and search; the back button's first branch undoes this.
        mButton_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mEditText_search.setVisibility(View.VISIBLE);
                mImageView_back.setImageResource(R.drawable.ffrs_back);
                mButton_refresh.setVisibility(View.GONE);
                mButton_calendar.setVisibility(View.GONE);
                mButton_search.setVisibility(View.GONE);
            }
        });
        mButton_calendar = (Button) findViewById(R.id.top_right_btn_calendar);
        mButton_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new CalendarView is built on each tap and given mHandler, and the handler's
                // REPORT_CALENDAR_MESSAGE case then sends a trajectory request for currentCode.
                mCalendarView = new CalendarView(LocationActivity.this, mHandler, calendarHeight,
                        calendarWidth);
                mCalendarView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the popup repaints the map, because the popup covered part of
                        // it.
                        mMapView.onNeedsDisplay();
                    }
                });
                mCalendarView.showAtLocation((View) LocationActivity.this.findViewById(R.id.parentview),
                        Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            }
        });
        mButton_refresh = (Button) findViewById(R.id.top_right_btn_refesh);
        mButton_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A visible progress bar is read as a request in flight, so a second tap only
                // shows a toast instead of sending another request.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(LocationActivity.this, "正在刷新...", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isConnectingToInternet()) {
                        // Each search type maps to its sync request type; the three checks are
                        // exclusive because the type holds one value at a time.
                        if (adapter.getSearchType() == Constants.REPORT_SEARCH_LOCATION) {
                            // 定位
                            Request mRequest = new Request();
                            mRequest.setCode(currentCode);
                            mRequest.setType(Constants.REPORT_REQUEST_LOCATION_SYNC);
                            Intent startServiceIntent = new Intent(
                                    "com.ixnofen.report.ReportService");
                            startServiceIntent.putExtra("REQUEST", mRequest);
                            startService(startServiceIntent);
                        }
                        if (adapter.getSearchType() == Constants.REPORT_SEARCH_MLOCATION) {
                            // 列表
                            Request mRequest = new Request();
                            mRequest.setCode(currentCode);
                            mRequest.setType(Constants.REPORT_REQUEST_LOCATION_MSYNC);
                            Intent startServiceIntent = new Intent(
                                    "com.ixnofen.report.ReportService");
                            startServiceIntent.putExtra("REQUEST", mRequest);
                            startService(startServiceIntent);
                        }
                        if (adapter.getSearchType() == Constants.REPORT_SEARCH_TRAJECTORY) {
                            Request mRequest = new Request();
                            mRequest.setCode(currentCode);
                            mRequest.setFromDate(trojecrory_request_date);
                            mRequest.setType(Constants.REPORT_REQUEST_TRAJECTORY_SYNC);
                            Intent startServiceIntent = new Intent(
                                    "com.ixnofen.report.ReportService");
                            startServiceIntent.putExtra("REQUEST", mRequest);
                            startService(startServiceIntent);
                        }
                        // The progress bar is hidden again at the start of setBroadcastData, which
                        // ends the in-flight state.
                        mProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        // With no connection nothing is sent and the progress bar stays hidden, so
                        // the user can tap again.
                        showTips(getResources().getString(R.string.report_service_no_internetconnect));
                    }
                }
            }
        });
        mImageView_back = (ImageView) findViewById(R.id.top_left_imgBtn);
        mImageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the search box open, back only leaves search mode; the calendar button
                // comes back only in trajectory mode.
                if (mEditText_search.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    mEditText_search.setVisibility(View.GONE);
                    mImageView_back.setImageResource(R.drawable.top_left_img);
                    mButton_refresh.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the calendar button's layout space, unlike the GONE used
                    // elsewhere.
                    if (adapter.getSearchType() != Constants.REPORT_SEARCH_TRAJECTORY)
                        mButton_calendar.setVisibility(View.INVISIBLE);
                    else
                        mButton_calendar.setVisibility(View.VISIBLE);
                    mButton_search.setVisibility(View.VISIBLE);
                } else {
                    // Otherwise the screen stops the report service before finishing, so no
                    // further answers are requested for it.
                    Intent intent = new Intent("com.ixnofen.report.ReportService");
                    stopService(intent);
                    finish();
                }
            }
        });
        mImageView_organization_menu = (ImageView) findViewById(R.id.imageview_organization_menu);
        mImageView_organization_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown first, with null lists if the tree has not arrived; the
                // organization branch of setBroadcastData pushes the lists into it once they do.
                showWindow();
                // The tree is requested again only while the d list is still null, that is, when
                // no non-null organization answer has arrived.
                if (mOrganizations_d == null) {
                    Request mRequest = new Request();
                    mRequest.setCode("-1");
                    mRequest.setType(Constants.REPORT_REQUEST_ORGANIZATION_DB);
                    Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
                    startServiceIntent.putExtra("REQUEST", mRequest);
                    startService(startServiceIntent);
                }
            }
        });
        // 设置顶部更新时间
        mTextView_updatetime = (TextView) findViewById(R.id.report_updatetime_tip);
        // Focus goes to the status text so the search box does not take focus and open the
        // keyboard when the screen starts.
        mTextView_updatetime.requestFocus();
        mLocationOverlay = new LocationOverlay(this, mMapView);
        mTrajectoryOverlay = new TrajectoryOverlay(this, mMapView);
        // 如何区分是真实位置还是虚拟列表
        Request mRequest = getIntent().getParcelableExtra("REQUEST");
        // Only the two location store types select location mode; any other type is treated as a
        // trajectory query.
        if (mRequest.getType() == Constants.REPORT_REQUEST_LOCATION_DB || mRequest.getType() == Constants.REPORT_REQUEST_LOCATION_MDB) {
            mButton_calendar.setVisibility(View.GONE);
            mTextView_title.setText(getResources().getString(R.string.report_real_location));
            // Single-location search type is set even for a list (MDB) request; the list answer
            // later switches the type to MLOCATION.
            adapter.setSearchType(Constants.REPORT_SEARCH_LOCATION);
            mTextView_updatetime.setText(getResources().getString(R.string.report_nolocationtem_tip));
        } else {
            // 轨迹查询
            mTextView_title.setText(getResources().getString(R.string.report_trajectory_quary));
            adapter.setSearchType(Constants.REPORT_SEARCH_TRAJECTORY);
            mTextView_updatetime
                    .setText(getResources().getString(R.string.report_notrajectorytem_tip));
        }
        // currentCode is set before the first answer arrives, so a refresh or calendar pick made
        // earlier still has a code.
        currentCode = mRequest.getCode();
        Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
        startServiceIntent.putExtra("REQUEST", mRequest);
        startService(startServiceIntent);
        // A calendar choice kept from an earlier visit to this screen is cleared, in line with the
        // display and request days reset to the current day above.
        CalendarView.clearHistoryCalendar();
    }

    @Override
    protected void onPause() {
        // The map view gets the activity's pause and resume calls so it can stop and restart its
        // own rendering.
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null)
            mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            // The overlays are cleared while the map view still exists, because clearOverlays
            // calls the map view's onNeedsDisplay.
            clearOverlays();
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setBroadcastData(Object obj, Request mRequest, String updateTime, int exception) {
        int requestType = mRequest.getType();
        // Any answer, including a failed one, ends the in-flight state that the refresh button and
        // calendar case check.
        mProgressBar.setVisibility(View.GONE);
        // Every answer except organization answers of type 11 clears both overlays first. The
        // handler message sent below then redraws them.
        if (requestType != Constants.REPORT_REQUEST_ORGANIZATION_DB)
            clearOverlays();
        // Single location from the store (DB) or the network (SYNC); a non-null obj is posted as
        // message 9 for MyHandler to draw.
        if (requestType == Constants.REPORT_REQUEST_LOCATION_DB || requestType == Constants.REPORT_REQUEST_LOCATION_SYNC) {
            // 定位覆盖物 单个
            if (obj != null) {
                // 第一次进来没有数据,不更新时间
                if (updateTime != null && !"".equals(updateTime)) {
                    String str_db = format.format(Long.valueOf(updateTime));
                    mTextView_updatetime.setText(getResources().getString(R.string.report_updatetime)
                            + str_db);
                }
                Message msg = new Message();
                msg.what = 9;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            } else {
                // Empty answers change the text only when there was no error; errors keep the old
                // text and are reported by showException below.
                if (exception == Constants.REPORT_SERVICE_NO_EXCEPTION) {
                    if (requestType == Constants.REPORT_REQUEST_LOCATION_DB) {
                        mTextView_updatetime.setText(getResources().getString(
                                R.string.report_nolocationtem_tip));
                    }
                    if (requestType == Constants.REPORT_REQUEST_LOCATION_SYNC) {
                        mTextView_updatetime.setText(getResources().getString(
                                R.string.report_notlocation_tip));
                    }
                }
            }
            // The search type is set from the answer, so the next refresh sends the matching sync
            // type for what is now on the map.
            adapter.setSearchType(Constants.REPORT_SEARCH_LOCATION);
        }

        // Same flow as the single case, but obj is a list of LocationInfo posted as message 10.
        if (requestType == Constants.REPORT_REQUEST_LOCATION_MDB || requestType == Constants.REPORT_REQUEST_LOCATION_MSYNC) {
            // 列表覆盖物 多个
            if (obj != null) {
                if (updateTime != null && !"".equals(updateTime)) {
                    String str_db = format.format(Long.valueOf(updateTime));
                    mTextView_updatetime.setText(getResources().getString(R.string.report_updatetime)
                            + str_db);
                }
                Message msg = new Message();
                msg.what = 10;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            } else {
                if (exception == Constants.REPORT_SERVICE_NO_EXCEPTION) {
                    if (requestType == Constants.REPORT_REQUEST_LOCATION_MDB) {
                        mTextView_updatetime.setText(getResources().getString(
                                R.string.report_nolocationtem_tip));
                    }
                    if (requestType == Constants.REPORT_REQUEST_LOCATION_MSYNC) {
                        mTextView_updatetime.setText(getResources().getString(
                                R.string.report_notlocation_tip));
                    }
                }
            }
            adapter.setSearchType(Constants.REPORT_SEARCH_MLOCATION);
        }
        // Trajectory answers from the store or the network; obj must be a TrajectoryInfo, posted
        // as message 12.
        if (requestType == Constants.REPORT_REQUEST_TRAJECTION_DB
                || requestType == Constants.REPORT_REQUEST_TRAJECTORY_SYNC) {
            // 轨迹列表覆盖物 多个
            if (obj != null) {
                TrajectoryInfo mTrajectoryInfo = (TrajectoryInfo) obj;
                String trajectoryDate = mTrajectoryInfo.getTrajectoryDate();
                if (trajectoryDate != null && !"".equals(trajectoryDate)) {
                    // trajectoryDate must have at least three parts separated by dashes: the
                    // second is shown followed by 月 and the third followed by 日.
                    String[] str = trajectoryDate.split("-");
                    mTextView_updatetime.setText(getResources().getString(
                            R.string.report_trajectory_quary_time)
                            + trojectory_show_date
                            + "  "
                            + getResources().getString(R.string.report_trajectory_current_time)
                            + str[1] + "月" + str[2] + "日");
                }
                Message msg = new Message();
                msg.what = 12;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            } else {
                if (exception == Constants.REPORT_SERVICE_NO_EXCEPTION) {
                    // currentCode is still the previous answer's code here; it is updated after
                    // these branches. So an empty answer for the same code, while the overlay
                    // still holds a trajectory, keeps showing that trajectory's receive time.
                    if (mRequest.getCode().equals(currentCode)
                            && mTrajectoryOverlay.getmTrajectoryInfo() != null) {
                        mTextView_updatetime.setText(getResources().getString(
                                R.string.report_trajectory_quary_time)
                                + trojectory_show_date
                                + "  "
                                + getResources().getString(
                                        R.string.report_trajectory_current_time)
                                + format_show_trajectory.format(Long
                                        .valueOf(mTrajectoryOverlay.getmTrajectoryInfo()
                                                .getReceiveTime())));
                    } else {
                        // With no earlier trajectory for this code, the store type and the sync
                        // type show different empty-state texts.
                        if (requestType == Constants.REPORT_REQUEST_TRAJECTION_DB) {
                            mTextView_updatetime.setText(getResources().getString(
                                    R.string.report_notrajectorytem_tip));
                        }
                        if (requestType == Constants.REPORT_REQUEST_TRAJECTORY_SYNC) {
                            mTextView_updatetime.setText(getResources().getString(
                                    R.string.report_trojectory_null));
                        }
                    }
                } else {
                    // After an error only the same-code case rewrites the text; otherwise the
                    // existing text is left as it was.
                    if (mRequest.getCode().equals(currentCode)
                            && mTrajectoryOverlay.getmTrajectoryInfo() != null) {
                        mTextView_updatetime.setText(getResources().getString(
                                R.string.report_trajectory_quary_time)
                                + trojectory_show_date
                                + "  "
                                + getResources().getString(
                                        R.string.report_trajectory_current_time)
                                + format_show_trajectory.format(Long
                                        .valueOf(mTrajectoryOverlay.getmTrajectoryInfo()
                                                .getReceiveTime())));
                    }
                }
            }
            adapter.setSearchType(Constants.REPORT_SEARCH_TRAJECTORY);
        }
        // Organization answers replace both lists; the search adapter gets the e list as its
        // suggestions.
        if (requestType == Constants.REPORT_REQUEST_ORGANIZATION_DB) {
            OrganizationInfo mOrganizationInfo = (OrganizationInfo) obj;
            if (mOrganizationInfo != null) {
                mOrganizations_d = mOrganizationInfo.getmOrganization_d();
                mOrganizations_e = mOrganizationInfo.getmOrganization_e();
                adapter.setObjects(mOrganizations_e);
                // An open popup is refreshed in place; a closed one picks up the new lists the
                // next time showWindow builds it.
                if (mMyPopupWindow != null && mMyPopupWindow.isShowing()) {
                    mMyPopupWindow.notifyDataSetChanged(mOrganizations_d, mOrganizations_e);
                }
            } else {
                // A null tree with no error means there is no organization data, shown as a short
                // toast.
                if (exception == Constants.REPORT_SERVICE_NO_EXCEPTION) {
                    Toast.makeText(this, "无组织结构数据", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The map is repainted after every answer, covering the clear above and the status text
        // change.
        mMapView.onNeedsDisplay();
        // Later refreshes and calendar picks target the code of the most recent answer other than
        // an organization answer, not the code of the most recent request.
        if (requestType != Constants.REPORT_REQUEST_ORGANIZATION_DB)
            currentCode = mRequest.getCode();
        // showException posts a handler message for the three error codes only; no error and
        // unknown codes send nothing.
        showException(exception);
    }

    /**
     * Builds and shows a new organization popup from the current lists, the trajectory day and the
     * index that OnGetCurrentSelect computes for currentCode.
     */
    private void showWindow() {
        // An empty request day is replaced by the current day, so the popup always gets a usable
        // date.
        if (trojecrory_request_date == null || "".equals(trojecrory_request_date)) {
            trojecrory_request_date = format_request_trajectory.format(new Date());
        }
        mMyPopupWindow = new OrganizationView(LocationActivity.this, popViewHeight, popViewWidth,
                mOrganizations_d, mOrganizations_e, trojecrory_request_date, OnGetCurrentSelect());
        // The popup reports mode changes back through OnSetCurrentStatus.
        mMyPopupWindow.setmOnCurrentStatusListener(this);
        mMyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMapView.onNeedsDisplay();
            }
        });
        mMyPopupWindow.showAtLocation((View) LocationActivity.this.findViewById(R.id.parentview),
                Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    @Override
    public void OnSetCurrentStatus(int currentStatus) {
        if (currentStatus == Constants.REPORT_SEARCH_MLOCATION || currentStatus == Constants.REPORT_SEARCH_LOCATION) {
            mTextView_title.setText(getResources().getString(R.string.report_real_location));
            // The calendar button is changed only when the search box is hidden, because search
            // mode keeps it hidden; the back button restores it on leaving search mode.
            if (mEditText_search != null && mEditText_search.getVisibility() == View.GONE)
                mButton_calendar.setVisibility(View.INVISIBLE);
        } else {
            if (mEditText_search != null && mEditText_search.getVisibility() == View.GONE)
                mButton_calendar.setVisibility(View.VISIBLE);
            mTextView_title.setText(getResources().getString(R.string.report_trajectory_quary));
        }

        // Setting the type here decides what the next suggestion pick or refresh sends, even
        // before any answer arrives.
        adapter.setSearchType(currentStatus);
    }

    /**
     * Turns an error code from an answer into a handler message holding the matching text; the
     * handler shows it only when a connection exists.
     */
    private void showException(int exception) {
        Message msg = new Message();
        msg.what = Constants.REPORT_EXCEPTION_MESSAGE;
        // In the no-error case the text is looked up but no message is sent, so a good answer
        // shows no dialog.
        switch (exception) {
            case Constants.REPORT_SERVICE_NO_EXCEPTION:// 无
                String exceptionMsg = getResources().getString(
                        R.string.report_service_no_exception);
                break;
            case Constants.REPORT_SERVICE_TIMEOUT_EXCEPTION:// 超时
                exceptionMsg = getResources().getString(R.string.report_service_timeout_exception);
                msg.obj = exceptionMsg;
                mHandler.sendMessage(msg);
                break;
            case Constants.REPORT_SERVICE_ERROR_EXCEPTION:// 服务器异常
                exceptionMsg = getResources().getString(R.string.report_service_error_exception);
                msg.obj = exceptionMsg;
                mHandler.sendMessage(msg);
                break;
            case Constants.REPORT_SERVICE_DATA_EXCEPTION:// 数据异常
                exceptionMsg = getResources().getString(R.string.report_service_data_exception);
                msg.obj = exceptionMsg;
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Clears both overlays and repaints; any exception is printed and swallowed so callers such as
     * setBroadcastData and onDestroy carry on.
     */
    private void clearOverlays() {
        try {
            mTrajectoryOverlay.clear();
            mLocationOverlay.clear();
            mMapView.onNeedsDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTips(String tip) {
        // Shows a one-button dialog whose click handler does nothing, so the button only closes
        // it.
        AlertDialogWidget.getInstance(this).createAlertDialogLandspace("提示", tip, "确定",
                new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The service is stopped here; returning the default handling still lets back close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("com.ixnofen.report.ReportService");
            stopService(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner handler that does the overlay drawing and popup sizing; because it is an inner class
     * it also reads and writes the activity's fields directly, besides using the weak reference.
     */
    class MyHandler extends Handler {
        WeakReference<LocationActivity> mMainActivity;

        MyHandler(LocationActivity activity) {
            mMainActivity = new WeakReference<LocationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LocationActivity thisActivity = mMainActivity.get();
            switch (msg.what) {
                // One LocationInfo is wrapped in a one-element list, because the location overlay
                // takes a list.
                case 9:
                    // Every drawing case clears both overlays first, so only the newest answer's
                    // overlay remains.
                    thisActivity.mLocationOverlay.clear();
                    thisActivity.mTrajectoryOverlay.clear();
                    LocationInfo mLocationInfo = (LocationInfo) msg.obj;
                    ArrayList<LocationInfo> mPoints = new ArrayList<LocationInfo>();
                    mPoints.add(mLocationInfo);
                    thisActivity.mLocationOverlay.setPoints(mPoints);
                    break;
                case 10:
                    thisActivity.mLocationOverlay.clear();
                    thisActivity.mTrajectoryOverlay.clear();
                    ArrayList<LocationInfo> mLocationInfos = (ArrayList<LocationInfo>) msg.obj;
                    thisActivity.mLocationOverlay.setPoints(mLocationInfos);
                    break;
                case 12:
                    thisActivity.mTrajectoryOverlay.clear();
                    thisActivity.mLocationOverlay.clear();
                    TrajectoryInfo mTrajectoryInfo = (TrajectoryInfo) msg.obj;
                    thisActivity.mTrajectoryOverlay.setmPoints(mTrajectoryInfo);
                    break;
                // obj is a comma-separated string with at least three parts: the second is a
                // millisecond count formatted as the request day, the third is taken as the
                // display day.
                case Constants.REPORT_CALENDAR_MESSAGE:// 日期搜索
                    String day = (String) msg.obj;
                    if (day != null && !"".equals(day)) {
                        String[] str = day.split(",");
                        // The day fields are updated even if no request is sent below, so a later
                        // refresh uses the newly picked day.
                        trojecrory_request_date = format_request_trajectory.format(Long
                                .valueOf(str[1]));
                        trojectory_show_date = str[2];
                    }
                    // While a request is in flight the pick only shows a toast and sends nothing.
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        Toast.makeText(thisActivity, "正在刷新,请稍候", Toast.LENGTH_SHORT).show();
                    } else {
                        Request mRequest = new Request();
                        mRequest.setCode(currentCode);
                        // A calendar pick uses the same day as both from and to date, for
                        // currentCode.
                        mRequest.setType(Constants.REPORT_REQUEST_TRAJECTORY_SYNC);
                        mRequest.setFromDate(trojecrory_request_date);
                        mRequest.setToDate(trojecrory_request_date);
                        Intent intent = new Intent("com.ixnofen.report.ReportService");
                        intent.putExtra("REQUEST", mRequest);
                        thisActivity.startService(intent);
                        thisActivity.mProgressBar.setVisibility(View.VISIBLE);
                        // The request is sent before the connection check; without a connection
                        // the dialog is shown in addition.
                        if (!Utils.isConnectingToInternet()) {
                            thisActivity.showTips(thisActivity.getResources().getString(
                                    R.string.report_service_no_internetconnect));
                        }
                    }
                    break;
                case 100:
                    // Sizes are worked out once; after that popViewHeight is non-zero and later
                    // 100 messages do nothing.
                    if (popViewHeight == 0) {
                        DisplayMetrics dm = new DisplayMetrics();
                        dm = getResources().getDisplayMetrics();
                        int screenHeight = dm.heightPixels;
                        screenWidth = dm.widthPixels;
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        // The top of the visible frame is taken as the status bar height; it is
                        // zero if the window has not been laid out yet.
                        int statusBarHeight = frame.top;
                        // 计算高度
                        popViewHeight = ((screenHeight - statusBarHeight) * 24 / 26) + 1;
                        // 计算宽度
                        popViewWidth = dm.widthPixels * 9 / 10;
                        calendarHeight = ((screenHeight - statusBarHeight) * 24 / 26) + 1;
                        // The calendar popup has the same height as the organization popup but the
                        // full screen width.
                        calendarWidth = dm.widthPixels;
                    }
                    break;
                case Constants.REPORT_EXCEPTION_MESSAGE:// 超时,数据异常,服务异常等提示
                    // Without a connection error texts are not shown, and the no-connection dialog
                    // comes from the refresh and calendar paths instead.
                    if (Utils.isConnectingToInternet()) {
                        // 有网没数据
                        thisActivity.showTips(msg.obj.toString());
                    }
                    // else 不提示
                    break;
            }
        }
    }

    /**
     * Returns the d-list index to preselect in the popup for currentCode, or 0 when there is no
     * match or no lists yet.
     */
    public int OnGetCurrentSelect() {
        if (mOrganizations_d != null) {
            for (int i = 0; i < mOrganizations_d.size(); i++) {
                // A direct match in the d list wins. For example, with d = [A, B] and currentCode
                // B the result is 1.
                if (currentCode.equals(mOrganizations_d.get(i).getCode())) {
                    return i;
                }
            }

            // Otherwise an e entry whose code is currentCode picks its parent's index in d. For
            // example, with d = [A, B] and e entry X whose parentCode is B, currentCode X gives 1.
            for (int i = 0; i < mOrganizations_e.size(); i++) {
                if (currentCode.equals(mOrganizations_e.get(i).getCode())) {
                    for (int j = 0; j < mOrganizations_d.size(); j++) {
                        if (mOrganizations_e.get(i).getparentCode()
                                .equals(mOrganizations_d.get(j).getCode())) {
                            return j;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Pads the text with one space on each side until its width, measured with a default Paint, is
     * larger than the screen width, so the result is always wider than the screen.
     */
    private String getSpace2(String str) {
        if (paintText == null)
            paintText = new Paint();
        // Falls back to reading the display width when message 100 has not run yet.
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
        }
        // Text already wider than the screen comes back unchanged; each pass adds two spaces, so
        // the loop runs about as many times as half the screen width divided by a space's width.
        while (paintText.measureText(str) <= screenWidth) {
            str = " " + str + " ";
        }
        return str;
    }
}
