/*
 * Serves a fixed, ordered list of fragments to a ViewPager, one page per fragment.
 */
package com.talnodex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面和客户详情的分页适配器: 按给定顺序显示一组 Fragment, 每页一个.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mPages;

	public MainPagerAdapter(FragmentManager fm, List<Fragment> pages) {
		super(fm);
		mPages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks for a position only when no fragment for it is already held by the
		// FragmentManager.
		return mPages.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives an adapter with no pages.
		return mPages == null ? 0 : mPages.size();
	}
}
