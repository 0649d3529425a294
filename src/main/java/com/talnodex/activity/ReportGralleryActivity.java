/*
 * Shows the report landing screen: a gallery of report images from
 * com.talnodex.adapter.ImageAdapter, a row of indicator dots below it and a title bar with back
 * and refresh buttons. initView attaches the adapter, starts on item 1 and draws one dot per
 * image, using the adapter's getImageLength. It recolors the dots on each selection and opens a
 * location, customer or visit-chart screen for taps on items 0, 1 and 2.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.ImageAdapter;
import com.talnodex.customer.view.CustomerActivity;
import com.talnodex.customwidget.widget.GalleryView;
import com.talnodex.exreport.view.LocationActivityEx;
import com.talnodex.userdefined.BaseActivity;

public class ReportGralleryActivity extends BaseActivity{
	public static final String TAG = "ReportGralleryActivity";
	
	public ImageView leftTextBtn;
	
	private GalleryView galleryView = null;
	
	private LinearLayout pointLayout = null;
	
	private ImageAdapter imageAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	public void initData() {
	}
	
	@Override
	public void initView() {
		leftTextBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
		leftTextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBack();
			}
		});
		// topTitle and topRightBtn are not declared here, so they are fields inherited from
		// BaseActivity.
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("报表");
		
		topRightBtn = (Button) findViewById(R.id.top_right_btn);
		topRightBtn.setText("刷新");
		topRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		galleryView = (GalleryView) findViewById(R.id.report_gallery);
		pointLayout = (LinearLayout) findViewById(R.id.bottom_point);
		
		imageAdapter = new ImageAdapter(context);
		galleryView.setAdapter(imageAdapter);
		galleryView.setSelection(1);
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery position is used directly as the dot index, so pointLayout must already
				// contain the dots drawn at the end of initView.
				changeSelectPoint(imageAdapter.getImageLength(), position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on positions other than 0 to 2 fall through without starting any screen.
				switch(position){
				case 0:
					Intent intent = new Intent();
					intent.setClass(ReportGralleryActivity.this, LocationActivityEx.class);
					startActivity(intent);
					break;
				case 1:
					Intent intentVisit = new Intent();
					intentVisit.setClass(ReportGralleryActivity.this, CustomerActivity.class);
					startActivity(intentVisit);
					break;
				case 2:
					Intent intentCustomer = new Intent();
					intentCustomer.setClass(ReportGralleryActivity.this, VisitCollectChartActivity.class);
					startActivity(intentCustomer);
					break;
				}
			}		
		});
		// Draws one dot per adapter image; changeSelectPoint later addresses these children by
		// position.
		drawBottomPoint(imageAdapter.getImageLength());
	}	
	
	/**
	 * Appends number green dots with 5-pixel margins on three sides and 10 below; existing dots
	 * are kept, so repeated calls add more.
	 */
	private void drawBottomPoint(int number) {
		for(int i = 0; i < number; i++){
			LinearLayout point = new LinearLayout(context);
			point.setBackgroundResource(R.drawable.green);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 10);
			point.setLayoutParams(params);
			pointLayout.addView(point);
		}
	}

	/**
	 * Greys every dot, then turns the one at selectIndex blue, e.g. index 1 of 3 leaves only the
	 * middle dot blue.
	 */
	private void changeSelectPoint(int number,int selectIndex){
		for(int i = 0; i < number; i++){
			pointLayout.getChildAt(i).setBackgroundResource(R.drawable.report_gallery_bottom_grey);
		}
		pointLayout.getChildAt(selectIndex).setBackgroundResource(R.drawable.report_gallery_bottom_blue);
	}
	
	@Override
	public int getLayout() {
		return R.layout.report_grallery_layout;
	}	
}
