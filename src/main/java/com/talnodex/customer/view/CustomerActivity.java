/*
 * Shows a map of customer locations with filter controls and a scrollable strip of customer cards.
 * The map view reports its events through the shared handler, which then drives the overlay and
 * the city customer requester. initData builds the overlay and requester, moves the map, loads
 * customers from the local database, and sets dataInited. Only after dataInited do map-move
 * messages refresh icons and request data for the current screen. A device location fix, the
 * filter popups, a network-state receiver and a polling timer that stops the refresh animation all
 * feed their results back into the handler or the overlay.
 */
package com.talnodex.customer.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cytabex.utils.DeviceTool;
import com.talnodex.activity.CustomLevelPieActivity;
import com.talnodex.activity.CustomVisitPieActivity;
import com.talnodex.adapter.GridAdapter;
import com.talnodex.adapter.PopupAdapter;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.BriefCustomerInfo;
import com.talnodex.customer.dao.CityCustomerInfos;
import com.talnodex.customer.dao.CityCustomerNumbers;
import com.talnodex.customer.dao.DictInfo;
import com.talnodex.customer.dao.LocationInfo;
import com.talnodex.customer.manager.DictManager;
import com.talnodex.customer.manager.LocationManager;
import com.talnodex.customer.thread.CloudThread;
import com.talnodex.customer.utils.Constants;
import com.talnodex.customer.widget.SpinnerEx;
import com.talnodex.dao.Area;
import com.talnodex.dao.Customer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.MyGridView;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.db.TsSqliteHelper;
import com.talnodex.widget.GuideDialog;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.mapbar.map.IconOverlay;
import com.mapbar.mapdal.WmrObject;
import com.mapbar.mapdal.WorldManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class CustomerActivity extends BaseActivity implements PoiOverlay.OnOverlayListener, View.OnClickListener {

    /**
     * Screen mode, read from the "status" intent extra in both initView and initDict. It picks the
     * title, the BriefCustomerInfo status (ALL or NEW) and which customers initData loads from the
     * database.
     */
    private int currentStatus = Constants.LOCATION_ALL;
    /**
     * Index into dictLevels, not a level code. initDict maps the "level" extra through
     * code2IntLevel, and the overlay takes this index through setCustomerLevelIdx.
     */
    private int currentLevel = 0;

    private final static String TAG = "CustomerActivity";
    private MyMapView mMapView;

    private ImageView mZoomOutImageView;
    private ImageView mZoomInImageView;

    private CityCustomerRequester cityCustomerRequester;

    private IconOverlay[] annot = null;

    private TextView tv_num, tv_updateTime;
    /**
     * Caches the renderer's zoom level. It is set when the map finishes initialising and updated
     * only when a zoom-change message carries a different value.
     */
    private float zoomLevel = 0;
    TextView menu;
    TextView btn_back;
    TextView topRefreshImage;
    private TextView requestingInfoText;
    private LinearLayout llContainer;
    private Gallery mGallery;
    private CustomerGalleryAdapter mGalleryAdapter;
    private Context context;

    public String title;

    private LocationManager locationManager;
    private GuideDialog mGuideDialog;

    private PoiOverlay poiOverlay;

    /**
     * Maps each level code to its position in dictLevels. For example, if the levels come back as
     * [A, B, C], code "B" maps to 1. This lets an intent's level code become the spinner and
     * overlay index.
     */
    private Map<String, Integer> code2IntLevel = new HashMap<String, Integer>();

    private ArrayList<DictInfo> dictLevels;
    private ArrayList<DictInfo> dictType;
    /**
     * Keeps the no-network alert to a single showing for the life of this activity. Later
     * no-network messages only update the status text.
     */
    private boolean noNetAlertDisplayed = false;

    /**
     * Every event from the map view, the requester and the location listener ends up here on the
     * main thread. Worker threads must therefore post messages here rather than touch views
     * themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after finish() are dropped, so views and the overlay are not
            // updated while the activity is being torn down.
            if (!isFinishing() ) {
                switch (msg.what) {
                    case MyMapView.MAPVIEW_INIT_FINISHED :
                        // The renderer exists only once the map reports it is ready, so the first
                        // zoom level is read here rather than in initView.
                        zoomLevel = mMapView.getMapRenderer().getZoomLevel();
                        createIng();
                        break;
                    case MyMapView.MAPVIEW_ZOOMCHANGE : // 缩放按钮状态
                        if (zoomLevel != mMapView.getMapRenderer().getZoomLevel()) {
                            zoomLevel = mMapView.getMapRenderer().getZoomLevel();
                        }
                        Bundle bundle = msg.getData();
                        // The map view decides whether further zooming in or out is possible and
                        // passes that as booleans in the bundle. The buttons only mirror those
                        // values.
                        mZoomInImageView.setEnabled(bundle.getBoolean("zoomIn"));
                        mZoomOutImageView.setEnabled(bundle.getBoolean("zoomOut"));
                        break;
                    case MyMapView.MAPVIEW_ANNOTATION_SELECT : // 选中切换
                        // arg2 acts as a flag and arg1 carries the annotation index. A zero arg2
                        // leaves the card selection unchanged.
                        if (msg.arg2 != 0) {
                            int annotationIndex = msg.arg1;
                            poiOverlay.galleryItemSelected(annotationIndex);
                        }
                        break;
                    case MyMapView.MAPVIEW_SLIPPING : // closeGallery
                        // Any drag of the map hides the card container. It becomes visible again
                        // only through code outside this handler.
                        llContainer.setVisibility(View.GONE);
                        break;
                    case MyMapView.MAPVIEW_ANIMATION_END :
                    case MyMapView.MAPVIEW_DRAG_END :
                    case MyMapView.MAPVIEW_ZOOM_END : // 地图移动或刷新
                        // dataInited is false until initData has created poiOverlay and
                        // cityCustomerRequester. Move, drag and zoom-end events that come earlier
                        // are ignored, so neither object is used before it exists.
                        if (dataInited) {
                            poiOverlay.refreshIconsIfNesessary();
                            cityCustomerRequester.requestCurrentScreen();
                        }
                        break;
                    case Constants.SYNC_CUST_ERR_MSG : // 网络错误
                        dissmissProgress();
                        showTips("网络信号差，请稍后再试");
                        break;
                    case MyMapView.MAPVIEW_OVERLAY_CLICKED : // 跳转到城市
                        IconOverlay iconOverlay = (IconOverlay) msg.obj;
                        // First zooms to the city-level scale around the tapped icon's position,
                        // then centres the world on that same point.
                        poiOverlay.zoomMapToCityCenter(iconOverlay.getPosition());
                        mMapView.getMapRenderer().setWorldCenter(iconOverlay.getPosition());
                        break;
                    case Constants.REQUESTING_CITY_CUSTOMER : // 开始请求城市数据

                        // "0" stands for the nationwide count request. Any other value is a
                        // numeric city id, which WmrObject turns into a name for the status text.
                        if (msg.obj.equals("0")) {
                            requestingInfoText.setText("正在请求全国城市客户数");
                        } else {
                            WmrObject cityObj = new WmrObject(Integer.valueOf(msg.obj.toString()));
                            requestingInfoText.setText("正在请求" + cityObj.chsName + "的客户信息");
                        }
                        startTopRefreshAnimation();
                        break;
                    case Constants.REQUESTING_CITY_CUSTOMER_FINISHED : // 城市数据请求结束
                        WmrObject cityObj = new WmrObject(Integer.valueOf(msg.obj.toString()));
                        // arg1 == 1 means the request succeeded. Icons are redrawn only when the
                        // finished data matches the level on screen: nationwide counts at city
                        // level, one city's data at district level.
                        if (msg.arg1 == 1) {
                            if (msg.obj.equals("0")) {
                                if (poiOverlay.isCityLevel()) {
                                    poiOverlay.refreshIconsIfNesessary();
                                }
                                requestingInfoText.setText("请求全国城市客户数成功");
                            } else {
                                requestingInfoText.setText("请求" + cityObj.chsName + "成功");
                                if (poiOverlay.isQuXianLevel()) {
                                    poiOverlay.refreshIconsIfNesessary();
                                }
                            }
                        } else {
                            requestingInfoText.setText("请求" + cityObj.chsName + "失败");
                        }
                        break;
                    case Constants.REQUESTING_CITY_CUSTOMER_ANIMATION_STOP : // 停止刷新动画
                        stopTopRefreshAnimation();
                        break;
                    case 10002 : // 定位成功，保存所在城市
                        // 10002 is sent only by MyLocationListener, after it has stored a non-zero
                        // myLocPoint. The city under that point is persisted so getNeedShowAreaId
                        // can fall back to it on a later launch with no fix.
                        int cityId = mMapView.getCityIdByPoint(myLocPoint);
                        PersistentSharedConfig.CustomerLocationInfo.setLastLocCityId(String.valueOf(cityId));
                        break;
                    case Constants.REQUEST_CITY_CUSTOMER_NO_NETWORK : // 无网络
                        // The receiver is registered on the first no-network message and stays
                        // registered until connectivity returns. The guard inside avoids
                        // registering it twice.
                        registerNetStateChangeReceiverIfNesessary();
                        requestingInfoText.setText("无网络状态");
                        if (noNetAlertDisplayed == false) {
                            String hintStr = getString(R.string.the_current_network);
                            AlertDialogWidget.getInstance(CustomerActivity.this)
                                    .createAlertDialog(null, hintStr,
                                                       "确定",
                                                       null);
                            noNetAlertDisplayed = true;
                        }
                        break;
                    case Constants.CITY_CUSTOMER_LOAD_DB_DATA_FINISHED :
                        if (dataInited) {
                        }
                        break;
                }
            }
        }
    };
    /**
     * Lets a cancelled dialog abort the location manager's network sync, if a manager has been
     * set.
     */
    private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {
        @Override
        public void onCancel() {
            if (locationManager != null) {
                locationManager.cancelNetSync();
            }
        }
    };
    private PopupWindow popupWindow;
    private CheckBox add_cb;
    private TextView add_tv;
    private TextView channel_tv;
    private ImageView channel_iv;
    private TextView catogery_tv;
    private ImageView catagery_iv;
    private View contentView;
    private TextView allCountry_tv;
    private SpinnerEx spinner;
    private TextView status_tv;
    private TextView visit_tv;
    private RelativeLayout all_country;
    private MyGridView gridview;
    private GridAdapter gd;
    private TextView channel_after_tv;
    private GridAdapter gd_catogery;
    private MyGridView gridview_catogery;
    private String[] GRID_CHANNEL;
    private String[] GRID_CATOGERY;
    private TextView catogery_after_tv;
    /**
     * These are three nested area pickers: province, then city, then district. Each confirm button
     * dismisses its own popup and every popup opened above it.
     */
    private PopupWindow popupWindow_provice;
    private PopupWindow popupWindow_city;
    private PopupWindow popupWindow_area;
    private TextView customer_rb, light_rb, visited_rb, visit_rb;
    /**
     * Region chosen in the area pickers; null means not narrowed at that level. filterData passes
     * these to the overlay along with the label texts.
     */
    private String province;
    private String city;
    private String area;
    /**
     * Built in initView from a string resource. setUpdateTime applies it to a millisecond
     * timestamp.
     */
    private SimpleDateFormat formatUpdateTime;

    /**
     * The client is started in onCreate and stopped after the first valid fix or in onDestroy. Its
     * listener is unregistered in onDestroy.
     */
    private LocationClient mbdLocationClient;
    private BDLocationListener mBDLocationListener;

    /**
     * 获取需要显示的城市id
     * 优先使用定位获取，定位失败则使用上一次定位的城市id
     */
    private String getNeedShowAreaId() {
        // myLocPoint starts at (0,0), and the listener only overwrites it with non-zero
        // coordinates. So (0,0) means no fix has arrived yet, and the id saved by a previous fix
        // is used instead.
        String id;
        if (myLocPoint != null && (myLocPoint.x != 0 || myLocPoint.y != 0)) {
            int cityId = mMapView.getCityIdByPoint(myLocPoint);
            id = String.valueOf(cityId);
        } else {
            id = PersistentSharedConfig.CustomerLocationInfo.getLastLocCityId();
        }
        return id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title window feature is requested before super.onCreate because window features
        // must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The progress dialog created here stays up until initData dismisses it.
        createProgress("请稍候…", "正在刷新数据…");

        startBdLoc();// 添加百度定位客户端
        // 初始化参数
        GRID_CHANNEL = getResources().getStringArray(R.array.grid_channel);
        GRID_CATOGERY = getResources().getStringArray(R.array.grid_catogery);
    }

    /**
     * 展示userguide对话框
     */
    public void ShowGuideDialog(Context ctx, String guide, int guideID) {
        // 展示引导项
        if (SharedPreferenceTools.getInstance(ctx).getBoolean(guide) == false
            || SharedPreferenceTools.getInstance(this)
                                    .getBoolean("switchGuide") == false) {

            // The guide is shown when this guide key has not been recorded yet, or when the
            // "switchGuide" flag is false. The dialog is created once and reused.
            if (mGuideDialog == null) {
                mGuideDialog = new GuideDialog(ctx, new GuideDialog.GuideDialogListener() {
                    @Override
                    public void onClick(View v) {
                        disGuideDialog();
                    }
                }, guideID, 0);
            }
            if (!mGuideDialog.isShowing()) {

                mGuideDialog.show();
                // Recording the key as soon as the dialog is shown means it will not appear again
                // on its own, unless "switchGuide" is false.
                SharedPreferenceTools.getInstance(ctx).setBoolean(guide, true);
            }
        }
    }

    private void disGuideDialog() {
        if (mGuideDialog != null && mGuideDialog.isShowing()) {
            mGuideDialog.cancel();
            // Closing this guide immediately chains the next guide, "guide21", through the shared
            // utility.
            ShowGuideDialogUtils mUtils = new ShowGuideDialogUtils();
            mUtils.ShowGuideDialog(CustomerActivity.this, "guide21", 21, 0);

        }
    }

    private void initDict() {
        // Level texts are gathered here but not used further in this method. The loop's real
        // product is code2IntLevel, which the intent lookup below needs.
        dictLevels = new DictManager(context).getCustLevels();
        ArrayList<String> levelTexts = new ArrayList<String>();
        if (dictLevels != null) {
            for (int i = 0; i < dictLevels.size(); i++) {
                DictInfo customerLevelInfo = dictLevels.get(i);
                levelTexts.add(customerLevelInfo.getText());
                code2IntLevel.put(customerLevelInfo.getCode(), i);
            }
        }
        Intent it = getIntent();
        // Reads the same status extra as initView. It is re-read here because initDict runs from
        // initData.
        currentStatus = it.getIntExtra("status", Constants.LOCATION_ALL);
        String level = it.getStringExtra("level");
        if (level == null) {
            currentLevel = 0;
        } else {
            // A non-null "level" extra is looked up as a level code, so it has to be one of the
            // codes returned by getCustLevels.
            currentLevel = code2IntLevel.get(level);
        }
        spinner = (SpinnerEx) findViewById(R.id.spinner_level);
        spinner.setOnClickListener(this);

        // Customer types are passed to the overlay later, in setCityCustomerRequestField.
        dictType = new DictManager(context).getCustTypes();
        HLog.i(TAG, "dictType:" + dictType.toString());
    }

    private void setUpdateTime(String sdateTime) {
        // The argument must be a decimal millisecond timestamp: Long.valueOf throws on anything
        // else. An empty or null string leaves the old label in place.
        if (!TextUtils.isEmpty(sdateTime)) {
            // DateFormat.format accepts a Number as milliseconds since the epoch. For example, "0"
            // formats as the epoch instant in the device time zone.
            String sTime = formatUpdateTime.format(Long.valueOf(sdateTime));
            tv_updateTime.setText("最近更新: " + sTime);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is routed through the back button's click. A hardware back press therefore also
        // cancels a running request and stops the refresh animation before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_zoom_in :
                mMapView.mapZoomIn(mZoomInImageView, mZoomOutImageView);
                break;
            case R.id.btn_zoom_out :
                mMapView.mapZoomOut(mZoomInImageView, mZoomOutImageView);
                break;
            case R.id.top_left_back :
                // An in-flight city request is cancelled before finishing, so its results do not
                // arrive after the screen is gone.
                if (cityCustomerRequester != null && cityCustomerRequester.isRequesting()) {
                    cityCustomerRequester.cancelRequest();
                }

                // The animation is stopped directly here. The polling timer can only stop it
                // through the handler, and the handler ignores messages once finishing.
                stopTopRefreshAnimation();
                finish();
                break;
            case R.id.menu :
                showDropdownMenu(v);

                break;

            case R.id.spinner_level:
                // The filter popup is focusable, so it is opened only if it is not already
                // showing.
                if (!popupWindow.isShowing()) {
                    showPopupWindow(spinner);
                }
                break;
            case R.id.sure_bt:
                filterData();
                break;
            case R.id.all_country:
                showPopupWindowList(spinner);
                break;
            // Cooperation status has three states. Each of its two buttons works as a toggle, and
            // pressing one clears the other's highlight and counter.
            case R.id.customer_rb:
                light_rb.setBackgroundResource(0);
                light_count = 0;
                customer_count++;
                // The counter counts consecutive presses of the same button. First press: count 1,
                // highlighted, status set to that button's value. Second press: count 2, which
                // resets the highlight, the label and the counter to 0, so the status returns to
                // all.
                if (customer_count == 2) {
                    status_tv.setText("合作状态 : 全部");
                    customer_rb.setBackgroundResource(0);
                    customer_count = 0;
                } else {
                    customer_rb.setBackgroundResource(R.color.loginTile4);
                    status_tv.setText("合作状态 : 合作客户");
                }
                break;
            case R.id.light_rb:
                customer_rb.setBackgroundResource(0);
                customer_count = 0;
                light_count++;
                if (light_count == 2) {
                    status_tv.setText("合作状态 : 全部");
                    light_rb.setBackgroundResource(0);
                    light_count = 0;
                } else {
                    light_rb.setBackgroundResource(R.color.loginTile4);
                    status_tv.setText("合作状态 : 潜在客户");
                }
                break;
            // Visit status uses the same two-button toggle as cooperation status, with its own
            // pair of counters.
            case R.id.visited_rb:
                visit_rb.setBackgroundResource(0);
                visit_count = 0;
                visited_count++;
                if (visited_count == 2) {
                    visit_tv.setText("拜访状态 : 全部");
                    visited_rb.setBackgroundResource(0);
                    visited_count = 0;
                } else {
                    visited_rb.setBackgroundResource(R.color.loginTile4);
                    visit_tv.setText("拜访状态 : 已拜访");
                }
                break;
            case R.id.visit_rb:
                visited_rb.setBackgroundResource(0);
                visited_count = 0;
                visit_count++;
                if (visit_count == 2) {
                    visit_tv.setText("拜访状态 : 全部");
                    visit_rb.setBackgroundResource(0);
                    visit_count = 0;
                } else {
                    visit_rb.setBackgroundResource(R.color.loginTile4);
                    visit_tv.setText("拜访状态 : 未拜访");
                }
                break;
            case R.id.channel_iv:
                // Expands or collapses the channel grid. The arrow drawable follows the new
                // visibility.
                if (gridview.getVisibility() == View.VISIBLE) {
                    channel_iv.setBackgroundResource(R.drawable.expand_up);
                    gridview.setVisibility(View.GONE);
                } else {
                    channel_iv.setBackgroundResource(R.drawable.expand_down);
                    gridview.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.catagery_iv:
                if (gridview_catogery.getVisibility() == View.VISIBLE) {
                    catagery_iv.setBackgroundResource(R.drawable.expand_up);
                    gridview_catogery.setVisibility(View.GONE);
                } else {
                    catagery_iv.setBackgroundResource(R.drawable.expand_down);
                    gridview_catogery.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.clear_bt:
                // The clear button resets every filter control in the popup. It does not apply
                // anything until confirm is pressed.
                setPopupInitStatus();
                break;
        }

    }

    private void filterData() {
        // The labels have the form "name : value". Splitting at ':' and trimming index 1 gives the
        // chosen value; for example, "拜访状态 : 已拜访" yields "已拜访".
        String[] sp_allcountry = spit_data(allCountry_tv);
        String title_area = sp_allcountry[1].trim();
        String add = spit_data(add_tv)[1].trim();
        String status = spit_data(status_tv)[1].trim();
        String visit = spit_data(visit_tv)[1].trim();
        // The channel and category labels carry no prefix, so their whole text is the selected
        // value.
        String cha = channel_after_tv.getText().toString().trim();
        String cata = catogery_after_tv.getText().toString().trim();
        // The filter is applied to the overlay and the icons are redrawn before the popup closes.
        poiOverlay.setFilterData(province, city, area,
                                 add, status, visit, cha, cata, title_area);
        poiOverlay.refreshIconsIfNesessary();

        popupWindow.dismiss();
        String allcountryStr = getText(allCountry_tv);
        String addStr = getText(add_tv);
        String statusStr = getText(status_tv);
        String visitStr = getText(visit_tv);
        String channelStr = getText(channel_after_tv);
        String catogoryStr = getText(catogery_after_tv);
        // The spinner shows the "all" caption only when every label still equals the default text
        // that setPopupInitStatus writes. Any single change gives the plain caption.
        if (allcountryStr.equals("区域 : 全国") && addStr.equals("客户新增 : 全部")
            && statusStr.equals("合作状态 : 全部") && visitStr.equals("拜访状态 : 全部")
            && channelStr.equals("所有渠道") && catogoryStr.equals("全部品类")) {
            spinner.setText("筛选:全部");
        } else {
            spinner.setText("筛选:");
        }
    }

    private String getText(TextView tv_data) {
        return tv_data.getText().toString();
    }

    /**
     * Splits on every ':'. A label with more than one colon yields more than two parts, and only
     * index 1 is used by filterData.
     */
    private String[] spit_data(TextView data) {
        String dataStr = data.getText().toString();
        return dataStr.split(":");
    }


    private void setPopupInitStatus() {
        // Restores the exact default strings that filterData compares against to decide the
        // spinner caption.
        allCountry_tv.setText("区域 : 全国");
        add_tv.setText("客户新增 : 全部");
        channel_after_tv.setVisibility(View.VISIBLE);
        catogery_after_tv.setVisibility(View.VISIBLE);
        channel_after_tv.setText("所有渠道");
        catogery_after_tv.setText("全部品类");

        // On the total-customers screen the new-customer checkbox is cleared, which also resets
        // its label through CheckListener. On the new-customers screen it stays checked, as set in
        // showPopupWindow.
        if (title.equals("客户总量")) {
            add_cb.setChecked(false);
        }
        status_tv.setText("合作状态 : 全部");
        visit_tv.setText("拜访状态 : 全部");

        // Fresh adapters are built from the resource arrays, bound to the same after-labels, so
        // the grids start over from the defaults.
        gd = new GridAdapter(this, GRID_CHANNEL, channel_after_tv);
        gridview.setAdapter(gd);
        gd_catogery = new GridAdapter(this, GRID_CATOGERY, catogery_after_tv);
        gridview_catogery.setAdapter(gd_catogery);

        // Clearing all four toggle highlights and counters makes the next press of any status
        // button count as a first press.
        light_rb.setBackgroundResource(0);
        customer_rb.setBackgroundResource(0);
        visited_rb.setBackgroundResource(0);
        visit_rb.setBackgroundResource(0);
        customer_count = 0;
        light_count = 0;
        visit_count = 0;
        visited_count = 0;
    }

    public void computer(ArrayList<LocationInfo> locations) {
        // The work runs on a new thread. CloudThread gets the handler so that its results come
        // back to the main thread as messages.
        Thread addThread = new Thread(new CloudThread(handler, context,
                mMapView, locations));
        addThread.start();
    }

    public void closeProgress() {
        dissmissProgress();
    }

    public void setText(int index) {
    }

    private void setGalleryVisible() {
        // INVISIBLE rather than GONE keeps the card strip's space in the layout when there are no
        // customers.
        int size = poiOverlay.getList().size();
        if (size != 0) {
            mGallery.setVisibility(View.VISIBLE);
        } else {
            mGallery.setVisibility(View.INVISIBLE);
        }
    }


    private void showTips(String message) {
        AlertDialogWidget.getInstance(this).createAlertDialogLandspace("提示", message,
                                                                       "确定",
                                                                       new AlertDialogWidget.PopupDialogClick() {
                                                                           @Override
                                                                           public void onDialogBottonButtonClick() {
                                                                           }
                                                                       });
    }

    protected void onPause() {
        // The map view follows the activity lifecycle, and each call is skipped if initView has
        // not yet bound it.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        // Location is stopped and the listener removed so that no fix is delivered to a destroyed
        // activity.
        stopLocation();
        if (mbdLocationClient != null) {
            mbdLocationClient.unRegisterLocationListener(mBDLocationListener);
        }

        // 隐藏消息框
        AlertDialogWidget.getInstance(this).dismissProgressDialog();

        // Guarded by a flag, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterNetStateChangeReceiver();

        super.onDestroy();
    }

    @Override
    public void initData() {
        // Dictionaries come first: setCityCustomerRequestField hands dictLevels, dictType and
        // currentLevel to the overlay it builds.
        initDict();
        dissmissProgress();
        WorldManager.getInstance().init();
        // Creates the overlay and requester. moveMapToCity and setList below need the overlay to
        // exist.
        setCityCustomerRequestField();
        String needShowCityId = getNeedShowAreaId();
        // Fills the local customer-count data for the current status before the map is moved and
        // the first requests start.
        TsSqliteHelper.getDataSaveToCustomerNum(context,
                                                currentStatus);
        // The map is centred on the fixed or last-known city. An empty stored id goes to
        // moveMapToCity unchanged.
        poiOverlay.moveMapToCity(needShowCityId);

        // From this point, map-move messages in the handler start refreshing icons and requesting
        // the current screen.
        dataInited = true;

        List<Customer> allCustomers = null;
        // New-customer mode passes false and every other mode passes true to the database query.
        // The result becomes the overlay's list, which the card strip uses.
        if (currentStatus == Constants.LOCATION_NEW) {// 新增
            allCustomers = TsSqliteHelper.getAllCustomer(context, false);
        } else {
            allCustomers = TsSqliteHelper.getAllCustomer(context, true);
        }
        poiOverlay.setList(allCustomers);
    }

    private void setCityCustomerRequestField() {
        BriefCustomerInfo.CustomerStatus customerStatus;
        // Only LOCATION_ALL maps to ALL. Every other status value is treated as NEW.
        if (currentStatus == Constants.LOCATION_ALL) {
            customerStatus = BriefCustomerInfo.CustomerStatus.ALL;
        } else {
            customerStatus = BriefCustomerInfo.CustomerStatus.NEW;
        }

        // A new requester is built on each call. The overlay, once built, is reused and keeps the
        // infos objects it was first given.
        cityCustomerRequester = new CityCustomerRequester();

        CityCustomerInfos cityCustomerInfos = new CityCustomerInfos(getApplicationContext());
        cityCustomerInfos.setStatus(customerStatus);
        CityCustomerNumbers cityCustomerNumbers = new CityCustomerNumbers(getApplicationContext(),
                                                                          customerStatus);
        // On the first call the overlay and the requester share the same CityCustomerInfos and
        // CityCustomerNumbers instances, so data stored by the requester is what the overlay
        // draws.
        if (poiOverlay == null) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(),
                                                    R.drawable.customer_location);
            poiOverlay = new PoiOverlay(context, b, mMapView);
            poiOverlay.setListener(this);
            poiOverlay.setDictLevels(dictLevels);
            poiOverlay.setDictTypes(dictType);
            poiOverlay.setCustomerLevelIdx(currentLevel);
            poiOverlay.setCityCustomerInfos(cityCustomerInfos);
            poiOverlay.setCityCustomerNumbers(cityCustomerNumbers);
            poiOverlay.setStatus(currentStatus);
            poiOverlay.setGallery(mGallery);
            poiOverlay.setGalleryAdapter(mGalleryAdapter);
        }

        // The requester reports progress and results through this activity's handler, as
        // REQUESTING_CITY_CUSTOMER and related messages.
        cityCustomerRequester.setOuterhandler(handler);
        cityCustomerRequester.setPoiOverlay(poiOverlay);
        cityCustomerRequester.setCustomerStatus(customerStatus);
        cityCustomerRequester.setContext(getApplicationContext());
        cityCustomerRequester.setMapView(mMapView);
        cityCustomerRequester.setCityCustomerInfos(cityCustomerInfos);
        cityCustomerRequester.setCityCustomerNumbers(cityCustomerNumbers);

    }

    public void initView() {
        // Runs before context is assigned, so the guide dialog gets the activity directly.
        ShowGuideDialog(CustomerActivity.this, "guide20", 20);
        context = this;

        currentStatus = getIntent().getIntExtra("status", Constants.LOCATION_ALL);
        TextView topTitle = (TextView) findViewById(R.id.top_activity_name);
        // The title string doubles as the mode flag for the filter popup: showPopupWindow and
        // setPopupInitStatus compare against these literals.
        title = (currentStatus == Constants.LOCATION_ALL) ? "客户总量" : "新增客户";
        topTitle.setText(title);


        requestingInfoText = (TextView) findViewById(R.id.requesting_info);

        mGallery = (Gallery) findViewById(R.id.view_pager);

        btn_back = (TextView) findViewById(R.id.top_left_back);
        menu = (TextView) findViewById(R.id.menu);

        topRefreshImage = (TextView) findViewById(R.id.top_refresh);

        btn_back.setOnClickListener(this);
        menu.setOnClickListener(this);

        mZoomOutImageView = (ImageView) findViewById(R.id.btn_zoom_out);
        mZoomOutImageView.setOnClickListener(this);

        mZoomInImageView = (ImageView) findViewById(R.id.btn_zoom_in);
        mZoomInImageView.setOnClickListener(this);

        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_updateTime = (TextView) findViewById(R.id.tv_update_time);

        mMapView = (MyMapView) findViewById(R.id.bmapView);
        // All map events reach the activity through this handler. Without it, none of the
        // handler's map cases would run.
        mMapView.setZoomHandler(handler);

        llContainer = (LinearLayout) findViewById(R.id.llcontainter);

        // 设置图像资源
        mGalleryAdapter = new CustomerGalleryAdapter(getLayoutInflater(), context);
        mGallery.setAdapter(mGalleryAdapter);

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (poiOverlay.getList().size() != 0) {
                    // The modulo keeps the selected index inside the customer list. For example,
                    // with 5 customers, gallery position 7 selects customer 2.
                    poiOverlay.setSelected(position % poiOverlay.getList().size());
                }
            }
        });
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (poiOverlay.getList().size() != 0) {
                    poiOverlay.setSelected(position % poiOverlay.getList().size());
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The pattern comes from a string resource, so the displayed date format can change
        // without code changes.
        formatUpdateTime = new SimpleDateFormat(getString(R.string.report_location_update_date_format));

        // The filter content is inflated once and kept in contentView. showPopupWindow looks up
        // its child views again on every opening.
        contentView = View.inflate(this, R.layout.pop_window, null);
        // The true flag makes the popup focusable.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
    }

    public int getLayout() {
        return R.layout.activity_report_customer;
    }

    private void showDropdownMenu(View view) {
        // A new menu popup is built on each tap. It is not stored in the field of the same name.
        View menu = getLayoutInflater().inflate(R.layout.customer_activity_menu, null);
        final PopupWindow popupWindow = new PopupWindow(menu,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Together with focusable and outside-touchable, the background lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);


        menu.findViewById(R.id.first_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item opens its chart screen and then closes the menu.
                Intent intent = new Intent(CustomerActivity.this, CustomLevelPieActivity.class);
                CustomerActivity.this.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        menu.findViewById(R.id.second_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerActivity.this, CustomVisitPieActivity.class);
                CustomerActivity.this.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(view);
    }

    private void startBdLoc() {
        HLog.i(TAG, "startLocation");
        mbdLocationClient = new LocationClient(context);
        mBDLocationListener = new MyLocationListener();
        mbdLocationClient.registerLocationListener(mBDLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates are requested in gcj02. The listener then scales them into the integer point
        // used by the map view.
        option.setCoorType("gcj02");
        option.setProdName("com.talnodex.sales.4.0");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        // A 1000 ms scan span asks for repeated fixes. The listener stops the client after the
        // first acceptable one.
        option.setScanSpan(1000);
        mbdLocationClient.setLocOption(option);
        // Start is skipped if the client is already running.
        if (null != mbdLocationClient && !mbdLocationClient.isStarted()) {
            mbdLocationClient.start();
        }
    }

    /**
     * Set only at the end of initData; the handler reads it to decide whether map-move events may
     * use the overlay.
     */
    private boolean dataInited = false;
    /**
     * Scaled longitude and latitude of the last accepted fix; (0,0) until one arrives.
     */
    private Point myLocPoint = new Point(0, 0);

    /**
     * 百度地图定位监听器
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            int locType = location.getLocType();
            // Only cache, GPS and network fix types are accepted. Error or unknown types leave the
            // point unchanged.
            boolean result = (locType == BDLocation.TypeCacheLocation || locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation);
            if (result && location.getLongitude() != 0 && location.getLatitude() != 0) {
                // Degrees are scaled by 100000 and truncated to int. For example, longitude
                // 116.40387 becomes x = 11640387 and latitude 39.91489 becomes y = 3991489.
                myLocPoint.set((int) (location.getLongitude() * 100000),
                               (int) (location.getLatitude() * 100000));
                // One good fix is enough: the client stops, and the handler saves the city under
                // the point.
                stopLocation();
                handler.sendEmptyMessage(10002);
            }
        }
    }

    private void stopLocation() {
        if (mbdLocationClient != null && mbdLocationClient.isStarted()) {
            mbdLocationClient.stop();
        }
    }

    public void clearCloud() {
    }

    private Timer timer;
    private Animation operatingAnim;
    private boolean isAnimation = false;


    /**
     * 轮询请求状态，请求结束后停止刷新动画
     */
    private void startTimer() {
        timer = new Timer();
        // After a 500 ms delay it checks every 1000 ms. Once the requester is idle, the timer
        // cancels itself and asks the handler to stop the animation, because TimerTask runs off
        // the main thread and must not touch views.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (cityCustomerRequester != null && !cityCustomerRequester.isRequesting()) {
                    timer.cancel();
                    handler.sendEmptyMessage(Constants.REQUESTING_CITY_CUSTOMER_ANIMATION_STOP);
                }
            }
        }, 500, 1000);
    }

    private void startTopRefreshAnimation() {
        // A null animation means none is running. A second request start while spinning does not
        // restart the animation or add another timer.
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.top_refresh_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            topRefreshImage.setVisibility(TextView.VISIBLE);
            topRefreshImage.startAnimation(operatingAnim);
            startTimer();
        }
    }

    private void stopTopRefreshAnimation() {
        topRefreshImage.clearAnimation();
        topRefreshImage.setVisibility(View.INVISIBLE);
        // Clearing the reference lets the next request start the animation and a new polling
        // timer.
        operatingAnim = null;
    }

    /**
     * Tracks registration so that register and unregister each happen at most once per cycle.
     */
    private boolean netStateChangeReceiverRegistered = false;

    private void registerNetStateChangeReceiverIfNesessary() {
        if (!netStateChangeReceiverRegistered) {
            IntentFilter f = new IntentFilter();
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetStateChangeReceiver, f);
            netStateChangeReceiverRegistered = true;
        }
    }

    private void unregisterNetStateChangeReceiver() {
        if (netStateChangeReceiverRegistered) {
            unregisterReceiver(mNetStateChangeReceiver);
            netStateChangeReceiverRegistered = false;
        }
    }

    private BroadcastReceiver mNetStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                HLog.d(TAG, "网络状态已经改变");
                // A connectivity broadcast alone does not mean the network is usable, so
                // availability is checked before refreshing.
                if (DeviceTool.isNetworkAvailable(CustomerActivity.this)) {
                    HLog.d(TAG, "网络可用，发送地图刷新消息");
                    // 112 is handled like the end of a map move; 109 (MAPVIEW_CHANGE) comes on every
                    // camera change and is left unhandled.
                    handler.sendEmptyMessage(MyMapView.MAPVIEW_ZOOM_END);
                    // The receiver removes itself once the network is back. It is registered again
                    // only on the next no-network message.
                    unregisterNetStateChangeReceiver();
                    requestingInfoText.setText("网络恢复");
                }
            }
        }
    };
    /**
     * Consecutive-press counters for the four status toggle buttons in the filter popup; see
     * onClick for the two-press cycle.
     */
    private int customer_count = 0;
    private int light_count = 0;
    private int visit_count = 0;
    private int visited_count = 0;

    private void showPopupWindow(View v) {
        // A non-null background is set so the focusable popup can be dismissed by touches outside
        // it.
        popupWindow.setTouchable(true);// 设置PopupWindow可触摸
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAsDropDown(v);
        // Views are looked up again from the same contentView on each opening, so the fields
        // always refer to the views inside this popup.
        allCountry_tv = (TextView) contentView.findViewById(R.id.allCountry_tv);
        channel_iv = (ImageView) contentView.findViewById(R.id.channel_iv);
        catagery_iv = (ImageView) contentView.findViewById(R.id.catagery_iv);
        all_country = (RelativeLayout) contentView.findViewById(R.id.all_country);

        add_cb = (CheckBox) contentView.findViewById(R.id.add_cb);
        add_tv = (TextView) contentView.findViewById(R.id.add_tv);
        // A new listener is attached on each opening. It replaces the previous one, since a
        // CompoundButton holds one checked-change listener.
        add_cb.setOnCheckedChangeListener(new CheckListener());

        channel_tv = (TextView) contentView.findViewById(R.id.channel_tv);
        channel_after_tv = (TextView) contentView.findViewById(R.id.channel_after_tv);
        gridview = (MyGridView) contentView.findViewById(R.id.gridview);
        // These grid adapters are replaced again by setPopupInitStatus at the end of this method.
        gd = new GridAdapter(this, GRID_CHANNEL, channel_after_tv);
        gridview.setAdapter(gd);

        catogery_tv = (TextView) contentView.findViewById(R.id.catogery_tv);
        catogery_after_tv = (TextView) contentView.findViewById(R.id.catogery_after_tv);
        gridview_catogery = (MyGridView) contentView.findViewById(R.id.gridvie_catogery);

        gd_catogery = new GridAdapter(this, GRID_CATOGERY, catogery_after_tv);
        gridview_catogery.setAdapter(gd_catogery);

        status_tv = (TextView) contentView.findViewById(R.id.status_tv);
        visit_tv = (TextView) contentView.findViewById(R.id.visit_tv);

        all_country.setOnClickListener(this);
        channel_iv.setOnClickListener(this);
        catagery_iv.setOnClickListener(this);

        Button clear_bt = (Button) contentView.findViewById(R.id.clear_bt);
        Button sure_bt = (Button) contentView.findViewById(R.id.sure_bt);
        clear_bt.setOnClickListener(this);
        sure_bt.setOnClickListener(this);

        customer_rb = (TextView) contentView.findViewById(R.id.customer_rb);
        light_rb = (TextView) contentView.findViewById(R.id.light_rb);
        customer_rb.setOnClickListener(this);
        light_rb.setOnClickListener(this);

        visited_rb = (TextView) contentView.findViewById(R.id.visited_rb);
        visit_rb = (TextView) contentView.findViewById(R.id.visit_rb);
        visited_rb.setOnClickListener(this);
        visit_rb.setOnClickListener(this);

        // On the new-customers screen the new-customer filter is forced on and cannot be changed.
        if (title.equals("新增客户")) {
            add_cb.setClickable(false);
            add_cb.setChecked(true);
        }

        // Every opening starts from the default filter values, so earlier choices left unconfirmed
        // are not shown.
        setPopupInitStatus();

    }

    private void showPopupWindowList(View v) {
        // Each picker level inflates the same list layout and creates a new popup, and the popup
        // is kept in a field so deeper levels can dismiss it.
        View CountryView = View.inflate(CustomerActivity.this, R.layout.pop_window_list, null);
        popupWindow_provice = new PopupWindow(CountryView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        ImageView window_list_back = (ImageView) CountryView.findViewById(R.id.window_list_back);

        popupWindow_provice.setTouchable(true);// 设置PopupWindow可触摸
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow_provice.setBackgroundDrawable(dw);
        popupWindow_provice.showAsDropDown(v);


        window_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_provice.dismiss();
            }
        });

        Button window_list_sure = (Button) CountryView.findViewById(R.id.window_list_sure);
        ListView popup_list = (ListView) CountryView.findViewById(R.id.popup_list);
        window_list_sure.setOnClickListener(this);

        // Provinces come from the local database. Tapping one drills down instead of confirming.
        List<Area> list = TsSqliteHelper.getProvinces(this);
        final PopupAdapter adapter = new PopupAdapter(this, list);
        popup_list.setAdapter(adapter);
        popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area data = (Area) adapter.getItem(position);

                // The city picker is anchored to the filter spinner, not to the row that was
                // tapped.
                showPopupWindowList_City(spinner, data.getCode(), data.getProvince());
            }
        });

        window_list_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming at province level narrows only the province and clears any city or
                // district chosen before.
                String select_province = adapter.getSelected();
                province = select_province;
                city = null;
                area = null;
                // An empty selection means no province, and the label shows nationwide.
                String new_province = TextUtils.isEmpty(select_province) ? "全国" : select_province;
                allCountry_tv.setText("区域 : " + new_province);
                popupWindow_provice.dismiss();
            }
        });
    }

    private void showPopupWindowList_City(View v, final String currentCode, final String currentProvince) {
        View CountryView = View.inflate(CustomerActivity.this, R.layout.pop_window_list, null);
        // Same construction as the province picker, but it lists the cities for the tapped
        // province's code.
        popupWindow_city = new PopupWindow(CountryView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        ImageView window_list_back = (ImageView) CountryView.findViewById(R.id.window_list_back);
        popupWindow_city.setTouchable(true);// 设置PopupWindow可触摸
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow_city.setBackgroundDrawable(dw);
        popupWindow_city.showAsDropDown(v);

        window_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_city.dismiss();
            }
        });

        Button window_list_sure = (Button) CountryView.findViewById(R.id.window_list_sure);
        ListView popup_list = (ListView) CountryView.findViewById(R.id.popup_list);
        window_list_sure.setOnClickListener(this);

        List<Area> list = TsSqliteHelper.getCitys(this, currentCode, currentProvince);
        final PopupAdapter adapter = new PopupAdapter(this, list);
        popup_list.setAdapter(adapter);
        popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area data = (Area) adapter.getItem(position);
                // The tapped item's getProvince() value is passed on as the city name for the
                // district picker.
                showPopupWindowList_Area(spinner, data.getCode(), data.getProvince(), currentProvince);
            }
        });
        window_list_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming here closes the province picker under it as well, returning straight
                // to the filter popup.
                String select_city = adapter.getSelected();
                popupWindow_city.dismiss();
                popupWindow_provice.dismiss();
                // The label joins province and city with no separator. An empty city selection
                // gives just the province name.
                allCountry_tv.setText("区域 : " + currentProvince + select_city);
                province = currentProvince;
                // An empty selection keeps the filter at province level by storing null for city.
                city = TextUtils.isEmpty(select_city) ? null : select_city;
                area = null;
            }
        });
    }

    private void showPopupWindowList_Area(View v, final String currentCode, final String currentCity, final String currentProvince) {
        View CountryView = View.inflate(CustomerActivity.this, R.layout.pop_window_list, null);
        popupWindow_area = new PopupWindow(CountryView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        ImageView window_list_back = (ImageView) CountryView.findViewById(R.id.window_list_back);

        popupWindow_area.setTouchable(true);// 设置PopupWindow可触摸
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow_area.setBackgroundDrawable(dw);
        popupWindow_area.showAsDropDown(v);

        window_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_area.dismiss();
            }
        });

        Button window_list_sure = (Button) CountryView.findViewById(R.id.window_list_sure);
        ListView popup_list = (ListView) CountryView.findViewById(R.id.popup_list);
        window_list_sure.setOnClickListener(this);

        List<Area> list = TsSqliteHelper.getCitys(this, currentCode, currentCity);
        // The extra true argument gives this adapter its district-level mode; the other levels use
        // the two-argument constructor.
        final PopupAdapter adapter = new PopupAdapter(this, list, true);
        popup_list.setAdapter(adapter);
        window_list_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming at district level closes all three pickers and writes the full
                // province-city-district label.
                String select_area = adapter.getSelected();
                popupWindow_provice.dismiss();
                popupWindow_area.dismiss();
                popupWindow_city.dismiss();
                allCountry_tv.setText("区域 : " + currentProvince + currentCity + select_area);
                province = currentProvince;
                city = currentCity;
                // An empty district selection leaves area null, so the filter stays at city level.
                area = TextUtils.isEmpty(select_area) ? null : select_area;
            }
        });
    }

    /**
     * Keeps the new-customer label in step with the checkbox. The checkbox's own text becomes the
     * label value when it is checked.
     */
    public class CheckListener implements CompoundButton.OnCheckedChangeListener {


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.add_cb:
                    if (isChecked) {
                        // This label is later split by filterData, so the checkbox text becomes
                        // the value passed to the overlay.
                        add_tv.setText("客户新增 : " + add_cb.getText().toString());
                    } else {
                        add_tv.setText("客户新增 : 全部");
                    }
                    break;

            }

        }

    }

    /**
     * Spinner positions line up with dictLevels indices, the same index space as currentLevel.
     */
    class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int oldLevel = poiOverlay.getCustomerLevelIdx();
            int newLevel = position;
            // Icons are redrawn only when the level actually changes, so re-selecting the current
            // item does nothing.
            if (oldLevel != newLevel) {
                poiOverlay.setCustomerLevelIdx(position);
                poiOverlay.setStatus(currentStatus);
                poiOverlay.refreshIconsIfNesessary();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }
}
