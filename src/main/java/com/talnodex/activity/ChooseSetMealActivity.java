/*
 * Shows a plan-selection web page in a WebView and turns the choice made there into an
 * order-confirmation request. The page calls setTotalPrice on the JavaScript bridge, which stores
 * the price and plan fields in this activity and posts REFRESH_UI to the handler. The handler then
 * updates the total text and shows bottom_layout on the UI thread. When confirm is tapped, a check
 * URL is built from those stored fields and passed to OrderConfirmActivity, so confirm only
 * carries real values after the page has reported at least once.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.user.UserInfo;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class ChooseSetMealActivity extends Activity {
	TextView totalPrice;
	private int totalPriceValue;
	// Message code posted by the bridge; the handler acts on no other value.
	private static final int REFRESH_UI = 3;

	// Plan fields exactly as the page passes them; confirm copies them unchanged into the check
	// URL query.
	private String orgsum;
	private String month;
	private String freem;
	private String count;
	private String freen;

	// Created on the UI thread, so messages run there; bridge methods are called on a WebView
	// background thread and must post here rather than touch views.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_UI:
				totalPrice.setText("合计:  " + totalPriceValue + "  元");
				findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_setmeal);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// Identifies the user to the page by account and enterprise name; the millisecond
		// timestamp makes each request URL distinct.
		String url = "http://reg.vendor.example/web/?page=mobile&action=open2&user=" + PersistentSharedConfig.AccountInfo.getAccount() + "&cusname="
				+ getUserInfo().getEntName() + "&timestamp=" + System.currentTimeMillis();
		webview.loadUrl(url);

		// Exposes the bridge to page scripts as window.JavaScriptClient; on newer Android versions
		// only methods annotated with @JavascriptInterface are callable.
		webview.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptClient");

		webview.setWebViewClient(new WebViewClient() {
			// Returning true cancels every link navigation the page starts, so the WebView stays
			// on the URL given to loadUrl.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

		});

		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Activity和WebView根据加载程度决定进度条的进度大小
				ChooseSetMealActivity.this.setProgress(progress * 100);
			}
		});

		TextView go_back = (TextView) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseSetMealActivity.this.finish();
			}
		});
		totalPrice = (TextView) findViewById(R.id.total_price);
		TextView confirm = (TextView) findViewById(R.id.confirm);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		if (Config.isNormal()) {
			title_text.setText(getString(R.string.setting_renew));
		}

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built from the values stored by the most recent setTotalPrice call; for example,
				// price 300 gives total=300.
				String url = "http://reg.vendor.example/web/?page=mobile&action=check&user=" + PersistentSharedConfig.AccountInfo.getAccount() + "&cusname="
						+ getUserInfo().getEntName() + "&timestamp=" + System.currentTimeMillis() + "&month=" + month + "&total=" + totalPriceValue
						+ "&freem=" + freem + "&freen=" + freen + "&orgsum=" + orgsum + "&count=" + count;
				Intent intent = new Intent(ChooseSetMealActivity.this, OrderConfirmActivity.class);
				intent.putExtra("url", url);
				ChooseSetMealActivity.this.startActivity(intent);
			}
		});
	}

	// Looks up the stored user ID's record again each time it is called, so the name always comes
	// from the current DAO data.
	private UserInfo getUserInfo() {
		UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(ChooseSetMealActivity.this);
		UserInfo userInfo = dao.getUserInfoByAccount(PersistentSharedConfig.getUserId(ChooseSetMealActivity.this));
		return userInfo;
	}

	final class JavaScriptInterface {

		@JavascriptInterface
		public void setTotalPrice(int price, String orgsum, String month, String freem, String count, String freen) {
			totalPriceValue = price;
			ChooseSetMealActivity.this.orgsum = orgsum;
			ChooseSetMealActivity.this.month = month;
			ChooseSetMealActivity.this.freem = freem;
			ChooseSetMealActivity.this.count = count;
			ChooseSetMealActivity.this.freen = freen;
			Message msg = new Message();
			msg.what = REFRESH_UI;
			handler.sendMessage(msg);
		}

		public void onPageFinished() {
		}

	}

}
