/*
 * Form screen for location-bound records (new customer, trip start, trip end) that adds a
 * current-address block and, for new customers, a list of contacts. The position comes from the
 * application's cached location or, failing that, the Baidu LocationClient. Either path posts a
 * message to locHandler, whose default branch starts Mapbar reverse geocoding, and
 * onReverseGeoRequest feeds the result back through locHandler to fill the place name and address
 * views. Tapping the address opens a picker whose result arrives as request 102 and skips
 * geocoding. getMsg hands the final place to the base class in WGS-84, and packContact serialises
 * the contacts.
 */
package com.talnodex.convertible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.activity.ContactAddActivity;
import com.talnodex.activity.InitiativeLocationActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.customwidget.text.TsEditText;
import com.talnodex.dao.PointInfo;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MapbarEvent;
import com.talnodex.server.LocationHandler;
import com.talnodex.util.CamCard;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.Tools;
import com.talnodex.util.VcardParser;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONObject;
import com.mapbar.poiquery.PoiQuery;
import com.mapbar.poiquery.PoiQueryInitParams;
import com.mapbar.poiquery.ReverseGeocoder;
import com.mapbar.poiquery.ReverseGeocoderDetail;
import com.ixnofen.soslocation.SosLocation;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationBizActivity extends BizActivity implements
        ReverseGeocoder.EventHandler {
    public static final int LOCATION_SUCCESS = 589825;// 定位成功
    public static final int LOCATION_FAILD = 589826;// 定位失败
    /**
     * Posted only by the picker result branch; in locHandler it just refreshes the two text views.
     */
    public static final int LOCATION_SELECT = 589827; // 主动定位成功
    private static final String TAG = "BizActivity";
    private TextView mLocationTextView;
    private TextView location_poiName;
    private RelativeLayout mLocationLayout;// 我在这里
    private PoiQuery mPoiQuery;// 逆地理编码
    /**
     * address and poiName start empty, not null, so the isEmpty checks in locHandler and the empty
     * test in onActivityResult work before any result arrives.
     */
    private String address = "";
    private String poiName = "";
    private ReverseGeocoder mReverseGeocoder;
    private LocationHandler mLocationHandler;
    /**
     * Held in GCJ-02: the Baidu client is set to gcj02 and the picker branch converts into it,
     * while getMsg converts back to WGS-84. Both stay 0 until a location arrives.
     */
    private double mLatitude = 0.0d;
    private double mLongitude = 0.0d;
    private LocationClient mbdLocationClient;// 百度定位
    private MyLocationListener bdLocationLisener;
    private View mView; // view_top

    /**
     * 取消逆地理，poi 请求，停止定位业务
     */
    private void cleanPoiQuery() {
        // The null check lets onDestroy call this even when no geocoding was ever started.
        if (mPoiQuery != null) {
            mPoiQuery.cleanup();
        }
        mPoiQuery = null;
    }

    /**
     * 修改定位界面UI，设置定位地址
     */
    private void locationSuucess() {
        // Re-creates the query objects on every call, then sends the position in truncated units
        // of 1e-5 degree. For example, longitude 116.397483 becomes 11639748.
        initPoiQuery();
        Point point = new Point();
        point.set((int) (mLongitude * 100000), (int) (mLatitude * 100000));
        mLocationHandler.startReverseGeocoder(point);
    }

    /**
     * 显示地址
     */
    private void showLocationResult() {
        locationSuucess();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initCreate() {
        context = getApplicationContext();
        setContentView(R.layout.activity_biz_location);
        ScrollView sl_parent = (ScrollView) findViewById(R.id.sl_parent);
        imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        sl_parent.setOnTouchListener(new CarameCallBack.HideInputOntouchListener());
        createProgress("请稍候…", "正在获取数据…");
        createIng();
    }

    @Override
    public void onDestroy() {
        // Releases things in order: the pending reverse geocode, the Mapbar query, then the Baidu
        // client. Nulling the client makes later startLocation and stopLocation calls do nothing.
        super.onDestroy();
        if (mReverseGeocoder != null) {
            mReverseGeocoder.cancel();
        }
        mReverseGeocoder = null;
        cleanPoiQuery();
        stopLocation();
        mbdLocationClient = null;
    }

    /**
     * 初始化逆地理编码
     */
    private void initPoiQuery() {
        // Authorization runs before the PoiQuery singleton is initialised. An init failure is only
        // printed, and the geocoder is still built. The ReverseGeocoder gets this activity as its
        // event handler, so its results come back through onReverseGeoRequest.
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
        mLocationHandler.setmDistance(LocationHandler.DISTANCE_RANGE_OFFSET);
    }

    @Override
    public void initData() {
        // The client is only configured here. It starts in startLocation, when there is no cached
        // location or a later return leaves no place known.
        initBdLoc(); // 初始化百度定位
        mView = findViewById(R.id.view_top);
        m_llbiz = (LinearLayout) findViewById(R.id.llbiz);
        m_llbiz.setPadding(0, Tools.dip2px(context, 6), 0,
                Tools.dip2px(context, 6));
        // 定位以及地址相关UI
        mLocationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        mLocationTextView = (TextView) findViewById(R.id.location_address);
        location_poiName = (TextView) findViewById(R.id.location_poiName);
        mLocationLayout.setOnClickListener(new View.OnClickListener() {// 获取地址
                    @Override
                    public void onClick(View v) {
                        // Stops a running fix so that a later Baidu result cannot overwrite the
                        // coordinates and address chosen in the picker.
                        if (mbdLocationClient != null&& mbdLocationClient.isStarted()) {
                            stopLocation();
                        }
                        // The picker is launched from the outermost of up to two parent
                        // activities, falling back to this one. Android delivers the result to
                        // whichever activity started it.
                        Activity act; // 获取该Activity的父窗口
                        if (getParent() != null && getParent().getParent() != null)
                            act = getParent().getParent();
                        else if (getParent() != null)
                            act = getParent();
                        else
                            act = LocationBizActivity.this;
                        // 44:客户(新增)
                        if (m_module_id.equals("44"))
                            skip2Location(act, "新增客户");
                            // 64:出差(开始出差)
                        else if (m_module_id.equals("340")|| m_module_id.equals("64"))
                            skip2Location(act, "开始出差");
                            // 65:出差（结束出差）
                        else if (m_module_id.equals("341")|| m_module_id.equals("65"))
                            skip2Location(act, "结束出差");


                    }
                });


        // Building the form depends on these extras. Without them no controls are loaded and no
        // location is requested, but the progress dialog is still closed below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_module_id = extras.getString("moduleid");
            m_modules_id = extras.getString("modulesid");
            m_parent_id = extras.getString("parentid");
            titleName = extras.getString("titleName");
            String vcf = extras.getString("vcf");
            // Controls are loaded before initContact, because initContact scans m_ctrl to hide and
            // prefill fields.
            initCtrlInfo();
            initCtrlIndex();
            loadControllers();
            getLocation();
            if (isAddCustomer()) {
                initContact(vcf);
            }
        }
        dissmissProgress();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initCtrlInfo() {
        HLog.d(TAG, "initCtrlInfo begin");
        // A null parent id gives a two-level module lookup. A non-empty one gives a three-level
        // lookup plus the top blank row. An empty string loads nothing, leaving m_items and
        // m_eleitems unchanged.
        if (m_parent_id == null) {
            m_items = ModuleParser.getItemList(m_modules_id, m_module_id);
            m_eleitems = ModuleParser.getItemElemList(m_modules_id, m_module_id);
        } else if (!m_parent_id.equals("")) {
            m_items = ModuleParser.getItemList(m_modules_id, m_parent_id, m_module_id);
            m_eleitems = ModuleParser.getItemElemList(m_modules_id,m_parent_id, m_module_id);
            addLocLayoutBlank();
        }
        HLog.d(TAG, "initCtrlInfo end");
    }

    @Override
    public void loadControllers() {
        super.loadControllers();
    }

    /**
     * 定位图层添加空白行
     */
    public void addLocLayoutBlank() {
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取数据
     */
    @Override
    public void getMsg(List<Map> maps) {
        // Ignores the maps passed in and sends the base class a one-entry list describing the
        // location field. For a module id not matched below, the column code stays empty.
        List<Map> list = new ArrayList<Map>();
        // 位置的metadata_column_code
        String column = "";
        if (m_module_id.equals("44")) {
            column = "v30_md_customer.location";
        } else if (m_module_id.equals("340") || m_module_id.equals("64")) {
            column = "v30_bd_accommodation.actual_depart";
        } else if (m_module_id.equals("341") || m_module_id.equals("65")) {
            column = "v30_bd_accommodation.actual_destination";
        }
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("metadata_column_code",column); // 位置的metadata_column_code
        map.put("source_metadata_column_code","");
        map.put("type","tsEditText");
        // infoValueJson carries both the place name and the address, while infoValue carries only
        // the address.
        map.put("infoValueJson","{\"poiName\":\"" + poiName + "\",\"address\":\"" + address + "\"}");
        map.put("infoValue",address);
        map.put("original","{\"text\":\"备注地址\",\"inputType\":\"default\"}");
        // Stored coordinates are GCJ-02; the value field gets them converted to WGS-84 as
        // "latitude,longitude".
        double[] gps = UtilConverter.gcj02ToWgs84(mLatitude, mLongitude);
        map.put("value", gps[0] + "," + gps[1]);
        list.add(map);
        super.getMsg(list);
    }

    /**
     * 跳转地点选择
     */
    public void skip2Location(Activity ctx, String titleName) {
        Intent intent = new Intent(ctx, InitiativeLocationActivity.class);
        intent.putExtra("titleName", titleName);
        // Request code 102 is matched in onActivityResult.
        ctx.startActivityForResult(intent, 102);
    }

    /**
     * activity返回值处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 可能是联系人返回值
        if (mPosCtrls != null) {
            // CamCard is offered the result first, with the next free position mPosCtrls.size().
            // When it reports the result as handled, nothing else runs. mPosCtrls is null unless
            // initContact ran.
            if (CamCard.onActivityResult(this, requestCode, resultCode, data,
                    CamCard.Contact_ID, mPosCtrls.size())) {
                return;
            }
        }
        // Request 200 with result 300 comes from ContactAddActivity opened by SelectorListener. A
        // missing position arrives as -1, and a null or empty result is dropped.
        if (200 == requestCode && 300 == resultCode) { // 联系人返回值
            if (data != null) {
                int pos = data.getIntExtra("pos", -1);
                String name = data.getStringExtra("name");
                String result = data.getStringExtra("result");
                if (result != null && !result.isEmpty()) {
                    addContactCtrl(pos, name, result);
                }
            }
        } else if (102 == requestCode && data != null) { // 主动签到
            // Picker coordinates are WGS-84 and are converted to GCJ-02 to match the rest of the
            // screen. LOCATION_SELECT then only refreshes the views, with no reverse geocoding.
            PointInfo pointInfo = data.getParcelableExtra("pointInfo");
            double[] gps = UtilConverter.wgs84ToGcj02(pointInfo.getLatitude(), pointInfo.getLongitude());
            mLatitude = gps[0];
            this.mLongitude = gps[1];
            this.address = pointInfo.getAddress();
            this.poiName = pointInfo.getPoiName();
            locHandler.sendEmptyMessage(LocationBizActivity.LOCATION_SELECT);
        } else if ("".equals(poiName) && "".equals(address)) {
            startLocation();
        }
    }

    /**
     * 拿用户定位信息
     */
    private void getLocation() {
        // Uses the application's last known SosLocation if there is one, keeping its address until
        // reverse geocoding replaces it. Otherwise it waits for a Baidu fix.
        SosLocation sos = (SosLocation) SOSApplication.getInstance()
                .getSosLocationManager().getLocation();
        if (sos != null) {
            mLatitude = sos.getLatitude();
            mLongitude = sos.getLongitude();
            address = sos.getAddrStr();
            // 其他消息类型会触发逆地理编码
            locHandler.sendEmptyMessage(1);
        } else
            startLocation();
    }

    /**
     * 初始化百度定位
     */
    public void initBdLoc() {
        // GCJ-02 output with a 1000 ms scan span gives repeated fixes until stopLocation runs.
        // Address lookup is enabled so that getAddrStr is filled.
        mbdLocationClient = new LocationClient(context);
        bdLocationLisener = new MyLocationListener();
        mbdLocationClient.registerLocationListener(bdLocationLisener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("gcj02");
        option.setProdName("ixnofen.com.3.3.1");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setScanSpan(1000);
        mbdLocationClient.setLocOption(option);
    }

    private void startLocation() {
        HLog.i(TAG, "startLocation");
        // The isStarted checks make repeated start or stop calls harmless.
        if (mbdLocationClient != null && !mbdLocationClient.isStarted()) {
            mbdLocationClient.start();
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if (mbdLocationClient != null && mbdLocationClient.isStarted()) {
            mbdLocationClient.stop();
        }
    }

    @Override
    public void onReverseGeoRequest(ReverseGeocoder reverseGeocoder,
                                    int method, int detail, Object object) {
        try {
            // 2: 逆地理成功；0、3: 失败，按错误码给出提示
            switch (method) {
                case 0:
                case 3: {
                    String poiText = "";
                    // Each detail code maps to a user-facing text, and an unknown code leaves it
                    // empty. The message is posted to locHandler rather than changing views from
                    // this callback.
                    switch (detail) {
                        case 0:
                            poiText = "无错误";
                            break;
                        case 1:
                            poiText = "取消搜索操作";
                            break;
                        case 2:
                            poiText = "无搜索结果";
                            break;
                        case 3:
                            poiText = "没有本地离线数据";
                            break;
                        case 4:
                            poiText = "请连接网络";
                            break;
                        case 5:
                            poiText = "无搜索权限";
                            break;
                        default:
                            break;
                    }
                    Message msg = new Message();
                    msg.obj = poiText;
                    msg.what = LocationHandler.REVERSE_GEOCODER_ERROR;
                    locHandler.sendMessage(msg);
                    break;
                }
                case 2:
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
     * 逆地理编码返回结果后的处理
     */
    private void reverseResult() {
        Message msg = new Message();
        // Reads from the current mReverseGeocoder; locationSuucess replaces that field on each
        // request.
        ReverseGeocoderDetail detail = mReverseGeocoder.getResult();
        msg.obj = detail;
        msg.what = LocationHandler.REVERSE_GEOCODER_SUCCESS;
        locHandler.sendMessage(msg);
    }

    /**
     * Created without a Looper during construction, so it runs on the main thread; geocoder and
     * location callbacks post here instead of touching views. Success stores the place, error
     * shows a failure text and returns, and LOCATION_SELECT only refreshes. Any other code, such
     * as the 1 sent after a fix, starts reverse geocoding and returns.
     */
    private Handler locHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LocationHandler.REVERSE_GEOCODER_SUCCESS: // 逆地理编码成功
                            ReverseGeocoderDetail reverseGeocoderDetail = (ReverseGeocoderDetail) msg.obj;
                            poiName = reverseGeocoderDetail.poiName;
                            // A blank poiAddress falls back to city, area, road name and road
                            // direction joined with no separator.
                            if (TextUtils.isEmpty(reverseGeocoderDetail.poiAddress.trim())) {
                                address = reverseGeocoderDetail.city
                                        + reverseGeocoderDetail.area
                                        + reverseGeocoderDetail.roadName
                                        + reverseGeocoderDetail.roadDirection;
                            } else {
                                address = reverseGeocoderDetail.poiAddress;
                            }
                            break;
                        case LocationHandler.REVERSE_GEOCODER_ERROR: // 逆地理编码失败
                            location_poiName.setText("获取地址失败");
                            mLocationTextView.setVisibility(View.GONE);
                            return;
                        case LOCATION_SELECT:
                            break;
                        default:
                            showLocationResult();
                            return;
                    }
                    // Shared refresh for success and picker results: each text view is hidden when
                    // its value is empty.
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
                }
            };

    /**
     * Replaces the form's single contact fields with a list. mPosResults (position to packed
     * contact JSON) and mPosCtrls (position to row view) are created here and stay null for other
     * modules.
     */
    private void initContact(String vcf) {
        hideContactsCtrl();
        LinearLayout ctrl = (LinearLayout) View.inflate(context,
                R.layout.customer_contact_ctrl, null);
        m_llbiz.addView(ctrl);
        this.mPosResults = new HashMap();
        this.mPosCtrls = new HashMap();
        this.mContactLayout = ((LinearLayout) ctrl
                .findViewById(R.id.ll_contact));
        this.mAddContact = ((TextView) ctrl.findViewById(R.id.add_contact));
        ctrl.findViewById(R.id.add_contact).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Caps the list at 8 contacts; below that, the CamCard dialog gets the
                        // next position, mPosCtrls.size().
                        if (LocationBizActivity.this.mPosResults.size() >= 8)
                            Tools.toast(LocationBizActivity.this.context,
                                    "最多8个联系人哦～");
                        else
                            CamCard.showCustomerDialog(
                                    LocationBizActivity.this, CamCard.Contact_ID,
                                    LocationBizActivity.this.mPosCtrls.size());
                    }
                });
        addBlankLine();
        // A parsed non-empty vCard prefills the company name and address and becomes the first
        // contact, at position mPosResults.size(), which is 0 here.
        if (vcf != null && vcf.length() > 0) {
            VcardParser parser = new VcardParser(vcf);
            if (parser.isOk()) {
                setCompanyName(parser.getCompany());
                setCompanyAddr(parser.getAddr());
                addContactCtrl(this.mPosResults.size(), parser.getName(),
                        parser.pack());
            } else {
                toast("识别出错，请重试");
            }
        }
    }

    private void toast(String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
    }

    /**
     * An existing position has its row name and stored result replaced. A new position inflates a
     * row into mContactLayout and records it in both maps. In both cases the click listener is
     * reset, so editing reopens with the latest name and result.
     */
    private void addContactCtrl(int pos, String name, String result) {
        TextView phone_tv = null;
        if (this.mPosCtrls.containsKey(Integer.valueOf(pos))) {
            LinearLayout ctrl = (LinearLayout) this.mPosCtrls.get(Integer
                    .valueOf(pos));
            phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
            phone_tv.setText(name);
            this.mPosResults.put(Integer.valueOf(pos), result);
        } else {
            LinearLayout ctrl = (LinearLayout) View.inflate(context,
                    R.layout.customer_contact_item, null);
            this.mContactLayout.addView(ctrl);
            phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
            phone_tv.setText(name);

            this.mPosResults.put(Integer.valueOf(pos), result);
            this.mPosCtrls.put(Integer.valueOf(pos), ctrl);
        }
        if (phone_tv != null) {
            phone_tv.setOnClickListener(new SelectorListener(pos, name, result));
        }
    }

    /**
     * Opens ContactAddActivity with request 200 and passes the row position, so the answer with
     * result code 300 updates the same row.
     */
    class SelectorListener implements View.OnClickListener {
        int mPos;
        String mName;
        String mResult;

        public SelectorListener(int pos, String name, String result) {
            this.mPos = pos;
            this.mName = name;
            this.mResult = result;
        }

        public void onClick(View v) {
            Intent intent = new Intent(LocationBizActivity.this,
                    ContactAddActivity.class);
            intent.putExtra("pos", this.mPos);
            intent.putExtra("name", this.mName);
            intent.putExtra("result", this.mResult);
            LocationBizActivity.this.startActivityForResult(intent, 200);
        }
    }

    HashMap mPosResults;
    HashMap mPosCtrls;
    TextView mAddContact;
    LinearLayout mContactLayout;

    // 上传联系人信息
    public String packContact() {
        // Returns "" for any module other than new customer. Positions 0 to size-1 are read in
        // order, and each value is parsed as a JSON object. result is assigned only after the
        // loop, so any parse error returns "".
        String result = "";
        if (!isAddCustomer()) {
            return result;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mPosResults.size(); i++) {
                String p = (String) mPosResults.get(Integer.valueOf(i));
                JSONObject jsonObject = new JSONObject(p);
                jsonArray.put(jsonObject);
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setCompanyName(String companyName) {
        // Writes into every TsEditText bound to the customer name column; other control types on
        // that column are left as they are.
        for (int i = 0; i < m_ctrl.length; i++) {
            if (m_ctrl[i] != null
                    && m_ctrl[i].metadata_column_code != null
                    && m_ctrl[i].metadata_column_code
                    .equals("v30_md_customer.name")) {
                if (m_ctrl[i] instanceof TsEditText) {
                    TsEditText ctrl = (TsEditText) m_ctrl[i];
                    ctrl.setEditText(companyName);
                }
            }
        }
    }

    /**
     * Same scan as setCompanyName, for the customer address column.
     */
    private void setCompanyAddr(String companyAddr) {
        for (int i = 0; i < m_ctrl.length; i++) {
            if (m_ctrl[i] != null
                    && m_ctrl[i].metadata_column_code != null
                    && m_ctrl[i].metadata_column_code
                    .equals("v30_md_customer.address")) {
                if (m_ctrl[i] instanceof TsEditText) {
                    TsEditText ctrl = (TsEditText) m_ctrl[i];
                    ctrl.setEditText(companyAddr);
                }
            }
        }
    }

    // 隐藏原来的联系人信息,添加多联系人控件
    private void hideContactsCtrl() {
        // Hides only contact controls that are TsEditText, as decided by isContactCtrl.
        for (int i = 0; i < m_ctrl.length; i++) {
            if (m_ctrl[i] != null && isContactCtrl(m_ctrl[i])) {
                if (m_ctrl[i] instanceof TsEditText) {
                    TsEditText ctrl = (TsEditText) m_ctrl[i];
                    ctrl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 百度定位监听器 <br>
     * 拿到地址信息
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any other location type is ignored, and the client keeps scanning every 1000 ms
            // until one of these arrives.
            int locType = location.getLocType();
            // 61: GPS定位，65: 缓存定位，161: 网络定位
            boolean isLocSuc = locType == 61
                    || locType == 161
                    || locType == 65;
            if (isLocSuc) {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                address = location.getAddrStr();
                // Both the string "null" and a real null become the failure text, so address is
                // not null after this.
                if ("null".equals(address) || address == null) {
                    address = "地址获取失败";
                }
                HLog.i(TAG, "定位 location is not null,"
                        + "mLongitude = " + location.getLongitude()
                        + " and mLatitude = " + location.getLatitude());
                // Stopping after the first good fix ends the repeating scans. Message 1 then
                // reaches locHandler's default branch, which starts reverse geocoding.
                stopLocation();
                locHandler
                        .sendEmptyMessage(1);
            }
        }
    }

}
