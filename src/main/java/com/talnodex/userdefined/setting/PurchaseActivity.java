/*
 * Purchase screen that loads a pay page for the current user into a WebView and offers a button
 * that opens the plan chooser. The page URL carries the stored user id, the URL-encoded enterprise
 * name and the current time in milliseconds. The page reveals the bottom button area by calling
 * JavaScriptClient.onPageFinished, which posts REFRESH_UI to the handler. A WebChromeClient drives
 * the progress bar, and the back key walks the WebView's history before leaving. Config.isNormal
 * picks the header title and, for normal users, the button's renew text.
 */
package com.talnodex.userdefined.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ChooseSetMealActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.user.UserInfo;

/**
 * 购买界面
 * 
 */
@SuppressLint("NewApi")
public class PurchaseActivity extends Activity implements View.OnClickListener {

	private WebView webview;
	private static final int REFRESH_UI = 3;
	private RelativeLayout bottomLayout;
	private Button immediateOpen;
	private ProgressBar mProgressBar;
	
	/**
	 * JavaScript interface calls arrive off the UI thread, so showing the bottom layout goes
	 * through this handler, which is created on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UI:
				findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		
		boolean isNormal = Config.isNormal();

		/**
		 * 获取该用户信息
		 */
		UserInfo.UserInfoDao manager = new UserInfo.UserInfoDaoImpl(this);
		// info is used below to get the enterprise name, so a user record must exist for the
		// stored id.
		UserInfo info = manager.getUserInfoByAccount(PersistentSharedConfig.getUserId(this));

		webview = ((WebView) findViewById(R.id.webview));
		webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		WebSettings webSettings = webview.getSettings();
		// 支持JavaScript
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);
		
			// The millisecond timestamp makes every request URL distinct, and Uri.encode keeps
			// spaces or non-ASCII characters in the name from breaking the query.
			String url = "https://reg.example/web/index.php?page=mobile&action=pay&user="
					+ PersistentSharedConfig.getUserId(this) + "&cusname=" + Uri.encode(info.getEntName()) + "&timestamp="+System.currentTimeMillis();
			
			webview.loadUrl(url);
		
		webview.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress) {
		    	
		        //Activity和Webview根据加载程度决定进度条的进度大小
		        //当加载到100%的时候 进度条消失
		    	PurchaseActivity.this.setProgress(progress);
		    	
		    	mProgressBar.setVisibility(View.VISIBLE);
		    	
		    	// setMax(100) runs after setProgress, which works because a ProgressBar's default
		    	// maximum is already 100; at 100 the bar is hidden, and any later update shows it
		    	// again.
		    	mProgressBar.setProgress(progress);//进度变化
		    	mProgressBar.setMax(100);
		    	System.out.println("--------------------progress:"+progress);
		    	System.out.println("mProgressBar.getProgress()======="+mProgressBar.getProgress());
		    	if(mProgressBar.getProgress() == mProgressBar.getMax()){
					 mProgressBar.setVisibility(View.GONE);
					 
				 }
		    }
		 });
		
		webview.setWebViewClient(new HelloWebViewClient());
		// Exposed to page scripts as JavaScriptClient; only methods marked @JavascriptInterface
		// can be called from the page.
		webview.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptClient");
		
		ImageView topLeftBtn = (ImageView) findViewById(R.id.top_left_Btn);
		topLeftBtn.setOnClickListener(this);
		
		TextView topBackText = (TextView) findViewById(R.id.top_activity_call_back);
		topBackText.setText(getResources().getString(R.string.more_name));
		topBackText.setOnClickListener(this);
		
		findViewById(R.id.top_right_btn).setVisibility(View.GONE);
		
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		//当进行套餐购买时
		immediateOpen = (Button) findViewById(R.id.immediate_open);
		immediateOpen.setOnClickListener(this);
		
		TextView topName = (TextView) findViewById(R.id.top_activity_name);
		//当为正式用户时
		if(isNormal){
			topName.setText(getResources().getString(R.string.setting_official_version));
			immediateOpen.setText(getResources().getString(R.string.setting_renew));
		}else{
			topName.setText(getResources().getString(R.string.setting_buy_official_version));
		}
	}

	// 设置回退，覆盖默认的后退
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history while there is any; only on the first page does
		// the key fall through and close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 客户端与js交互
	 */
	final class JavaScriptInterface{

		@JavascriptInterface
		public void onPageFinished(){
			// Called by the page script, not by HelloWebViewClient.onPageFinished, which does
			// nothing beyond the default behavior.
			Message msg = new Message();
			msg.what = REFRESH_UI;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.immediate_open://立即套餐购买/续打
			Intent intent = new Intent(this,ChooseSetMealActivity.class);
			startActivity(intent);
			break;
		case R.id.top_activity_call_back:
		case R.id.top_left_Btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this WebView instead of being handed to another app, and
			// returning true marks it as handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	};
}
