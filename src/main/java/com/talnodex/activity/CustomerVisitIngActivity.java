/*
 * Runs a customer-visit screen: it fixes the visit position, lists the visit modules with their
 * fill-in status, and uploads the visit when the user confirms. The position comes either from a
 * PointInfo extra or from a Baidu location client; the first good fix stops the client and starts
 * Mapbar reverse geocoding, whose result comes back through locHandler to the address views.
 * Coordinates are held in GCJ-02 in mLatitude/mLongitude and converted to or from WGS-84 wherever
 * a PointInfo is read or built. Module rows open sub-module lists or form screens, and their
 * results update statuses stored through VisitingHandler.
 */
package com.talnodex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.convertible.VisitDynamicActivity;
import com.talnodex.dao.Module;
import com.talnodex.dao.PointInfo;
import com.talnodex.dao.Submodule;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.dao.config.ConfigConstant;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.exreport.widget.AlertDialogWidget.PopupDialogClick;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MapbarEvent;
import com.talnodex.server.CustomerVisitHandler;
import com.talnodex.server.LocationHandler;
import com.talnodex.server.VisitingHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.util.db.TsSqliteHelper;
import com.mapbar.poiquery.PoiQuery;
import com.mapbar.poiquery.PoiQueryInitParams;
import com.mapbar.poiquery.ReverseGeocoder;
import com.mapbar.poiquery.ReverseGeocoderDetail;
import com.ixnofen.soslocation.UtilConverter;
import com.norrero.orderlistlib.activity.CreateOrderActivity;

import java.util.ArrayList;

public class CustomerVisitIngActivity extends BaseActivity implements View.OnClickListener, ReverseGeocoder.EventHandler {
    public static final String TAG = "CustomerVisitIngActivity";
    private TextView leftText, midText, midTextOther, rightText;
    private boolean isPad;
    /**
     * Starts as an empty string rather than null so the isEmpty checks in locHandler work before
     * any location has been obtained.
     */
    private String address = "";
    private String poiName = "";
    /**
     * Latitude and longitude in GCJ-02, written by the location listener, by the incoming
     * PointInfo or by the location picker result.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;
    private ArrayList<Module> list;
    private TextView mLocationTextView, mAccompanyTextView,location_poiName;
    private LinearLayout mLocationLayout, mAccompanyLayout, mModuleLinearLayout, mSubModuleLinearLayout;
    /**
     * Sent back as the result code (not as a request code) by finishHandler, so the calling screen
     * has to compare against this value.
     */
    public static final int INTENT_KEY_REQUEST_CODE_VISITING = 0x00000311;// 标记来自拜访界面
    private VisitingHandler mVisitingHandler;
    private Intent mIntent;
    private CustomerVisitHandler mCVhandler;
    private VisitCustomer visitCustomer;
    private String accompanyCode = "";
    private String accompanyName = "";
    private String code;
    private RelativeLayout report_rl;

    // 反地理编码查询器
    private PoiQuery mPoiQuery;
    // 反地理编码查询器
    private ReverseGeocoder mReverseGeocoder;

    private LocationHandler mLocationHandler;
    /**
     * Message code posted when a position arrives already resolved, so only the display branch of
     * locHandler runs.
     */
    public static final int LOCATION_SELECT = 0x00000312;

    /**
     * Releases the query engine after each reverse-geocoding outcome; a later fix calls
     * initPoiQuery again, which creates a fresh one.
     */
    private void cleanPoiQuery() {
        if (mPoiQuery != null) {
            mPoiQuery.cleanup();
        }
        mPoiQuery = null;
    }

    /**
     * Builds the reverse-geocoding request from the current coordinates; initPoiQuery must run
     * first because it creates the mLocationHandler used here.
     */
    private void locationSuucess() {
        initPoiQuery();
        Point point = new Point();
        // Scales degrees by 100000 and truncates to int, with x as longitude and y as latitude,
        // e.g. 116.397451 becomes 11639745 and 39.909187 becomes 3990918.
        point.set((int) (mLongitude * 1E5), (int) (mLatitude * 1E5));
        mLocationHandler.startReverseGeocoder(point);
    }

    private void showLocationResult() {
        locationSuucess();
    }

