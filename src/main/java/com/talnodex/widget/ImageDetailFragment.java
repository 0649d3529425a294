/*
 * Builds one full-size image page: newInstance puts the image address in the fragment arguments,
 * and onCreateView makes a match-parent ImageView that fits the whole image inside the page and
 * hands the address to the app-wide image loader. Keeping the address in the arguments lets it be
 * read again when the system recreates the fragment.
 */
package com.talnodex.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnodex.application.SOSApplication;

/**
 * 看大图的一页: 按页面大小完整显示一张图片. url 可以是网络地址、带 scheme 的本地地址,
 * 或本地文件的绝对路径.
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With no arguments or no address, an empty ImageView is returned.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        if (url != null) {
            if (url.startsWith("/")) {
                url = "file://" + url;
            }
            SOSApplication.getGlobalImageLoader().displayImage(url, imageView);
        }
        return imageView;
    }
}
