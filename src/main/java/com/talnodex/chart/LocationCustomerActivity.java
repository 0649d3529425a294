/*
 * Shows every customer on a map with a count label. onCreate loads the customer list, then builds
 * the map view and an overlay that share one Handler, and that Handler drives the rest. When the
 * map reports it has finished initializing, the list goes to the overlay, and a second message
 * refreshes the count.
 */
package com.talnodex.chart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.mapevent.MyMapView;

import java.util.List;

/**
 * 客户分布：在地图上标出全部经销商和农户（报表画廊 8700 的第二张图）
 */
public class LocationCustomerActivity extends Activity implements View.OnClickListener {

	private MyMapView mMapView;
	private CustomerOverlay mCustomerOverlay;
	private TextView mCountText;
	private List<CustomerBean> mCustomers;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// mCustomers is filled in onCreate before the map view exists, so it is already set
			// when the map can post this message.
			case MyMapView.MAPVIEW_INIT_FINISHED:
				mCustomerOverlay.setCusrtomerPoint(mCustomers);
				break;
			// Message 291 only rewrites the label with the size of the list loaded in onCreate.
			case 291:
				mCountText.setText(getString(R.string.location_customer_count, mCustomers.size()));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_customer);
		((TextView) findViewById(R.id.top_activity_name)).setText(R.string.location_customer_title);
		findViewById(R.id.top_left_imgBtn).setOnClickListener(this);
		mCountText = (TextView) findViewById(R.id.location_customer_count);

		// Loaded on the main thread before the map and overlay are built, and both Handler cases
		// read this list later.
		mCustomers = new CustomerManager(this).getAllCustomer();
		mMapView = new MyMapView(this);
		mMapView.setZoomHandler(mHandler);
		mCustomerOverlay = new CustomerOverlay(mMapView, this, mHandler);
		((FrameLayout) findViewById(R.id.framelayout)).addView(mMapView, 0);
	}

	@Override
	public void onClick(View v) {
		// The top-left button is the only view given this listener, so any click closes the
		// screen.
		finish();
	}
}
