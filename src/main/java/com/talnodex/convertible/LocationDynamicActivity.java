/*
 * Collects a location for a dynamic form screen and fills the location field of the submitted data
 * with it. On data load it builds a Baidu LocationClient, then takes the last fix from the
 * application's location manager, or starts the client when there is none. The listener converts
 * each accepted fix from gcj02 to WGS84, stops the client and posts to locHandler. Tapping the
 * location row opens InitiativeLocationActivity, and its PointInfo result overwrites the fields.
 * mLatitude, mLongitude, address and poiName are shared by the listener, the activity result and
 * getResult, and locHandler carries every update to the label.
 */
package com.talnodex.convertible;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.activity.InitiativeLocationActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.dao.PointInfo;
import com.talnodex.log.HLog;
import com.ixnofen.soslocation.SosLocation;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationDynamicActivity extends DynamicIncreasedActivity {
    public static final int LOC_REQUEST_CODE = 3145873;
    private MyLocationListener bdLocationLisener;
    private RelativeLayout mLocationLayout;
    private TextView mLocationTextView;
    private LocationClient mbdLocationClient;
    private String address = "";
    private String poiName = "";
    private double mLatitude = 0;
    private double mLongitude = 0;
    /**
     * The message content is ignored, so both the listener and the activity result send empty
     * message 1 just to redraw the label on the looper of the thread that built the activity.
     */
    private Handler locHandler = new Handler() {

        public void handleMessage(Message msg) {
            showLocationResult();
        }

    };

    @Override
    public int getLayout() {
        return R.layout.activity_customer_loc;
    }

    @Override
    public void initView() {
        mLocationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        mLocationTextView = (TextView) findViewById(R.id.location_address);
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stopping the client first keeps a late fix from overwriting the point the user
                // is about to pick.
                if (mbdLocationClient != null && mbdLocationClient.isStarted()) {
                    stopLocation();
                }
                Activity parent = LocationDynamicActivity.this;
                // When this activity is embedded in a parent activity, the picker is launched from
                // the parent instead.
                if (getParent() != null) {
                    parent = getParent();
                }
                // Only module ids 44, 340, 64, 341 and 65 open the picker, each with its own
                // title; any other id makes the tap do nothing.
                if (m_module_id.equals("44")) {
                    skip2Location(parent, "新增客户端");
                } else if (m_module_id.equals("340") || m_module_id.equals("64")) {
                    skip2Location(parent, "开始出差");
                } else if (m_module_id.equals("341") || m_module_id.equals("65")) {
                    skip2Location(parent, "结束出差");
                } else {
                    return;
                }
            }
        });
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        // initBdLoc must run before getLocation, because startLocation does nothing while
        // mbdLocationClient is still null.
        initBdLoc();
        getLocation();
    }

    public void skip2Location(Activity ctx, String titleName) {
        Intent intent = new Intent(ctx, InitiativeLocationActivity.class);
        intent.putExtra("titleName", titleName);
        // Request code 102 is the one onActivityResult checks for.
        ctx.startActivityForResult(intent, 102);
    }

    @Override
    public void getResult(CarameCallBack.GetResult getResult) {
        this.setGetResult(getResult);
        List<Map> list = new ArrayList<Map>();
        String column = "";
        // The module id picks the form column. Any id outside the three groups leaves the column
        // as an empty string.
        if (m_module_id.equals("44")) {
            column = "v30_md_customer.location";
        } else if (m_module_id.equals("340") || m_module_id.equals("64")) {
            column = "v30_bd_accommodation.actual_depart";
        } else if (m_module_id.equals("341") || m_module_id.equals("65")) {
            column = "v30_bd_accommodation.actual_destination";
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("metadata_column_code", column);
        map.put("source_metadata_column_code", "");
        map.put("type", "tsEditText");
        // Latitude and longitude are joined with a comma, for example 31.2 and 121.5 give
        // "31.2,121.5". Before any fix both are 0, which gives "0.0,0.0".
        map.put("value", mLatitude + "," + mLongitude);
        list.add(map);

        this.getMsg(list);

    }

    private void showLocationResult() {
        String tips = "";
        // A POI name is followed by a comma and then the address: "A" and "B" show "A,B", a POI
        // alone shows "A,", and an address alone shows just the address.
        if (!"".equals(poiName) && poiName != null) {
            tips += poiName + ",";
        }
        if (!"".equals(address) && address != null) {
            tips += address;
        }
        mLocationTextView.setText(tips);
    }

    private void getLocation() {
        // When the application already holds a fix, it is used and the Baidu client is not
        // started. poiName keeps whatever value it had before.
        SosLocation sosLocation = (SosLocation) SOSApplication
                .getInstance().getSosLocationManager().getLocation();
        if (sosLocation != null) {
            mLatitude = sosLocation.getLatitude();
            mLongitude = sosLocation.getLongitude();
            address = sosLocation.getAddrStr();
            locHandler.sendEmptyMessage(1);
        } else {
            startLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (102 == requestCode && data != null) {
            PointInfo pointInfo = data.getParcelableExtra("pointInfo");
            mLatitude = pointInfo.getLatitude();
            mLongitude = pointInfo.getLongitude();
            address = pointInfo.getAddress();
            poiName = pointInfo.getPoiName();
            locHandler.sendEmptyMessage(1);
        } else {
            // Any other result, including a cancelled pick, restarts locating only if neither a
            // POI name nor an address is known yet. A null address fails the equals check, so it
            // skips the restart.
            if ("".equals(poiName) && "".equals(address)) {
                startLocation();
            }
        }
    }

    public void initBdLoc() {
        // 声明LocationClient类
        mbdLocationClient = new LocationClient(context);
        // 声明定位回调监听器
        bdLocationLisener = new MyLocationListener();
        // 注册监听函数
        mbdLocationClient.registerLocationListener(bdLocationLisener);
        // 配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes arrive in gcj02 coordinates, and the listener converts them to WGS84.
        option.setCoorType("gcj02");// 设置坐标类型
        option.setProdName("ixnofen.com.3.3.1");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // An address is requested so that getAddrStr has text for the label.
        option.setIsNeedAddress(true);
        // A 1000 ms scan span makes the client report repeatedly until stopLocation is called.
        option.setScanSpan(1000);
        mbdLocationClient.setLocOption(option);

    }

    private void startLocation() {
        HLog.i("CustomActivity", "startLocation");
        // The isStarted guard keeps repeated calls from starting the client twice.
        if (mbdLocationClient != null && !mbdLocationClient.isStarted()) {

            mbdLocationClient.start();
        }
    }

    private void stopLocation() {
        if (mbdLocationClient != null && mbdLocationClient.isStarted()) {
            mbdLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // The client is stopped before the listener is unregistered, so no callback runs on a
        // destroyed activity.
        stopLocation();
        if (mbdLocationClient != null) {
            mbdLocationClient.unRegisterLocationListener(bdLocationLisener);
        }
        super.onDestroy();
    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            boolean isOk = false;
            // Only cache, GPS and network fix types are accepted. Every other type is ignored, and
            // the client keeps scanning once a second.
            switch (location.getLocType()) {
                case BDLocation.TypeCacheLocation:
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                    isOk = true;
                    break;
                default:
                    break;
            }
            if (isOk) {
                double[] temp = UtilConverter.gcj02ToWgs84(
                        location.getLatitude(), location.getLongitude());
                mLatitude = temp[0];
                mLongitude = temp[1];
                address = location.getAddrStr();
                // Both a null address and the literal text "null" are replaced with the fallback
                // message.
                if ("null".equals(address) || address == null) {
                    address = "地址获取失败";
                }

                // The log shows the raw gcj02 values, not the converted fields.
                HLog.i("CustomActivity", "定位 location is not null,mLongitude = "
                        + location.getLongitude() + " and mLatitude = "
                        + location.getLatitude());
                // Stopping after the first accepted fix turns the periodic scan into a single
                // update.
                stopLocation();
                locHandler.sendEmptyMessage(1);
            }
        }

    }
}
