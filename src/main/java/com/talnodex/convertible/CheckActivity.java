/*
 * Shows a device check screen with network state, GPS, mobile data, cell location, data traffic,
 * and whether the server answers a time request. onCreate opens a progress dialog, then initData
 * fills the text views, registers a phone state listener and sends the time request. The listener
 * and the HTTP callbacks both post to responseHandler, which writes results to the views on the
 * thread that created it. The cell fields and isGsm are written on the listener path and read by
 * responseHandler. Typing a fixed code into the password field offers to wipe local data, and the
 * URL row lets the server host be changed.
 */
package com.talnodex.convertible;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.Tools;

import java.lang.reflect.Method;

import org.apache.http.Header;

/**
 * 检测页面，测试设备
 * 
 */
public class CheckActivity extends BaseActivity {

	private static final String TAG = "CheckActivity";
	private TextView net_text;
	private TextView gps_text;
	private TextView data_text;
	private TextView cell_text;
	private TextView traffic_text;
	private TextView ping_text;
	private EditText et_password;
	private EditText et_url;
	private Button ok_url;
	private LinearLayout url;
	/**
	 * Compared with the whole field text after every edit; only an exact match opens
	 * showExitAlert.
	 */
	private String password = "*#*#6772#*#*";

	public int MAPTAG_CDMA_SID;
	public int MAPTAG_CDMA_BID;
	public int MAPTAG_CDMA_NID;
	public int MAPTAG_CDMA_BLON;
	public int MAPTAG_CDMA_BLAT;

	private int MAPTAG_GSM_CELLID;
	private int MAPTAG_GSM_LAC;

