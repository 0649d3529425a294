/*
 * Shows a four-page swipeable guide built from image files in the app's assets, and reveals the
 * bottom bar with the register and login buttons only while the last page is selected. Register
 * opens GetVerifyCodeActivity in registration mode (flag 0), and login opens LoginActivity.
 * onCreate also reads the launching intent: when its TYPE extra equals the logout mode constant,
 * it passes the MSG extra to LogoutUtil.kickOut. A dialog for editing the server URL in Config is
 * wired to a button that onCreate hides.
 */
package com.talnodex.user.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.ActionLog;
import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.log.HLog;
import com.talnodex.user.LogoutUtil;
import com.talnodex.user.register.GetVerifyCodeActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 支持拖屏的欢迎引导页面
 *
 */
@ContentView(R.layout.splash_welcome)
public class WelcomeActivity extends Activity {
	
	/**
	 * Makes one pager page per asset file name, in list order. Each page is inflated, added to the
	 * container and returned as its own key, which is why isViewFromObject can compare by
	 * identity.
	 */
	private static class GuidePageAdapter extends PagerAdapter{
		
		Context mContext;
		private ArrayList<String> mImgs;
		LayoutInflater mInflater;
	    
	    
		public GuidePageAdapter(Context context,ArrayList<String> images,LayoutInflater inflater){
			this.mContext = context;
			mImgs = images;
			mInflater = inflater;
		}
		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
	    }
		
		/**
		 * Decodes with RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888; for
		 * example a 1080x1920 image takes 4,147,200 bytes instead of 8,294,400. An IOException is
		 * logged and the method returns null, so the page's ImageView is given a null bitmap.
		 */
		private Bitmap getImageFromAssetsFile(String fileName){
			Bitmap image = null;
		    InputStream is = null;
			AssetManager am = mContext.getResources().getAssets();
		    try{
		      is=am.open(fileName);
		      BitmapFactory.Options options = new BitmapFactory.Options();
		      options.inPreferredConfig=Bitmap.Config.RGB_565;
		      options.inPurgeable=true;
		      image = BitmapFactory.decodeStream(is,null,options);
		      is.close();
		    } catch (IOException e){
		    	HLog.i("Test", "decode start page: "+fileName +" exception, "+Log.getStackTraceString(e));
		        // is stays null when am.open itself failed, so the close here is attempted only
		        // for a stream that was actually opened.
		        if(is!=null){
		          try {
						is.close();
					} catch (IOException e1) {
					}
		        }
		      }
		    
		    return image;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflates with a null parent because the view is attached by the explicit addView
			// below; destroyItem removes that same view again.
			View ret = mInflater.inflate(R.layout.display_item, null);
			ImageView iv = (ImageView) ret.findViewById(R.id.ivItem);
			Bitmap image = getImageFromAssetsFile(mImgs.get(position));
			iv.setImageBitmap(image);
			container.addView(ret);
			return ret;
		}
		
	}
	
	@ViewInject(R.id.welcome_register)
	private Button registerBtn;
	
	@ViewInject(R.id.welcome_login)
	private Button welcomeBtn;
	
	@ViewInject(R.id.guidePages)
	private ViewPager viewPager;
	
	@ViewInject(R.id.ll_welcome_bottom)
	private LinearLayout layoutBottom;
	
	@ViewInject(R.id.url_modify)
	private TextView url_modify;
	
	private ArrayList<String> imgs;

	
	@OnClick(R.id.welcome_register)
	public void registerButtonClick(View v){
		Intent intent = new Intent(this, GetVerifyCodeActivity.class);
        intent.putExtra("SKIP_ACTIVITY_FLAG", 0);
        startActivity(intent);
	}
	@OnClick(R.id.welcome_login)
	public void loginButtonClick(View v){
	    Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature and the flags must come before the content view exists, so they run
		// before ViewUtils.inject, which applies the @ContentView layout and fills the @ViewInject
		// fields.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// With this view gone, modifyUrl cannot be triggered from this screen.
		url_modify.setVisibility(View.GONE);
		
		// The list's order is the page order, and its size drives both getCount and the last-page
		// test in mPageChangeListener.
		imgs = new ArrayList<String>(4);
		imgs.add("start_01.png");
		imgs.add("start_02.png");
		imgs.add("start_03.png");
		imgs.add("start_04.png");
		
		LayoutInflater inflater = getLayoutInflater();
		GuidePageAdapter adapter = new GuidePageAdapter(this, imgs, inflater);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(mPageChangeListener);
		// With four pages, a limit of 3 keeps every other page within range of the current one.
		// Once created, pages are kept instead of destroyed and rebuilt, so each asset is decoded
		// only once.
		viewPager.setOffscreenPageLimit(3);
		
		Intent intent = getIntent();
		// TYPE defaults to 0 when the intent carries no such extra.
		int type = intent.getIntExtra("TYPE", 0);
		HLog.i("Test", "login start type: "+ type);
		if(type == GlobalConstant.WELCOME_ACTIVITY_LOGOUT_MODE){
			String msg = intent.getStringExtra("MSG");
			HLog.i("Test", "to kick out: "+ msg);
			LogoutUtil.kickOut(this, msg);
		}
		
	}
	
	/**
	 * 页面统计接入
	 * 
	 */
	@Override
    protected void onResume() {
        super.onResume();
        // ActionLog is paired with the same call in onPause, each made after the matching super
        // call.
        ActionLog.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionLog.onPause(this);
    }

	@OnClick(R.id.url_modify)
	public void modifyUrl(View view){
		
		// The field is prefilled with the current URL. Ok stores the text unchanged through
		// Config.setUrl, and Cancel has no listener, so it only closes the dialog.
		final EditText inputServer = new EditText(this);
		inputServer.setText(Config.getUrl());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_url_modify))
		       .setIcon(android.R.drawable.ic_dialog_info)
		       .setView(inputServer)
		       .setNegativeButton("Cancel", null);
		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Config.setUrl(inputServer.getText().toString());
				HLog.i("Test", "url changed to: "+Config.getUrl());
			}
		});
		
		builder.show();
	}
	
	/**
	 * ViewPager does not fire onPageSelected for the initial page set by setAdapter, so the bottom
	 * bar starts with whatever visibility the layout gives it.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageSelected(int arg0) {
			// With four images only index 3 shows the bar; swiping back to index 2 hides it again.
			if(arg0 == imgs.size()-1){
				layoutBottom.setVisibility(View.VISIBLE);
			}else{
				layoutBottom.setVisibility(View.GONE);
			}
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {			
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {			
		}
	};
	
};
