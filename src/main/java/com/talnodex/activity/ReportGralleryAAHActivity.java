/*
 * Shows a report landing screen with a scrolling gallery of three images, a row of indicator dots
 * beneath it and a title bar with back and refresh buttons. initView attaches the inner
 * ImageAdapter, starts on the middle item and draws one dot per image. It repaints the dots each
 * time the selected item changes and opens one of three chart screens when item 0, 1 or 2 is
 * tapped. The adapter's image array sets both the gallery item count and the dot count, so the two
 * stay in step.
 */
package com.talnodex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.chart.EmployeesActivity;
import com.talnodex.chart.LocationCustomerActivity;
import com.talnodex.chart.MarketActivity;
import com.talnodex.customwidget.widget.GalleryView;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;

/** 报表功能首页 */
public class ReportGralleryAAHActivity extends BaseActivity {
	public static final String TAG = "ReportGralleryActivity";

	public ImageView leftTextBtn;

	private GalleryView galleryView = null;

	private LinearLayout pointLayout = null;

	private ImageAdapter imageAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		leftTextBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
		leftTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		// topTitle and topRightBtn are not declared in this class, so they come from BaseActivity.
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("报表");

		topRightBtn = (Button) findViewById(R.id.top_right_btn);
		topRightBtn.setText("刷新");
		topRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		galleryView = (GalleryView) findViewById(R.id.report_gallery);
		pointLayout = (LinearLayout) findViewById(R.id.bottom_point);

		imageAdapter = new ImageAdapter(context);
		galleryView.setAdapter(imageAdapter);
		// Index 1 is the middle of the three items, so the middle dot is the one highlighted once
		// the selection callback runs.
		galleryView.setSelection(1);
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Dot index equals gallery position, so the dot row must hold at least
				// getImageLength children before a selection arrives.
				changeSelectPoint(imageAdapter.getImageLength(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the tapped position picks the chart screen; positions beyond 2 open
				// nothing.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(ReportGralleryAAHActivity.this,
							EmployeesActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intentVisit = new Intent();
					intentVisit.setClass(ReportGralleryAAHActivity.this,
							LocationCustomerActivity.class);
					startActivity(intentVisit);
					break;
				case 2:
					Intent intentCustomer = new Intent();
					intentCustomer.setClass(ReportGralleryAAHActivity.this,
							MarketActivity.class);
					startActivity(intentCustomer);
					break;
				}
			}
		});
		// Creates the dots that changeSelectPoint later recolors by index.
		drawBottomPoint(imageAdapter.getImageLength());
	}

	/**
	 * Adds one green dot per image to pointLayout, with margins of 5 pixels on three sides and 10
	 * below. Existing children are not removed, so a second call would double the dots.
	 */
	private void drawBottomPoint(int number) {
		for (int i = 0; i < number; i++) {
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
	 * Resets every dot to grey, then marks the one at selectIndex blue, e.g. with 3 dots and index
	 * 2 only the last dot is blue. getChildAt returns null for an index past the existing dots.
	 */
	private void changeSelectPoint(int number, int selectIndex) {
		for (int i = 0; i < number; i++) {
			pointLayout.getChildAt(i).setBackgroundResource(
					R.drawable.report_gallery_bottom_grey);
		}
		pointLayout.getChildAt(selectIndex).setBackgroundResource(
				R.drawable.report_gallery_bottom_blue);
	}

	@Override
	public int getLayout() {
		return R.layout.report_grallery_layout;
	}

	/**
	 * Supplies the gallery with one image per drawable id in imgs. getItem returns null, so
	 * callers rely on the position or the id, which equals the position.
	 */
	class ImageAdapter extends BaseAdapter {
		public Integer[] imgs = { R.drawable.report_location_new,
				R.drawable.report_customer, R.drawable.report_visit_new};

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getImageLength() {
			return imgs.length;
		}

		public int getCount() {
			return imgs.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView for each call and ignores convertView. The image is stretched to
		 * fill a box whose width and height are 250 and 182 passed through DeviceTools.dip2px.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);

			i.setImageResource(imgs[position]);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(DeviceTools.dip2px(
					mContext, 250), DeviceTools.dip2px(mContext, 182)));
			return i;
		}

		/**
		 * Halves the scale for each step away from the centre and ignores focused: offset 0 gives
		 * 1, offset 1 or -1 gives 0.5, and offset 2 gives 0.25. The quotient is never negative, so
		 * Math.max leaves it unchanged.
		 */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ |offset|) */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
	}
}
