/*
 * Coordinates order loading for a screen. getOrderData() syncs the order table when the network is
 * up, then loads local rows through OrderDataManager and posts them to the handler. Offline it
 * posts SYNC_DATA_NONET with no data. An optional customerCode, set before the calls, switches
 * every query to the single-customer overloads. getOrderStates and getOrderData(String) read only
 * the local table and never sync.
 */
package com.talnodex.userdefined.order;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.log.HLog;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderLoader {
	private static final String TAG = "OrderLoader";
	
	private Context context;
	private Activity activity;
	private Handler handler = null;
	private ArrayList<HashMap<String, Object>> data;
	
	private static final String TABLE_NAME = "ixnofen_order_tb";
	/**
	 * In this class only SUCCESS, ERROR and NONET are sent; TIMEOUT and FIRST are not used here.
	 */
	public static final int SYNC_DATA_SUCCESS = 0x00100010;
	public static final int SYNC_DATA_TIMEOUT = 0x00100011;
	public static final int SYNC_DATA_ERROR = 0x00100012;
	public static final int SYNC_DATA_NONET = 0x00100013;
	public static final int SYNC_DATA_FIRST = 0x00100014;

	private String customerCode = null;
	
	public OrderLoader(Context context, Activity activity, Handler handler) {
		this.context = context;
		this.activity = activity;
		this.handler = handler;
		this.data = new ArrayList<HashMap<String, Object>>();
	}
	
	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public void getOrderData() {
		HLog.d(TAG, "getOrderData net");
		boolean isConn = DeviceTools.isNetworkAvailable(context);
		if (isConn) {
			Synchronization sync = new Synchronization(activity);
			sync.syncTables(TABLE_NAME, new SynchronizedListener() {

				// Code 0 maps to SUCCESS and 1 to ERROR; any other code would leave what at 0.
				// Local rows are loaded and attached in both cases, so after a failed sync the
				// screen still shows stored orders. getOrder also prunes old rows first.
				public void syncReportResult(int respondCode) {
					
					Message msg = new Message();
					switch (respondCode) {
					case 0:
						msg.what = SYNC_DATA_SUCCESS;
						break;

					case 1:
						msg.what = SYNC_DATA_ERROR;
						break;
					}
					
					if (customerCode == null) {
						msg.obj = (new OrderDataManager(context)).getOrder();
					} else {
						msg.obj = (new OrderDataManager(context)).getOrder(customerCode);
					}
					handler.sendMessage(msg);
				}

				@Override
				public void syncSuccess() {
					syncReportResult(0);
				}

				@Override
				public void syncFailure() {
					syncReportResult(1);
				}
			});
		} else {
			// Records a sync statistic, then reports that there is no network, with no data
			// attached.
			Statistics.getSync(context, "2");
			Message msg = new Message();
			msg.what = SYNC_DATA_NONET;
			handler.sendMessage(msg);
		}
	}
	
	public String[] getOrderStates() {
		OrderDataManager db = new OrderDataManager(context); 
		if (customerCode == null) {
			return db.getStates();
		} else {
			return db.getStates(customerCode);
		}

	}

	/**
	 * An empty state means all orders; any other value filters by exact state. The result also
	 * replaces the data field.
	 */
	public ArrayList<HashMap<String, Object>> getOrderData(String state) {
		HLog.d(TAG, "getOrderData db state = " + state);
		OrderDataManager db = new OrderDataManager(context);
		if (customerCode == null) {
			
			if ("".equals(state)) {
				data = db.getOrder();
			} else {
				data = db.getOrderByState(state);
			}
		} else {
			if ("".equals(state)) {
				data = db.getOrder(customerCode);
			} else {
				data = db.getOrderByState(state, customerCode);
			}
		}
		return data;
	}
}