    /**
     * Authorizes the Mapbar SDK, initializes the shared PoiQuery instance (init failures are only
     * printed), and wires a ReverseGeocoder that reports to this activity's onReverseGeoRequest.
     */
    private void initPoiQuery() {
        MapbarEvent.MapBarAuthorization(context.getApplicationContext());
        mPoiQuery = PoiQuery.getInstance();
        PoiQueryInitParams initParams = new PoiQueryInitParams();
        try {
            mPoiQuery.init(initParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mReverseGeocoder = new ReverseGeocoder(this);
        mReverseGeocoder.setMode(0);
        mLocationHandler = new LocationHandler(mPoiQuery, mReverseGeocoder);
        mLocationHandler.setmHandlerListener(null);
        mLocationHandler.setmDistance(150);
    }

    /**
     * Runs on the main thread, so every view update caused by location or geocoding results goes
     * through here.
     */
    private Handler locHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LocationHandler.REVERSE_GEOCODER_SUCCESS: {
                    // The message object is the geocoder result placed by reverseResult.
                    ReverseGeocoderDetail detail = (ReverseGeocoderDetail) msg.obj;
                    // 详细地址
                    poiName = detail.poiName;
                    // When the POI address is blank, the address is built by joining city, area,
                    // road name and road direction.
                    if (TextUtils.isEmpty(detail.poiAddress.trim())) {

                        address = detail.city + detail.area + detail.roadName + detail.roadDirection;
                    } else {
                        address = detail.poiAddress;
                    }

                    // No break follows on purpose: control falls through into the LOCATION_SELECT
                    // branch so the new poiName and address are shown at once.
                    cleanPoiQuery();
                }
                case LOCATION_SELECT:
                    // Each text view is hidden when its value is empty, so a missing POI name or
                    // address leaves no blank row.
                    if (poiName.isEmpty()) {
                        location_poiName.setVisibility(View.GONE);
                    } else {
                        location_poiName.setVisibility(View.VISIBLE);
                    }
                    if (address.isEmpty()) {
                        mLocationTextView.setVisibility(View.GONE);
                    } else {
                        mLocationTextView.setVisibility(View.VISIBLE);
                    }
                    location_poiName.setText(poiName);
                    mLocationTextView.setText(address);
                    break;
                case LocationHandler.REVERSE_GEOCODER_ERROR:
                    // Shows a fixed failure text in the POI name view; the reason string carried
                    // in msg.obj is not shown here.
                    location_poiName.setText("获取地址失败");
                    mLocationTextView.setVisibility(View.GONE);
                    cleanPoiQuery();
                    break;
                // Any code not matched above starts reverse geocoding of mLatitude/mLongitude.
                default:
                    // 定位完成后进行反地理编码
                    showLocationResult();
                    break;
            }
        }
    };

    /**
     * Single-button dialog, delegated to the AlertDialogWidget singleton bound to this activity.
     */
    public void createAlertDialog(String mtitle, String message, String positive,
            PopupDialogClick popupDialogClick) {
        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, positive, popupDialogClick);
    }

    /**
     * 两个按钮
     */
    public void createAlertDialog(String title, String msg, String btn1Msg, PopupDialogClick listener1,
            String btn2Msg, PopupDialogClick listener2) {
        AlertDialogWidget.getInstance(this).createAlertDialog(title, msg, btn1Msg, listener1, btn2Msg, listener2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved intent is restored before super.onCreate, and initIntent only falls back to
        // getIntent when mIntent is still null, so a restored intent wins.
        if (savedInstanceState != null) {
            mIntent = savedInstanceState.getParcelable("intent");
        }
        super.onCreate(savedInstanceState);

        initData();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("intent", mIntent);
        super.onSaveInstanceState(outState);
    }

    /**
     * A PointInfo extra means the position is already known, so its WGS-84 coordinates are
     * converted to GCJ-02 and shown directly; without it, Baidu location is started and the
     * display waits for a fix. Requires mIntent and mVisitingHandler to be set by initIntent
     * first.
     */
    @Override
    public void initData() {
        PointInfo info = (PointInfo) mIntent.getParcelableExtra("pointInfo");
        if (info != null) {
            double[] loc = UtilConverter.wgs84ToGcj02(info.getLatitude(), info.getLongitude());
            mLatitude = loc[0];
            mLongitude = loc[1];
            poiName = info.getPoiName();
            address = info.getAddress();
            locationType = info.getLocationType();
            locHandler.sendEmptyMessage(LOCATION_SELECT);
        } else {
            initBdLoc();
            startLocation();
        }

        // Loads the module list that drawListView renders and that clearSharedStatus resets on
        // completion.
        list = mVisitingHandler.getVisitModule();

        drawListView();

    }

    /**
     * Creates both handlers and resolves visitCustomer from the code extra; the customer stays
     * null when the code is missing or empty.
     */
    private void initIntent() {
        mVisitingHandler = new VisitingHandler(context);
        mCVhandler = new CustomerVisitHandler(context);
        if (mIntent == null) {
            mIntent = getIntent();
        }
        if (mIntent != null) {
            code = mIntent.getStringExtra("code");
            // 根据code查询对应的拜访客户
            if (code != null && !"".equals(code)) {
                visitCustomer = mCVhandler.queryVisitCustomerByCode(code);
            }
        }
    }

    @Override
    public void initView() {

        try {

            // 获取手机分辨率
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double x = Math.pow(dm.widthPixels, 2);
            double y = Math.pow(dm.heightPixels, 2);
            double diagonalRatio = Math.sqrt(x + y); // 屏幕对角线像素
            // Diagonal pixels divided by pixels per inch (160 times density). For example,
            // 1080x1920 at density 3.0 gives about 2203 / 480 = 4.6 inches (phone), and 1200x1920
            // at density 1.5 gives about 2264 / 240 = 9.4 inches (pad).
            double screenInches = diagonalRatio / (160 * dm.density);// 屏幕尺寸（英寸）

            if (screenInches >= 6.0) {
                isPad = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the title is set, because the title reads the customer name from
        // visitCustomer.
        initIntent();

        leftText = (TextView) findViewById(R.id.top_left_text);
        leftText.setOnClickListener(this);
        leftText.setText("拜访");
        midText = (TextView) findViewById(R.id.top_activity_name);
        midTextOther = (TextView) findViewById(R.id.top_activity_name_other);

        // 设置顶部标题
        if (isPad) {
            midText.setVisibility(View.GONE);
            midTextOther.setVisibility(View.VISIBLE);
            midTextOther.setText(visitCustomer.getCustomer().getName());
        } else {
            midText.setText(visitCustomer.getCustomer().getName());
        }

        rightText = (TextView) findViewById(R.id.top_right_text);
        rightText.setText("完成");
        rightText.setOnClickListener(this);
        mLocationLayout = (LinearLayout) findViewById(R.id.location_layout);
        mLocationTextView = (TextView) findViewById(R.id.location_address);
        location_poiName=(TextView)findViewById(R.id.location_poiName);
        mLocationLayout.setOnClickListener(this);

        mAccompanyLayout = (LinearLayout) findViewById(R.id.accompany_layout);
        mAccompanyTextView = (TextView) findViewById(R.id.accompany_name);
        mAccompanyLayout.setOnClickListener(this);

        // The accompany row is shown only when the configuration value is 1.
        if(ConfigConstant.getAccompanyVist() == 1){
        	mAccompanyLayout.setVisibility(View.VISIBLE);
        }else{
        	mAccompanyLayout.setVisibility(View.GONE);
        }
        
        mModuleLinearLayout = (LinearLayout) findViewById(R.id.module_layout);
        mSubModuleLinearLayout = (LinearLayout) findViewById(R.id.submodule_layout);

        report_rl = (RelativeLayout) findViewById(R.id.report_rl);
        report_rl.setOnClickListener(this);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_visiting_layout;
    }

    /**
     * Returns isComplete as an extra so the caller can tell a finished visit from a cancelled one,
     * then closes the screen.
     */
    private void finishHandler(boolean isComplete) {
        Intent intent = new Intent();
        intent.putExtra("isComplete", isComplete);
        HLog.i("Test", "finishHandler:" + isComplete);
        setResult(INTENT_KEY_REQUEST_CODE_VISITING, intent);
        finish();
    }

    /**
     * 完成界面后需要重置已填写的信息
     */
    private void clearSharedStatus() {
        mVisitingHandler.clearSharepreFerence(list);
    }

    /**
     * Dispatches on the clicked view: the fixed header and layout views are matched by identity,
     * and module rows are matched by the Module or Submodule object stored as their tag.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mLocationLayout)) {
            Intent intent = new Intent();
            intent.putExtra("titleName", "客户拜访");
            // The customer code is read again from mIntent so that the picker receives the same
            // code used for the visit lookup.
            intent.putExtra("customerCode", mIntent.getStringExtra("code"));
            skip2Location(CustomerVisitIngActivity.this, intent);

        } else if (v.equals(leftText)) {
            // While a sub-module list is open, the left button acts as back and returns to the
            // module list instead of closing the screen.
            if (mSubModuleLinearLayout.getVisibility() == View.VISIBLE) {
                hideSubModuleList();
            } else {
                finishHandler(false);
            }

        } else if (v.equals(rightText)) {
            if (mSubModuleLinearLayout.getVisibility() == View.VISIBLE) {
                hideSubModuleList();
            } else {
                createAlertDialog(null, "确定结束拜访吗？", "确定", new PopupDialogClick() {

                    @Override
                    public void onDialogBottonButtonClick() {
                        // Converts the GCJ-02 position back to WGS-84 before it is stored in the
                        // uploaded PointInfo.
                        double[] loc = UtilConverter.gcj02ToWgs84(mLatitude, mLongitude);
                        PointInfo pointInfo = new PointInfo();
                        pointInfo.setLatitude(loc[0]);
                        pointInfo.setLongitude(loc[1]);
                        pointInfo.setAddress(address);
                        pointInfo.setDistance(0.0f);
                        pointInfo.setPoiName(poiName);
                        pointInfo.setLocationType(locationType);
                        mCVhandler.uploadVisit(pointInfo, visitCustomer, accompanyCode);
                        // The success message is posted right after uploadVisit returns, which
                        // shows a toast, clears stored statuses and finishes with isComplete true.
                        handler.sendEmptyMessage(VALUE_UPLOAD_SUCCESS);
                    }
                }, "取消", new PopupDialogClick() {

                    @Override
                    public void onDialogBottonButtonClick() {

                    }
                });
            }

        } else if (v.equals(mAccompanyLayout)) {
            skip2Accompany();

        } else if (v.equals(report_rl)) {

            // Order creation opens only when the customer's manage attribute equals the
            // manager_attr string resource; otherwise a prompt toast is shown.
            String manageAttr = TsSqliteHelper.getManageAttrContext(context, code);
            if (getResources().getString(R.string.manager_attr).equals(manageAttr)) {
                Intent intent = new Intent(this, CreateOrderActivity.class);
                intent.putExtra("customerId", code);
                startActivity(intent);
            } else {
                Toast.makeText(context, getResources().getString(R.string.manager_attr_promt), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getTag() instanceof com.talnodex.dao.Module) {
            Module module = (Module) v.getTag();
            // A module with sub-modules opens its sub list; a module without them opens its form
            // directly with no parent id.
            if (module.getSubModuleList() != null && module.getSubModuleList().size() > 0) {
                showSubModuleList(module);
            } else {
                skip2Dynamic(module.getText(), module.getId(), null, "29");
            }

        } else if (v.getTag() instanceof Submodule) {
            Submodule submodule = (Submodule) v.getTag();
            skip2Dynamic(submodule.getText(), submodule.getId(), submodule.getParentId(), "29");
        }
    }

    /**
     * Also used as the request code for the accompany picker, which onActivityResult tells apart
     * by requestCode together with RESULT_OK.
     */
    private static final int VALUE_UPLOAD_SUCCESS = 0x00000101;
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case VALUE_UPLOAD_SUCCESS: {

                    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                    clearSharedStatus();
                    finishHandler(true);

                    break;
                }

                default:
                    break;
            }

        };
    };

    /**
     * The chosen person's code and name come back through onActivityResult and are sent with the
     * visit upload.
     */
    private void skip2Accompany() {
        Intent intent = new Intent(this, AccompanyListActivity.class);
        startActivityForResult(intent, VALUE_UPLOAD_SUCCESS);
    }

    /**
     * Opens the form screen for one module; parentid is added only for sub-modules, and the result
     * returns under VISIT_REQUEST_CODE.
     */
    private void skip2Dynamic(String titleName, String moduleId, String parentId, String modulesId) {
        Intent intent = new Intent(this, VisitDynamicActivity.class);
        intent.putExtra("moduleid", moduleId);
        intent.putExtra("modulesid", modulesId);
        if (parentId != null) {
            intent.putExtra("parentid", parentId);
        }
        intent.putExtra("titleName", titleName);
        intent.putExtra("btnName", "完成");
        startActivityForResult(intent, VisitDynamicActivity.VISIT_REQUEST_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back behaves like the left header button: it closes an open sub list first, and
        // otherwise finishes with isComplete false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSubModuleLinearLayout.getVisibility() == View.VISIBLE) {
                hideSubModuleList();
            } else {
                finishHandler(false);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Slides the module list out to the left by its own width while the sub list slides in from
     * the right over 500 ms, then fills the sub list for this module.
     */
    private void showSubModuleList(Module module) {
        TranslateAnimation mHideAction = new TranslateAnimation(0.0f, -mModuleLinearLayout.getWidth(), 0.0f, 0.0f);
        mHideAction.setDuration(500);
        mModuleLinearLayout.startAnimation(mHideAction);
        mModuleLinearLayout.setVisibility(View.GONE);

        TranslateAnimation mShowAction = new TranslateAnimation(mModuleLinearLayout.getWidth(), 0.0f, 0.0f, 0.0f);
        mShowAction.setDuration(500);
        mSubModuleLinearLayout.startAnimation(mShowAction);
        mSubModuleLinearLayout.setVisibility(View.VISIBLE);

        drawSubListView(module.getSubModuleList());
    }

    /**
     * Mirror of showSubModuleList: the sub list slides out to the right and the module list slides
     * back in from the left.
     */
    private void hideSubModuleList() {
        TranslateAnimation mHideAction = new TranslateAnimation(0.0f, mSubModuleLinearLayout.getWidth(), 0.0f, 0.0f);
        mHideAction.setDuration(500);
        mSubModuleLinearLayout.startAnimation(mHideAction);
        mSubModuleLinearLayout.setVisibility(View.GONE);

        TranslateAnimation mShowAction = new TranslateAnimation(-mSubModuleLinearLayout.getWidth(), 0.0f, 0.0f, 0.0f);
        mShowAction.setDuration(500);
        mModuleLinearLayout.startAnimation(mShowAction);
        mModuleLinearLayout.setVisibility(View.VISIBLE);
    }

    private void drawSubListView(ArrayList<Submodule> subList) {
        // Clears earlier rows so that opening another module does not stack its sub-modules under
        // the previous ones.
        mSubModuleLinearLayout.removeAllViews();
        for (int i = 0; i < subList.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.visiting_item_layout, null);
            ImageView image = (ImageView) view.findViewById(R.id.left_imageview);
            // Integer.parseInt throws NumberFormatException if a sub-module id is not numeric.
            image.setImageDrawable(getModuleDrawable(Integer.parseInt(subList.get(i).getId())));

            TextView name = (TextView) view.findViewById(R.id.module_name);
            name.setText(subList.get(i).getText());

            TextView status = (TextView) view.findViewById(R.id.module_status);
            // 需要读取填写状态
            String shared = mVisitingHandler.getSharedpreference(subList.get(i).getId());
            if (!"".equals(shared)) {
                status.setText(shared);
            } else {
                status.setText("未填写");
            }

            // The tag is how onClick and onActivityResult identify this row; divider views carry
            // no tag.
            view.setTag(subList.get(i));
            view.setOnClickListener(this);
            mSubModuleLinearLayout.addView(view);
            // A divider goes after every row except the last.
            if (i != subList.size() - 1) {
                mSubModuleLinearLayout.addView(drawLine());
            }
        }
    }

    /**
     * Renders one row per module, apart from the excluded id, into the main list, using the same
     * row layout and status rules as drawSubListView.
     */
    private void drawListView() {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // 目前去掉经纬度相关的模块，该模块所需信息即为控件上的地理位置，已经传余下接口
                if (!list.get(i).getId().equals("35")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.visiting_item_layout, null);
                    ImageView image = (ImageView) view.findViewById(R.id.left_imageview);
                    image.setImageDrawable(getModuleDrawable(Integer.parseInt(list.get(i).getId())));

                    TextView name = (TextView) view.findViewById(R.id.module_name);
                    name.setText(list.get(i).getText());

                    TextView status = (TextView) view.findViewById(R.id.module_status);
                    // 需要读取填写状态
                    String shared = mVisitingHandler.getSharedpreference(list.get(i).getId());
                    if (!"".equals(shared)) {
                        status.setText(shared);
                    } else {
                        status.setText("未填写");
                    }

                    view.setTag(list.get(i));
                    view.setOnClickListener(this);
                    mModuleLinearLayout.addView(view);
                    if (i != list.size() - 1) {
                        mModuleLinearLayout.addView(drawLine());
                    }
                }
            }
        }
    }

    /**
     * A 0.5 dp tall full-width divider, indented 10 dp from the left.
     */
    public View drawLine() {
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(this, 0.5f));
        params.setMargins(
                DeviceTools.dip2px(context, 10.0f), 0, 0, 0
                );
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.ts_line_color));
        return view;
    }

    // 根据模块id获取对应的图标
    private Drawable getModuleDrawable(int index) {
        Drawable drawable;
        switch (index) {
            case 36:
                drawable = getResources().getDrawable(R.drawable.work_icon_stdt_orderform);
                break;
            case 37:
                drawable = getResources().getDrawable(R.drawable.work_icon_stdt_patrolshop);
                break;
            case 38:
                drawable = getResources().getDrawable(R.drawable.work_icon_stdt_promotion);
                break;
            case 39:
                drawable = getResources().getDrawable(R.drawable.work_icon_stdt_reimbursement);
                break;
            case 49:
                drawable = getResources().getDrawable(R.drawable.work_icon_stdt_score);
                break;
            case 50:
                drawable = getResources().getDrawable(R.drawable.work_icon_stdt_check);
                break;
            case 1005: // 陪访流程
                drawable = getResources().getDrawable(R.drawable.work_icon_accompany_check);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.work_icon_stdt_reimbursement);
                break;
        }
        return drawable;
    }

    // 百度SDK定位
    private LocationClient mbdLocationClient = null;
    private MyLocationListener bdLocationLisener;
    /* 定位类型 */
    private String locationType;

    /**
     * Configures GCJ-02 output, GPS, high-accuracy mode and address lookup, with a 1000 ms scan
     * interval, so fixes keep coming every second until stopLocation is called.
     */
    public void initBdLoc() {
        mbdLocationClient = new LocationClient(context);
        // 更改监听接口
        bdLocationLisener = new MyLocationListener();
        // 注册监听函数
        mbdLocationClient.registerLocationListener(bdLocationLisener);
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        option.setCoorType("gcj02");
        option.setProdName("com.talnodex.sales.4.0");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setScanSpan(1000); // 定位间隔，单位毫秒
        mbdLocationClient.setLocOption(option);

    }

    /**
     * The isStarted checks in this method and in stopLocation make repeated calls harmless.
     */
    private void startLocation() {
        HLog.i(TAG, "startLocation");
        if (null != mbdLocationClient && !mbdLocationClient.isStarted()) {
            mbdLocationClient.start();
        }
    }

    private void stopLocation() {
        if (null != mbdLocationClient && mbdLocationClient.isStarted()) {
            mbdLocationClient.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (LOCATION_REQUEST_CODE == requestCode && data != null) {
            PointInfo pointInfo = data.getParcelableExtra("pointInfo");
            // The picker returns WGS-84, which is converted to GCJ-02 to match the coordinates
            // from Baidu location.
            double[] loc = UtilConverter.wgs84ToGcj02(pointInfo.getLatitude(),pointInfo.getLongitude());
            mLatitude = loc[0];
            mLongitude = loc[1];
            address = pointInfo.getAddress();
            poiName = pointInfo.getPoiName();
            locHandler.sendEmptyMessage(LOCATION_SELECT);
        } else if (VisitDynamicActivity.VISIT_REQUEST_CODE == requestCode && data != null) {
            if (data.getBooleanExtra("complete", false)) {
                String moduleId = data.getStringExtra("moduleId");
                // Records this module as submitted, then refreshes the rows of both lists from
                // stored statuses.
                mVisitingHandler.setSharedpreference(moduleId, "已提交");
                for (int i = 0; i < mSubModuleLinearLayout.getChildCount(); i++) {
                    Submodule submodule = (Submodule) mSubModuleLinearLayout.getChildAt(i).getTag();
                    // Divider rows have no tag, so the null check skips them.
                    if (submodule != null
                            && mVisitingHandler.getSharedpreference(submodule.getId()).equals("已提交")) {
                        TextView textview = (TextView) mSubModuleLinearLayout.getChildAt(i).findViewById(R.id.module_status);
                        textview.setText("已提交");
                    }
                }
                for (int i = 0; i < mModuleLinearLayout.getChildCount(); i++) {
                    Module module = (Module) mModuleLinearLayout.getChildAt(i).getTag();
                    if (module != null) {
                        // A parent module counts as submitted only when every sub-module is; for
                        // example, with sub-modules A submitted and B not, isWrite ends false and
                        // the row stays unchanged. When all are submitted, the parent's own status
                        // is stored as well.
                        if (module.getSubModuleList() != null && module.getSubModuleList().size() > 0) {
                            boolean isWrite = true;
                            for (Submodule submodule : module.getSubModuleList()) {
                                if (!mVisitingHandler.getSharedpreference(submodule.getId()).equals("已提交")) {
                                    isWrite = false;
                                }
                            }
                            TextView textview = (TextView) mModuleLinearLayout.getChildAt(i).findViewById(R.id.module_status);
                            if (isWrite) {
                                textview.setText("已提交");
                                mVisitingHandler.setSharedpreference(module.getId(), "已提交");
                            }

                        } else {
                            if (mVisitingHandler.getSharedpreference(module.getId()).equals("已提交")) {
                                TextView textview = (TextView) mModuleLinearLayout.getChildAt(i).findViewById(R.id.module_status);
                                textview.setText("已提交");
                            }
                        }
                    }
                }
            }
        } else if (VALUE_UPLOAD_SUCCESS == requestCode && resultCode == RESULT_OK && data != null) {
            accompanyCode = data.getStringExtra("code");
            accompanyName = data.getStringExtra("name");
            mAccompanyTextView.setText(accompanyName);
        }
    }

    /**
     * Receives Baidu fixes; only GPS, network or cache results are accepted, and other result
     * types are ignored while the client keeps scanning.
     */
    class MyLocationListener implements BDLocationListener {
        public void onReceiveLocation(BDLocation location) {
            int locType = location.getLocType();
            boolean locSuccess = locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                    || locType == BDLocation.TypeCacheLocation;

            if (locSuccess) {// 定位成功
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                address = location.getAddrStr();
                // Cache fixes are also labelled network.
                locationType = locType == BDLocation.TypeGpsLocation ? "gps" : "network";
                // A null address, or the literal text "null", is replaced by a failure message
                // shown to the user.
                if("null".equals(address)||address == null){
                	address = "地址获取失败";
                }
                HLog.i(TAG, "定位 location is not null,mLongitude = " + location.getLongitude() + " and mLatitude = "
                        + location.getLatitude());
                // Stops after the first accepted fix, so reverse geocoding runs once per location
                // request.
                stopLocation();
                // Posts a bare code of 1 to locHandler, where only codes not matched by a named
                // case reach the default branch that starts reverse geocoding.
                locHandler.sendEmptyMessage(1);
            }

        }
    }

    @Override
    public void onReverseGeoRequest(ReverseGeocoder reverseGeocoder, int type, int code, Object data) {
        try {
            String msg = "";
            switch (type) {
                case 0:
                case 3: {
                    switch (code) {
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
                        default:
                            break;
                    }
                    Message message = new Message();
                    message.obj = msg;
                    message.what = LocationHandler.REVERSE_GEOCODER_ERROR;
                    locHandler.sendMessage(message);
                    break;
                }
                case 2:
                    // 根据经纬度反查成功
                    reverseResult();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the geocoder's current result as the message object that locHandler casts to
     * ReverseGeocoderDetail.
     */
    private void reverseResult() {
        Message msg = new Message();
        msg.obj = mReverseGeocoder.getResult();
        msg.what = LocationHandler.REVERSE_GEOCODER_SUCCESS;
        locHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mReverseGeocoder) {
            mReverseGeocoder.cancel();
        }
        mReverseGeocoder = null;
        cleanPoiQuery();
        stopLocation();
        mbdLocationClient = null;
    }

}
