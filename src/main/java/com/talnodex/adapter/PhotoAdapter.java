/*
 * Shows one thumbnail per PicInfo, choosing the image source from the item's state and path. Rows
 * reuse a ViewHolder kept in the view tag. Network and file-URI images go through the
 * application-wide ImageLoader fetched at construction, while plain paths are decoded directly
 * into a preview bitmap.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.dao.PicInfo;
import com.talnodex.userdefined.photomessage.PictureUtils;
import com.talnodex.util.ImageOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private Context          mContext;

    private LayoutInflater   mInflater;

    private List<PicInfo>    mData;

    private ImageLoader      imageLoader;

    private class ViewHolder {
        ImageView mIv;
    }

    public PhotoAdapter(Context c, List<PicInfo> data) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        imageLoader = SOSApplication.getInstance().getImageLoader();
    }

    public int getCount() {
        // A null list reports zero rows, and getItem then returns null instead of throwing.
        return mData == null ? 0 : mData.size();
    }

    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_tsctrl_tscamera_photo, null);
            vh.mIv = (ImageView) convertView.findViewById(R.id.item_iv_tsctrl_tscamera);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        PicInfo data = mData.get(position);
        // State 0 shows the fixed placeholder drawable; state 1 shows the picture at the item's
        // path.
        if (data.getState() == 0) {
            vh.mIv.setImageResource(R.drawable.btn_background_photo);
        }
        else if (data.getState() == 1) {
            if (data.getPath().contains("http://") || data.getPath().contains("https://")
                    || data.getPath().contains("file://")) {
                {
                    DisplayImageOptions option = ImageOptionsFactory
                            .getPicBitmapOption(0);

                    imageLoader.displayImage(data.getPath(), vh.mIv, option);
                }
            }
            else {
                // Any other path is treated as a local file and decoded on the calling thread by
                // PictureUtils.getPreview with argument 80, since that call returns the Bitmap
                // directly.
                Bitmap preview = PictureUtils.getPreview(mContext, data.getPath(), 80);
                vh.mIv.setImageBitmap(preview);
            }

        }

        return convertView;
    }

}
