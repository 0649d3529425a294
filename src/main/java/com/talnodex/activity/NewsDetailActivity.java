/*
 * Shows the page named by the url intent extra in a WebView with JavaScript enabled, keeps link
 * taps inside that WebView, and reports load progress in a bar that hides itself when loading
 * reaches 100.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends Activity {
	private ProgressBar mProgressBar;
	private View mBottomLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read as Serializable and cast, so the caller must have put the extra as a String.
		String url = (String) getIntent().getSerializableExtra("url");
		setContentView(R.layout.news_detail);
		mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		mBottomLine = findViewById(R.id.bottom_line);

		WebView webview = (WebView) findViewById(R.id.news_detail_view);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view keeps navigation inside this activity rather
				// than passing it on to another app.
				view.loadUrl(url);
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// This is the Activity's own window progress; the bar below tracks the same 0 to
				// 100 value.
				setProgress(progress);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(progress);
				mProgressBar.setMax(100);
				System.out.println("--------------------progress:" + progress);
				System.out.println("mProgressBar.getProgress()======="
						+ mProgressBar.getProgress());
				// At the maximum the bar is hidden and the bottom line shown. Any later progress
				// callback makes the bar visible again first.
				if (mProgressBar.getProgress() == mProgressBar.getMax()) {
					mProgressBar.setVisibility(View.GONE);
					mBottomLine.setVisibility(View.VISIBLE);
				}
			}
		});

		TextView go_back = (TextView) this.findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
