/*
 * Supplies the three drawables in imgs to a Gallery-style widget and builds a new fixed-size
 * ImageView for each position; getCount and getImageLength both report the array length.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;

public class ImageAdapter extends BaseAdapter {
	
    private Context mContext;

    public ImageAdapter(Context c) {
        mContext = c;
    }
    
    public int getImageLength(){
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
     * Ignores convertView and makes a new ImageView on every call, stretched with FIT_XY to the
     * sizes DeviceTools.dip2px returns for 250 and 182.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(mContext);

        i.setImageResource(imgs[position]);
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        i.setLayoutParams(new Gallery.LayoutParams(DeviceTools.dip2px(mContext, 250), DeviceTools.dip2px(mContext, 182)));

        return i;
    }

    /**
     *
     * 下面是一些控制图片显示属性的方法，主要的做法是把未居中的图片缩小显示
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

    /**
     * The order here fixes the position order: index 0 is report_location, 1 is report_customer
     * and 2 is report_visit.
     */
    public Integer[] imgs = {
        R.drawable.report_location,
        R.drawable.report_customer,
        R.drawable.report_visit
    };

}
