/*
 * Creates each page as a new ImageView in instantiateItem and adds it to the pager at full size.
 * The given ImageLoader loads the page's image address, and destroyItem removes the view. Because
 * the view itself is the page's key object, isViewFromObject is an identity check.
 */
package com.talnodex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 使用帮助的分页适配器: 每页一张图片, 由 ImageLoader 按地址加载, 铺满整页.
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private ArrayList<String> mImgs;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MyViewPagerAdapter(ArrayList<String> imgs, LayoutInflater inflater,
			ImageLoader imageLoader) {
		mImgs = imgs;
		mInflater = inflater;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mImgs == null ? 0 : mImgs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view per page; pages are not recycled by this adapter.
		ImageView imageView = new ImageView(mInflater.getContext());
		// FIT_XY stretches the image to the page, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mImageLoader.displayImage(mImgs.get(position), imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
