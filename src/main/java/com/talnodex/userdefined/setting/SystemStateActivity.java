/*
 * Builds a diagnostic screen of the device's connection state: network type, GPS, mobile data,
 * Wi-Fi, data traffic, SIM and cell details, and whether the server answers. initData fills most
 * views at once and starts two asynchronous paths that both end in responseHandler. First,
 * getCellInfo registers a PhoneStateListener whose cell-location callbacks pass through
 * setCurrentCellInfo. Second, getServiceTime posts the HTTP outcome as message 3. The progress
 * dialog shown in onCreate is closed only by that message 3. onDestroy unregisters the listener
 * that the first getCellInfo call registered.
 */
package com.talnodex.userdefined.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.sync.Synchronization;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.Tools;

import java.lang.reflect.Method;

import org.apache.http.Header;

public class SystemStateActivity extends BaseActivity {
    private static final String TAG = "CheckActivity";
    private String password = "*#*#6772#*#*";
    private TextView has_been_flow;
    private TextView wifi_state;
    private TextView mobile_network_state;
    private TextView net_state;
    private TextView gps_state;

    private TextView base_station_info;
    private TelephonyManager mTelephonyManager;
    /**
     * This field and the next are set only from GSM locations, and only when the reported value is
     * positive, so an unknown -1 keeps the last known value; both start at 0.
     */
    private int MAPTAG_GSM_CELLID;
    private int MAPTAG_GSM_LAC;
    /**
     * True when the latest location was a GsmCellLocation; the non-GSM message prints it as text.
     */
    private boolean isGsm;
    /**
     * These five CDMA values are filled by setCdmaInfo and read by case 2 of responseHandler; they
     * stay 0 until a CDMA location has been read, and keep older values for any getter that was
     * not reached.
     */
    public int MAPTAG_CDMA_SID;
    public int MAPTAG_CDMA_BID;
    public int MAPTAG_CDMA_NID;
    public int MAPTAG_CDMA_BLON;
    public int MAPTAG_CDMA_BLAT;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog stays up until message 3 arrives from getServiceTime, whether the server
        // answered or not.
        createProgress(getString(R.string.current_check), getString(R.string.current_check_later));
        // initData writes to the view fields, so it relies on initView having set them before it
        // runs.
        initData();
    }

    /**
     * Message codes: 0 follows a GSM cell location, 1 a null location, 2 a non-GSM one, and 3
     * carries the server time result in the "ping" extra. The handler is created with the activity
     * on the main thread, so the HTTP and telephony callbacks update the views there.
     */
    private Handler responseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String info;
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:
                    String cont = getResources().getString(R.string.setting_cell_msg);
                    info = String.format(cont, getCellInfo());
                    base_station_info.setText(info);
                    break;
                case 1:
                    base_station_info.setText(getString(R.string.setting_base_no_msg));
                    break;
                case 2:
                    String content = getResources().getString(R.string.current_cell_msg_1);
                    // The format resource must take these seven arguments in this order: SIM text,
                    // the GSM flag as a string, then system, base station and network IDs, then
                    // base station longitude and latitude.
                    info = String.format(content, getCellInfo(), isGsm + "", MAPTAG_CDMA_SID, MAPTAG_CDMA_BID, MAPTAG_CDMA_NID, MAPTAG_CDMA_BLON, MAPTAG_CDMA_BLAT);
                    base_station_info.setText(info);

                    break;
                case 3:
                    dissmissProgress();
                    // A missing "ping" key reads as false here and shows the abnormal state.
                    if (bundle.getBoolean("ping")) {
                        info = getString(R.string.current_normal);
                        net_state.setText(info);
                    } else {
                        info = getString(R.string.current_unnormal);
                        net_state.setText(info);
                    }
                    break;
            }
        }

    };

    @Override
    public void initView() {
        net_state = (TextView) findViewById(R.id.net_state);
        mobile_network_state = (TextView) findViewById(R.id.mobile_network_state);
        wifi_state = (TextView) findViewById(R.id.wifi_state);
        gps_state = (TextView) findViewById(R.id.gps_state);
        base_station_info = (TextView) findViewById(R.id.base_station_info);
        has_been_flow = (TextView) findViewById(R.id.has_been_flow);
        leftImgBtn = (ImageView) findViewById(R.id.top_left_Btn);
        topTitle = (TextView) findViewById(R.id.top_activity_name);
        topTitle.setText(getResources().getString(R.string.setting_system_state));
        TextView top_activity_call_back = (TextView) findViewById(R.id.top_activity_call_back);
        top_activity_call_back.setText(getResources().getString(R.string.more_name));
        top_activity_call_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        findViewById(R.id.top_right_btn).setVisibility(View.GONE);
    }

    /**
     * Only onCellLocationChanged acts; the signal strength and service state callbacks that
     * getCellInfo also subscribes to do nothing.
     */
    private PhoneStateListener standardStateListener = new PhoneStateListener() {
        @Override

        public void onSignalStrengthChanged(int asu) {

        }

        @Override

        public void onCellLocationChanged(CellLocation location) {

            // Every cell location change, including the one delivered right after registering,
            // ends in exactly one message to responseHandler.
            setCurrentCellInfo(location);

        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {

        }

    };

    /**
     * The reply body is ignored: any success counts as reachable and any failure as not, and
     * either way one message 3 is posted carrying that flag under "ping".
     */
    private void getServiceTime() {
        HLog.d(TAG, "getServiceTime begin");
        Synchronization sync = new Synchronization(this);
        sync.syncServiceTime(new TalnodexHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Bundle bundle = new Bundle();
                Message message = responseHandler.obtainMessage();
                bundle.putBoolean("ping", false);
                message.setData(bundle);
                message.what = 3;
                responseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Bundle bundle = new Bundle();
                Message message = responseHandler.obtainMessage();
                bundle.putBoolean("ping", true);
                message.setData(bundle);
                message.what = 3;
                responseHandler.sendMessage(message);
            }
        });
    }


    /**
     * Besides building the SIM text, the first call registers standardStateListener. Registering
     * calls it back at once and cases 0 and 2 of responseHandler call this again, so later calls
     * do not register it again.
     */
    private String getCellInfo() {
        StringBuffer sb = new StringBuffer();
        // Read before the assignment below: a non-null manager means an earlier call already
        // registered the listener.
        boolean listening = mTelephonyManager != null;
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        sb.append("IMSI:" + mTelephonyManager.getSimSerialNumber());
        sb.append("\n");
        sb.append("MCC:" + mTelephonyManager.getSimOperator());
        int events = PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE;
        if (!listening) {
            mTelephonyManager.listen(standardStateListener, events);
        }
        return sb.toString();
    }

    private void setCurrentCellInfo(CellLocation location) {
        // A null location posts message 1, which shows the no-base-station text.
        if (location != null) {
            if (location instanceof GsmCellLocation) {
                isGsm = true;
                GsmCellLocation loc = (GsmCellLocation) location;
                if (loc.getCid() > 0) {
                    MAPTAG_GSM_CELLID = loc.getCid();
                }
                if (loc.getLac() > 0) {
                    MAPTAG_GSM_LAC = loc.getLac();
                }
                responseHandler.sendEmptyMessage(0);
            } else {
                isGsm = false;
                setCdmaInfo(location);
                responseHandler.sendEmptyMessage(2);
            }
        } else {
            responseHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 通过反射读取CDMA基站信息
     */
    private void setCdmaInfo(CellLocation location) {
        // Comparing the exact class name rather than using instanceof means a subclass of
        // CdmaCellLocation is skipped and no field changes.
        if ("android.telephony.cdma.CdmaCellLocation".equals(location.getClass().getName())) {

            Class<? extends CellLocation> cdmaCls;

            Method method;

            try {
                cdmaCls = location.getClass();
                method = cdmaCls.getMethod("getSystemId");
                if (method != null) {
                    // The getters are read one by one, so if a lookup or invoke throws, fields
                    // read earlier keep their new values and the rest keep their old ones; the
                    // catches swallow every error.
                    MAPTAG_CDMA_SID = (Integer) method.invoke(location);

                }

                method = cdmaCls.getMethod("getBaseStationId");
                if (method != null) {
                    MAPTAG_CDMA_BID = (Integer) method.invoke(location);
                }

                method = cdmaCls.getMethod("getNetworkId");
                if (method != null) {
                    MAPTAG_CDMA_NID = (Integer) method.invoke(location);
                }

                method = cdmaCls.getMethod("getBaseStationLongitude");
                if (method != null) {
                    MAPTAG_CDMA_BLON = (Integer) method.invoke(location);
                }

                method = cdmaCls.getMethod("getBaseStationLatitude");
                if (method != null) {
                    MAPTAG_CDMA_BLAT = (Integer) method.invoke(location);
                }
            } catch (Error e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断GPS是否开启
     */
    private String isGPSOpen(Context content) {
        return DeviceInfo.isGPSOpen(content) ? getString(R.string.current_open) : getString(R.string.current_close);
    }

    /**
     * 判断移动数据是否开启
     */
    private String getMobileDataStatus(Context context) {
        return DeviceInfo.getMobileDataStatus(context) ? getString(R.string.current_open) : getString(R.string.current_close);
    }

    /**
     * 获取当前流量单位是kb和M
     */
    public float getTraffic(int in) {
        // Divides the DeviceInfo count by 1024 when in is 0 and by 1024*1024 otherwise: 3145728
        // gives 3072.0 for 0 and 3.0 for 1.
        long trafToKb = DeviceInfo.getTraffic(this);
        return in == 0 ? ((float) trafToKb / (float) 1024) : ((float) trafToKb / (float) (1024 * 1024));
    }

    @Override
    public int getLayout() {
        return R.layout.setting_system_state_activity;
    }

    @Override
    public void initData() {
        net_state.setText(DeviceInfo.getNetState(this));
        gps_state.setText(isGPSOpen(this));
        mobile_network_state.setText(getMobileDataStatus(this));
        // Initial text until the listener's first callback replaces it; this is the first
        // getCellInfo call, which registers the listener.
        base_station_info.setText(getString(R.string.current_cell) + getCellInfo());
        String str = getString(R.string.setting_flow_format);
        // Uses the second unit with two decimals, so a count of 1572864 is shown as "1.50".
        str = String.format(str, String.format("%.2f", getTraffic(1)));
        has_been_flow.setText(str);
        wifi_state.setText(getWifiState() ? getResources().getString(R.string.current_open) : getResources().getString(R.string.current_close));
        getServiceTime();
    }

    @Override
    protected void onDestroy() {
        // Stops all listener callbacks so none posts to responseHandler after the activity is
        // gone.
        mTelephonyManager.listen(standardStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    //清除所有数据
    private void showExitAlert() {
        // Confirming deletes the files under the app's data directory and then ends the process
        // with System.exit; cancelling does nothing.
        AlertDialogWidget.getInstance(this).createAlertDialog("清除数据",
                "是否清除所有数据?如果清除数据，客户端将自动重启。", "确认", new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {
                        Tools.delAllFile("/data/data/" + getPackageName());
                        System.exit(0);
                    }
                }, "取消", new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {

                    }
                });
    }

    private boolean getWifiState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connecting counts as on as well as connected; every other state reads as off.
        NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
            return true;
        return false;
    }
}
