package com.talnodex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.user.register.SplashUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * 查看大图: shows the picture of the extra "img_url" (a local file path, or an image address of the
 * server) on the whole screen; the drawable of the extra "default_img", when given, stands in for a
 * missing or failed picture. A tap closes it.
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ImageView imageView = (ImageView) findViewById(R.id.image_view);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = getIntent().getStringExtra("img_url");
		if (url != null && new File(url).isFile()) {
			url = "file://" + url;
		} else {
			url = SplashUtils.getImageUrl(url);
		}
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true);
		int defaultImg = getIntent().getIntExtra("default_img", 0);
		if (defaultImg != 0) {
			options.showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg);
		}
		SOSApplication.getGlobalImageLoader().displayImage(url, imageView, options.build());
	}
}