	private boolean isGsm;
	private TelephonyManager mTelephonyManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createProgress(getString(R.string.current_check),getString(R.string.current_check_later));
		initData();
	}

	@Override
	public void initView() {
		// 初始化上部控件
		net_text = (TextView) findViewById(R.id.tv_net);
		gps_text = (TextView) findViewById(R.id.tv_gps);
		data_text = (TextView) findViewById(R.id.tv_data);
		cell_text = (TextView) findViewById(R.id.tv_cell);
		traffic_text = (TextView) findViewById(R.id.tv_traffic);
		ping_text = (TextView) findViewById(R.id.tv_ping);
		et_password = (EditText) findViewById(R.id.et_password);
		et_url= (EditText) findViewById(R.id.et_url);
		ok_url= (Button) findViewById(R.id.et_url_btn);
		url= (LinearLayout) findViewById(R.id.url);
		// The host override row is hidden while the configured URL equals this fixed address, and
		// shown for any other.
		if(Config.getUrl().equals("http://mobile.salemap.example")){
			url.setVisibility(View.GONE);
		}
		ok_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user enters only the host part. The change applies at once through
				// Config.setHost.
				Config.setHost(et_url.getText().toString());
				// The toast reads Config.getUrl after setHost, so it shows the resulting full
				// address.
				Toast.makeText(context,"地址已经修改为："+Config.getUrl(),Toast.LENGTH_LONG).show();
			}
		});
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				if (password.equals(str)) {
					showExitAlert();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		

		leftImgBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		// 标题栏
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("检测");
		View rightBtn = findViewById(R.id.top_right_btn);
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	public int getLayout() {
		return R.layout.check;
	}

	/**
	 * 网络宿主
	 */
	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message _msg) {
			super.handleMessage(_msg);
			Bundle bundle = _msg.getData();
			String returnStr;
			// what 0 and 2 come from setCurrentCellInfo, 1 means no location, and 3 comes from
			// getServiceTime; the format arguments must match the placeholder order in the string
			// resources.
			switch (_msg.what) {
			case 0:
				returnStr = getResources().getString(R.string.current_cell_msg);
				returnStr = String.format(returnStr, getCellInfo(), isGsm + "",
						MAPTAG_GSM_CELLID, MAPTAG_GSM_LAC);
				// This replaces the whole cell text, including the prefix that initData wrote.
				cell_text.setText(returnStr);
				break;
			case 1:
				cell_text.setText(getString(R.string.current_cell_no_msg));
				break;
			case 2:
				returnStr = getResources()
						.getString(R.string.current_cell_msg_1);
				returnStr = String.format(returnStr, getCellInfo(), isGsm + "",
						MAPTAG_CDMA_SID, MAPTAG_CDMA_BID, MAPTAG_CDMA_NID,
						MAPTAG_CDMA_BLON, MAPTAG_CDMA_BLAT);
				cell_text.setText(returnStr);
				break;
			case 3:
				// The progress dialog opened in onCreate is closed only here, after the time
				// request succeeds or fails.
				dissmissProgress();
				boolean isping = bundle.getBoolean("ping");
				if (isping) {
					ping_text.setText(getString(R.string.current_normal));// 正常
				} else {
					ping_text.setText(getString(R.string.current_unnormal));
				}
				break;
			}
		}

	};

	/**
	 * 验证服务器时间是否正常
	 */
	private void getServiceTime() {
		HLog.d(TAG,"getServiceTime begin");
		// Both the success and the failure callback post what 3 with a ping flag, so either
		// outcome closes the progress dialog.
		AutoSynczation recipt = new AutoSynczation(this);
		recipt.syncServiceTime(new TalnodexHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Bundle data = new Bundle();
				Message messge = new Message();
				data.putBoolean("ping", false);
				messge.setData(data);
				messge.what = 3;
				responseHandler.sendMessage(messge);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Bundle data = new Bundle();
				Message messge = new Message();
				data.putBoolean("ping", true);
				messge.setData(data);
				messge.what = 3;
				responseHandler.sendMessage(messge);
			}
		});
	}

	/**
	 * 获取底层数据
	 * */
	private String getCellInfo() {
		// Only the first call registers standardStateListener: registering calls it back at once,
		// and its handler calls this again. Cell details arrive later through
		// onCellLocationChanged, not in the returned text.
		StringBuffer sb = new StringBuffer();
		boolean listening = mTelephonyManager != null;
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		sb.append("IMSI:" + mTelephonyManager.getSimSerialNumber());
		sb.append(",MCC:" + mTelephonyManager.getSimOperator());
		final int events = PhoneStateListener.LISTEN_SERVICE_STATE
				| PhoneStateListener.LISTEN_CELL_LOCATION
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTH;
		if (!listening) {
			mTelephonyManager.listen(standardStateListener, events);
		}
		return sb.toString();
	}

	private PhoneStateListener standardStateListener = new PhoneStateListener() {

		@Override
		public void onCellLocationChanged(CellLocation location) {
			setCurrentCellInfo(location);
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
		}

		@Override
		public void onSignalStrengthChanged(int asu) {
		}
	};

	private void setCurrentCellInfo(CellLocation location) {
		// A GsmCellLocation sends what 0; any other non-null type is treated as CDMA and sends 2,
		// even when setCdmaInfo read nothing and the fields keep their earlier values, which start
		// at 0.
		if (location != null) {
			// 判断类型，是否为移动联通的2g网络
			if (location instanceof GsmCellLocation) {
				isGsm = true;
				GsmCellLocation gsmCell = (GsmCellLocation) location;
				// A non-positive id, such as -1 for unknown, keeps the previous value, so a failed
				// read shows the last known cell or 0.
				if (gsmCell.getCid() > 0) {
					MAPTAG_GSM_CELLID = gsmCell.getCid();
				}
				if (gsmCell.getLac() > 0) {
					MAPTAG_GSM_LAC = gsmCell.getLac();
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
	 * CDMA网络的基站位置
	 * */
	private void setCdmaInfo(CellLocation location) {
		// The class is matched by name and its getters are called through reflection; getMethod
		// throws when a getter is missing, and both catches absorb it, leaving that field and all
		// later ones unchanged.
		if ("android.telephony.cdma.CdmaCellLocation".equals(location.getClass().getName())) {
			try {
				Class<?> cdmaClass = location.getClass();
				Method mSid = cdmaClass.getMethod("getSystemId");
				if (mSid != null) {
					MAPTAG_CDMA_SID = (Integer) mSid.invoke(location);
				}

				Method mBid = cdmaClass.getMethod("getBaseStationId");
				if (mBid != null) {
					MAPTAG_CDMA_BID = (Integer) mBid.invoke(location);
				}

				Method mNid = cdmaClass.getMethod("getNetworkId");
				if (mNid != null) {
					MAPTAG_CDMA_NID = (Integer) mNid.invoke(location);
				}

				Method mBlon = cdmaClass.getMethod("getBaseStationLongitude");
				if (mBlon != null) {
					MAPTAG_CDMA_BLON = (Integer) mBlon.invoke(location);
				}

				Method mBlat = cdmaClass.getMethod("getBaseStationLatitude");
				if (mBlat != null) {
					MAPTAG_CDMA_BLAT = (Integer) mBlat.invoke(location);
				}
			} catch (Error err) {
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * 检测GPS是否开启
	 */
	private String isGPSOpen(Context content) {
		boolean isOpen =  DeviceInfo.isGPSOpen(content);
		if(isOpen)
			return getString(R.string.current_open);
		else 
			return  getString(R.string.current_close);
	}

	/**
	 * 检测手机数据流量是否开启
	 */

	private String getMobileDataStatus(Context context) {
		if (DeviceInfo.getMobileDataStatus(context))
			return getString(R.string.current_open);
		else
			return getString(R.string.current_close);
	}

	/**
	 * 获取手机流量消耗
	 * 
	 * @param kbOrMb
	 *            0表示KB，1标识MB
	 */
	public float getTraffic(int kbOrMb) {
		// Bytes are divided by 1024 for KB or by 1024*1024 for MB: 5242880 bytes give 5120.0 KB or
		// 5.0 MB.
		long trafficByte = DeviceInfo.getTraffic(this);
		if (kbOrMb == 0)
			return trafficByte / 1024f;
		else
			return trafficByte / (1024f * 1024f);
	}

	@Override
	public void initData() {
		// Reads the views found in initView, so those must be bound before this runs.
		net_text.setText(getString(R.string.current_net) + DeviceInfo.getNetState(CheckActivity.this));
		gps_text.setText(getString(R.string.current_gps) + isGPSOpen(this));
		data_text.setText(getString(R.string.current_date)+ getMobileDataStatus(this));
		cell_text.setText(getString(R.string.current_cell) + getCellInfo());
		String str = getString(R.string.current_flow);
		// The inner format rounds to two decimals, for example 5.0 becomes 5.00, before it is
		// placed into the resource template.
		String traffic = String.format(str, String.format("%.2f", getTraffic(1)));
		traffic_text.setText(traffic);
		getServiceTime();
	}

	@Override
	protected void onDestroy() {
		// mTelephonyManager was set by getCellInfo from initData; LISTEN_NONE stops cell callbacks
		// from posting to responseHandler once the screen is gone.
		mTelephonyManager.listen(standardStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private void showExitAlert() {
		AlertDialogWidget.getInstance(this).createAlertDialog("清除数据","是否清除所有数据?如果清除数据，客户端将自动重启。","确认",
				new AlertDialogWidget.PopupDialogClick() {
					// Deletes everything under the app's private data directory and then ends the
					// process; cancel leaves the data as it was.
					@Override
					public void onDialogBottonButtonClick() {
						// 将本地数据筛除
						Tools.delAllFile("/data/data/" + getPackageName());
						// 关闭程序
						System.exit(0);
					}
				},"取消",
				new AlertDialogWidget.PopupDialogClick() {
					@Override
					public void onDialogBottonButtonClick() {
					}
				});
	}

}
