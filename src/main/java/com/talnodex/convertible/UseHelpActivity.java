/*
 * Shows a swipeable help tutorial of asset images, with one dot indicator per page. The boolean
 * intent extra usehelp selects the landscape image set and orientation; otherwise the portrait set
 * is used. initData must run before initViews because it fills both lists. The image loader given
 * to the pager adapter is taken from SOSApplication in onCreate.
 */
package com.talnodex.convertible;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.MyViewPagerAdapter;
import com.talnodex.application.SOSApplication;

import java.util.ArrayList;

public class UseHelpActivity extends PagerBizActivity implements View.OnClickListener {
	private boolean isLandscape;
	private ViewPager vp;
	private LinearLayout llContentPoint;
	private ArrayList<ImageView> allPoint = new ArrayList<ImageView>();
	private ArrayList<String> imgs;
	private ArrayList<String> imgs2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 实现竖屏横屏的展示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usehelp);
		// Defaults to false, so without the extra the portrait help set is shown.
		isLandscape = getIntent().getBooleanExtra("usehelp", false);
		imageLoader = SOSApplication.getGlobalImageLoader();
		initData();
		if (isLandscape) {
			initViews(imgs);
		} else {
			initViews(imgs2);
		}
	}

	/**
	 * 初始化数据和本地图片
	 */
	private void initData() {
		imgs = new ArrayList<String>();
		imgs2 = new ArrayList<String>();
		
		// Produces use1.jpg through use9.jpg, nine landscape images.
		for (int i = 1; i < 10; i++) {
			imgs.add("assets://" + "use" + i + ".jpg");
		}
		for (int i = 1; i < 10; i++) {
			imgs2.add("assets://" + "help_0" + i + ".jpg");
		}
		// Pages 10 to 12 are added separately because the help_0 prefix would give help_010; the
		// portrait set ends with twelve images.
		imgs2.add("assets://" + "help_10" + ".jpg");
		imgs2.add("assets://" + "help_11" + ".jpg");
		imgs2.add("assets://" + "help_12" + ".jpg");
	}
	@Override
	protected void onResume() {
		// Orientation is requested again on every resume, matching the image set chosen in
		// onCreate.
		if (isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * 初始化views
	 * 
	 * @param imgsList
	 */
	private void initViews(ArrayList<String> imgsList) {
		llContentPoint = (LinearLayout) findViewById(R.id.llContentPoint);
		vp = (ViewPager) findViewById(R.id.vp);
		LayoutInflater inflater = getLayoutInflater();
		// Adds one dot per image with 10-pixel side margins, so each dot's list index equals its
		// page position.
		for (int i = 0; i < imgsList.size(); i++) {
			ImageView ivPoint = new ImageView(this);
			ivPoint.setImageResource(R.drawable.point_normal);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);
			ivPoint.setLayoutParams(lp);
			llContentPoint.addView(ivPoint);
			allPoint.add(ivPoint);
		}
		// Both image lists are nonempty, so index 0 exists and the first page starts out
		// highlighted.
		allPoint.get(0).setImageResource(R.drawable.point_select);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Resets every dot, then highlights the one at the selected position.
				for (ImageView ivpoint : allPoint) {
					ivpoint.setImageResource(R.drawable.point_normal);
				}
				allPoint.get(position).setImageResource(R.drawable.point_select);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		vp.setAdapter(new MyViewPagerAdapter(imgsList, inflater, imageLoader));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-left button closes the help screen.
		case R.id.top_left_imgBtn:
			finish();
			break;
		
		default:
			break;
		}
	}
}
