/*
 * Serves an endless pager from three reused page views. getCount is Integer.MAX_VALUE, position %
 * 3 picks the view, and position % mPoints.size() picks the record whose name, location time and
 * address fill it.
 */
package com.talnodex.exreport.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	private List<View> mAllViews;
	private List<LocationInfo> mPoints;
	private LayoutInflater mInflater;

	public MyPagerAdapter(List<LocationInfo> points, LayoutInflater mInflater) {
		this.mPoints = points;
		this.mInflater = mInflater;
		mAllViews = new ArrayList<View>();
		// 只有三页
		mAllViews.add(mInflater.inflate(R.layout.location_pager_item, null));
		mAllViews.add(mInflater.inflate(R.layout.location_pager_item, null));
		mAllViews.add(mInflater.inflate(R.layout.location_pager_item, null));
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;// 这里是让其无限滑动而设置的最大值
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are never taken out of the container, so each of the three views stays attached after
	 * its first add.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// A view is added only while it has no parent, and the binding below overwrites
			// whatever record it showed before. mPoints must not be empty, since its size is the
			// divisor.
			if (mAllViews.get(position % 3).getParent() == null) {
				((ViewPager) container).addView(mAllViews.get(position % 3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		View v = mAllViews.get(position % 3);
		TextView tvName = (TextView) v.findViewById(R.id.textview_name);
		TextView tvTime = (TextView) v.findViewById(R.id.textview_time);
		TextView tvAddress = (TextView) v.findViewById(R.id.textview_address);

		tvName.setText(mPoints.get(position % mPoints.size()).getName());
		tvTime.setText(mPoints.get(position % mPoints.size()).getLocationTime());
		tvAddress.setText(mPoints.get(position % mPoints.size()).getGeo());

		return v;
	}
}
