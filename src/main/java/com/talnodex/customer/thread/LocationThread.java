/*
 * Loads all customers, fetches their coordinates from the customer table in batches of 999 codes,
 * and attaches each customer to the location with the same POI id. It then posts the locations to
 * the handler as LOCATION_MSG, with the total customer count in arg1. run() does blocking database
 * reads, and the handler receives only the finished result.
 */
package com.talnodex.customer.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.customer.dao.CustomerInfo;
import com.talnodex.customer.dao.LocationInfo;
import com.talnodex.customer.manager.CustomerManager;
import com.talnodex.customer.manager.LocationManager;
import com.talnodex.customer.utils.Constants;

import java.util.ArrayList;

/**
 * 数据处理线程
 *
 */
public class LocationThread implements Runnable{
	
	private Handler hander;
	private Context context;
	/**
	 * Caps how many codes go into each IN query. For example, 2500 customers give queries of 999,
	 * 999 and 502 codes.
	 */
	private final int step = 999;
	
	public LocationThread(Handler mHander,Context mContext){
		this.hander = mHander;
		this.context = mContext;
	}
	
	@Override
	public void run(){
		CustomerManager cManager = new CustomerManager(context);
		ArrayList<CustomerInfo> customerInfos = cManager.getCustomers();
		
		LocationManager lManager = new LocationManager(context);
		ArrayList<LocationInfo> locationInfos = new ArrayList<LocationInfo>();
		ArrayList<String> codes = new ArrayList<String>();
		for (int i = 0; i < customerInfos.size(); i++) {
			codes.add(customerInfos.get(i).getCode());
			if (codes.size() == step) {
				// 分批查询坐标
				lManager.setLocationsByPoiid(codes, locationInfos);
				codes.clear();
			}
		}
		
		// Sends the remainder. It is skipped when the count is an exact multiple of step, so
		// setLocationsByPoiid never gets an empty list.
		if (codes.size() > 0) {
			lManager.setLocationsByPoiid(codes, locationInfos);
		}
		
		// 设置客户业务信息
		for (int i = 0; i < locationInfos.size(); i++) {
			for (int j = 0; j < customerInfos.size(); j++) {
				if (locationInfos.get(i).getPoiId() == customerInfos.get(j)
						.getPoi_id()) {
					locationInfos.get(i).setCustomerInfo(customerInfos.get(j));
				}
			}
		}
		
		Message msg = hander.obtainMessage();
		msg.what = Constants.LOCATION_MSG;
		msg.arg1 = customerInfos.size();
		msg.obj = locationInfos;
		hander.sendMessage(msg);
	}
}
