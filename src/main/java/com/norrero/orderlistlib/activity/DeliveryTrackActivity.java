/*
 * Shows one delivery's route on a Baidu map alongside the driver's details. onCreate initializes
 * the map SDK, builds the views and reads the order id from the intent. Once the map reports it
 * has loaded, getDataFromServer sends a request on a worker thread, and the handler on the UI
 * thread parses the reply into deliveryTrack and calls updateUI. updateUI fills the text fields
 * and, when point data is present, updateMapView converts and filters the points, draws the line,
 * direction arrows and markers, and fits the view. The markers list and deliveryPoints share index
 * order, and the marker click listener relies on that to show each point's time and address.
 */
package com.norrero.orderlistlib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.DeliveryPoint;
import com.norrero.orderlistlib.been.DeliveryTrack;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.DialogUtils;
import com.norrero.orderlistlib.util.JSONUtil;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DeliveryTrackActivity extends Activity {
    private TextView tv_go_back;
    private TextView tv_delivery_date;
    private TextView tv_delivery_person;
    private TextView tv_license_number;
    private ImageView iv_tel;
    private Dialog processDialog;
    private TextView tv_process_msg;
    /**
     * Null until a successful reply arrives; the phone icon and updateUI both check it before use.
     */
    private DeliveryTrack deliveryTrack;
    private String shipOrderId;
    /**
     * Read from the intent; when true, the first kept point gets the end bubble instead of a plain
     * dot.
     */
    private boolean finished;
    private MapView mapView;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private MapStatusUpdate mapStatusUpdate;
    private Projection projection;
    /**
     * After updateMapView runs, holds only the points that were actually drawn, in the same order
     * as markers.
     */
    private ArrayList<DeliveryPoint> deliveryPoints;
    private Polyline mPolyline;
    /**
     * One marker per kept point, in the same order as deliveryPoints; direction arrows are added
     * to the map but never to this list.
     */
    private ArrayList<Marker> markers;
    /**
     * The arrow image is decoded once here, and drawDirection makes a rotated copy of it for each
     * segment.
     */
    private Bitmap mDrawable_direct;

    /**
     * Created as a field on the main thread, so messages posted from the worker thread are handled
     * here on the UI thread. Every message closes the progress dialog first; only GET_DATA_SUCCESS
     * is parsed, and a nonzero result shows the server's desc as a toast. JSON errors are printed
     * and leave the screen as it was.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            dismissProcessDialog();
            switch (msg.what) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    try {
                        JSONObject json = new JSONObject(msg.obj
                                .toString());
                        int result = json.getInt("result");
                        if (result == 0) {
                            deliveryTrack = JSONUtil.toBean(
                                    json.getJSONObject("data"),
                                    DeliveryTrack.class);
                            updateUI();
                        } else {
                            ToastUtils.showToast(DeliveryTrackActivity.this,
                                    json.getString("desc"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context appContext = getApplicationContext();
            // Runs before setContentView because the layout holds a MapView; a failure is printed
            // and the activity carries on.
            SDKInitializer.initialize(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_delivery_track);
        initView();
        // These extras are used by getDataFromServer, which runs only from the map-loaded callback
        // registered in initView.
        shipOrderId = getIntent().getStringExtra("shipOrderId");
        finished = getIntent().getBooleanExtra("finished", false);
    }

    public void initView() {

        tv_go_back = (TextView) findViewById(R.id.tv_go_back);
        tv_delivery_date = (TextView) findViewById(R.id.tv_delivery_date);
        tv_delivery_person = (TextView) findViewById(R.id.tv_delivery_person);
        tv_license_number = (TextView) findViewById(R.id.tv_license_number);
        iv_tel = (ImageView) findViewById(R.id.iv_tel);

        tv_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a reply has set deliveryTrack with a non-empty driver
                // phone number.
                if (deliveryTrack != null && !TextUtils.isEmpty(deliveryTrack.getDriverTel())) {
                    // The dialog shows the number with the buttons 取消 and 呼叫; the call is placed
                    // from onCance, while onConfim does nothing.
                    DialogUtils.showComfirmAlert(DeliveryTrackActivity.this, deliveryTrack.getDriverTel(), "取消", "呼叫", new DialogUtils.OnClickLister() {
                        @Override
                        public void onConfim() {

                        }

                        @Override
                        public void onCance() {
                            try {
                                // ACTION_CALL dials the number directly; if starting the activity
                                // throws, the exception is printed and nothing else happens.
                                Intent intent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + deliveryTrack.getDriverTel()));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });

         /*百度地图*/
        mDrawable_direct = BitmapFactory.decodeResource(DeliveryTrackActivity.this.getResources(), R.drawable.direction_point_2);
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap
                .setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        // The request is sent only after the map has loaded, so getProjection can
                        // turn points into screen positions when the arrows are drawn.
                        projection = mBaiduMap.getProjection();
                        getDataFromServer();
                    }
                });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping anywhere on the map closes any open info window.
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        mBaiduMap
                .setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Finds the clicked marker by identity, and its position in markers is the
                        // index into deliveryPoints. Arrow markers are not in the list, so
                        // clicking one shows nothing.
                        if (markers != null && markers.size() > 0) {
                            int index = 0;
                            for (Marker marker2 : markers) {
                                if (marker == marker2) {
                                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                                        @Override
                                        public void onInfoWindowClick() {
                                            mBaiduMap.hideInfoWindow();
                                        }
                                    };
                                    LatLng point = marker.getPosition();
                                    View view = LayoutInflater.from(DeliveryTrackActivity.this).inflate(R.layout.layout_baidumap_infowindow, null);
                                    TextView tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
                                    TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
                                    DeliveryPoint deliveryPoint = deliveryPoints.get(index);
                                    try {
                                        // The time is parsed and printed with the same pattern, so
                                        // only text in that form is shown; otherwise the field
                                        // keeps its layout text.
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = sdf1.parse(deliveryPoint.getGpsTime());
                                        tv_datetime.setText(sdf1.format(date));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    tv_address.setText(deliveryPoint.getLocDesc());

                                    // Built from the inflated view at the marker's position with
                                    // no vertical offset; tapping the window hides it again.
                                    InfoWindow mInfoWindow = new InfoWindow(
                                            BitmapDescriptorFactory
                                                    .fromView(view), point, 0,
                                            listener);
                                    mBaiduMap.showInfoWindow(mInfoWindow);
                                    // Returns false in every case, whether or not a window was
                                    // shown.
                                    return false;
                                }
                                index++;
                            }
                        }
                        return false;
                    }
                });
    }


    /**
     * Fills the header fields from deliveryTrack and starts the map drawing only when point data
     * exists.
     */
    private void updateUI() {

        if (deliveryTrack != null) {
            try {
                // The ship date arrives as month/day/year with a time and is shown as
                // year-month-day; a parse failure leaves the date field unchanged.
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf1.parse(deliveryTrack.getShipDate());
                tv_delivery_date.setText(sdf2.format(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_delivery_person.setText(deliveryTrack.getDriverName());
            tv_license_number.setText(deliveryTrack.getVehiclePlate());
            // The map is drawn only when the point string is non-empty.
            if (deliveryTrack != null && deliveryTrack.getPoint() != null && deliveryTrack.getPoint().length() > 0) {
                updateMapView();
            }
        }
    }

    // 更新地图视图
    private void updateMapView() {
        try {
            // The point string is parsed into DeliveryPoint objects and sorted by their own
            // ordering; every later step, including the arrow direction and the start and end
            // bubbles, follows that order.
            deliveryPoints = (ArrayList<DeliveryPoint>) JSONUtil.toBeans(
                    deliveryTrack.getPoint(), DeliveryPoint.class);
            Collections.sort(deliveryPoints);
            if (deliveryPoints != null && deliveryPoints.size() > 0) {
                List<LatLng> points = new ArrayList<LatLng>();
                ArrayList<DeliveryPoint> keptPoints = new ArrayList<DeliveryPoint>();
                // Running bounds of the converted points, updated for each kept point and later
                // passed to setCenter.
                double top = Double.MIN_VALUE;
                double bottom = Double.MAX_VALUE;
                double right = Double.MIN_VALUE;
                double left = Double.MAX_VALUE;
                CoordinateConverter converter = new CoordinateConverter();
                // Each point is converted from GPS coordinates into the map's own coordinate
                // system before drawing.
                converter.from(CoordinateConverter.CoordType.GPS);

                for (DeliveryPoint point : deliveryPoints) {
                    try {
                        // An empty latitude or longitude becomes 0, which the positive check below
                        // drops; unparseable text throws, and the inner catch skips that point.
                        double lat = Double.parseDouble(TextUtils
                                .isEmpty(point.getLatitude()) ? "0" : point
                                .getLatitude());
                        double lng = Double.parseDouble(TextUtils
                                .isEmpty(point.getLongitude()) ? "0" : point
                                .getLongitude());
                        // Only points with both values above zero are kept, with the converted
                        // LatLng and its DeliveryPoint added at the same index of their lists.
                        if (lat > 0 && lng > 0) {
                            LatLng sourceLatLng = new LatLng(lat, lng);
                            converter.coord(sourceLatLng);

                            LatLng desLatLng = converter.convert();
                            points.add(desLatLng);
                            keptPoints.add(point);

                            if (top < desLatLng.latitude) {
                                top = desLatLng.latitude;
                            }
                            if (bottom > desLatLng.latitude) {
                                bottom = desLatLng.latitude;
                            }
                            if (right < desLatLng.longitude) {
                                right = desLatLng.longitude;
                            }
                            if (left > desLatLng.longitude) {
                                left = desLatLng.longitude;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Replacing the list keeps deliveryPoints aligned with the markers built below, so
                // marker i shows kept point i.
                deliveryPoints = keptPoints;
                mPolyline = addPolyline(points);
                drawDirection(points);
                markers = new ArrayList<Marker>();
                // Every point except the last gets a marker: the first is the end bubble when
                // finished, otherwise each is a small dot centered by the 0.5 anchor. With one
                // kept point this loop is skipped.
                for (int i = 0; i < points.size() - 1; i++) {
                    LatLng point = points.get(i);
                    if (finished && i == 0) {
                        markers.add(addOverlay(point, R.drawable.bubble_end));
                    } else
                        markers.add(addOverlay(point, R.drawable.yxgj_yuandian,
                                0.5f));
                }
                // The last point in sorted order gets the start bubble.
                markers.add(addOverlay(points.get(points.size() - 1),
                        R.drawable.bubble_start));

                // The tracked extremes give a southwest and a northeast corner enclosing all kept
                // points, which setCenter fits into view.
                LatLng SW = new LatLng(bottom, left);
                LatLng NE = new LatLng(top, right);
                setCenter(SW, NE);

            }
        } catch (Exception e) {
            // Any failure here is printed, and the overlays already added stay on the map.
            e.printStackTrace();
        }
    }

    /**
     * Shared by drawDirection and reset before each segment, so rotations do not accumulate.
     */
    Matrix mMatrix = new Matrix();

    /**
     * Walks from the last point back to the second, and for each pair (i, i-1) adds an arrow at
     * their midpoint in latitude and longitude. The angle comes from getRotate on the two screen
     * positions, so it depends on the projection at draw time. When there is no projection, no
     * arrow is added for that pair, and fewer than two points draw nothing.
     */
    private void drawDirection(List<LatLng> points) {
        for (int i = points.size() - 1; i >= 1; i--) {
            LatLng point = points.get(i);
            LatLng pointNext = points.get(i - 1);
            Projection mProjection = mBaiduMap.getProjection();
            mMatrix.reset();
            if (mProjection != null) {
                LatLng centerPoint = new LatLng(
                        (point.latitude + pointNext.latitude) / 2,
                        (point.longitude + pointNext.longitude) / 2);
                android.graphics.Point point1 = mProjection
                        .toScreenLocation(point);
                android.graphics.Point point2 = mProjection
                        .toScreenLocation(pointNext);
                int roate = getRotate(point1, point2);
                mMatrix.setRotate(roate);
                // Each segment gets its own rotated copy of the arrow bitmap; the filter flag
                // smooths the rotated image.
                Bitmap mBitmapRotate = Bitmap.createBitmap(mDrawable_direct, 0,
                        0, mDrawable_direct.getWidth(),
                        mDrawable_direct.getHeight(), mMatrix, true);
                addOverlayWithRoate(centerPoint, mBitmapRotate);

            }
        }
    }

    /**
     * Turns two screen points into a whole-degree rotation. Screen y grows downward. Examples:
     * (0,0)→(10,10) gives 45+90 = 135; (0,0)→(10,-10) gives -45+90 = 45; a vertical move down
     * gives 180 and up gives 0; a horizontal move right gives 90 and left gives 270.
     */
    private int getRotate(android.graphics.Point point1,
                          android.graphics.Point point2) {
        /*
         * 两点间的直线方程 (x-x0)/(x1-x0) = (y-y0)/(y1-y0)
         * k=(y1-y0)/(x1-x0) y=k(x-x0)+y0
         */
        int rotate = 0;
        double div = 0;
        // When the horizontal difference is nonzero, the slope's arctangent gives -90 to 90
        // degrees, truncated to an int; for example, slope 0.5 gives 26.
        if (point2.x - point1.x != 0) {
            div = (double) (point2.y - point1.y)
                    / (double) (point2.x - point1.x);
            rotate = (int) (Math.atan(div) * 180 / Math.PI);
        } else {
            // A vertical move down gives 180; a move up or no move leaves 0, and the quadrant step
            // below adds nothing when x is unchanged.
            if (point2.y - point1.y > 0) {
                rotate = 180;
            }
        }

        // Both branches add 90 for rightward moves and 270 for leftward ones; for example,
        // (0,0)→(-10,10) has slope -1, giving -45+270 = 225.
        if (point2.y - point1.y > 0) {
            if (point2.x - point1.x > 0) {
                rotate += 90;
            } else if (point2.x - point1.x < 0)
            {
                rotate += 270;
            }
        } else {
            if (point2.x - point1.x > 0)
            {
                rotate += 90;
            } else if (point2.x - point1.x < 0)
            {
                rotate += 270;
            }
        }
        return rotate;
    }

    /**
     * Builds bounds from the two corners and moves the map so both fit in view.
     */
    void setCenter(LatLng southwest, LatLng northeast) {
        LatLngBounds mLatLngBounds = new LatLngBounds.Builder()
                .include(northeast).include(southwest).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newLatLngBounds(mLatLngBounds);
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Marker with the default anchor, used for the end and start bubbles.
     */
    private Marker addOverlay(LatLng point, int resId) {
        MarkerOptions markerOptions = new MarkerOptions().position(point).icon(
                BitmapDescriptorFactory.fromResource(resId)).draggable(false);
        return (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    /**
     * Same as above, but the icon is anchored at the given fraction in both directions; 0.5
     * centers the dot on the point.
     */
    private Marker addOverlay(LatLng point, int resId, float anchor) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(resId))
                .anchor(anchor, anchor).draggable(false);
        return (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    /**
     * Arrow marker centered on the segment midpoint; it is not draggable and is not kept in
     * markers.
     */
    private Marker addOverlayWithRoate(LatLng point, Bitmap mBitmapRotate) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromBitmap(mBitmapRotate))
                .anchor(0.5f, 0.5f).draggable(false);
        return (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    private Polyline addPolyline(List<LatLng> points) {
        // Joins the kept points in sorted order with a blue line of width 10.
        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(Color.parseColor("#4692df")).points(points);
        return (Polyline) mBaiduMap.addOverlay(ooPolyline);
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the back text end here, reporting RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView needs these lifecycle calls forwarded to it so it can resume, pause and release
        // its map.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /*获取配送轨迹*/
    private void getDataFromServer() {
        // When offline, only a toast is shown and no request is made, so the map stays without a
        // track.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The dialog is shown on the UI thread before the worker starts, and the handler
            // closes it when a message arrives.
            showProcessDialog("请稍后...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = null;
                    // deviceId, channel, method and shipOrderId make up the request body; if
                    // adding a field fails, the error is printed and the object is sent with
                    // whatever fields it already holds.
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("deviceId", AccoutData.getInstance(DeliveryTrackActivity.this)
                                .getAccount());
                        jsonObject.put("channel", "Andriod");
                        jsonObject.put("method", "getPsTrail");
                        jsonObject.put("shipOrderId", shipOrderId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ServerInteractive interactive = new ServerInteractive(
                            DeliveryTrackActivity.this);
                    // Runs on this worker thread and is given handler, so the reply is handled on
                    // the UI thread.
                    interactive.sendRequest(
                            ServerInteractive.URL
                                    + ServerInteractive.SERVICE_URL_DELIVERY_TRACK_INFO,
                            jsonObject, handler, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(this, getString(R.string.network_nnavailable));
        }
    }

    /**
     * 显示处理进度栏
     *
     * @param msg 提示文字
     */
    protected void showProcessDialog(String msg) {
        // The dialog is built once and reused; later calls only change the text and show it if it
        // is hidden.
        if (processDialog == null) {

            DisplayMetrics dm = new DisplayMetrics();
            // 取得屏幕参数
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int h = getWindowManager().getDefaultDisplay().getHeight();
            float density = dm.density;

            View view = LayoutInflater.from(this).inflate(
                    R.layout.layout_dialog_process, null);
            tv_process_msg = (TextView) view.findViewById(R.id.tv_process_msg);

            processDialog = new Dialog(this, R.style.DialogNoTitle);
            processDialog.setContentView(view);
            // Not cancelable, so it stays up until dismissProcessDialog runs from the handler.
            processDialog.setCancelable(false);

            Window window = processDialog.getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams wl = window.getAttributes();
            // verticalMargin is a fraction of the screen height: 220 × density / 3 pixels over the
            // height. For example, density 3 on a 1920-pixel screen gives 220 / 1920 ≈ 0.11 below
            // the top.
            wl.verticalMargin = (220 * density / 3) / h;
            window.setAttributes(wl);

        }
        tv_process_msg.setText(msg);
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.show();
        }
    }

    /**
     * 关闭处理进度条
     *
     */
    protected void dismissProcessDialog() {
        // Does nothing if showProcessDialog has not yet built the dialog.
        if (processDialog != null) {
            processDialog.dismiss();
        }
    }
}
