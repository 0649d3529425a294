/*
 * Shows four guide images from the assets folder in a swipeable pager, and reveals a bottom bar
 * with a button once the last page is selected. The layout and fields are bound by xUtils
 * annotations, so ViewUtils.inject in onCreate must run before viewPager or layoutBottom are used.
 * The login button opens the verify-code screen, the back view returns to AboutActivity, and
 * onResume and onPause report to ActionLog.
 */
package com.talnodex.userdefined.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.ActionLog;
import com.talnodex.log.HLog;
import com.talnodex.user.register.GetVerifyCodeActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@ContentView(R.layout.about_welcome)
public class WelcomeActivity extends Activity {

	private ArrayList<String> imgs;

	@ViewInject(R.id.guidePages)
	private ViewPager viewPager;

	@ViewInject(R.id.ll_welcome_bottom)
	private LinearLayout layoutBottom;

	@ViewInject(R.id.welcome_login)
	private Button welcomeBtn;

	@OnClick(R.id.welcome_login)
	public void registerButtonClick(View view) {
		Intent activity = new Intent(this, GetVerifyCodeActivity.class);
	    activity.putExtra("SKIP_ACTIVITY_FLAG",0);
		startActivity(activity);
	}
	
	@OnClick(R.id.back)
	public void loginButtonClick(View view) {
		Intent activity = new Intent(this, AboutActivity.class);
		// CLEAR_TOP finishes the activities above an existing AboutActivity in the task, this one
		// included, rather than stacking a new copy on top.
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activity);
	}

	/**
	 * Each page is inflated and its bitmap decoded when the pager instantiates it, and the view is
	 * removed again in destroyItem, so only the pages the pager keeps alive hold bitmaps.
	 */
	private static class GuidePageAdapter extends PagerAdapter {
		private ArrayList<String> mImgs;
		LayoutInflater mInflater;

		Context mContext;

		public GuidePageAdapter(Context context, ArrayList<String> imgs,
				LayoutInflater inflater) {
			mContext = context;
			mImgs = imgs;
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page view itself is the key returned by instantiateItem, so comparing identities
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		private Bitmap getImageFromAssetsFile(String fileName) {
			Bitmap image = null;
			InputStream is = null;
			AssetManager am = mContext.getResources().getAssets();
			try {
				is = am.open(fileName);

				BitmapFactory.Options ops = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves
				// bitmap memory, and inPurgeable lets the system reclaim the pixel memory.
				ops.inPreferredConfig = Bitmap.Config.RGB_565;
				ops.inPurgeable = true;
				image = BitmapFactory.decodeStream(is, null, ops);

				is.close();
			} catch (IOException e) {
				// On an IOException the stream is closed quietly and null is returned, which
				// leaves the page's ImageView empty.
				HLog.i("Test", "decode start page: " + fileName + " exception, "
						+ Log.getStackTraceString(e));
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e1) {
				}
			}

			return image;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mInflater.inflate(R.layout.display_item, null);
			ImageView iv = (ImageView) v.findViewById(R.id.ivItem);
			Bitmap bit = getImageFromAssetsFile(mImgs.get(position));
			iv.setImageBitmap(bit);
			container.addView(v);
			return v;
		}

	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// With four images this fires on position 3; nothing hides the bar again when the user
			// swipes back.
			if (position == imgs.size() - 1)// 跳到最后一个，显示底部
			{
				layoutBottom.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before the content is set, which is why it and the
		// fullscreen flag come before super.onCreate and the injection.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除状态栏

		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		imgs = new ArrayList<String>(4);
		imgs.add("start_01.png");
		imgs.add("start_02.png");
		imgs.add("start_03.png");
		imgs.add("start_04.png");
		LayoutInflater inflater = getLayoutInflater();
		GuidePageAdapter adapter = new GuidePageAdapter(this, imgs, inflater);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(mPageChangeListener);

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ActionLog.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		ActionLog.onPause(this);
	}
}
