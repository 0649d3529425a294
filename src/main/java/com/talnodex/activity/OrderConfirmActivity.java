/*
 * Shows an order page from the "url" extra in a WebView and takes the total from that URL's
 * "total" query parameter. When the user taps pay, it passes the URL's encoded query to Alipay's
 * PayTask on a background thread. The result comes back to the main thread through handler, which
 * reads resultStatus from it. The status "9000" opens PaySuccessActivity; any other status opens
 * PayFailActivity, which receives the same url. The pay button stays disabled from the tap until
 * the result arrives.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.alipay.sdk.app.PayTask;

/**
 * 订单确认页面：显示所选套餐的订单（选择套餐页面传来的 url），点击支付后调起支付宝， 支付成功进入 PaySuccessActivity，否则进入
 * PayFailActivity（可从那里带着同一个 url 重新支付）。
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class OrderConfirmActivity extends Activity implements View.OnClickListener {
	// The what code that marks a message as the payment result.
	private static final int SDK_PAY_FLAG = 1;

	// The order page address. It is also the source of the total and of the order info, and is
	// passed on to the failure page.
	private String url;
	private TextView pay;

	// Created as a field while the activity is built on the main thread, so handleMessage runs
	// there and may touch views and start activities.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// Re-enabled on every outcome so the user can pay again after a failure.
				pay.setEnabled(true);
				// 支付宝返回 resultStatus={9000};memo={...};result={...}，9000 为支付成功
				if (TextUtils.equals(getResultStatus((String) msg.obj), "9000")) {
					startActivity(new Intent(OrderConfirmActivity.this, PaySuccessActivity.class));
				} else {
					Intent intent = new Intent(OrderConfirmActivity.this, PayFailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_confirm);
		url = getIntent().getStringExtra("url");

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);

		TextView total = (TextView) findViewById(R.id.total_price);
		// For a URL ending in "?total=120&..." this shows "合计:  120  元".
		total.setText("合计:  " + Uri.parse(url).getQueryParameter("total") + "  元");

		findViewById(R.id.go_back).setOnClickListener(this);
		pay = (TextView) findViewById(R.id.pay);
		pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.pay:
			// Disabled so a second tap cannot start another payment thread while one is still
			// running.
			pay.setEnabled(false);
			// 订单信息即套餐页面给出的订单参数；支付宝的支付是阻塞调用，须在子线程中进行
			final String orderInfo = Uri.parse(url).getEncodedQuery();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = new PayTask(OrderConfirmActivity.this).pay(orderInfo);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					// Sends the raw result string back to the main thread, where handler reads it.
					handler.sendMessage(msg);
				}
			}).start();
			break;
		}
	}

	/** 从 resultStatus={9000};memo={};result={} 中取出 resultStatus */
	private static String getResultStatus(String result) {
		// A null result gives a null status, which the caller treats as failure.
		if (result == null) {
			return null;
		}
		// For "resultStatus={9000};memo={};result={...}", the first part matches the prefix and
		// ends with '}', so the characters between the braces, "9000", are returned.
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return null;
	}
}
