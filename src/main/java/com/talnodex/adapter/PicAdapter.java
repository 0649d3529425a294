/*
 * Fills a grid of ImageViews, one per image path, loading each through the application's
 * ImageLoader with the same display options.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.util.ImageOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 工作圈一条动态的配图宫格：按地址加载每张图片
 */
public class PicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> paths;
	private ImageLoader imageLoader;

	public PicAdapter(Context context, List<String> paths) {
		this.inflater = LayoutInflater.from(context);
		this.paths = paths;
		// Taken once from the application instance and used for every cell.
		this.imageLoader = SOSApplication.getInstance().getImageLoader();
	}

	public int getCount() {
		return paths.size();
	}

	public String getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of item_work_pic must be an ImageView; a recycled cell is reused and the loader
		// replaces its image.
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = (ImageView) inflater.inflate(R.layout.item_work_pic, parent, false);
		}
		imageLoader.displayImage(paths.get(position), view, ImageOptionsFactory.getPicBitmapOption(0));
		return view;
	}
}
